package pl.beltavia.babymonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Wraps the billing client: connecting, disconnecting and querying product details. State in
 * client.a is 1 while connecting, 3 once closed and 0 when setup fails.
 */
public final class ProductStore {
    public o1.c_2 billingClient;
    public final PurchaseCallbackHandler purchasesListener;
    public BillingCallbacks pendingCallback;

    public static String lastProductId;
    public static double lastPrice;

    public ProductStore() {
        this.pendingCallback = null;
        this.purchasesListener = new PurchaseCallbackHandler(3, this);
    }

    /**
     * Reads only the first entry at both levels; an empty list at either level throws.
     */
    public static String getProductId(o1.l_2 productDetails) {
        return ((o1.i_2) ((o1.k_2) productDetails.h.get(0)).b.a.get(0)).c;
    }

    /**
     * The price is held in micro-units. For example, 4990000 becomes 4.99.
     */
    public static double getPrice(o1.l_2 productDetails) {
        return ((o1.i_2) ((o1.k_2) productDetails.h.get(0)).b.a.get(0)).b / 1000000.0d;
    }

    public final void connect(Context context, PurchaseCallback callback) {
        PurchaseCallbackHandler listener = this.purchasesListener;
        // Arguments are checked before any client is created.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // Every call builds a new client and assigns it to billingClient.
        this.billingClient =
                new o1.c_2(true, context, listener);
        BabyMonitorLib.log(
                Log.DEBUG, "ProductStore", "connect: billingClient: " + this.billingClient);
        o1.c_2 client = this.billingClient;
        BillingCallbacks connectionCallback = new BillingCallbacks(this, 8, callback);
        if (client.a()) {
            q4.i_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
            connectionCallback.f(o1.s_2.i);
        } else if (client.a == 1) {
            q4.i_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
            connectionCallback.f(o1.s_2.d);
        } else if (client.a == 3) {
            q4.i_2.f("BillingClient",
                    "Client was already closed and can't be reused. Please create another instance.");
            connectionCallback.f(o1.s_2.j);
        } else {
            // Marks the client as connecting; it drops back to 0 below if binding cannot start.
            client.a = 1;
            com.google.android.gms.internal.measurement.m3_2 receiverHolder = client.d;
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            o1.t_2 receiver = (o1.t_2) receiverHolder.u;
            Context receiverContext = (Context) receiverHolder.t;
            // The flag keeps the purchases receiver from being registered more than once.
            if (!receiver.b) {
                receiverContext.registerReceiver((o1.t_2) receiver.c.u, filter);
                receiver.b = true;
            }
            q4.i_2.e("BillingClient", "Starting in-app billing setup.");
            // The connection is created before binding; it reports the outcome through
            // connectionCallback.
            client.g = new o1.r_2(client, connectionCallback);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            // Only the first resolved service is considered, and only if it belongs to the Play
            // Store package.
            List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String name = serviceInfo.name;
                    if ("com.android.vending".equals(packageName) && name != null) {
                        ComponentName component = new ComponentName(packageName, name);
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(component);
                        bindIntent.putExtra("playBillingLibraryVersion", client.b);
                        // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns at
                        // once; the result arrives later through the connection.
                        if (client.e.bindService(bindIntent, client.g, 1)) {
                            q4.i_2.e("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        q4.i_2.f("BillingClient", "Connection to Billing service is blocked.");
                    } else {
                        q4.i_2.f("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }
            // Every failure path (no service, wrong package or refused bind) ends here. It resets
            // the state so setup may be tried again, and reports the service as unavailable.
            client.a = 0;
            q4.i_2.e("BillingClient", "Billing service unavailable on device.");
            connectionCallback.f(o1.s_2.c);
        }
    }

    /**
     * The finally block marks the client closed even if a step throws. The client is then dropped,
     * so the next connect builds a new one.
     */
    public final void disconnect() {
        BabyMonitorLib.log(Log.DEBUG, "ProductStore", "disconnect: billingClient: " + this.billingClient);
        o1.c_2 client = this.billingClient;
        if (client != null) {
            try {
                client.d.w();
                if (client.g != null) {
                    o1.r_2 connection = client.g;
                    // Detaches the connection's callback under its lock before unbinding.
                    synchronized (connection.s) {
                        connection.u = null;
                        connection.t = true;
                    }
                }
                // Unbinds only when both the connection and f are set.
                if (client.g != null && client.f != null) {
                    q4.i_2.e("BillingClient", "Unbinding from service.");
                    client.e.unbindService(client.g);
                    client.g = null;
                }
                client.f = null;
                ExecutorService executorService = client.r;
                if (executorService != null) {
                    // shutdownNow interrupts running tasks and discards queued ones.
                    executorService.shutdownNow();
                    client.r = null;
                }
            } catch (Exception e) {
                q4.i_2.g("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                client.a = 3;
            }

            this.billingClient = null;
        }
    }

    /**
     * An empty list throws. So does a mix of product types, but play_pass_subs is left out of that
     * check: {subs, play_pass_subs} passes, while {inapp, subs} throws.
     */
    public final void queryProductDetails(BillingCallback callback, ArrayList<o1.m_2> productList) {
        c.a_2 builder = new c.a_2((a5.a_2) null);
        if (productList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet hashSet = new HashSet();
        Iterator<o1.m_2> it = productList.iterator();
        while (it.hasNext()) {
            o1.m_2 product = it.next();
            if (!"play_pass_subs".equals(product.b)) {
                hashSet.add(product.b);
            }
        }
        if (hashSet.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        builder.t = q4.r_2.o(productList);
        o1.n_2 params = new o1.n_2(builder);
        o1.c_2 client = this.billingClient;
        BillingCallbacks detailsCallback = new BillingCallbacks(this, 9, callback);
        // Each failure reports through the callback with an empty list: not connected,
        // unsupported, or e returning null. The query itself has a 30000 ms timeout.
        if (!client.a()) {
            detailsCallback.h(o1.s_2.j, new ArrayList<>());
        } else if (!client.o) {
            q4.i_2.f("BillingClient", "Querying product details is not supported.");
            detailsCallback.h(o1.s_2.o, new ArrayList<>());
        } else if (client.e(
                        new o1.o_2(client, params, detailsCallback, 3),
                        30000L,
                        new androidx.activity.d_2(19, detailsCallback),
                        client.b())
                == null) {
            detailsCallback.h(client.d(), new ArrayList<>());
        }
    }
}
