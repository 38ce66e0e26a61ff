/*
 * When the clear-archive dialog in HistoryActivity gets OK, the debug log is written and a
 * CleanupTask of kind 1 starts on a new thread for the EventArchive singleton. Any other answer is
 * ignored.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import pl.beltavia.petmonitor.R;

public final class ClearArchiveDialogListener implements ValueListener {
	public final HistoryActivity activity;

	public ClearArchiveDialogListener(HistoryActivity historyActivity) {
		this.activity = historyActivity;
	}

	@Override // pl.beltavia.babymonitor.ValueListener
	public final void onValue(int textId) {
		if (textId == R.string.ok) {
			EventArchive instance = EventArchive.getInstance();
			BabyMonitorLib.log(Log.DEBUG, "Archive", "clearArchive");
			new Thread(new CleanupTask(instance, 1)).start();
		}
	}
}
