/*
 * Asks the user to grant notification policy access. Both buttons use one listener class, with
 * action codes 0 for settings and 1 for cancel, and the checkbox writes local config entry 3. The
 * screen closes itself with RESULT_OK as soon as access is present.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;

import pl.beltavia.petmonitor.R;

public class DoNotDisturbActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BabyMonitorApp.applyLanguage(this);
        BabyMonitorLib.log(Log.DEBUG, "DoNotDisturbActivity", "onCreate");
        setContentView(R.layout.activity_do_not_disturb);
        getSupportActionBar().hide();

        Button settingsBtn = findViewById(R.id.settingsButton);
        settingsBtn.setOnClickListener(new DndSettingsClickListener(this, 0));
        Button cancelBtn = findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(new DndSettingsClickListener(this, 1));
        CheckBox switchView = findViewById(R.id.doNotAskAgainCheckBox);
        switchView.setOnCheckedChangeListener(new LocalConfigSwitchListener(3, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        BabyMonitorLib.log(Log.DEBUG, "DoNotDisturbActivity", "onResume");
        // Checked on every resume, which includes returning from the system settings. Without
        // access the screen stays open.
        if (BabyModeManager.hasNotificationPolicyAccess()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
