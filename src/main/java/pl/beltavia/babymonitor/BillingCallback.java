package pl.beltavia.babymonitor;

import java.util.List;

/**
 * Receives billing results: the load result and the list of updated purchases.
 */
public interface BillingCallback {

    void onPurchasesLoaded(o1.f_2 billingResult);

    void onPurchasesUpdated(List purchases);
}
