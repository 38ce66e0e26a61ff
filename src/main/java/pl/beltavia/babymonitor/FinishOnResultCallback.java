/*
 * Closes the purchase screen through PurchaseView.finish, which also disconnects billing; every
 * kind and every button lead to that same call.
 */
package pl.beltavia.babymonitor;

public final class FinishOnResultCallback implements ValueListener {
    public final int kind;
    public final PurchaseView host;

    public FinishOnResultCallback(PurchaseView purchaseView, int kind) {
        this.kind = kind;
        this.host = purchaseView;
    }

    @Override
    public void onValue(int button) {
        switch (this.kind) {
            case 0:
                this.host.finish();
                return;
            default:
                this.host.finish();
                return;
        }
    }
}
