/*
 * Screen with three answer fields and a submit button that is enabled only while every field holds
 * non-blank text. onCreate binds the views and gives each field a watcher. It adds an
 * editor-action listener to the third field and click listeners to back and submit, then sets the
 * initial enabled state.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import pl.beltavia.petmonitor.R;

/**
 * Three survey answers; submitting them (TrialSurveyClickListener 1) asks the server for a trial.
 */
public class TrialSurveyActivity extends AppCompatActivity {
    public EditText answer1EditText;
    public EditText answer2EditText;
    public EditText answer3EditText;
    public Button submitButton;

    // Submit is enabled only when all three answers hold text.
    public static void updateSubmitEnabled(TrialSurveyActivity activity) {
        // Trimming makes an answer of only spaces count as empty.
        activity.submitButton.setEnabled(activity.answer1EditText.getText().toString().trim().length() > 0
                && activity.answer2EditText.getText().toString().trim().length() > 0
                && activity.answer3EditText.getText().toString().trim().length() > 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it runs before the layout is inflated.
        BabyMonitorApp.applyLanguage(this);
        setContentView(R.layout.activity_trial_survey);
        answer1EditText = findViewById(R.id.answer1EditText);
        answer2EditText = findViewById(R.id.answer2EditText);
        answer3EditText = findViewById(R.id.answer3EditText);
        submitButton = findViewById(R.id.submitButton);
        answer1EditText.addTextChangedListener(new SurveyTextWatcher(this));
        answer2EditText.addTextChangedListener(new SurveyTextWatcher(this));
        answer3EditText.addTextChangedListener(new SurveyTextWatcher(this));
        answer3EditText.setOnEditorActionListener(new SurveyEditorActionListener(this));
        findViewById(R.id.backButton).setOnClickListener(new TrialSurveyClickListener(this, 0));
        submitButton.setOnClickListener(new TrialSurveyClickListener(this, 1));
        // Runs after the listeners are attached, so the button matches the fields before any text
        // changes.
        updateSubmitEnabled(this);
    }
}
