package pl.beltavia.babymonitor;

public final class StateViewModel extends androidx.lifecycle.ViewModel {
    public final CodeResponseHandler3 helper;
    public androidx.lifecycle.MutableLiveData liveData;

    public int stage;
    public boolean finished;

    public StateViewModel() {
        this.helper = new CodeResponseHandler3();
        stage = 0;
        finished = false;
    }

    /**
     * getLiveData must have run first. Otherwise liveData is null and this throws.
     */
    public final void resetState() {
        helper.cancelPending();
        liveData.setValue(0);
    }

    /**
     * Created lazily with the same initial value 0 that resetState sets.
     */
    public final androidx.lifecycle.MutableLiveData getLiveData() {
        if (liveData == null) {
            liveData = new androidx.lifecycle.MutableLiveData();
            liveData.setValue(0);
        }
        return liveData;
    }
}
