/*
 * Handles clicks on settings preferences according to action. Three values open the history, voice
 * commands or paired devices screens, and any other value writes device and account details into
 * the app log, exports that log as a zip file and offers it through a share chooser addressed to
 * support. Returning true reports the click as handled in every case.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.preference.Preference;

import java.io.File;
import java.io.IOException;

import pl.beltavia.petmonitor.R;

public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener {
    private static final String TAG = "SettingsFragment";

    public final SettingsFragment fragment;
    public final int action;

    public SettingsPreferenceListener(SettingsFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // action 0 to 2 open an activity. Any other value exports the app log.
        switch (action) {
            case 0: {
                // Cases 0 to 2 only start an activity from the fragment's context and take no
                // other action.
                fragment.startActivity(new Intent(fragment.getContext(), HistoryActivity.class));
                break;
            }

            case 1: {
                fragment.startActivity(new Intent(fragment.getContext(), VoiceCommandsActivity.class));
                break;
            }

            case 2: {
                fragment.startActivity(new Intent(fragment.getContext(), PairedDevicesActivity.class));
                break;
            }

            default: {
                LocalConfig config = BabyMonitorApp.getLocalConfig();
                // These lines are logged before getLogFile is called below, so the export can
                // include them.
                BabyMonitorLib.log(Log.DEBUG, TAG, "EXPORTING LOG: " + BabyMonitorApp.getAppVersion());
                BabyMonitorLib.log(Log.DEBUG, TAG, "MANUFACTURER: " + android.os.Build.MANUFACTURER);
                BabyMonitorLib.log(Log.DEBUG, TAG, "MODEL: " + android.os.Build.MODEL);
                BabyMonitorLib.log(Log.DEBUG, TAG, "RELEASE: " + android.os.Build.VERSION.RELEASE);
                BabyMonitorLib.log(Log.DEBUG, TAG, "SDK_INT: " + android.os.Build.VERSION.SDK_INT);
                BabyMonitorLib.log(Log.DEBUG, TAG, "User ID: " + config.userId);
                BabyMonitorLib.log(Log.DEBUG, TAG, "Device ID: " + config.deviceId);
                BabyMonitorLib.log(Log.DEBUG, TAG, "Hardware ID: " + BabyMonitorApp.instance.getHardwareId());
                BabyMonitorLib.log(Log.DEBUG, TAG, "Trial: " + (config.isTrialActive() ? "yes" : "no") + " ( " + Utils.formatTimestamp(config.trialExpire) + ")");
                BabyMonitorLib.log(Log.DEBUG, TAG, "Premium: " + (config.isPremium() ? "yes" : "no") + " ( " + Utils.formatTimestamp(config.premiumExpire) + ")");

                Context context = fragment.getContext();
                File logFile = new File(context.getCacheDir(), "log.txt");
                String path = logFile.getAbsolutePath();
                BabyMonitorLib.getLogFile(path);

                File logZipFile = new File(context.getCacheDir(), "log.zip");
                String zipPath = logZipFile.getAbsolutePath();
                // On a successful zip the plain text file is deleted and the zip is attached; if
                // zipping throws, path still names log.txt and that file is attached instead.
                try {
                    Utils.zipFiles(new String[]{path}, zipPath);
                    logFile.delete();
                    path = zipPath;
                } catch (IOException e) {
                    e.printStackTrace();
                    BabyMonitorLib.log(Log.ERROR, "AppLog", "Zip failed");
                }
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.email_subject));
                mailIntent.putExtra(Intent.EXTRA_TEXT, "\r\n\r\n" + "--\r\n" + fragment.getResources().getString(R.string.sendMail_body,
                        fragment.getString(R.string.app_name), BabyMonitorApp.getAppVersion()) + "\r\n"
                        + fragment.getString(R.string.phone) + ": " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n"
                        + fragment.getString(R.string.system) + ": Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") "
                        + config.userId + "." + config.deviceId + "." + (config.isPremium() ? 1 : 0) + "." + (config.isTrialActive() ? 1 : 0)
                        + "\r\n\r\n");
                // The read grant lets the app picked from the chooser open the content URI of the
                // attached file.
                mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // getUriForFile needs this authority to match a declared FileProvider whose paths
                // cover the cache file, otherwise it throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(fragment.getContext(), "pl.beltavia.petmonitor.fileprovider", new File(path));

                mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The wildcard MIME type lets any sharing target appear, since the attachment is
                // either a zip or a text file.
                mailIntent.setType("*/*");
                fragment.startActivity(Intent.createChooser(mailIntent, fragment.getString(R.string.send_log)));
                break;
            }
        }
        return true;
    }
}
