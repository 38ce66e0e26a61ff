package pl.beltavia.babymonitor;

import billing.PurchaseResult;

/**
 * Receives loaded purchases and a done or failure outcome.
 */
public interface PurchaseCallback {
	void onPurchasesLoaded(PurchaseResult result);

	void onDone();

	void onFailure();
}
