/*
 * Holds purchase screen state inside a ViewModel, so it outlives the screen's configuration
 * changes. That state is the billing connection, LiveData for result, connection state, progress
 * and error, and price figures. The LiveData getters create their object on first use, and all but
 * result start at 0. disconnect, which also runs from onCleared, drops billing and resets
 * connection state and progress to 0.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class PurchaseViewModel extends ViewModel {
    public ProductStore billing;
    public MutableLiveData result;
    public double selectedPrice;
    public MutableLiveData connectionState;
    public MutableLiveData progress;
    public MutableLiveData error;
    public String yearlyPricePerMonth;
    public String productId;
    public int savingsPercent;
    public String yearlyPrice;
    public double monthlyAmount;
    public double yearlyAmount;
    public String currency;

    @Override
    public final void onCleared() {
        BabyMonitorLib.log(Log.DEBUG, "PurchaseViewModel", "onCleared");

        this.disconnect();
    }

    public final void disconnect() {
        // Without an active billing connection this does nothing, so a second call has no effect.
        if (this.billing != null) {
            this.billing.disconnect();
            this.billing = null;

            this.getConnectionState().setValue(0);
            this.getProgress().setValue(0);
        }
    }

    public final MutableLiveData getResult() {
        if (this.result == null) {
            this.result = new MutableLiveData();
        }

        return this.result;
    }

    public final MutableLiveData getConnectionState() {
        // A connection state whose value became null is replaced by a new LiveData. Observers
        // still attached to the old object then receive no further values.
        if (this.connectionState == null || this.connectionState.getValue() == null) {
            this.connectionState = new MutableLiveData();
            this.connectionState.setValue(0);
        }

        return this.connectionState;
    }

    public final MutableLiveData getProgress() {
        if (this.progress == null) {
            this.progress = new MutableLiveData();
            this.progress.setValue(0);
        }

        return this.progress;
    }

    public final MutableLiveData getError() {
        if (this.error == null) {
            this.error = new MutableLiveData();
            this.error.setValue(0);
        }

        return this.error;
    }

}
