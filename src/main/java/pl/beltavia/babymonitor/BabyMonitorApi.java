/*
 * Builds JSON request bodies for device, code and notification endpoints and hands each to
 * BabyMonitorLib.requestApi with a method and path. Where the request id comes back to the caller,
 * it can be paired with an ApiResponseCallback in the shared pendingRequests map through
 * registerRequest and dropped through cancelRequest. A JSONException while building a body is
 * logged and swallowed, and nothing is sent for that call.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BabyMonitorApi {
    /**
     * Raw map from boxed request id to its ApiResponseCallback, static so the whole app shares one
     * table; registering an id already present replaces its callback, and cancelling an absent id
     * does nothing.
     */
    public static final HashMap pendingRequests = new HashMap();

    public static void cancelRequest(int requestId) {
        BabyMonitorLib.log(Log.DEBUG, "Api", "Cancel request for ID: " + requestId);
        pendingRequests.remove(Integer.valueOf(requestId));
    }

    public static void registerRequest(int requestId, ApiResponseCallback callback) {
        BabyMonitorLib.log(Log.DEBUG, "Api", "Register request for ID: " + requestId);
        pendingRequests.put(Integer.valueOf(requestId), callback);
    }

    /**
     * Keys of dataMap are cast to String, so each must be one; values go into the data object as
     * they are and the tokens become a JSON array. The request id from requestApi is dropped, so
     * no callback can be registered for a notification.
     */
    public static void sendNotification(String notificationType, HashMap dataMap, ArrayList notificationTokens) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", notificationType);
            message.put("notification_tokens", new JSONArray(notificationTokens));
            JSONObject data = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) dataMap.entrySet()) {
                data.put((String) entry.getKey(), entry.getValue());
            }
            message.put("data", data);
            BabyMonitorLib.requestApi("POST", "/notification/send", message.toString());
        } catch (JSONException e) {
            ErrorLog.logMessage(e, ErrorLog.startMessage(e, "sendNotification: JSON error: "), Log.ERROR, "Api");
        }
    }

    /**
     * Returns the request id from requestApi, or -1 when the body cannot be built and nothing is
     * sent.
     */
    public static int setCodeStatus(int code, int status) {
        JSONObject message = new JSONObject();
        try {
            message.put("status", status);
            return BabyMonitorLib.requestApi("PUT", "/codes/" + code, message.toString());
        } catch (JSONException e) {
            ErrorLog.logMessage(e, ErrorLog.startMessage(e, "setCodeRequest: JSON error: "), Log.ERROR, "Api");
            return -1;
        }
    }

    public static void setDeviceInstallReferrer(int deviceId, String referrer) {
        JSONObject message = new JSONObject();
        try {
            message.put("install_referrer", referrer);
            BabyMonitorLib.requestApi("PUT", "/devices/" + deviceId, message.toString());
        } catch (JSONException e) {
            ErrorLog.logMessage(e, ErrorLog.startMessage(e, "setDeviceInstallReferrer: JSON error: "), Log.ERROR, "Api");
        }
    }

    /**
     * Sends the pairing request, then logs a PAIRED analytics event whether or not that request
     * went out. The body carries code only for a positive pairCode, and the event names the pair
     * method by the same test: pairCode 1234 gives code, 0 or -5 gives wifi. Returns the request
     * id, or -1 if the body failed.
     */
    public static int updateDeviceUserId(int deviceId, int userId, int pairCode) {
        int requestId = -1;
        JSONObject message = new JSONObject();
        try {
            message.put("user_id", userId);
            if (pairCode > 0) {
                message.put("code", pairCode);
            }
            requestId = BabyMonitorLib.requestApi("PUT", "/devices/" + deviceId + "/pair", message.toString());
        } catch (JSONException e) {
            ErrorLog.logMessage(e, ErrorLog.startMessage(e, "updateDeviceUserIdRequest: JSON error: "), Log.ERROR, "Api");
        }
        // The analytics properties are built separately, so a failure here still logs the event,
        // just with fewer fields.
        JSONObject properties = new JSONObject();
        try {
            properties.put("new_user_id", userId);
            String pairMethod = "code";
            if (pairCode <= 0) {
                pairMethod = "wifi";
            }
            properties.put("pair", pairMethod);
        } catch (JSONException e) {
            BabyMonitorLib.log(Log.ERROR, "Api", ErrorLog.startMessage(e, "onError: properties json error").append(e.getMessage()).toString());
        }
        analytics.Analytics.getInstance().logEvent("PAIRED", properties);
        return requestId;
    }
}
