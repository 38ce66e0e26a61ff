package pl.beltavia.babymonitor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;

import io.sentry.o2_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import o1.c_2;
import o1.e_2;
import o1.f_2;
import o1.g_2;
import o1.k_2;
import o1.l_2;
import o1.o_2;
import o1.p_2;
import o1.s_2;
import q4.i_2;
import q4.r_2;

/**
 * One instance serves two unrelated roles, and each role casts the untyped fields differently. As
 * a billing callback, owner must be a ProductStore, listener a BillingCallbacks and context an
 * Activity. As a PlainAction, owner must be a BabyClickListener, listener a String and context a
 * SharedConfig. Pairing either role's methods with the other's fields throws ClassCastException.
 */
public final class SubscriptionPurchaseListener implements PlainAction, BillingCallback {
    public final Object owner;
    public final Object listener;
    public final Object context;

    public SubscriptionPurchaseListener(Object owner, Object listener, Object context) {
        this.owner = owner;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void onPurchasesLoaded(f_2 result) {
        BabyMonitorLib.log(6, "ProductStore", "buySubscription::getSubscriptionSkuDetails::onError: error: " + result.b);
        ((BillingCallbacks) listener).onPurchasesLoaded(result);
    }

    @Override
    public final void onPurchasesUpdated(List purchases) {
        final ProductStore productStore = (ProductStore) owner;
        // Without a billing client the request is dropped; the listener is never notified.
        if (productStore.billingClient == null) {
            BabyMonitorLib.log(6, "ProductStore",
                    "buySubscription::getSubscriptionSkuDetails::onSuccess: billingClient is null");
            return;
        }

        // An empty list is reported to the listener as a result with code 4. No launch is
        // attempted.
        if (purchases.isEmpty()) {
            BabyMonitorLib.log(6, "ProductStore",
                    "buySubscription::getSubscriptionSkuDetails::onSuccess: no product details! " + purchases);
            f_2 errorResult = f_2.b();
            errorResult.b = 4;
            ((BillingCallbacks) listener).onPurchasesLoaded(errorResult.a());
            return;
        }

        // Only the first product is bought, and its price and id become the last* statics before
        // any launch check runs.
        l_2 productDetails = (l_2) purchases.get(0);
        BabyMonitorLib.log(3, "ProductStore", "buySubscription::getSubscriptionSkuDetails::onSuccess: SKU: " + productDetails.c);
        ProductStore.lastPrice = ProductStore.getPrice(productDetails);
        ProductStore.lastProductId = ProductStore.getProductId(productDetails);
        String productToken = ((k_2) productDetails.h.get(0)).a;
        o2_2 paramsBuilder = new o2_2((Object) null);
        paramsBuilder.s = productDetails;
        if (productDetails.a() != null) {
            paramsBuilder.t = productDetails.a().a;
        }

        // t ends as the a of the first entry in h, whatever was assigned at 80. An empty h throws
        // at 76 before this point.
        paramsBuilder.t = productToken;
        if (((l_2) paramsBuilder.s) == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        } else if (productToken == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
        } else {
            e_2 productParams = new e_2(paramsBuilder);
            ArrayList paramsList = new ArrayList();
            paramsList.add(productParams);
            paramsList = new ArrayList(paramsList);
            boolean hasProducts = !paramsList.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            e_2 firstParams = (e_2) paramsList.get(0);
            // Entry 0 is the reference. Every later entry must share its type d, unless that entry
            // is "play_pass_subs". A single entry always passes.
            for (int index = 0; index < paramsList.size(); index++) {
                e_2 params = (e_2) paramsList.get(index);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (index != 0) {
                    l_2 details = params.a;
                    if (!details.d.equals(firstParams.a.d) && !details.d.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }

            String packageName = firstParams.a.b.optString("packageName");
            for (Object item : paramsList) {
                e_2 params = (e_2) item;
                // The package-name match is skipped when either the first entry or the compared
                // entry is "play_pass_subs".
                if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs") && !packageName.equals(params.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }

            g_2 flowParams = new g_2();
            // Since hasProducts is true here, a depends only on the first product having a
            // non-empty packageName.
            flowParams.a = hasProducts && !((e_2) paramsList.get(0)).a.b.optString("packageName").isEmpty();
            flowParams.b = null;
            flowParams.c = null;
            boolean hasOldPurchase = TextUtils.isEmpty(null);
            if (!hasOldPurchase || !TextUtils.isEmpty(null)) {
                hasOldPurchase = true;
            } else {
                hasOldPurchase = false;
            }

            boolean hasExternalTransactionId = false;
            if (!TextUtils.isEmpty(null)) {
                hasExternalTransactionId = true;
            }

            if (hasOldPurchase && hasExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            } else {
                f_2 subscriptionUpdate = new f_2(0);
                subscriptionUpdate.c = null;
                // b stays 0, so "prorationMode" is never put at 212.
                subscriptionUpdate.b = 0;
                flowParams.d = subscriptionUpdate;
                flowParams.f = new ArrayList();
                flowParams.g = false;
                flowParams.e = r_2.o(paramsList);
                c_2 billingClient = productStore.billingClient;
                Activity activity = (Activity) context;
                f_2 launchResult;
                // When a() is false, nothing else is checked. The result is s_2.j, passed to c.
                if (!billingClient.a()) {
                    launchResult = s_2.j;
                    billingClient.c(launchResult);
                } else {
                    // f was set to an empty list at 142, so skuList is empty. productKey stays
                    // null and the bundle takes the product-params branch at 286.
                    ArrayList skuList = new ArrayList();
                    skuList.addAll(flowParams.f);
                    r_2 productParamsList = flowParams.e;
                    Iterator skuIterator = skuList.iterator();
                    Object productKey = null;
                    if (skuIterator.hasNext()) {
                        productKey = skuIterator.next();
                    }

                    a5.a_2.C(productKey);

                    Iterator paramsIterator = productParamsList.iterator();
                    e_2 product = null;
                    if (paramsIterator.hasNext()) {
                        product = (e_2) paramsIterator.next();
                    }

                    l_2 pt = product.a;
                    String sku = pt.c;
                    String prodType = pt.d;
                    // A subs product with h unset stops the flow with s_2.l.
                    if (prodType.equals("subs") && !billingClient.h) {
                        i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                        launchResult = s_2.l;
                        billingClient.c(launchResult);
                    } else {
                        boolean hasExtraParams;
                        // flowParams.a alone is enough to make this true: a non-empty packageName
                        // at 120 makes launching depend on j.
                        if (flowParams.b == null && flowParams.c == null && flowParams.d.b == 0 && !flowParams.a && !flowParams.g) {
                            hasExtraParams = false;
                        } else {
                            hasExtraParams = true;
                        }
                        if (hasExtraParams && !billingClient.j) {
                            i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                            launchResult = s_2.f;
                            billingClient.c(launchResult);
                        } else if (skuList.size() > 1 && !billingClient.n) {
                            i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                            launchResult = s_2.m;
                            billingClient.c(launchResult);
                        } else if (!productParamsList.isEmpty() && !billingClient.o) {
                            i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                            launchResult = s_2.o;
                            billingClient.c(launchResult);
                        } else {
                            // Every path out of this block, including the break at 329, assigns
                            // launchResult first, so the log at 411 always has a value.
                            launchFlow:
                            {
                                boolean supportsExtraParams = billingClient.j;
                                Handler handler = billingClient.c;
                                String tag = "BillingClient";
                                Future future;

                                if (supportsExtraParams) {
                                    boolean isSubscriptionPurchaseHistoryAvailable = billingClient.k;
                                    boolean isOfferPersonalized = billingClient.p;
                                    boolean isProductDetailsQueryEnabled = billingClient.q;
                                    // versionCode is overwritten by d.b before use, so only d.b
                                    // decides whether prorationMode is put.
                                    int versionCode = i_2.a;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("playBillingLibraryVersion", billingClient.b);
                                    versionCode = flowParams.d.b;
                                    if (versionCode != 0) {
                                        bundle.putInt("prorationMode", versionCode);
                                    }

                                    if (!TextUtils.isEmpty(flowParams.b)) {
                                        bundle.putString("accountId", flowParams.b);
                                    }

                                    if (!TextUtils.isEmpty(flowParams.c)) {
                                        bundle.putString("obfuscatedProfileId", flowParams.c);
                                    }

                                    if (flowParams.g) {
                                        bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        ArrayList skusToReplace = new ArrayList(Arrays.asList((String) null));
                                        bundle.putStringArrayList("skusToReplace", skusToReplace);
                                    }

                                    if (!TextUtils.isEmpty(flowParams.d.c)) {
                                        bundle.putString("oldSkuPurchaseToken", flowParams.d.c);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseId", null);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("originalExternalTransactionId", null);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("paymentsPurchaseParams", null);
                                    }

                                    // enablePendingPurchases is put only when both k and p are
                                    // set.
                                    if (isSubscriptionPurchaseHistoryAvailable && isOfferPersonalized) {
                                        bundle.putBoolean("enablePendingPurchases", true);
                                    }

                                    if (isProductDetailsQueryEnabled) {
                                        bundle.putBoolean("enableAlternativeBilling", true);
                                    }

                                    if (!skuList.isEmpty()) {
                                        ArrayList skuDetailsTokens = new ArrayList();
                                        new ArrayList();
                                        new ArrayList();
                                        new ArrayList();
                                        new ArrayList();
                                        Iterator tokenIterator = skuList.iterator();
                                        if (tokenIterator.hasNext()) {
                                            a5.a_2.C(tokenIterator.next());

                                            throw null;
                                        }

                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }

                                        if (skuList.size() > 1) {
                                            ArrayList additionalSkus = new ArrayList(skuList.size() - 1);
                                            ArrayList additionalSkuTypes = new ArrayList(skuList.size() - 1);
                                            if (1 < skuList.size()) {
                                                a5.a_2.C(skuList.get(1));

                                                throw null;
                                            }

                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    } else {
                                        // e holds at least one entry, so the capacities here are
                                        // never negative. With one product, index 0 adds nothing
                                        // to additionalSkus, so neither additional list is put.
                                        // With three products, additionalSkus holds c of entries 1
                                        // and 2.
                                        ArrayList additionalSkus = new ArrayList(productParamsList.size() - 1);
                                        ArrayList additionalSkuTypes = new ArrayList(productParamsList.size() - 1);
                                        ArrayList skuDetailsTokens = new ArrayList();
                                        ArrayList offerIdTokens = new ArrayList();
                                        ArrayList serializedDocIds = new ArrayList();

                                        for (int index = 0; index < productParamsList.size(); ++index) {
                                            e_2 params = (e_2) productParamsList.get(index);
                                            l_2 details = params.a;
                                            if (!details.f.isEmpty()) {
                                                skuDetailsTokens.add(details.f);
                                            }

                                            // Every product adds one entry, even when b is null,
                                            // so SKU_OFFER_ID_TOKEN_LIST is always put on this
                                            // branch.
                                            offerIdTokens.add(params.b);
                                            String serializedDocId = details.g;
                                            if (!TextUtils.isEmpty(serializedDocId)) {
                                                serializedDocIds.add(serializedDocId);
                                            }

                                            if (index > 0) {
                                                additionalSkus.add(((e_2) productParamsList.get(index)).a.c);
                                                additionalSkuTypes.add(((e_2) productParamsList.get(index)).a.d);
                                            }
                                        }

                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }

                                        if (!serializedDocIds.isEmpty()) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                        }

                                        if (!additionalSkus.isEmpty()) {
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    }

                                    // Whenever the offer-token list is present, l is required.
                                    // Without it the flow ends with s_2.n and never contacts the
                                    // service.
                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.l) {
                                        launchResult = s_2.n;
                                        billingClient.c(launchResult);
                                        break launchFlow;
                                    }

                                    boolean hasPackageName = false;
                                    l_2 productInfo = product.a;
                                    // hasPackageName records whether skuPackageName was put. It
                                    // feeds the version choice at 360.
                                    if (!TextUtils.isEmpty(productInfo.b.optString("packageName"))) {
                                        bundle.putString("skuPackageName", productInfo.b.optString("packageName"));
                                        hasPackageName = true;
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("accountName", null);
                                    }

                                    // PROXY_PACKAGE from the calling activity's intent is
                                    // forwarded. A lookup failure records "package not found"
                                    // instead of aborting the launch.
                                    Intent activityIntent = activity.getIntent();
                                    if (activityIntent == null) {
                                        i_2.f("BillingClient", "Activity's intent is null.");
                                    } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                        String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                        bundle.putString("proxyPackage", proxyPackage);

                                        try {
                                            String proxyVersion = billingClient.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName;
                                            bundle.putString("proxyPackageVersion", proxyVersion);
                                        } catch (PackageManager.NameNotFoundException notFound) {
                                            bundle.putString("proxyPackageVersion", "package not found");
                                        }
                                    }

                                    byte requestVersion;
                                    // requestVersion is 17 when o is set and products are present.
                                    // Otherwise it is 15 when m is set and a package name was put,
                                    // 9 when k is set, and 6 otherwise.
                                    if (!billingClient.o || productParamsList.isEmpty()) {
                                        if (billingClient.m && hasPackageName) {
                                            requestVersion = 15;
                                        } else if (billingClient.k) {
                                            requestVersion = 9;
                                        } else {
                                            requestVersion = 6;
                                        }
                                    } else {
                                        requestVersion = 17;
                                    }

                                    // The same 5000 ms figure is given here and used again as the
                                    // wait at 377.
                                    future = billingClient.e(new p_2(billingClient, requestVersion, sku, prodType, flowParams, bundle), 5000L, null, handler);
                                } else {
                                    // Without j, no bundle is built and the extras above are never
                                    // sent.
                                    future = billingClient.e(new o_2(billingClient, sku, prodType, 1), 5000L, null, handler);
                                }

                                try {
                                    // Waits at most 5 seconds. Timeout and cancellation both map
                                    // to s_2.k, and any other exception maps to s_2.j.
                                    Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = i_2.a(response, tag);
                                    String debugMessage = i_2.d(response, tag);
                                    // A nonzero code becomes a result carrying that code and the
                                    // debug message. Only code 0 goes on to start the purchase
                                    // screen.
                                    if (responseCode != 0) {
                                        i_2.f(tag, "Unable to buy item, Error response code: " + responseCode);
                                        f_2 errorResult = f_2.b();
                                        errorResult.b = responseCode;
                                        errorResult.c = debugMessage;
                                        launchResult = errorResult.a();
                                        billingClient.c(launchResult);
                                    } else {
                                        // The PendingIntent under BUY_INTENT is passed to
                                        // ProxyBillingActivity. On this success path
                                        // billingClient.c is not called; on every failure path it
                                        // is.
                                        Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                                        buyIntent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                                        activity.startActivity(buyIntent);
                                        launchResult = s_2.i;
                                    }
                                } catch (TimeoutException timeout) {
                                    i_2.g(tag, "Time out while launching billing flow. Try to reconnect", timeout);
                                    launchResult = s_2.k;
                                    billingClient.c(launchResult);
                                } catch (CancellationException cancelled) {
                                    i_2.g(tag, "Time out while launching billing flow. Try to reconnect", cancelled);
                                    launchResult = s_2.k;
                                    billingClient.c(launchResult);
                                } catch (Exception failure) {
                                    i_2.g(tag, "Exception while launching billing flow. Try to reconnect", failure);
                                    launchResult = s_2.j;
                                    billingClient.c(launchResult);
                                }
                            }
                        }
                    }
                }

                // Logs the final code on every launch path; earlier validation failures throw
                // before reaching this point.
                BabyMonitorLib.log(3, "ProductStore",
                        "buySubscription::getSubscriptionSkuDetails::onSuccess: launchBillingFlow: " + launchResult.b);
            }
        }
    }

    /**
     * The notification text is refreshed only when the name actually changed. The hide timer is
     * reset on every call.
     */
    @Override
    public final void execute() {
        if (!((String) listener).equals(((SharedConfig) context).babyName)) {
            BabyModeService.updateNotificationText(((SharedConfig) context).babyName);
        }
        ((BabyClickListener) owner).activity.resetHideTimer();
    }
}
