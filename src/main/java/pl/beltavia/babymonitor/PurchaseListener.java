package pl.beltavia.babymonitor;

import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type 0 handles connection errors; any other type handles product query errors.
 */
public final class PurchaseListener implements PurchaseCallback, BillingCallback {
    public final int type;
    public final PurchaseViewModel viewModel;

    public PurchaseListener(PurchaseViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public void onPurchasesLoaded(o1.f_2 loadPurchasesCallback) {
        switch (type) {
            case 0: {
                BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "onError: " + loadPurchasesCallback.b);
                viewModel.getError().k(loadPurchasesCallback.b);
                // Connection states posted here: 3 on error, 2 when connected, 0 when
                // disconnected.
                viewModel.getConnectionState().k(3);
                break;
            }

            default: {
                viewModel.getError().k(loadPurchasesCallback.b);
                // A null result is posted alongside the error.
                viewModel.getResult().k(null);
                BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", "queryAvailableProducts::onError: " + loadPurchasesCallback.b);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("error", loadPurchasesCallback.b);
                }
                catch (JSONException e) {
                    BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel",
                            io.sentry.q0_2.h(e, "onError: properties json error").append(e.getMessage()).toString());
                }
                l1.a_2
                        .a()
                        .f("PURCHASE_SHOW_FAILED", jsonObject);
                break;
            }
        }
    }

    @Override
    public void onConnected() {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "onSuccess: connected");
        viewModel.getConnectionState().k(2);
    }

    @Override
    public void onPurchasesUpdated(List purchasesUpdatedCallback) {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "queryAvailableProducts::onSuccess: " + purchasesUpdatedCallback);
        viewModel.getResult().k(purchasesUpdatedCallback);
    }

    @Override
    public void onFailure() {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "onDisconnected");
        viewModel.getConnectionState().k(0);
    }
}
