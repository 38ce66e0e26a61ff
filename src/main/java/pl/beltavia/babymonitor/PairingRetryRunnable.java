package pl.beltavia.babymonitor;

public final class PairingRetryRunnable implements Runnable {
	public final int action;
	public final PurchaseCallback target;

	public PairingRetryRunnable(PurchaseCallback purchaseCallback, int action) {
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
