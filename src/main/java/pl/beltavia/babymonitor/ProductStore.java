/*
 * Owns one billing client at a time, with a PurchaseCallbackHandler as its purchase listener.
 * connect builds the client and starts its connection through a BillingCallbacks built with 8
 * around the caller's callback. queryProductDetails sends its result to a BillingCallbacks built
 * with 9, and disconnect ends and drops the client. connect must come before any query, and the
 * static helpers read the first pricing phase of the first subscription offer.
 */
package pl.beltavia.babymonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Wraps the billing client: connecting, disconnecting and querying product details.
 */
public final class ProductStore {
    public BillingClient billingClient;
    public final PurchaseCallbackHandler purchasesListener;
    public BillingCallbacks pendingCallback;

    public static String lastProductId;
    public static double lastPrice;

    public ProductStore() {
        this.pendingCallback = null;
        this.purchasesListener = new PurchaseCallbackHandler(3, this);
    }

    /**
     * Returns the currency code of the first pricing phase; needs at least one subscription offer
     * with at least one phase.
     */
    public static String getProductId(ProductDetails productDetails) {
        return productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
    }

    public static double getPrice(ProductDetails productDetails) {
        // Prices come in micros, so 4990000 becomes 4.99.
        return productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000.0d;
    }

    public final void connect(Context context, PurchaseCallback callback) {
        PurchaseCallbackHandler listener = this.purchasesListener;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // Each call builds a new client and overwrites the field, leaving any earlier client's
        // connection as it was.
        this.billingClient =
                BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build();
        BabyMonitorLib.log(
                Log.DEBUG, "ProductStore", "connect: billingClient: " + this.billingClient);
        BillingClient client = this.billingClient;
        BillingCallbacks connectionCallback = new BillingCallbacks(this, 8, callback);
        client.startConnection(connectionCallback);
    }

    /**
     * The client is closed and dropped, so the next connect builds a new one.
     */
    public final void disconnect() {
        BabyMonitorLib.log(Log.DEBUG, "ProductStore", "disconnect: billingClient: " + this.billingClient);
        BillingClient client = this.billingClient;
        if (client != null) {
            client.endConnection();

            // Nulling the field makes a later query fail at once instead of using an ended client.
            this.billingClient = null;
        }
    }

    /**
     * Needs a connected client: before connect or after disconnect the field is null and this
     * throws NullPointerException.
     */
    public final void queryProductDetails(BillingCallback callback, ArrayList<QueryProductDetailsParams.Product> productList) {
        BillingClient client = this.billingClient;
        BillingCallbacks detailsCallback = new BillingCallbacks(this, 9, callback);
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), detailsCallback);
    }
}
