/*
 * Callbacks for a purchase check: a loaded BillingResult, completion and failure.
 * PurchaseRestoreRunnable kind 0 calls onPurchasesLoaded.
 */
package pl.beltavia.babymonitor;

import com.android.billingclient.api.BillingResult;

public interface PurchaseCallback {
	void onPurchasesLoaded(BillingResult result);

	void onDone();

	void onFailure();
}
