/*
 * Handles the two buttons of the parent pairing screen. actionId 0 asks the view model for a new
 * pairing code and swaps the code layout for a progress bar; any other id shares an install link
 * carrying the current code. The code goes into a small JSON object, which is Base64-encoded with
 * URL-safe substitutions and appended as the xt query parameter.
 */
package pl.beltavia.babymonitor;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.petmonitor.R;

public final class ParentsPairClickListener implements View.OnClickListener {

    public final ParentsPairActivity activity;
    public final int actionId;

    public ParentsPairClickListener(ParentsPairActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        switch (actionId) {
            case 0:
                // The new code is requested for the user id in local config, and the progress bar
                // replaces the code layout while it is awaited.
                activity.viewModel.createCode(BabyMonitorApp.getLocalConfig().userId);
                activity.waitingProgressBar.setVisibility(View.VISIBLE);
                activity.codeLayout.setVisibility(View.GONE);
                break;
            default: {
                JSONObject message = new JSONObject();
                try {
                    // If this fails, or pairingCode is null, the message stays "{}" and the link
                    // is still shared.
                    message.put("pair_code", activity.viewModel.pairingCode);
                } catch (JSONException ex) {
                    ErrorLog.logMessage(ex, ErrorLog.startMessage(ex, "share link JSON error: "), Log.ERROR,
                            "ParentsPairActivity");
                }

                String installUrl = BabyMonitorLib.getAppStatus().installUrl;
                // URL-safe Base64 of the JSON message
                String encodedMessage;
                try {
                    // NO_WRAP keeps the output on one line, and the three replacements map '+' to
                    // '.', '/' to '_' and '=' padding to '-', e.g. output ending in "==" ends in
                    // "--".
                    encodedMessage = Base64.encodeToString(message.toString().getBytes("UTF-8"), Base64.NO_WRAP)
                            .replace('+', '.').replace('/', '_').replace('=', '-');
                } catch (UnsupportedEncodingException ex) {
                    BabyMonitorLib.log(Log.ERROR, "Base64Safe", "base64EncodeToUrl error: " + ex.toString());
                    // An encoding failure leaves xt empty, so the shared link ends in "?xt=".
                    encodedMessage = "";
                }
                // installUrl must not already contain a query string, since the parameter is
                // joined with '?'.
                String shareUrl = String.format("%s?xt=%s", installUrl, encodedMessage);
                BabyMonitorLib.log(Log.DEBUG, "ParentsPairActivity",
                        "Parent share link created");
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.share_app_subject,
                                activity.getString(R.string.app_name)));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        activity.getString(R.string.share_app_body,
                                activity.getString(R.string.app_name),
                                shareUrl));
                activity.startActivity(
                        Intent.createChooser(
                                sendIntent,
                                activity.getString(R.string.share_app_text)));
                break; }
        }
    }
}
