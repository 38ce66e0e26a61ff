package pl.beltavia.babymonitor;

import android.util.Log;

import androidx.lifecycle.c0_2;
import androidx.lifecycle.r0_2;

public final class PurchaseViewModel extends r0_2 {
    public ProductStore billing;
    public c0_2 result;
    public double balance;
    public c0_2 connectionState;
    public c0_2 progress;
    public c0_2 error;
    public String purchaseToken;
    public String productId;
    public int purchaseState;
    public String productPrice;
    public double priceAmount;
    public double monthlyPriceAmount;
    public String orderId;

    @Override
    public final void b() {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "onCleared");

        this.disconnect();
    }

    /**
     * Does nothing once billing is null, so repeated calls have no effect. Otherwise it resets
     * connection state and progress to 0.
     */
    public final void disconnect() {
        if (this.billing != null) {
            this.billing.disconnect();
            this.billing = null;

            this.getConnectionState().k(0);
            this.getProgress().k(0);
        }
    }

    public final c0_2 getResult() {
        // result starts with no value, while the other holders start at 0.
        if (this.result == null) {
            this.result = new c0_2();
        }

        return this.result;
    }

    public final c0_2 getConnectionState() {
        // A holder that has no value is also replaced, so callers always get one that starts at 0.
        if (this.connectionState == null || this.connectionState.d() == null) {
            this.connectionState = new c0_2();
            this.connectionState.k(0);
        }

        return this.connectionState;
    }

    public final c0_2 getProgress() {
        if (this.progress == null) {
            this.progress = new c0_2();
            this.progress.k(0);
        }

        return this.progress;
    }

    public final c0_2 getError() {
        if (this.error == null) {
            this.error = new c0_2();
            this.error.k(0);
        }

        return this.error;
    }

}
