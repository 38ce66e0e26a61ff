/*
 * Applies one server push on the calling thread: type 0 stores a new premium expiry, type 1 a new
 * trial expiry, and any other type a new messaging token. The expiry cases accept either a server
 * date string or a plain number, write the result into the local config, report it and push the
 * config to native code. When the user is not logged in, every case does nothing apart from a
 * debug log in the token case.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.util.Date;

public final class ServerMessageTask implements Runnable {

    public final int type;
    public final String payload;

    public ServerMessageTask(String payload, int type) {
        this.type = type;
        this.payload = payload;

    }

    @Override
    public void run() {

        switch (type) {
            case 0: {
                if (!BabyMonitorApp.isLoggedIn()) {
                    return;
                }

                LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
                long timestampParsed;
                // A parseable server date wins; otherwise the payload must be a decimal number
                // such as "1700000000000", which is used as is. Anything else is logged and leaves
                // the config unchanged.
                Date date = Utils.parseServerDate(payload);
                if (date != null) {
                    timestampParsed = date.getTime();
                } else {
                    try {
                        timestampParsed = Long.parseLong(payload);
                    } catch (NumberFormatException ex) {
                        BabyMonitorLib.log(
                                Log.ERROR,
                                "MessagingService",
                                "premium_expire invalid format!");
                        return;
                    }
                }

                localConfig.premiumExpire = timestampParsed;
                BabyMonitorLib.log(
                        Log.DEBUG,
                        "MessagingService",
                        "onMessageReceived: new premiumExpire: "
                                + Utils.formatTimestamp(localConfig.premiumExpire));
                // sendToAmplitude runs before setLocalConfigNative in both expiry cases, the same
                // order used for other config updates.
                localConfig.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(localConfig);

                break;
            }
            case 1: {
                if (!BabyMonitorApp.isLoggedIn()) {
                    return;
                }

                LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
                long timestampParsed;
                // Same parsing as the premium case, but the result goes to trialExpire.
                Date date = Utils.parseServerDate(payload);
                if (date != null) {
                    timestampParsed = date.getTime();
                } else {
                    try {
                        timestampParsed = Long.parseLong(payload);
                    } catch (NumberFormatException ex) {
                        BabyMonitorLib.log(
                                Log.ERROR,
                                "MessagingService",
                                "premium_expire invalid format!");
                        return;
                    }
                }

                localConfig.trialExpire = timestampParsed;
                BabyMonitorLib.log(
                        Log.DEBUG,
                        "MessagingService",
                        "onMessageReceived: new trialExpire: "
                                + Utils.formatTimestamp(localConfig.trialExpire));
                localConfig.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(localConfig);

                break;
            }
            default: {
                if (!BabyMonitorApp.isLoggedIn()) {
                    BabyMonitorLib.log(
                            Log.DEBUG,
                            "MessagingService",
                            "onNewToken: not signed in - ignored");
                } else if (MessagingService.fcmToken == null || !MessagingService.fcmToken.equals(payload)) {
                    MessagingService.fcmToken = payload;
                    MessagingService.updateNotificationToken();
                }
            }
        }
    }
}
