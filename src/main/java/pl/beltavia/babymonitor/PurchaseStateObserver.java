/*
 * LiveData observer whose branch sets what it reacts to. Branch 0 handles a PurchaseViewModel's
 * store connection state, branch 1 its loaded product details, and branch 2 its purchase state.
 * Any other branch value takes a session list for HistoryActivity. target and source are cast per
 * branch, so the branch must match the objects passed to the constructor. Branch 0 drives the
 * waiting dialog and, once connected, queries the monthly and yearly subscriptions. Their details
 * come back through PurchaseListener kind 1. Branch 1 turns them into price texts, amounts and a
 * savings percent on the view model before asking the view to show them. Branch 2 closes the view
 * or shows an error dialog, depending on the stored error code.
 */
package pl.beltavia.babymonitor;

import android.util.Log;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import pl.beltavia.petmonitor.R;

public final class PurchaseStateObserver implements androidx.lifecycle.Observer {
  public final Object source;
  public final androidx.lifecycle.LifecycleOwner target;
  public final int branch;

  public PurchaseStateObserver(androidx.lifecycle.LifecycleOwner target, Object source, int branch) {
    this.branch = branch;
    this.target = target;
    this.source = source;
  }

  @Override
  public final void onChanged(Object value) {
    switch (this.branch) {
      case 0:
        PurchaseView purchaseView = (PurchaseView) this.target;
        PurchaseViewModel viewModel = (PurchaseViewModel) this.source;
        Integer connectionStateCode = (Integer) value;
        BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "observe: connectionState: " + connectionStateCode + " | " + purchaseView);
        // The switch unboxes the value, so the state must be non-null. States other than 0 to 3 do
        // nothing.
        switch (connectionStateCode) {
          case 0:
            ConfirmDialogHelper.dismissWaitingDialog();
            break;
          case 1:
            ConfirmDialogHelper.showWaitingDialog(purchaseView.activity, purchaseView.activity.getString(R.string.connecting_to_store), null, 0);
            break;
          // If a product result is already stored, only the dialog is dismissed and no new query
          // is sent. Otherwise both subscription products are queried.
          case 2:
            if (viewModel.getResult().getValue() != null) {
              ConfirmDialogHelper.dismissWaitingDialog();
            } else {
              // This check only logs; the query below is sent whether or not the state is 2.
              if ((Integer) viewModel.getConnectionState().getValue() != 2) {
                BabyMonitorLib.log(Log.ERROR, "PurchaseViewModel", "queryAvailableProducts: not connected! " + viewModel.getConnectionState().getValue());
              }
              ProductStore billing = viewModel.billing;
              // PurchaseListener kind 1 on the view model receives the queried product details.
              PurchaseListener productsListener = new PurchaseListener(viewModel, 1);
              ArrayList products = new ArrayList<>();
              products.add(QueryProductDetailsParams.Product.newBuilder().setProductId("premium_pa_1m").setProductType("subs").build());
              products.add(QueryProductDetailsParams.Product.newBuilder().setProductId("premium_pa_1y").setProductType("subs").build());
              billing.queryProductDetails(productsListener, products);
            }
            break;
          // The connection error text includes the stored error value, and FinishOnResultCallback
          // kind 0 handles closing the dialog.
          case 3:
            ConfirmDialogHelper.dismissWaitingDialog();
            ConfirmDialogHelper.showMessageDialog(purchaseView.activity,
                purchaseView.activity.getString(R.string.connecting_error, viewModel.getError().getValue()), new FinishOnResultCallback(purchaseView, 0), R.string.close);
            break;
        }
        return;
      case 1:
        PurchaseView purchaseView2 = (PurchaseView) this.target;
        PurchaseViewModel viewModel2 = (PurchaseViewModel) this.source;
        List availableProducts = (List) value;
        BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "observe: availableProducts: " + availableProducts);
        ConfirmDialogHelper.dismissWaitingDialog();
        // A null or empty list takes the error path: it sends a PURCHASE_SHOW_FAILED event and
        // shows the store error text on the view.
        if (availableProducts != null && !availableProducts.isEmpty()) {
          for (ProductDetails product : (List<ProductDetails>) availableProducts) {
            if (product.getProductId().equals("premium_pa_1m")) {
              // Only the first offer and its first pricing phase are read. Each list needs at
              // least one entry, or get(0) throws.
              ProductDetails.SubscriptionOfferDetails plan = product.getSubscriptionOfferDetails().get(0);
              ProductDetails.PricingPhase priceInfo = plan.getPricingPhases().getPricingPhaseList().get(0);
              // productId receives the formatted monthly price text. monthlyAmount receives the
              // value of ProductStore.getPrice, and currency the value of
              // ProductStore.getProductId.
              viewModel2.productId = priceInfo.getFormattedPrice();
              viewModel2.monthlyAmount = ProductStore.getPrice(product);
              viewModel2.currency = ProductStore.getProductId(product);
              BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "getSubscriptionDetails: " + product.getProductId() + " - " + viewModel2.productId + " / month");
            }
            if (product.getProductId().equals("premium_pa_1y")) {
              ProductDetails.SubscriptionOfferDetails plan2 = product.getSubscriptionOfferDetails().get(0);
              ProductDetails.PricingPhase priceInfo2 = plan2.getPricingPhases().getPricingPhaseList().get(0);
              viewModel2.yearlyPrice = priceInfo2.getFormattedPrice();
              viewModel2.yearlyAmount = ProductStore.getPrice(product);
              viewModel2.currency = ProductStore.getProductId(product);
              BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "getSubscriptionDetails: " + product.getProductId() + " - " + viewModel2.yearlyPrice + " / year");
              // The price comes in micros. Example: 59,990,000 micros is 59.99.
              long microsPrice = priceInfo2.getPriceAmountMicros();
              try {
                NumberFormat format = NumberFormat.getCurrencyInstance(BabyMonitorApp.instance.locale);
                // The value from getProductId is used as an ISO currency code. An unknown code
                // throws, is logged below, and leaves yearlyPricePerMonth unchanged.
                format.setCurrency(java.util.Currency.getInstance(ProductStore.getProductId(product)));
                // The yearly price is divided into twelve. Example: 59.99 / 12 = 4.99916..., which
                // a two-digit currency format rounds to 5.00.
                viewModel2.yearlyPricePerMonth = format.format((microsPrice / 1e6) / 12.0);
              } catch (Exception e) {
                BabyMonitorLib.log(Log.ERROR, "PurchaseView", e.toString());
              }
            }
            // This runs after each product, so savingsPercent is set once both amounts are
            // positive, whatever the order of the products. It is the share by which the yearly
            // amount falls below twelve monthly amounts, as a percent truncated by the int cast.
            if (viewModel2.monthlyAmount > 0 && viewModel2.yearlyAmount > 0) {
              viewModel2.savingsPercent = (int) ((1 - (viewModel2.yearlyAmount / (viewModel2.monthlyAmount * 12))) * 100);
            }
          }
          // Called after the loop even if one of the two products was missing from the list.
          purchaseView2.showSubscriptionPrices();
        } else {
          // The event carries the current error value under the key "error". If the JSON put
          // fails, the event is still sent, just without it.
          JSONObject json = new JSONObject();
          try {
            json.put("error", viewModel2.getError().getValue());
          } catch (JSONException e) {
            BabyMonitorLib.log(Log.ERROR, "PurchaseView",
                ErrorLog.startMessage(e, "onError: properties json error").append(e.getMessage()).toString());
          }
          analytics.Analytics.getInstance().logEvent("PURCHASE_SHOW_FAILED", json);
          purchaseView2.errorText.setText(purchaseView2.activity.getString(R.string.store_error, viewModel2.getError().getValue()));
          purchaseView2.errorText.setVisibility(View.VISIBLE);
        }
        return;
      case 2:
        PurchaseView purchaseView3 = (PurchaseView) this.target;
        PurchaseViewModel viewModel3 = (PurchaseViewModel) this.source;
        Integer stateCode = (Integer) value;
        String message;
        BabyMonitorLib.log(Log.DEBUG, "PurchaseView", "observe: purchaseState: " + stateCode);
        // State 2 closes the view, and state 3 branches on the stored error code. Any other state
        // only logs.
        switch (stateCode) {
          case 2:
            purchaseView3.finish();
            break;
          case 3:
            // Here the error value must be a non-null Integer, because it is cast and unboxed.
            int errorCode = (Integer) viewModel3.getError().getValue();
            switch (errorCode) {
              // Codes 1 and 7 close the view with no dialog.
              case 1:
              case 7:
                purchaseView3.finish();
                break;
              case 2:
                // Code 2 shows the service-connection text. FinishOnResultCallback kind 1 handles
                // the close button.
                message = purchaseView3.activity.getString(R.string.service_connection_error);
                ConfirmDialogHelper.showMessageDialog(purchaseView3.activity, message == null ? purchaseView3.activity.getString(R.string.purchase_error, viewModel3.getError().getValue()) : message, new FinishOnResultCallback(purchaseView3, 1),
                    R.string.close);
                break;
              default:
                // Every other code gets the generic purchase error text, which includes the code
                // value.
                message = null;
                ConfirmDialogHelper.showMessageDialog(purchaseView3.activity, message == null ? purchaseView3.activity.getString(R.string.purchase_error, viewModel3.getError().getValue()) : message, new FinishOnResultCallback(purchaseView3, 1),
                    R.string.close);
                break;
            }
        }
        return;
      default:
        // The new session list goes to the adapter, then the options menu is invalidated so it is
        // rebuilt for the changed list.
        HistoryActivity historyActivity = (HistoryActivity) this.target;
        SessionListAdapter adapter = (SessionListAdapter) this.source;
        List sessionList = (List) value;
        adapter.submitList(sessionList);
        historyActivity.invalidateOptionsMenu();
    }
  }
}
