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

public class SettingsFragment extends x0.t_2 {

  public static final int INITIAL_STATE = 0;
  public Preference versionPreference;

  // Refreshes the version summary with the subscription state and the user/device ids.
  @Override
  public final void E() {
    // Example: premium user 5 on device 7 gets the version, the subscription label, then "5.7" on
    // a second line.
    V = true;
    final LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
    String appVersion = BabyMonitorApp.getAppVersion();
    String summary = (localConfig.isPremium() ? appVersion + " - " + t(R.string.active_subscription) : appVersion)
        + "\n" + localConfig.userId + "." + localConfig.deviceId;
    versionPreference.v(summary);
  }

  // Inflates the preference hierarchy and wires up the individual preferences.
  @Override
  public final void X(String screenLinkKey) {
    // Must run after the base onCreate has set p0; otherwise this throws.
    x0.b0_2 preferenceManager = this.p0;
    if (preferenceManager == null) {
      throw new RuntimeException("This should be called after super.onCreate.");
    }
    Context prefContext = O();
    // e is set true here and back to false below, bracketing inflation, attachment and the apply
    // of d.
    preferenceManager.e = true;
    x0.x_2 inflater = new x0.x_2(prefContext, preferenceManager);
    XmlResourceParser parser = prefContext.getResources().getXml(R.xml.root_preferences);
    PreferenceGroup inflated;
    try {
      inflated = inflater.c(parser);
    } finally {
      // Closed in finally so the parser is released even when inflation throws.
      parser.close();
    }
    PreferenceScreen rootScreen = (PreferenceScreen) inflated;
    Preference preference = rootScreen;
    preference.k(preferenceManager);
    SharedPreferences.Editor editor = preferenceManager.d;
    if (editor != null) {
      editor.apply();
    }
    preferenceManager.e = false;

    // A non-null key selects a nested screen; a preference of any other type under that key is
    // rejected.
    if (screenLinkKey != null) {
      preference = rootScreen.y(screenLinkKey);
      if (!(preference instanceof PreferenceScreen)) {
        throw new IllegalArgumentException(io.sentry.q0_2.g("Preference object with key ", screenLinkKey,
            " is not a PreferenceScreen"));
      }
    }
    PreferenceScreen prefScreen = (PreferenceScreen) preference;

    x0.b0_2 currentManager = this.p0;
    PreferenceGroup currentScreen = currentManager.g;
    boolean screenChanged;
    // n() is called on the old screen only when a different screen replaces it; setting the same
    // screen leaves screenChanged false.
    if (prefScreen != currentScreen) {
      if (currentScreen != null) {
        currentScreen.n();
      }
      currentManager.g = prefScreen;
      screenChanged = true;
    } else {
      screenChanged = false;
    }

    if (screenChanged && prefScreen != null) {
      this.r0 = true;
      if (this.s0) {
        Handler handler = this.u0;
        // At most one message 1 is queued at a time; while s0 is false only r0 is set.
        if (!handler.hasMessages(1)) {
          handler.obtainMessage(1).sendToTarget();
        }
      }
    }

    LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
    ListPreference languagePreference = (ListPreference) this.W("language");
    String language = localConfig.language;
    // An unset or empty language falls back to the device locale and is written back to
    // localConfig before the list shows it.
    if (language == null || language.isEmpty()) {
      localConfig.language = Locale.getDefault().getLanguage();
    }

    languagePreference.A(localConfig.language);

    // The int picks which setting the callback serves: 0 language, 1 device name, 2 default role.
    languagePreference.w = new ConfigUpdateCallback(this, localConfig, INITIAL_STATE);

    BabyMonitorApp.getSharedConfig();
    EditTextPreference deviceNamePreference = (EditTextPreference) this.W("device_name");
    deviceNamePreference.y(localConfig.deviceName);

    deviceNamePreference.w = new ConfigUpdateCallback(this, localConfig, 1);

    ListPreference defaultRolePreference = (ListPreference) this.W("default_role");
    // The role is stored as an int but list values are strings, so it is converted.
    defaultRolePreference.A(Integer.toString(localConfig.defaultRole));

    defaultRolePreference.w = new ConfigUpdateCallback(this, localConfig, 2);

    this.W("history").x = new SettingsPreferenceListener(this, INITIAL_STATE);

    this.W("voice_commands").x = new SettingsPreferenceListener(this, 1);

    this.W("pair").x = new SettingsPreferenceListener(this, 2);

    this.W("export_log").x = new SettingsPreferenceListener(this, 3);

    Preference factorySettings = this.W("factory_settings");
    // Only acts while O is true; removing the runnable before posting it keeps a single pending
    // update.
    if (factorySettings.O) {
      factorySettings.O = false;
      x0.w_2 adapter = factorySettings.Y;
      if (adapter != null) {
        Handler handler = adapter.h;
        Runnable update = adapter.i;
        handler.removeCallbacks(update);
        handler.post(update);
      }
    }

    this.versionPreference = this.W("version");
  }
}
