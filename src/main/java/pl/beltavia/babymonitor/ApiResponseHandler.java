/*
 * Receives JSON messages and handles them in one of two ways, chosen by the mode given at
 * construction. In mode 0 a message is an API reply. Its request_id looks up a callback in
 * BabyMonitorApi.pendingRequests, the response status and data go to that callback, and the entry
 * is then removed. Any other mode treats the message as a device announcement over WiFi. The
 * announcement is stored in IntroActivity.foundWiFiDevice, a static field shared with
 * IntroActivity, and a new one is parsed only while that field is null.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseHandler implements JsonMessageListener {
    /**
     * Selects the branch in onMessage: 0 for API replies, any other value for WiFi device
     * discovery.
     */
    public final int mode;

    public ApiResponseHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onMessage(int messageType, JSONObject message) {
        switch (this.mode) {
            case 0:
                try {
                    // getInt throws JSONException when request_id is missing or not a number;
                    // control then jumps to the catch and no callback is called or removed.
                    int requestId = message.getInt("request_id");
                    JSONObject response = message.optJSONObject("response");
                    HashMap pendingRequests = BabyMonitorApi.pendingRequests;
                    // get boxes requestId to an Integer, the same key type that remove uses below.
                    ApiResponseCallback apiResponseCallback = (ApiResponseCallback) pendingRequests.get(requestId);
                    if (apiResponseCallback != null) {
                        if (response != null) {
                            // A missing statusCode reads as 0, which is outside both accepted
                            // ranges and takes the error branch below.
                            int statusCode = response.optInt("statusCode", 0);
                            BabyMonitorLib.log(Log.DEBUG, "Api", "API response: ID: " + requestId + ", statusCode: " + statusCode);
                            JSONObject data = response.optJSONObject("data");
                            // optJSONObject and optJSONArray each return null for the other JSON
                            // type, so at most one of these two is non-null; the array form wins
                            // when present.
                            JSONArray dataArray = response.optJSONArray("data");
                            // 2xx and 4xx data go to the callback as they are; any other code is
                            // logged and then passed on too, so that the caller stops waiting
                            if ((statusCode >= 200 && statusCode <= 299) || (statusCode >= 400 && statusCode <= 499)) {
                                if (dataArray != null) {
                                    apiResponseCallback.onResponseArray(statusCode, dataArray);
                                } else {
                                    apiResponseCallback.onResponse(statusCode, data);
                                }
                            } else {
                                BabyMonitorLib.log(Log.ERROR, "Api", "API error: ID: " + requestId + ", statusCode: " + statusCode + ", response: " + response.toString());
                                // Error replies always use the object form, so array data on such
                                // a reply arrives as null; e.g. status 500 with a data array calls
                                // onResponse(500, null).
                                apiResponseCallback.onResponse(statusCode, data);
                            }
                        } else {
                            BabyMonitorLib.log(Log.ERROR, "Api", "API error: ID: " + requestId + ", response is null");
                            // A reply without a response object is reported as status 0 with null
                            // data.
                            apiResponseCallback.onResponse(0, null);
                        }
                        // Removing the entry after dispatch means a second reply with the same ID
                        // finds no callback and is only logged as a warning.
                        pendingRequests.remove(Integer.valueOf(requestId));
                    } else {
                        BabyMonitorLib.log(Log.WARN, "Api", "No callback for request ID: " + requestId);
                    }
                } catch (JSONException e) {
                    BabyMonitorLib.log(Log.ERROR, "Api", ErrorLog.startMessage(e, "onMessage: ").append(e.getMessage()).toString());
                    // Logs the message type and the full message next to the exception text, so
                    // the reply that failed to parse can be identified.
                    BabyMonitorLib.log(Log.ERROR, "Api", "message: " + messageType + ", " + message.toString());
                }
                return;
            default:
                // A device is parsed only while none is recorded; a rejected or unparsable
                // announcement resets the field to null, so a later one can be tried.
                if (IntroActivity.foundWiFiDevice == null) {
                    BabyMonitorLib.log(Log.DEBUG, "IntroActivity", "onMessage: new device found in WiFi");
                    IntroActivity.foundWiFiDevice = new DeviceStatus();
                    try {
                        JSONObject devData = message.getJSONObject("dev_data");
                        IntroActivity.foundWiFiDevice.userId = devData.getInt("user_id");
                        IntroActivity.foundWiFiDevice.signedIn = devData.getBoolean("signed_in");
                        // The value is not stored, but getInt still throws when device_id is
                        // absent or not an int, which discards the device.
                        devData.getInt("device_id");
                        IntroActivity.foundWiFiDevice.name = devData.getString("device_name");
                        IntroActivity.foundWiFiDevice.paired = devData.getBoolean("paired");
                        IntroActivity.foundWiFiDevice.appMode = devData.getInt("app_mode");
                        // A device is kept only when it has a user (userId is not -1) and is
                        // signed in.
                        if (IntroActivity.foundWiFiDevice.userId == -1 || !IntroActivity.foundWiFiDevice.signedIn) {
                            IntroActivity.foundWiFiDevice = null;
                        }
                    } catch (JSONException e) {
                        BabyMonitorLib.log(Log.ERROR, "IntroActivity", "New device parse failed: " + message.toString());
                        e.printStackTrace();
                        IntroActivity.foundWiFiDevice = null;
                    }
                }
                return;
        }
    }
}
