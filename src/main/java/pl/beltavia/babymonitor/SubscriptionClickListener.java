/*
 * Click listener for the subscription buttons. Index 0 buys the monthly product and any other
 * index buys the yearly one, with that plan's amount recorded on the view model first.
 */
package pl.beltavia.babymonitor;

import android.view.View;

public final class SubscriptionClickListener implements View.OnClickListener {
  public final int index;
  public final PurchaseView purchaseView;
  public final PurchaseViewModel viewModel;

  public SubscriptionClickListener(PurchaseView purchaseView, PurchaseViewModel viewModel, int index) {
    this.index = index;
    this.purchaseView = purchaseView;
    this.viewModel = viewModel;
  }

  @Override
  public final void onClick(View view) {
    switch (this.index) {
      case 0:
        // selectedPrice is set before the purchase starts, so it holds the chosen plan's price; 0 if
        // prices never loaded.
        this.viewModel.selectedPrice = this.viewModel.monthlyAmount;
        PurchaseView.buySubscription(this.purchaseView, "premium_pa_1m");
        break;
      // Any index other than 0 lands here, so every non-zero index buys the yearly plan.
      default:
        this.viewModel.selectedPrice = this.viewModel.yearlyAmount;
        PurchaseView.buySubscription(this.purchaseView, "premium_pa_1y");
        break;
    }
  }
}
