package pl.beltavia.babymonitor;

import pl.beltavia.petmonitor.R;

public final class ArchiveRemoveDialogListener implements ValueListener {
	public final EventsActivity activity;

	public ArchiveRemoveDialogListener(EventsActivity eventsActivity) {
		activity = eventsActivity;
	}

	@Override // pl.beltavia.babymonitor.ValueListener
	public final void onValue(int textId) {
		// Any button other than OK does nothing.
		if (textId == R.string.ok) {
			EventsActivity eventsActivity = activity;
			if (eventsActivity.viewModel.eventsLiveData.getValue() != null) {
				EventArchive instance = EventArchive.getInstance();
				long longValue = ((Long) eventsActivity.viewModel.eventsLiveData.getValue()).longValue();
				instance.getClass();
				BabyMonitorLib.log(3, "Archive", "removeSession: " + longValue);
				// Removal runs on its own thread, so finish() below does not wait for it.
				new Thread(new ArchiveTask(instance, longValue, 1)).start();
			}
			// Reached even when sessionData holds no id.
			eventsActivity.finish();
		}
	}
}
