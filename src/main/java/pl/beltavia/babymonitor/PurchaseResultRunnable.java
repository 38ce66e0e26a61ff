/*
 * Wraps a purchase outcome for a PurchaseCallback in a Runnable, so the choice between onDone and
 * onFailure, fixed by action at construction, runs wherever the runnable is posted.
 */
package pl.beltavia.babymonitor;

public final class PurchaseResultRunnable implements Runnable {
	public final int action;
	public final PurchaseCallback target;

	public PurchaseResultRunnable(PurchaseCallback purchaseCallback, int action) {
		this.action = action;
		this.target = purchaseCallback;
	}

	@Override // java.lang.Runnable
	public final void run() {
		int action = this.action;
		PurchaseCallback purchaseCallback = this.target;
		// Action 0 calls onDone; every other value calls onFailure.
		switch (action) {
			case 0:
				purchaseCallback.onDone();
				return;
			default:
				purchaseCallback.onFailure();
				return;
		}
	}
}
