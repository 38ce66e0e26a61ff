/*
 * Drives the subscription purchase screen. It starts a purchase, fills the price and error views
 * from PurchaseViewModel, and finishes the hosting PurchaseActivity. buySubscription refuses while
 * a purchase is pending, marks progress pending, sends a PURCHASE_START analytics event, and asks
 * ProductStore for the product details with a SubscriptionPurchaseListener. Lifecycle queries go
 * to the lifecycle owner passed in. viewModel and the view fields must be assigned before
 * buySubscription or showSubscriptionPrices is called.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.billingclient.api.QueryProductDetailsParams;

import pl.beltavia.petmonitor.R;

public final class PurchaseView implements androidx.lifecycle.LifecycleOwner {
    public final Activity activity;
    public final androidx.lifecycle.LifecycleOwner lifecycleOwner;
    /**
     * Its owner is cast to PurchaseActivity by findView and finish.
     */
    public final PurchaseCallbackHandler host;
    public PurchaseViewModel viewModel;

    public PurchaseView(Activity activity, androidx.lifecycle.LifecycleOwner lifecycleOwner, PurchaseCallbackHandler purchaseCallbackHandler) {
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        this.host = purchaseCallbackHandler;
    }

    public static void buySubscription(PurchaseView purchaseView, String subscriptionId) {
        purchaseView.getClass();
        BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "buySubscription: ".concat(subscriptionId));

        // Progress codes used here: 0 idle, 1 pending, 3 error. Only pending stops the purchase; a
        // missing connection or an unexpected progress value is logged and the flow goes on. E.g.
        // connection 1 and progress 0 log an error, yet progress becomes 1 and the query is still
        // sent.
        int purchaseState = ((Integer) purchaseView.viewModel.getProgress().getValue()).intValue();
        int PENDING = 1;

        if (purchaseState == PENDING) {
            BabyMonitorLib.log(Log.ERROR, "PurchaseView", "buySubscription: purchase is pending");
        } else {
            PurchaseViewModel viewModel = purchaseView.viewModel;

            int CONNECTED = 2;

            if (((Integer) viewModel.getConnectionState().getValue()).intValue() != CONNECTED) {
                BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", "buySubscription: not connected! " + viewModel.getConnectionState().getValue());
            }

            int IDLE = 0;
            int ERROR = 3;

            if (((Integer) viewModel.getProgress().getValue()).intValue() != IDLE &&
                    ((Integer) viewModel.getProgress().getValue()).intValue() != ERROR) {
                BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", "buySubscription: invalid purchase state! " + viewModel.getProgress().getValue());
            }

            // Pending is set before the query, so a second tap stops at the pending check above.
            viewModel.getProgress().setValue(PENDING);

                int SUBSCRIPTION = 1;

            JSONObject eventData = new JSONObject();

            try {
                // product_id holds the type code 1 for a subscription; product_sku holds the
                // actual ID.
                eventData.put("product_id", SUBSCRIPTION);
                eventData.put("product_sku", subscriptionId);
                eventData.put("price", viewModel.selectedPrice);
                eventData.put("currency", viewModel.currency);

                LocalConfig config = BabyMonitorApp.getLocalConfig();
                eventData.put("test_soft_trial_variant", config.testSoftTrialVariant);
                eventData.put("test_soft_trial_param", config.testSoftTrialParam);
                eventData.put("test_sd_hd_variant", config.testSdHdVariant);

            } catch (JSONException e) {
                // A JSON error is only logged, and the event is still sent with the fields put
                // before the failure.
                BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", ErrorLog.startMessage(e, "onSuccess: properties json error").append(e.getMessage()).toString());
            }

            analytics.Analytics.getInstance().logEvent("PURCHASE_START", eventData);


            ProductStore repository = viewModel.billing;
            // BillingCallbacks of kind 6 carries the SKU; it is kept as the store's
            // pendingCallback and is also given to the listener.
            BillingCallbacks newCallback = new BillingCallbacks(viewModel, 6, subscriptionId);
            repository.getClass();

            String billingSKU = subscriptionId;

            BabyMonitorLib.log(Log.DEBUG, "ProductStore", "buySubscription: SKU: ".concat(billingSKU));

            repository.pendingCallback = newCallback ;
            SubscriptionPurchaseListener onPurchaseDetails = new SubscriptionPurchaseListener(repository, newCallback, purchaseView.activity);

            ArrayList products = new ArrayList<>();



            // A single product is queried, with the Play Billing product type "subs" for
            // subscriptions.
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(billingSKU).setProductType("subs").build());

            repository.queryProductDetails(onPurchaseDetails, products);
        }
    }

    public final View findView(int viewId) {
        // Views are found in the PurchaseActivity reached through host.owner.
        return ((PurchaseActivity) this.host.owner).findViewById(viewId);
    }

    public final void finish() {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "finish");
        PurchaseCallbackHandler purchaseCallbackHandler = this.host;
        // Billing is disconnected before the activity finishes, using the purchaseView field read
        // from the activity.
        PurchaseView purchaseView = ((PurchaseActivity) purchaseCallbackHandler.owner).purchaseView;
        purchaseView.getClass();
        BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "disconnect");
        purchaseView.viewModel.disconnect();
        ((PurchaseActivity) purchaseCallbackHandler.owner).finish();
    }

    @Override
    public final androidx.lifecycle.Lifecycle getLifecycle() {
        return this.lifecycleOwner.getLifecycle();
    }

    public Button continueButton;
    public LinearLayout monthlyLayout;
    public LinearLayout yearlyLayout;
    public TextView monthlyPrice;
    public TextView yearlyPrice;
    public TextView introPrice;
    public TextView savingsText;
    public TextView errorText;
    public TextView trialNote;

    /**
     * Each price row is shown only when its value is non-null. INVISIBLE keeps the row's space in
     * the layout, and GONE, used for the trial views, removes it.
     */
    public final void showSubscriptionPrices() {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "showSubscriptionPrices");

        // Subscription 1
        String formattedPrice = viewModel.productId;
        Context context = activity;
        if (formattedPrice != null) {
            String monthlyText = viewModel.productId + " / " + context.getString(R.string.month);
            monthlyPrice.setText(monthlyText);
            monthlyLayout.setVisibility(View.VISIBLE);
        } else {
            monthlyLayout.setVisibility(View.INVISIBLE);
        }

        // Subscription 2
        formattedPrice = viewModel.yearlyPrice;
        if (formattedPrice != null) {
            String yearlyText = viewModel.yearlyPrice + " / " + context.getString(R.string.year);
            yearlyPrice.setText(yearlyText);
            yearlyLayout.setVisibility(View.VISIBLE);
        } else {
            yearlyLayout.setVisibility(View.INVISIBLE);
        }

        // Savings information
        formattedPrice = viewModel.yearlyPricePerMonth;
        if (formattedPrice != null) {
            String yearlyPerMonthText = viewModel.yearlyPricePerMonth + " / " + context.getString(R.string.month);
            introPrice.setText(yearlyPerMonthText);
            savingsText.setText(context.getString(R.string.save_percent, viewModel.savingsPercent));
            savingsText.setVisibility(View.VISIBLE);
        } else {
            savingsText.setVisibility(View.INVISIBLE);
        }

        // Trial note and trial button visibility
        boolean showTrial = !BabyMonitorApp.getLocalConfig().isTrialActive() &&
                !BabyMonitorApp.getLocalConfig().trialSurveyUsed &&
                (viewModel.productId != null);

            int CONNECTION_ERROR = 3;


        continueButton.setVisibility(showTrial ? View.VISIBLE : View.GONE);
        trialNote.setVisibility(showTrial ? View.VISIBLE : View.GONE);

        PurchaseViewModel purchaseViewModel = viewModel;
        int CONNECTED = 2;
        if (purchaseViewModel.productId == null) {
            // && binds tighter than ||, so the error shows on connection state 3, or when not
            // connected with no result and a nonzero error code. E.g. state 1, result null, error
            // 5 shows the error with 5. This applies only while productId is null.
            if (((Integer) purchaseViewModel.getConnectionState().getValue()).intValue() == CONNECTION_ERROR||
                    ((Integer) viewModel.getConnectionState().getValue()).intValue() != CONNECTED &&
                    viewModel.getResult().getValue() == null &&
                    ((Integer) viewModel.getError().getValue()).intValue() != 0) {
                errorText.setText(context.getString(R.string.store_error, viewModel.getError().getValue()));
                errorText.setVisibility(View.VISIBLE);
                return;
            }
        }

        errorText.setVisibility(View.INVISIBLE);
    }
}
