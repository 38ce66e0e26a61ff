/*
 * Serves as a billing callback or as a plain action, and its three untyped fields mean different
 * things in each role. As a billing callback, owner is a ProductStore, listener is a
 * BillingCallbacks and context is an Activity: loaded product details start a billing flow with
 * the first product's first offer, and errors reach the listener as a BillingResult. As a plain
 * action, owner is a BabyClickListener, listener is the previous baby name and context is a
 * SharedConfig.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class SubscriptionPurchaseListener implements PlainAction, BillingCallback {
    /**
     * The casts in each method throw ClassCastException if the constructor arguments do not match
     * the role that is later invoked.
     */
    public final Object owner;
    public final Object listener;
    public final Object context;

    public SubscriptionPurchaseListener(Object owner, Object listener, Object context) {
        this.owner = owner;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void onPurchasesLoaded(BillingResult result) {
        // The error result is logged and then passed to the listener unchanged.
        BabyMonitorLib.log(Log.ERROR, "ProductStore", "buySubscription::getSubscriptionSkuDetails::onError: error: " + result.getResponseCode());
        ((BillingCallbacks) listener).onPurchasesLoaded(result);
    }

    @Override
    public final void onPurchasesUpdated(List productDetailsList) {
        final ProductStore productStore = (ProductStore) owner;
        // With no client there is nothing to launch, so the method returns without notifying the
        // listener.
        if (productStore.billingClient == null) {
            BabyMonitorLib.log(Log.ERROR, "ProductStore",
                    "buySubscription::getSubscriptionSkuDetails::onSuccess: billingClient is null");
            return;
        }

        if (productDetailsList.isEmpty()) {
            BabyMonitorLib.log(Log.ERROR, "ProductStore",
                    "buySubscription::getSubscriptionSkuDetails::onSuccess: no product details! " + productDetailsList);
            BillingResult.Builder errorResult = BillingResult.newBuilder();
            // Code 4 is the Play Billing ITEM_UNAVAILABLE response, so an empty lookup reaches the
            // listener like any other failure.
            errorResult.setResponseCode(4);
            ((BillingCallbacks) listener).onPurchasesLoaded(errorResult.build());
            return;
        }

        // Only the first product is used, and any further entries are ignored.
        ProductDetails productDetails = (ProductDetails) productDetailsList.get(0);
        BabyMonitorLib.log(Log.DEBUG, "ProductStore", "buySubscription::getSubscriptionSkuDetails::onSuccess: SKU: " + productDetails.getProductId());
        // Price and id are cached in ProductStore's static fields before the flow starts, so they
        // describe the attempted product whether or not the purchase completes.
        ProductStore.lastPrice = ProductStore.getPrice(productDetails);
        ProductStore.lastProductId = ProductStore.getProductId(productDetails);
        // ProductDetailsParams needs an offer token for a subscription product, so the first
        // offer's token is taken.
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails).setOfferToken(offerToken).build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productParams)).build();
        // The launch result is only logged and is not forwarded to the listener.
        BillingResult launchResult = productStore.billingClient.launchBillingFlow((Activity) context, flowParams);
        BabyMonitorLib.log(Log.DEBUG, "ProductStore",
                "buySubscription::getSubscriptionSkuDetails::onSuccess: launchBillingFlow: " + launchResult.getResponseCode());
    }

    @Override
    public final void execute() {
        // The notification text is refreshed only when the name differs from the previous one,
        // while the hide timer is reset on every call.
        if (!((String) listener).equals(((SharedConfig) context).babyName)) {
            BabyModeService.updateNotificationText(((SharedConfig) context).babyName);
        }
        ((BabyClickListener) owner).activity.resetHideTimer();
    }
}
