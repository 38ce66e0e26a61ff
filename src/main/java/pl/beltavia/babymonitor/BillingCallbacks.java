package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import o1.f_2;
import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.petmonitor.R;

/**
 * One class serves several callback interfaces. The kind value picks the behaviour, and owner and
 * target are cast to different types per kind, so each constructor call must pass objects matching
 * the kind it sets.
 */
public final class BillingCallbacks implements ValueListener, PlainAction, PurchaseCallback, androidx.lifecycle.d0_2 {
    public final int kind;
    public Object owner;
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
     * Parameters are stored crosswise: the ProductStore ends up in target and the handler in
     * owner. The kind 5 paths and onConnected depend on that layout.
     */
    public BillingCallbacks(ProductStore owner, PurchaseCallbackHandler target) {
        this.kind = 5;
        this.target = owner;
        this.owner = target;
    }

    @Override
    public final void onError(f_2 result) {
        // Kind 5 handles a failed purchase check. Every other kind expects owner to be a
        // PurchaseViewModel and target the product SKU string.
        switch (kind) {
            case 5:
                BabyMonitorLib.log(6, "ProductStore", "checkPurchases: onError: result: " + result.b);
                ((PurchaseCallbackHandler) owner).logPurchaseCheckError(result);
                ((ProductStore) target).disconnect();
                return;
            default:
                BabyMonitorLib.log(6, "PurchaseViewModel", "buySubscription: onError: " + result.b);
                ((PurchaseViewModel) owner).getError().k(result.b);
                ((PurchaseViewModel) owner).getProgress().k(3);
                // Value 1 sends PURCHASE_CANCELED and value 7 sends no event. Anything else sends
                // PURCHASE_FAILED with the value under "error". Error and progress are updated
                // above for all three.
                int b = result.b;
                if (b != 1) {
                    if (b != 7) {
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("product_id", 1);
                            properties.put("product_sku", (String) target);
                            properties.put("error", result.b);
                            LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
                            properties.put("test_soft_trial_variant", localConfig.testSoftTrialVariant);
                            properties.put("test_soft_trial_param", localConfig.testSoftTrialParam);
                            properties.put("test_sd_hd_variant", localConfig.testSdHdVariant);
                        } catch (JSONException e) {
                            BabyMonitorLib.log(6, "PurchaseViewModel", io.sentry.q0_2.h(e, "onError: properties json error").append(e.getMessage()).toString());
                        }
                        l1.a_2.a().f("PURCHASE_FAILED", properties);
                        return;
                    }
                    return;
                }
                JSONObject properties2 = new JSONObject();
                try {
                    properties2.put("product_id", 1);
                    properties2.put("product_sku", (String) target);
                    LocalConfig localConfig2 = BabyMonitorApp.getLocalConfig();
                    properties2.put("test_soft_trial_variant", localConfig2.testSoftTrialVariant);
                    properties2.put("test_soft_trial_param", localConfig2.testSoftTrialParam);
                    properties2.put("test_sd_hd_variant", localConfig2.testSdHdVariant);
                } catch (JSONException e2) {
                    BabyMonitorLib.log(6, "PurchaseViewModel", io.sentry.q0_2.h(e2, "onError: properties json error").append(e2.getMessage()).toString());
                }
                l1.a_2.a().f("PURCHASE_CANCELED", properties2);
                return;
        }
    }

    @Override
    public final void onConnected() {
        // This method does not check kind and always treats target as the ProductStore. With no
        // billing client it returns without calling the handler.
        o1.c_2 billingClient = ((ProductStore) target).billingClient;
        if (billingClient == null) {
            return;
        }
        // Each branch below that cannot start the query reports through this same handler, so the
        // caller still gets one response.
        PurchaseCallbackHandler purchaseCallbackHandler = new PurchaseCallbackHandler(4, this);
        if (!billingClient.a()) {
            f_2 result = o1.s_2.j;
            q4.p_2 list = q4.r_2.t;
            purchaseCallbackHandler.onQueryPurchasesResponse(result, q4.b_2.w);
        } else if (TextUtils.isEmpty("subs")) {
            q4.i_2.f("BillingClient", "Please provide a valid product type.");
            f_2 result2 = o1.s_2.e;
            q4.p_2 list2 = q4.r_2.t;
            purchaseCallbackHandler.onQueryPurchasesResponse(result2, q4.b_2.w);
        } else if (billingClient.e(new o1.o_2(billingClient, "subs", purchaseCallbackHandler, 2), 30000L, new androidx.activity.d_2(17, purchaseCallbackHandler), billingClient.b()) == null) {
            f_2 result3 = billingClient.d();
            q4.p_2 list3 = q4.r_2.t;
            purchaseCallbackHandler.onQueryPurchasesResponse(result3, q4.b_2.w);
        }
    }

    @Override
    public final void onValue(int i) {
        switch (kind) {
            case 2:
                // Only a "yes" answer turns keep-screen-on off (128 is FLAG_KEEP_SCREEN_ON) and
                // saves the config. Any other answer re-checks the switch so the toggle matches
                // the unchanged setting.
                if (i == R.string.yes) {
                    ((KeepScreenOnListener) owner).activity.getWindow().clearFlags(128);
                    LocalConfig localConfig = ((KeepScreenOnListener) owner).config;
                    localConfig.keepScreenOn = false;
                    localConfig.sendToAmplitude(false);
                    BabyMonitorLib.setLocalConfigNative(localConfig);
                    return;
                }
                ((CompoundButton) target).setChecked(true);
                return;
            default:
                if (i == R.string.ok) {
                    ListItemActionListener listener = (ListItemActionListener) ((DeviceEventsAdapter) ((PurchaseCallbackHandler) owner).owner).source;
                    int deviceId = ((PairedDevice) target).deviceId;
                    HashMap pendingRequests = BabyMonitorApi.pendingRequests;
                    // The unpair request has no callback. The device is removed from the local
                    // list whatever the server answers.
                    BabyMonitorLib.requestApi("PUT", "/devices/" + deviceId + "/unpair", null);
                    List list = (List) listener.pairedDevices.d();
                    // Only the first entry with a matching id is removed. If none matches, the
                    // list is not republished.
                    for (int index = 0; index < list.size(); index++) {
                        if (((PairedDevice) list.get(index)).deviceId == deviceId) {
                            list.remove(index);
                            listener.pairedDevices.k(list);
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

    @Override
    public final void onDisconnect() {
        BabyMonitorLib.log(6, "ProductStore", "checkPurchases: onDisconnect");
        PurchaseCallbackHandler purchaseCallbackHandler = (PurchaseCallbackHandler) owner;
        // No result accompanies a disconnect, so one is built with -1 and logged the same way as
        // an error. Then the store disconnects, as in onError kind 5.
        f_2 result = f_2.b();
        result.b = -1;
        purchaseCallbackHandler.logPurchaseCheckError(result.a());
        ((ProductStore) target).disconnect();
    }

    @Override
    public final void perform() {
        ParentsActivity parentsActivity = ((ControlClickListener) owner).activity;
        LocalConfig localConfig = parentsActivity.localConfig;
        // flashOnNoise forces the screen to stay on. Without it, the flag is cleared only when
        // keepParentScreenOn is off; otherwise the flag is left unchanged.
        if (localConfig.flashOnNoise) {
            parentsActivity.getWindow().addFlags(128);
        } else if (!localConfig.keepParentScreenOn) {
            parentsActivity.getWindow().clearFlags(128);
        }
        ((ControlClickListener) owner).activity.updateKeepScreenOnIcon();
        ((ControlClickListener) owner).activity.updateTitle();
        ConnectedDevice connectedDevice = ((ControlClickListener) owner).activity.parentsMode.connectedDevice;
        if (connectedDevice != null) {
            // The notification is rebuilt only when the device's baby name differs from the string
            // held in target, and only while a device is connected.
            if (!connectedDevice.sharedConfig.babyName.equals((String) target)) {
                ((ControlClickListener) owner).activity.parentsMode.updateNotification();
            }
        }
    }

    public final void onBillingSetupFinished(f_2 result) {
        // Result value 0 takes the success path. Any other value is passed along with the result
        // to the restore runnable.
        if (result.b == 0) {
            BabyMonitorLib.log(3, "ProductStore", "connect::onBillingSetupFinished: OK");
            PurchaseCallback purchaseCallback = (PurchaseCallback) target;
            com.google.android.gms.internal.measurement.n3_2.X(new PairingRetryRunnable(purchaseCallback, 0));
            return;
        }
        BabyMonitorLib.log(6, "ProductStore", "connect::onBillingSetupFinished: error: " + result.c);
        PurchaseCallback purchaseCallback2 = (PurchaseCallback) target;
        com.google.android.gms.internal.measurement.n3_2.X(new PurchaseRestoreRunnable(purchaseCallback2, 0, result));
    }

    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Codes 1 and 2 are only logged, and other non-zero codes are ignored. All of them return
        // before the client teardown at the end.
        if (responseCode != 0) {
            if (responseCode != 1) {
                if (responseCode == 2) {
                    BabyMonitorLib.log(3, "BabyMonitorApp", "InstallReferrer FAILED: FEATURE_NOT_SUPPORTED");
                    return;
                }
                return;
            }
            BabyMonitorLib.log(3, "BabyMonitorApp", "InstallReferrer FAILED: SERVICE_UNAVAILABLE");
            return;
        }
        BabyMonitorLib.log(3, "BabyMonitorApp", "InstallReferrer CONNECTED");
        try {
            String referrer = ((u3.w_2) target).b().a.getString("install_referrer");
            BabyMonitorLib.log(3, "BabyMonitorApp", "InstallReferrer: " + referrer);
            ((BabyMonitorApp) owner).pendingSettings = new JSONObject();
            for (String str : referrer.split("&")) {
                String[] split = str.split("=");
                // Only exact key=value pairs are kept. For "a=b&flag&c=d=e", only "a" is stored.
                if (split.length == 2) {
                    BabyMonitorLib.log(3, "BabyMonitorApp", "InstallReferrer param '" + split[0] + "' = '" + split[1] + "'");
                    ((BabyMonitorApp) owner).pendingSettings.put(split[0], split[1]);
                }
            }
            // The referrer reaches the backend only for a logged-in user. The analytics call below
            // runs either way.
            if (BabyMonitorApp.isLoggedIn()) {
                BabyMonitorApi.setDeviceInstallReferrer(((LocalConfig) ((BabyMonitorApp) owner).configHolder.target).deviceId, ((BabyMonitorApp) owner).pendingSettings.toString());
            }
            l1.a_2.a().l(((BabyMonitorApp) owner).pendingSettings);
        } catch (IllegalStateException | RemoteException e) {
            BabyMonitorLib.log(6, "BabyMonitorApp", "InstallReferrer param FAILED: " + e.getMessage());
        } catch (JSONException e2) {
            BabyMonitorLib.log(6, "BabyMonitorApp", "InstallReferrer JSON FAILED: " + e2.getMessage());
            e2.printStackTrace();
        }
        // This runs after both a successful read and a caught exception, so the service binding is
        // released in both cases.
        u3.w_2 referrerClient = (u3.w_2) target;
        referrerClient.a = 3;
        if ((ServiceConnection) referrerClient.d != null) {
            io.sentry.instrumentation.file.d_2.R("Unbinding from service.");
            ((Context) referrerClient.b).unbindService((ServiceConnection) referrerClient.d);
            referrerClient.d = null;
        }
        referrerClient.c = null;
    }

    public final void onPurchasesUpdated(f_2 result, ArrayList arrayList) {
        BillingCallback billingCallback = (BillingCallback) target;
        com.google.android.gms.internal.measurement.n3_2.X(new androidx.emoji2.text.n_2(result, arrayList, billingCallback, 11));
    }

    @Override
    public final void m(Object obj) {
        List list = (List) obj;
        ((PairedDevicesActivity) owner).waitingProgressBar.setVisibility(8);
        ((PairedDevicesActivity) owner).devicesRecyclerView.setAdapter((androidx.recyclerview.widget.u0_2) target);
    }
}
