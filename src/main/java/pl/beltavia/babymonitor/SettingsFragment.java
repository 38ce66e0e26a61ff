/*
 * Builds the settings screen from the root_preferences XML. Each editable preference is loaded
 * from the local config, and its changes go to ConfigUpdateCallback. Clicks on history, voice
 * commands, pairing and log export go to SettingsPreferenceListener. The factory settings entry is
 * hidden, and the version entry is kept so onResume can refresh its summary whenever the screen
 * returns.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Handler;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import java.util.Locale;

import pl.beltavia.petmonitor.R;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

  public Preference versionPreference;

  // Refreshes the version summary with the subscription state and the user/device ids.
  @Override
  public final void onResume() {
    super.onResume();
    final LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
    String appVersion = BabyMonitorApp.getAppVersion();
    // For example, user 12 and device 3 without a subscription give the app version followed by a
    // second line "12.3".
    String summary = (localConfig.isPremium() ? appVersion + " - " + getString(R.string.active_subscription) : appVersion)
        + "\n" + localConfig.userId + "." + localConfig.deviceId;
    versionPreference.setSummary(summary);
  }

  // Inflates the preference hierarchy and wires up the individual preferences.
  @Override
  public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.root_preferences, rootKey);

    LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
    ListPreference languagePreference = (ListPreference) this.findPreference("language");
    String language = localConfig.language;
    // An unset language is filled from the device locale, for example "en", and written into the
    // config object so the list shows a selection.
    if (language == null || language.isEmpty()) {
      localConfig.language = Locale.getDefault().getLanguage();
    }

    languagePreference.setValue(localConfig.language);

    languagePreference.setOnPreferenceChangeListener(new ConfigUpdateCallback(this, localConfig, 0));

    BabyMonitorApp.getSharedConfig();
    EditTextPreference deviceNamePreference = (EditTextPreference) this.findPreference("device_name");
    deviceNamePreference.setText(localConfig.deviceName);

    deviceNamePreference.setOnPreferenceChangeListener(new ConfigUpdateCallback(this, localConfig, 1));

    ListPreference defaultRolePreference = (ListPreference) this.findPreference("default_role");
    // List values are strings, so the stored int is converted. For example, defaultRole 1 selects
    // the entry whose value is "1".
    defaultRolePreference.setValue(Integer.toString(localConfig.defaultRole));

    defaultRolePreference.setOnPreferenceChangeListener(new ConfigUpdateCallback(this, localConfig, 2));

    this.findPreference("history").setOnPreferenceClickListener(new SettingsPreferenceListener(this, 0));

    this.findPreference("voice_commands").setOnPreferenceClickListener(new SettingsPreferenceListener(this, 1));

    this.findPreference("pair").setOnPreferenceClickListener(new SettingsPreferenceListener(this, 2));

    this.findPreference("export_log").setOnPreferenceClickListener(new SettingsPreferenceListener(this, 3));

    Preference factorySettings = this.findPreference("factory_settings");
    factorySettings.setVisible(false);

    // This is assigned here because onCreatePreferences runs during creation, before onResume
    // reads it.
    this.versionPreference = this.findPreference("version");
  }
}
