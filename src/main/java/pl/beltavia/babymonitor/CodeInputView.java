/*
 * Builds a four-digit code entry from four text fields inflated from a layout. bindDigit chains
 * each field to its neighbours: focus, backspace and text listeners receive the previous or next
 * field, so input can move between them. The text watcher also receives this view, which holds
 * completedCallback. getCode joins the four texts and parses them as one integer.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;

import pl.beltavia.petmonitor.R;

public class CodeInputView extends LinearLayout {

    public TextInputEditText digit1EditText;
    public TextInputEditText digit2EditText;
    public TextInputEditText digit3EditText;
    public TextInputEditText digit4EditText;

    public CodeCompletedCallback completedCallback;

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_code_input, this);
        digit1EditText = findViewById(R.id.digit1EditText);
        digit2EditText = findViewById(R.id.digit2EditText);
        digit3EditText = findViewById(R.id.digit3EditText);
        digit4EditText = findViewById(R.id.digit4EditText);
        // The first field has no previous field and the last has no next, so null ends the chain
        // at each side.
        bindDigit(digit1EditText, null, digit2EditText);
        bindDigit(digit2EditText, digit1EditText, digit3EditText);
        bindDigit(digit3EditText, digit2EditText, digit4EditText);
        bindDigit(digit4EditText, digit3EditText, null);
    }

    public final void bindDigit(TextInputEditText digitInput,
                           TextInputEditText previousDigitInput,
                           TextInputEditText nextDigitInput) {
        digitInput.setOnFocusChangeListener(new FocusKeyboardListener(this, digitInput));
        digitInput.setOnKeyListener(new BackspaceKeyListener(digitInput, previousDigitInput));
        CodeDigitWatcher textWatcher = new CodeDigitWatcher(this, digitInput, nextDigitInput);
        digitInput.addTextChangedListener(textWatcher);
    }

    public int getCode() {
        String code = digit1EditText.getText().toString() +
                digit2EditText.getText().toString() +
                digit3EditText.getText().toString() +
                digit4EditText.getText().toString();
        // Leading zeros are lost: "0", "1", "2", "3" gives 123. An empty field just shortens the
        // string, and parseInt throws NumberFormatException only when the joined text is empty or
        // not a number.
        return Integer.parseInt(code);
    }

    public void setCompletedCallback(CodeCompletedCallback callback) {
        this.completedCallback = callback;
    }
}
