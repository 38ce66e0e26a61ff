/*
 * Base class for pollers that keep fetching a pairing code. requestCode sends GET /codes/<code>
 * and registers a kind 2 CodeResponseHandler, which clears the pending state and calls the
 * subclass's onResponse. scheduleRetry posts an IndexedRunnable one second later unless the poller
 * is paused. cancelPending drops posted retries and any request still in flight.
 */
package pl.beltavia.babymonitor;

import android.os.Handler;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PairingCodeRequester {
	/**
	 * 0 means no request is in flight.
	 */
	public int pendingRequestId = 0;
	/**
	 * The no-argument constructor binds to the creating thread's Looper, so this object must be
	 * built on a thread that has one. Retries run on that thread.
	 */
	public final Handler handler = new Handler();
	public boolean paused = false;
	/**
	 * -1 means no code is waiting for a retry.
	 */
	public int pendingCode = -1;

	public abstract void onResponse(int pendingCode, int statusCode, JSONObject response);

	public final void cancelPending() {
		// A null token removes every posted callback and message.
		handler.removeCallbacksAndMessages(null);
		pendingCode = -1;
		if (pendingRequestId != 0) {
			BabyMonitorApi.cancelRequest(this.pendingRequestId);
			pendingRequestId = 0;
		}
	}

	public final void requestCode(int pendingCode) {
		HashMap<Integer, ApiResponseCallback> pendingRequests = BabyMonitorApi.pendingRequests;
		pendingRequestId = BabyMonitorLib.requestApi("GET", "/codes/" + pendingCode, null);
		BabyMonitorApi.registerRequest(this.pendingRequestId, new CodeResponseHandler(this, pendingCode, 2));
	}

	public final void scheduleRetry(int code) {
		pendingCode = code;
		if (!paused) {
			handler.postDelayed(new IndexedRunnable(this, code), 1000L);
		}
	}
}
