/*
 * Holds pairing state for a screen across configuration changes, with a code poller owned by the
 * view model and a lazily created state LiveData that starts at 0.
 */
package pl.beltavia.babymonitor;

public final class StateViewModel extends androidx.lifecycle.ViewModel {
    public final BabyCodePoller poller;
    public androidx.lifecycle.MutableLiveData pairingState;

    public int pairedUserId;
    public boolean skipBabyMode;

    public StateViewModel() {
        this.poller = new BabyCodePoller();
        pairedUserId = 0;
        skipBabyMode = false;
    }

    /**
     * getPairingState must have run first. Otherwise pairingState is null and this throws.
     */
    public final void resetState() {
        poller.cancelPending();
        pairingState.setValue(0);
    }

    /**
     * The first call creates the LiveData at 0; later calls return that same instance.
     */
    public final androidx.lifecycle.MutableLiveData getPairingState() {
        if (pairingState == null) {
            pairingState = new androidx.lifecycle.MutableLiveData();
            pairingState.setValue(0);
        }
        return pairingState;
    }
}
