package pl.beltavia.babymonitor;

public final class StateViewModel extends androidx.lifecycle.r0_2 {
    public final CodeResponseHandler3 helper;
    public androidx.lifecycle.c0_2 liveData;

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
        helper.reset();
        liveData.k(0);
    }

    /**
     * Created lazily with the same initial value 0 that resetState sets.
     */
    public final androidx.lifecycle.c0_2 getLiveData() {
        if (liveData == null) {
            liveData = new androidx.lifecycle.c0_2();
            liveData.k(0);
        }
        return liveData;
    }
}
