/*
 * Receives one parsed JSON message together with its numeric type.
 */
package pl.beltavia.babymonitor;

import org.json.JSONObject;

public interface JsonMessageListener {

    void onMessage(int messageType, JSONObject message);
}
