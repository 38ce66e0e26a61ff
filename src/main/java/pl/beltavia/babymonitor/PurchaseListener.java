/*
 * Turns billing callbacks into PurchaseViewModel LiveData updates. The connection state becomes 2
 * on connect, 0 on disconnect and 3 on a type-0 error. type chooses how onPurchasesLoaded treats a
 * failure: 0 for a connection error, anything else for a failed product query.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import com.android.billingclient.api.BillingResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseListener implements PurchaseCallback, BillingCallback {
    public final int type;
    public final PurchaseViewModel viewModel;

    public PurchaseListener(PurchaseViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public void onPurchasesLoaded(BillingResult result) {
        // Type 0 records the error code and sets connection state 3. Other types record the code,
        // clear the result and log an analytics event.
        switch (type) {
            case 0: {
                BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "onError: " + result.getResponseCode());
                viewModel.getError().setValue(result.getResponseCode());
                viewModel.getConnectionState().setValue(3);
                break;
            }

            default: {
                viewModel.getError().setValue(result.getResponseCode());
                // Setting the result to null tells observers that no product list is available.
                viewModel.getResult().setValue(null);
                BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", "queryAvailableProducts::onError: " + result.getResponseCode());
                JSONObject properties = new JSONObject();
                try {
                    properties.put("error", result.getResponseCode());
                }
                catch (JSONException e) {
                    BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel",
                            ErrorLog.startMessage(e, "onError: properties json error").append(e.getMessage()).toString());
                }
                analytics.Analytics
                        .getInstance()
                        .logEvent("PURCHASE_SHOW_FAILED", properties);
                break;
            }
        }
    }

    @Override
    public void onDone() {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "onSuccess: connected");
        viewModel.getConnectionState().setValue(2);
    }

    @Override
    public void onPurchasesUpdated(List productDetailsList) {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "queryAvailableProducts::onSuccess: " + productDetailsList);
        // Stores the received list as the result; no filtering is done.
        viewModel.getResult().setValue(productDetailsList);
    }

    @Override
    public void onFailure() {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "onDisconnected");
        viewModel.getConnectionState().setValue(0);
    }
}
