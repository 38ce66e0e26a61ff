/*
 * Acts as one callback object for many unrelated callers, each of which chooses the kind number
 * and an untyped owner; most methods cast owner to the type their caller supplies. The largest
 * part handles Play Billing results for a ProductStore. A successful premium purchase is
 * acknowledged and given a one-hour premium expiry in the local config and the native library. It
 * is also posted as an order to /orders and logged as a PURCHASED analytics event, and the waiting
 * purchase view is told of success. Other methods start baby mode, load session events, react to
 * playback end, confirm dialogs, stream encoded audio, update pairing-code state and refresh the
 * voice command list.
 */
package pl.beltavia.babymonitor;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.EventsForSessionQuery;
import app.db.SessionRepository;
import pl.beltavia.babymonitor.db.AppDatabase;

public final class PurchaseCallbackHandler implements androidx.arch.core.util.Function, ValueListener, androidx.activity.result.ActivityResultCallback, EncodedFrameCallback, VoiceCommandCallback, androidx.lifecycle.Observer,
        PurchasesUpdatedListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener {
    /**
     * Selects a branch in methods that serve several callers, e.g. 15 in onFinished and 9 or 10 in
     * onValue; any other kind takes the default branch.
     */
    public final int kind;
    /**
     * Untyped owner; each method casts it to the class its caller passes, so calling a method with
     * a different owner type throws ClassCastException.
     */
    public Object owner;

    public PurchaseCallbackHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 6 with a null owner; suits only the methods that never read owner, such as
     * onFrameEncoded and onAcknowledgePurchaseResponse.
     */
    public PurchaseCallbackHandler() {
        this.kind = 6;
    }

    public static void logAcknowledgeResponse(BillingResult result) {
        BabyMonitorLib.log(Log.DEBUG, "ProductStore", "AcknowledgePurchaseResponse: " + result.getResponseCode());
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        logAcknowledgeResponse(result);
    }

    @Override
    public final void onActivityResult(Object result) {
        // Switches the app to mode 1 and then launches BabyActivity, whatever the result contains.
        BabyMonitorApp.instance.setAppMode(1);
        Intent intent = new Intent((MainActivity) this.owner, BabyActivity.class);
        ((MainActivity) this.owner).startActivity(intent);
    }

    @Override
    public final Object apply(Object input) {
        // Runs the query on the database executor and blocks the calling thread until it returns
        // the LiveData; on interruption or query failure the stack trace is printed and null is
        // returned.
        Long sessionId = (Long) input;
        SessionRepository sessionRepository = ((EventsViewModel) this.owner).repository;
        long sessionIdValue = sessionId;
        // Throws NullPointerException here if the view model has no repository.
        sessionRepository.getClass();
        Future future = AppDatabase.databaseExecutor.submit(new EventsForSessionQuery(sessionRepository, sessionIdValue));
        androidx.lifecycle.LiveData events = null;
        try {
            events = (androidx.lifecycle.LiveData) future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return events;
    }

    @Override
    public final void onFinished() {
        switch (this.kind) {
            case 15: {
                // Kind 15: owner is a RecordingClickListener; its fragment leaves the playing
                // state and its playback controls are refreshed.
                RecordingDialogFragment fragment = ((RecordingClickListener) this.owner).owner;
                fragment.playingCommand = false;
                RecordingDialogFragment.updatePlaybackUi(fragment);
                return;
            }
            default:
                BabyMonitorLib.log(Log.DEBUG, "VoiceCommandAdapter", "Playing completed");
                // Other kinds: owner is a BillingCallbacks whose owner is the adapter and whose
                // target is the row's view holder; the row is redrawn and the selection is reset
                // to -1.
                BillingCallbacks holder = (BillingCallbacks) this.owner;
                ((VoiceCommandAdapter) holder.owner).notifyItemChanged(((CommandViewHolder) holder.target).getAdapterPosition());
                ((VoiceCommandAdapter) ((BillingCallbacks) this.owner).owner).selectedPosition = -1;
                return;
        }
    }

    @Override
    public final void onValue(int value) {
        switch (this.kind) {
            // Kind 9 closes the IntroActivity; no branch uses the value passed in.
            case 9:
                ((IntroActivity) this.owner).finish();
                return;
            case 10:
                // Kind 10 clears the found device and opens the main activity only when already
                // signed in; otherwise it does nothing.
                if (BabyMonitorLib.isSignedIn()) {
                    IntroActivity.foundWiFiDevice = null;
                    ((IntroActivity) ((ServerReplyCallback) this.owner).target).startMainActivity();
                    return;
                }
                return;
            default:
                // Default: asks for an in-app review with a kind 16 handler that refers back to
                // this one; when requestInAppReview returns false, the app is restarted at once.
                if (!ConfirmDialogHelper.requestInAppReview(((TrialSurveyClickListener) ((ServerReplyCallback) this.owner).target).activity, true, new PurchaseCallbackHandler(16, this))) {
                    BabyMonitorApp.restartApp(0);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFrameEncoded(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mediaFormat) {
        // Forwards encoded audio without any condition, converting the presentation time from
        // microseconds to milliseconds.
        BabyMonitorLib.putAacAudio(buffer, buffer.remaining(), false, bufferInfo.presentationTimeUs / 1000L);
    }

    /**
     * Sets code state 6 on the view model's LiveData; setValue must be called on the main thread.
     */
    public final void enterIdleState() {
        ((CreateCodeViewModel) this.owner).getCodeLiveData().setValue(6);
    }

    public final void logPurchaseCheckError(BillingResult result) {
        BabyMonitorLib.log(Log.ERROR, "BabyMonitorApp", "checkPurchases: onError: " + result.getResponseCode());
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // Response code 0 is BillingResponseCode.OK; any other code, or a null list, is passed
        // unchanged to the waiting callback.
        if (result.getResponseCode() != 0 || list == null) {
            BabyMonitorLib.log(Log.ERROR, "ProductStore", "onPurchasesUpdated: error: " + result.getResponseCode());
            BillingCallbacks billingCallbacks = ((ProductStore) this.owner).pendingCallback;
            if (billingCallbacks != null) {
                billingCallbacks.onPurchasesLoaded(result);
            }
        } else {
            BabyMonitorLib.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: skus: " + list.size());
            boolean premiumFound = false;
            for (Purchase purchase : list) {
                BabyMonitorLib.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: sku: " + purchase.getProducts());
                // Raw purchase state 4 is reported as pending (2), anything else as purchased (1)
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    // A purchase in any other state is only logged; it is neither acknowledged nor
                    // granted.
                    StringBuilder sb = new StringBuilder();
                    sb.append("onPurchasesUpdated: purchase state is not PURCHASED: ");
                    sb.append(purchase.getPurchaseState());
                    sb.append(", sku: ");
                    sb.append(purchase.getProducts());
                    BabyMonitorLib.log(Log.ERROR, "ProductStore", sb.toString());
                } else {
                    // Only orders whose ID starts with GPA. are processed further; others are
                    // logged and skipped.
                    if (!purchase.getOrderId().startsWith("GPA.")) {
                        BabyMonitorLib.log(Log.ERROR, "ProductStore", "onPurchasesUpdated: purchase ID invalid! " + purchase.getOrderId());
                    } else {
                        // An acknowledgement is sent for each unacknowledged purchase while a
                        // billing client exists; the answer reaches onAcknowledgePurchaseResponse,
                        // which only logs it.
                        if (!purchase.isAcknowledged() && ((ProductStore) this.owner).billingClient != null) {
                            String purchaseToken = purchase.getPurchaseToken();
                            if (purchaseToken != null) {
                                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                                PurchaseCallbackHandler purchaseCallbackHandler = new PurchaseCallbackHandler(13, this);
                                ((ProductStore) this.owner).billingClient.acknowledgePurchase(acknowledgeParams, purchaseCallbackHandler);
                            } else {
                                // A purchase without a token throws here and ends the whole update
                                // handler.
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                        }
                        // premiumFound limits granting to the first premium purchase in the list;
                        // later ones are still acknowledged but not granted again.
                        if (!premiumFound && (purchase.getProducts().contains("premium_pa_1m") || purchase.getProducts().contains("premium_pa_1y"))) {
                            BabyMonitorLib.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: " + purchase.getProducts() + " purchased! Order ID: " + purchase.getOrderId());
                            LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
                            // Premium is set to expire one hour from now: 3,600,000 ms is 60 × 60
                            // × 1000.
                            localConfig.premiumExpire = Utils.now() + 3600000L;
                            localConfig.sendToAmplitude(false);
                            BabyMonitorLib.setLocalConfigNative(localConfig);
                            int userId = BabyMonitorApp.getLocalConfig().userId;
                            int deviceId = BabyMonitorApp.getLocalConfig().deviceId;
                            double price = ProductStore.lastPrice;
                            String currency = ProductStore.lastProductId;
                            HashMap pendingRequests = BabyMonitorApi.pendingRequests;
                            JSONObject order = new JSONObject();
                            int orderRequestId = -1;
                            try {
                                order.put("device_id", deviceId);
                                order.put("user_id", userId);
                                order.put("app_build", 20);
                                order.put("product_id", 1);
                                // A single product is sent as its ID; several products are sent as
                                // the list's toString form.
                                order.put("product_sku", purchase.getProducts().size() == 1 ? purchase.getProducts().get(0) : purchase.getProducts().toString());
                                order.put("transaction_order_id", purchase.getOrderId());
                                order.put("purchase_token", purchase.getPurchaseToken());
                                order.put("purchase_time", purchase.getPurchaseTime());
                                order.put("package_name", purchase.getPackageName());
                                order.put("price", price);
                                order.put("currency", currency);
                                // requestApi returns the ID used to match the reply; if building
                                // the JSON fails, orderRequestId stays -1.
                                orderRequestId = BabyMonitorLib.requestApi("POST", "/orders", order.toString());
                            } catch (JSONException e) {
                                ErrorLog.logMessage(e, ErrorLog.startMessage(e, "addOrder: JSON error: "), Log.ERROR, "Api");
                            }
                            // Registers the callback for the order reply under its request ID.
                            BabyMonitorApi.registerRequest(orderRequestId, new ServerReplyCallback(4, this));
                            JSONObject properties = new JSONObject();
                            try {
                                String sku = purchase.getProducts().size() == 1 ? (String) purchase.getProducts().get(0) : purchase.getProducts().toString();
                                // productType is 1 for the _1m SKUs (premium_pa_1m, premium_1m), 2
                                // for the _1y SKUs (premium_pa_1y, premium_1y) and 0 for anything
                                // else, including a null sku.
                                int productType = 0;
                                if (sku != null) {
                                    if (!sku.equals("premium_pa_1m") && !sku.equals("premium_pa_1m") && !sku.equals("premium_1m")) {
                                        if (sku.equals("premium_pa_1y") || sku.equals("premium_pa_1y") || sku.equals("premium_1y")) {
                                            productType = 2;
                                        }
                                    } else {
                                        productType = 1;
                                    }
                                }
                                // Type 1 maps to factor 1, type 2 to 6 and anything else to 0;
                                // e.g. premium_pa_1y gives type 2 and factor 6.
                                int priceFactor = productType != 1 ? productType != 2 ? 0 : 6 : 1;
                                properties.put("product_id", 1);
                                properties.put("product_sku", sku);
                                properties.put("order_id", purchase.getOrderId());
                                properties.put("price", ProductStore.lastPrice);
                                properties.put("currency", ProductStore.lastProductId);
                                properties.put("price_factor", priceFactor);
                                properties.put("app_language", BabyMonitorApp.getLocalConfig().language);
                                properties.put("test_soft_trial_variant", localConfig.testSoftTrialVariant);
                                properties.put("test_soft_trial_param", localConfig.testSoftTrialParam);
                                properties.put("test_sd_hd_variant", localConfig.testSdHdVariant);
                            } catch (JSONException e) {
                                BabyMonitorLib.log(Log.ERROR, "ProductStore", ErrorLog.startMessage(e, "onSuccess: properties json error").append(e.getMessage()).toString());
                            }
                            // The event is sent even if filling in the properties failed part way,
                            // carrying whatever keys were already set.
                            analytics.Analytics.getInstance().logEvent("PURCHASED", properties);
                            ((NotificationManager) BabyMonitorApp.getAppContext().getSystemService("notification")).cancel(13);
                            // On success the pending callback's view model gets progress 2, and
                            // pendingCallback is then cleared, so the no-premium report below
                            // cannot reach it.
                            BillingCallbacks billingCallbacks2 = ((ProductStore) this.owner).pendingCallback;
                            if (billingCallbacks2 != null) {
                                BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "buySubscription: onSuccess: " + (String) purchase.getProducts().get(0));
                                ((PurchaseViewModel) billingCallbacks2.owner).getProgress().setValue(2);
                            }
                            ((ProductStore) this.owner).pendingCallback = null;
                            premiumFound = true;
                        }
                    }
                }
            }
            // An OK result with no premium purchase is reported to any still-waiting callback as
            // response code 8.
            if (!premiumFound) {
                BabyMonitorLib.log(Log.WARN, "ProductStore", "onPurchasesUpdated: Ok but no premium?");
                BillingCallbacks billingCallbacks3 = ((ProductStore) this.owner).pendingCallback;
                if (billingCallbacks3 != null) {
                    BillingResult.Builder noPremiumResult = BillingResult.newBuilder();
                    noPremiumResult.setResponseCode(8);
                    billingCallbacks3.onPurchasesLoaded(noPremiumResult.build());
                }
            }
        }
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
        // owner is a BillingCallbacks whose owner is the handler and whose target is the
        // ProductStore. Either outcome is posted to the main thread, with 1 and the list on
        // success or 2 and the result on failure, and the store is then disconnected in both
        // cases.
        if (result.getResponseCode() == 0) {
            FileUtils.runOnMainThread(new PurchaseRestoreRunnable((PurchaseCallbackHandler) ((BillingCallbacks) this.owner).owner, 1, list));
        } else {
            BabyMonitorLib.log(Log.ERROR, "ProductStore", "checkPurchases: onQueryPurchasesResponse: failed: result: " + result.getResponseCode());
            FileUtils.runOnMainThread(new PurchaseRestoreRunnable((PurchaseCallbackHandler) ((BillingCallbacks) this.owner).owner, 2, result));
        }
        ((ProductStore) ((BillingCallbacks) this.owner).target).disconnect();
    }

    public final void connectToDevice(int code, String message) {
        // When not yet paired, sets the code status to 3 through the API, stores the request ID on
        // the poller, registers a handler for the reply and sets state 4; when paired, keeps the
        // message and sets state 3.
        if (!BabyMonitorApp.getLocalConfig().paired) {
            PairingCodeRequester pairingCodeRequester = ((CreateCodeViewModel) this.owner).poller;
            // Throws NullPointerException here if the view model has no poller.
            pairingCodeRequester.getClass();
            int requestId = BabyMonitorApi.setCodeStatus(code, 3);
            pairingCodeRequester.pendingRequestId = requestId;
            BabyMonitorApi.registerRequest(requestId, new CodeResponseHandler(pairingCodeRequester, code, 0));
            ((CreateCodeViewModel) this.owner).getCodeLiveData().setValue(4);
            return;
        }
        ((CreateCodeViewModel) this.owner).statusMessage = message;
        ((CreateCodeViewModel) this.owner).getCodeLiveData().setValue(3);
    }

    /**
     * Ignores the observed value and reads the list again from the manager; reattaching the
     * adapter redraws every row, and the add button is enabled only while there are fewer than 8
     * commands.
     */
    @Override
    public final void onChanged(Object value) {
        ((VoiceCommandsActivity) this.owner).recyclerView.setAdapter(((VoiceCommandsActivity) this.owner).adapter);
        ((VoiceCommandsActivity) this.owner).addButton.setEnabled(!(((List) VoiceCommandManager.getInstance().commands.getValue()).size() >= 8));
    }
}
