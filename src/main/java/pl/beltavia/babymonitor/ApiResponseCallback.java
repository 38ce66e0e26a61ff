/*
 * Receives a JSON object or array result tagged with its request id.
 */
package pl.beltavia.babymonitor;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ApiResponseCallback {
    void onResponse(int requestId, JSONObject response);

    void onResponseArray(int requestId, JSONArray response);
}
