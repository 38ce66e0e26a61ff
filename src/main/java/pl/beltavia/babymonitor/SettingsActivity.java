/*
 * Sets up the settings screen: once the layout is set, the fragment is added a single time and
 * three buttons get SettingsClickListener instances told apart by 0, 1 and 2.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import pl.beltavia.petmonitor.R;

/**
 * Hosts SettingsFragment under the purchase and pairing buttons.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BabyMonitorApp.applyLanguage(this);
        setContentView(R.layout.activity_settings);
        // After recreation the fragment manager restores the fragment itself, and replacing it
        // again would discard its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settingsContainer, new SettingsFragment()).commit();
        }
        findViewById(R.id.purchaseButton).setOnClickListener(new SettingsClickListener(this, 0));
        findViewById(R.id.pairBabyButton).setOnClickListener(new SettingsClickListener(this, 1));
        findViewById(R.id.pairParentsButton).setOnClickListener(new SettingsClickListener(this, 2));
    }
}
