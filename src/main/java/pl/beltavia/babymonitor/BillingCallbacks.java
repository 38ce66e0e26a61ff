/*
 * Serves as one callback object for several screens, with kind and the contents of owner and
 * target choosing the behaviour: Play Billing setup, product-detail and purchase-error results,
 * install-referrer setup, confirmation-dialog answers, a keep-screen-on refresh and a LiveData
 * observer for the paired devices screen. Each method casts owner and target to the types its
 * caller stored there. Billing results reach the PurchaseCallback or BillingCallback in target
 * through FileUtils.runOnMainThread. The kind 5 instance joins a ProductStore with a
 * PurchaseCallbackHandler: onDone queries subscriptions, while an error or a failed connection
 * logs the failure and disconnects the store.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.petmonitor.R;

public final class BillingCallbacks implements ValueListener, PlainAction, PurchaseCallback, androidx.lifecycle.Observer, BillingClientStateListener,
        ProductDetailsResponseListener, InstallReferrerStateListener {
    /**
     * Selects the branch in onPurchasesLoaded and onValue; the other methods ignore it and rely
     * only on what owner and target hold.
     */
    public final int kind;
    /**
     * Object the callback acts for; its type depends on the caller, for example PurchaseViewModel,
     * KeepScreenOnListener, ControlClickListener, BabyMonitorApp or PairedDevicesActivity.
     */
    public Object owner;
    /**
     * Second object the callback needs, such as the product SKU string, the switch to reset, a
     * baby name, an InstallReferrerClient or the adapter to attach.
     */
    public Object target;

    public BillingCallbacks(Object owner, int kind, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    public BillingCallbacks() {
        this.kind = 0;
        this.target = new LocalConfig();
        this.owner = new SharedConfig();
    }

    /**
     * The store is kept in target and the handler in owner, the reverse of the parameter names;
     * onPurchasesLoaded, onDone and onFailure cast them that way.
     */
    public BillingCallbacks(ProductStore owner, PurchaseCallbackHandler target) {
        this.kind = 5;
        this.target = owner;
        this.owner = target;
    }

    /**
     * Handles a billing error: kind 5 logs a failed purchase check and disconnects the store; any
     * other kind reports a failed subscription purchase to the PurchaseViewModel's error and
     * progress LiveData and then to analytics.
     */
    @Override
    public final void onPurchasesLoaded(BillingResult result) {
        switch (kind) {
            case 5:
                BabyMonitorLib.log(Log.ERROR, "ProductStore", "checkPurchases: onError: result: " + result.getResponseCode());
                ((PurchaseCallbackHandler) owner).logPurchaseCheckError(result);
                ((ProductStore) target).disconnect();
                return;
            default:
                BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", "buySubscription: onError: " + result.getResponseCode());
                ((PurchaseViewModel) owner).getError().setValue(result.getResponseCode());
                ((PurchaseViewModel) owner).getProgress().setValue(3);
                // Code 1 is BillingClient's USER_CANCELED and goes to PURCHASE_CANCELED below;
                // code 7, ITEM_ALREADY_OWNED, logs no event; every other code logs PURCHASE_FAILED
                // with the code.
                int responseCode = result.getResponseCode();
                if (responseCode != 1) {
                    if (responseCode != 7) {
                        JSONObject properties = new JSONObject();
                        // If a put throws, the remaining keys are skipped but the event is still
                        // logged with the ones already set.
                        try {
                            properties.put("product_id", 1);
                            properties.put("product_sku", (String) target);
                            properties.put("error", result.getResponseCode());
                            LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
                            properties.put("test_soft_trial_variant", localConfig.testSoftTrialVariant);
                            properties.put("test_soft_trial_param", localConfig.testSoftTrialParam);
                            properties.put("test_sd_hd_variant", localConfig.testSdHdVariant);
                        } catch (JSONException e) {
                            BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", ErrorLog.startMessage(e, "onError: properties json error").append(e.getMessage()).toString());
                        }
                        analytics.Analytics.getInstance().logEvent("PURCHASE_FAILED", properties);
                        return;
                    }
                    return;
                }
                // Same properties as the failure event, without the error code.
                JSONObject properties2 = new JSONObject();
                try {
                    properties2.put("product_id", 1);
                    properties2.put("product_sku", (String) target);
                    LocalConfig localConfig2 = BabyMonitorApp.getLocalConfig();
                    properties2.put("test_soft_trial_variant", localConfig2.testSoftTrialVariant);
                    properties2.put("test_soft_trial_param", localConfig2.testSoftTrialParam);
                    properties2.put("test_sd_hd_variant", localConfig2.testSdHdVariant);
                } catch (JSONException e) {
                    BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", ErrorLog.startMessage(e, "onError: properties json error").append(e.getMessage()).toString());
                }
                analytics.Analytics.getInstance().logEvent("PURCHASE_CANCELED", properties2);
                return;
        }
    }

    /**
     * With no billingClient in the store there is nothing to query; otherwise subscription
     * purchases are requested and the answer goes to a kind 4 PurchaseCallbackHandler that holds
     * this object.
     */
    @Override
    public final void onDone() {
        BillingClient billingClient = ((ProductStore) target).billingClient;
        if (billingClient == null) {
            return;
        }
        PurchaseCallbackHandler purchaseCallbackHandler = new PurchaseCallbackHandler(4, this);
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), purchaseCallbackHandler);
    }

    /**
     * Receives the string id of the dialog button that was pressed.
     */
    @Override
    public final void onValue(int button) {
        switch (kind) {
            // Keep-screen-on confirmation: yes clears the window flag and saves keepScreenOn false
            // to the native config; any other answer puts the switch back on, undoing the user's
            // toggle.
            case 2:
                if (button == R.string.yes) {
                    ((KeepScreenOnListener) owner).activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    LocalConfig localConfig = ((KeepScreenOnListener) owner).config;
                    localConfig.keepScreenOn = false;
                    localConfig.sendToAmplitude(false);
                    BabyMonitorLib.setLocalConfigNative(localConfig);
                    return;
                }
                ((CompoundButton) target).setChecked(true);
                return;
            // Unpair confirmation: only OK acts; the owner chain leads from the handler through an
            // EventsAdapter to the PairedDevicesViewModel.
            default:
                if (button == R.string.ok) {
                    PairedDevicesViewModel listener = (PairedDevicesViewModel) ((EventsAdapter) ((PurchaseCallbackHandler) owner).owner).source;
                    int deviceId = ((PairedDevice) target).deviceId;
                    // The server call is fired without waiting for a reply; the local list is
                    // changed right away.
                    BabyMonitorLib.requestApi("PUT", "/devices/" + deviceId + "/unpair", null);
                    List list = (List) listener.devices.getValue();
                    // Removes the first entry with the same id and calls setValue with the same
                    // list so observers redraw; if no id matches, the list is left as is.
                    for (int index = 0; index < list.size(); index++) {
                        if (((PairedDevice) list.get(index)).deviceId == deviceId) {
                            list.remove(index);
                            listener.devices.setValue(list);
                            break;
                        }
                    }
                    // Only this device is left, so it is no longer paired
                    if (list.size() == 1) {
                        LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
                        localConfig.paired = false;
                        localConfig.sendToAmplitude(false);
                        BabyMonitorLib.setLocalConfigNative(localConfig);
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Called when the store cannot connect; builds a result with code -1, BillingClient's
     * SERVICE_DISCONNECTED, so the failure is logged the same way as a query error, then
     * disconnects.
     */
    @Override
    public final void onFailure() {
        BabyMonitorLib.log(Log.ERROR, "ProductStore", "checkPurchases: onDisconnect");
        PurchaseCallbackHandler purchaseCallbackHandler = (PurchaseCallbackHandler) owner;
        BillingResult.Builder result = BillingResult.newBuilder();
        result.setResponseCode(-1);
        purchaseCallbackHandler.logPurchaseCheckError(result.build());
        ((ProductStore) target).disconnect();
    }

    /**
     * Refreshes the parents screen after a settings change: flashOnNoise forces the screen on;
     * otherwise the flag is cleared only when keepParentScreenOn is off, so with it on the flag
     * stays as it was.
     */
    @Override
    public final void execute() {
        ParentsActivity parentsActivity = ((ControlClickListener) owner).activity;
        LocalConfig localConfig = parentsActivity.localConfig;
        if (localConfig.flashOnNoise) {
            parentsActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (!localConfig.keepParentScreenOn) {
            parentsActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ((ControlClickListener) owner).activity.updateKeepScreenOnIcon();
        ((ControlClickListener) owner).activity.updateTitle();
        // target holds a baby name to compare; the notification is rebuilt only when a device is
        // connected and its shared config reports a different name.
        ConnectedDevice connectedDevice = ((ControlClickListener) owner).activity.parentsMode.connectedDevice;
        if (connectedDevice != null) {
            if (!connectedDevice.sharedConfig.babyName.equals((String) target)) {
                ((ControlClickListener) owner).activity.parentsMode.updateNotification();
            }
        }
    }

    /**
     * Code 0 is OK: the PurchaseCallback in target gets a result runnable with code 0 on the main
     * thread; any other code sends a restore runnable that carries the result instead.
     */
    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == 0) {
            BabyMonitorLib.log(Log.DEBUG, "ProductStore", "connect::onBillingSetupFinished: OK");
            PurchaseCallback purchaseCallback = (PurchaseCallback) target;
            FileUtils.runOnMainThread(new PurchaseResultRunnable(purchaseCallback, 0));
            return;
        }
        BabyMonitorLib.log(Log.ERROR, "ProductStore", "connect::onBillingSetupFinished: error: " + result.getDebugMessage());
        PurchaseCallback purchaseCallback2 = (PurchaseCallback) target;
        FileUtils.runOnMainThread(new PurchaseRestoreRunnable(purchaseCallback2, 0, result));
    }

    /**
     * Codes follow InstallReferrerClient: 0 OK, 1 SERVICE_UNAVAILABLE, 2 FEATURE_NOT_SUPPORTED;
     * other failure codes return without a log, and none of the failure paths ends the connection.
     */
    public final void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode != 0) {
            if (responseCode != 1) {
                if (responseCode == 2) {
                    BabyMonitorLib.log(Log.DEBUG, "BabyMonitorApp", "InstallReferrer FAILED: FEATURE_NOT_SUPPORTED");
                    return;
                }
                return;
            }
            BabyMonitorLib.log(Log.DEBUG, "BabyMonitorApp", "InstallReferrer FAILED: SERVICE_UNAVAILABLE");
            return;
        }
        BabyMonitorLib.log(Log.DEBUG, "BabyMonitorApp", "InstallReferrer CONNECTED");
        // An IllegalStateException, RemoteException or JSONException in this block is only logged,
        // and the connection is still ended afterwards.
        try {
            String referrer = ((InstallReferrerClient) target).getInstallReferrer().getInstallReferrer();
            BabyMonitorLib.log(Log.DEBUG, "BabyMonitorApp", "InstallReferrer: " + referrer);
            ((BabyMonitorApp) owner).installReferrerParams = new JSONObject();
            // Splits the referrer like a query string: "utm_source=a&utm_medium=b" gives two keys,
            // while "x=1=2", "flag" or "a=" are skipped because they do not split into exactly two
            // parts; a repeated key keeps its last value.
            for (String param : referrer.split("&")) {
                String[] keyValue = param.split("=");
                if (keyValue.length == 2) {
                    BabyMonitorLib.log(Log.DEBUG, "BabyMonitorApp", "InstallReferrer param '" + keyValue[0] + "' = '" + keyValue[1] + "'");
                    ((BabyMonitorApp) owner).installReferrerParams.put(keyValue[0], keyValue[1]);
                }
            }
            // Only a logged-in device sends the parameters to the server; the analytics user
            // properties are set either way.
            if (BabyMonitorApp.isLoggedIn()) {
                BabyMonitorApi.setDeviceInstallReferrer(((LocalConfig) ((BabyMonitorApp) owner).configHolder.target).deviceId, ((BabyMonitorApp) owner).installReferrerParams.toString());
            }
            analytics.Analytics.getInstance().setUserProperties(((BabyMonitorApp) owner).installReferrerParams);
        } catch (IllegalStateException | RemoteException e) {
            BabyMonitorLib.log(Log.ERROR, "BabyMonitorApp", "InstallReferrer param FAILED: " + e.getMessage());
        } catch (JSONException e) {
            BabyMonitorLib.log(Log.ERROR, "BabyMonitorApp", "InstallReferrer JSON FAILED: " + e.getMessage());
            e.printStackTrace();
        }
        ((InstallReferrerClient) target).endConnection();
    }

    /**
     * Hands the answer to the BillingCallback in target on the main thread: code 0 delivers the
     * product details list, any other code goes to onPurchasesLoaded as an error.
     */
    @Override
    public final void onProductDetailsResponse(BillingResult result, List productDetailsList) {
        BillingCallback billingCallback = (BillingCallback) target;
        FileUtils.runOnMainThread(() -> {
            if (result.getResponseCode() == 0) {
                billingCallback.onPurchasesUpdated(productDetailsList);
            } else {
                billingCallback.onPurchasesLoaded(result);
            }
        });
    }

    /**
     * Code 1 here, against 0 after a successful setup, lets PurchaseResultRunnable tell a lost
     * connection from a finished one.
     */
    @Override
    public final void onBillingServiceDisconnected() {
        FileUtils.runOnMainThread(new PurchaseResultRunnable((PurchaseCallback) target, 1));
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        BabyMonitorLib.log(Log.DEBUG, "BabyMonitorApp", "InstallReferrer DISCONNECTED");
    }

    /**
     * The observed value is ignored; each emission hides the progress bar and attaches the adapter
     * held in target.
     */
    @Override
    public final void onChanged(Object value) {
        ((PairedDevicesActivity) owner).waitingProgressBar.setVisibility(View.GONE);
        ((PairedDevicesActivity) owner).devicesRecyclerView.setAdapter((androidx.recyclerview.widget.RecyclerView.Adapter) target);
    }
}
