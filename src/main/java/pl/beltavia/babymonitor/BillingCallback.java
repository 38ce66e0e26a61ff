/*
 * Receives a BillingResult on load and an untyped list on update.
 */
package pl.beltavia.babymonitor;

import java.util.List;

public interface BillingCallback {

    void onPurchasesLoaded(com.android.billingclient.api.BillingResult billingResult);

    void onPurchasesUpdated(List productDetailsList);
}
