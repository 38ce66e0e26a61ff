// Stand-in for Google Play Billing's BillingClient (Play Billing 5+ is not served). It answers
// unpaid: the connection succeeds, the product query returns the catalogue in catalogue.json
// (beside this file), no purchase is owned, and a billing flow ends cancelled
// by the user. Only a test's own call may change that: setConnectionResponseForTest (e.g. a store
// that is unavailable) and addTestPurchase (a purchase the store then reports as owned and as the
// result of a billing flow for its product). Every answer arrives on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class BillingClient {
    private static int connectionResponse = BillingResponseCode.OK;
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static void setConnectionResponseForTest(int responseCode) {
        connectionResponse = responseCode;
    }

    public static void addTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    public static void resetForTest() {
        connectionResponse = BillingResponseCode.OK;
        testPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = connectionResponse == BillingResponseCode.OK;
        BillingResult result = result(connectionResponse, ready ? "" : "Billing service unavailable on device.");
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            BillingResult result = readyResult();
            mainHandler.post(() -> listener.onProductDetailsResponse(result, new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        JSONArray catalogue = catalogue();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (int i = 0; i < catalogue.length(); i++) {
                ProductDetails details = new ProductDetails(catalogue.optJSONObject(i));
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = readyResult();
        List<Purchase> owned = ready ? new ArrayList<>(testPurchases) : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = readyResult();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    // The store's purchase screen is not shown; the flow ends at once, cancelled by the user unless
    // a test has added a purchase of the product.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return readyResult();
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (purchase.getProducts().contains(productId)) {
                bought.add(purchase);
            }
        }
        if (bought.isEmpty()) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, ""), null));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought));
        }
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    // OK while connected, else disconnected.
    private BillingResult readyResult() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    // The build copies catalogue.json from stubs/ onto the class path beside this class.
    private static JSONArray catalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("billing catalogue.json not found", e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String SUBS = "subs";
    }
}
