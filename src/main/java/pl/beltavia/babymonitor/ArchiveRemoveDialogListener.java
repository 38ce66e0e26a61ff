/*
 * Handles the answer from the remove-session dialog in EventsActivity. On OK it removes the view
 * model's current session from EventArchive on a background thread, then closes the activity.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import pl.beltavia.petmonitor.R;

public final class ArchiveRemoveDialogListener implements ValueListener {
	public final EventsActivity activity;

	public ArchiveRemoveDialogListener(EventsActivity eventsActivity) {
		activity = eventsActivity;
	}

	@Override // pl.beltavia.babymonitor.ValueListener
	public final void onValue(int textId) {
		// Any other answer changes nothing and leaves the activity open.
		if (textId == R.string.ok) {
			EventsActivity eventsActivity = activity;
			if (eventsActivity.viewModel.sessionId.getValue() != null) {
				EventArchive instance = EventArchive.getInstance();
				// The null check above is needed because unboxing a null Long would throw.
				long sessionId = ((Long) eventsActivity.viewModel.sessionId.getValue()).longValue();
				instance.getClass();
				BabyMonitorLib.log(Log.DEBUG, "Archive", "removeSession: " + sessionId);
				// A new thread keeps the archive work off the caller's thread.
				new Thread(new ArchiveTask(instance, sessionId, 1)).start();
			}
			// Reached even when no session id is set.
			eventsActivity.finish();
		}
	}
}
