/*
 * Runs one purchase-related callback, chosen by kind. Kind 0 passes a BillingResult to a
 * PurchaseCallback, and kinds other than 0 and 1 log it as a purchase-check error. Kind 1 walks a
 * purchase list and looks for an order id starting with "GPA." whose products include a premium
 * SKU. If the app's config is not yet premium, it grants a temporary premium, saves the config and
 * posts the purchase to /orders/restore. The reply goes to ServerReplyCallback kind 0.
 */
package pl.beltavia.babymonitor;

import com.android.billingclient.api.BillingResult;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseRestoreRunnable implements Runnable {
	public final int kind;
	public final Object owner;
	/**
	 * A List of Purchase for kind 1 and a BillingResult for every other kind.
	 */
	public final Object data;

	public PurchaseRestoreRunnable(Object owner, int kind, Object data) {
		this.kind = kind;
		this.owner = owner;
		this.data = data;
	}

	@Override
	public final void run() {
		int kind = this.kind;
		Object data = this.data;
		Object owner = this.owner;
		switch (kind) {
			case 0:
				((PurchaseCallback) owner).onPurchasesLoaded((BillingResult) data);
				return;
			case 1: {
				PurchaseCallbackHandler handler = (PurchaseCallbackHandler) owner;
				List purchases = (List) data;
				handler.getClass();
				BabyMonitorLib.log(3, "BabyMonitorApp", "checkPurchases: onSuccess: " + purchases);
				Iterator purchaseIterator = purchases.iterator();
				while (purchaseIterator.hasNext()) {
					Purchase purchase = (Purchase) purchaseIterator.next();
					// Purchases whose getOrderId() lacks the "GPA." prefix are logged and skipped.
					if (!purchase.getOrderId().startsWith("GPA.")) {
						BabyMonitorLib.log(6, "BabyMonitorApp", "checkPurchases: purchase ID invalid! " + purchase.getOrderId());
					} else {
						Iterator skuIterator = purchase.getProducts().iterator();
						while (skuIterator.hasNext()) {
							String sku = (String) skuIterator.next();
							// Any product that is not one of the listed premium SKUs is skipped.
							if (!sku.equals("premium_pa_1m") && !sku.equals("premium_pa_1y") && !sku.equals("premium_pa_1m") && !sku.equals("premium_pa_1y") && !sku.equals("premium_1m") && !sku.equals("premium_1y")) {
								continue;
							}
							// The first premium SKU found ends the check.
							if (!((LocalConfig) ((BabyMonitorApp) handler.owner).configHolder.target).isPremium()) {
								BabyMonitorApp babyMonitorApp = (BabyMonitorApp) handler.owner;
								// Premium is granted for one hour (3600000 ms past Utils.now()) and saved
								// before the restore request is sent.
								BillingCallbacks configHolder = babyMonitorApp.configHolder;
								((LocalConfig) configHolder.target).premiumExpire = Utils.now() + 3600000L;
								BabyMonitorLib.setLocalConfig((LocalConfig) configHolder.target);
								long premiumExpire = ((LocalConfig) configHolder.target).premiumExpire;
								BabyMonitorLib.log(3, "BabyMonitorApp", "restorePremium: premium found - restore it, set (temporary) premium expire: " + Utils.formatTimestamp(premiumExpire));
								LocalConfig localConfig = (LocalConfig) configHolder.target;
								int userId = localConfig.userId;
								int deviceId = localConfig.deviceId;
								HashMap<Integer, ApiResponseCallback> pendingRequests = BabyMonitorApi.pendingRequests;
								int requestId = -1;
								JSONObject json = new JSONObject();
								try {
									json.put("device_id", deviceId);
									json.put("user_id", userId);
									json.put("app_build", 20);
									json.put("product_id", 1);
									// One product is sent as its SKU. Several are sent as the
									// list's toString, for example [premium_1m, premium_1y].
									json.put("product_sku", purchase.getProducts().size() == 1 ? (String) purchase.getProducts().get(0) : purchase.getProducts().toString());
									json.put("transaction_order_id", purchase.getOrderId());
									json.put("purchase_token", purchase.getPurchaseToken());
									json.put("purchase_time", purchase.getPurchaseTime());
									json.put("package_name", purchase.getPackageName());
									// If building the JSON throws, no request is sent and
									// requestId stays -1.
									requestId = BabyMonitorLib.requestApi("POST", "/orders/restore", json.toString());
								} catch (JSONException e) {
									ErrorLog.logMessage(e, ErrorLog.startMessage(e, "restoreOrder: JSON error: "), 6, "Api");
								}

								BabyMonitorApi.registerRequest(requestId, new ServerReplyCallback(0, babyMonitorApp));
							}
							// Reached whether or not a restore was sent, so a config that is
							// already premium sends nothing.
							return;
						}
					}
				}
				// No purchase held a premium SKU, so nothing changes.
				return;
			}
			default:
				((PurchaseCallbackHandler) owner).logPurchaseCheckError((BillingResult) data);
				return;
		}
	}
}
