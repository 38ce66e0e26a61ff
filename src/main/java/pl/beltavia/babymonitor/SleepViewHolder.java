/*
 * Shows a sleep row as the localized word for sleep followed by its length. The length is given in
 * seconds, minutes, or hours and minutes.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pl.beltavia.petmonitor.R;

public final class SleepViewHolder extends BindableHolder {
  public final TextView sleepText;

  public static String formatDuration(Context context, long duration) {
    String text;
    // Only whole units are shown. For example, 45000 ms gives 45 s and 150000 gives 2 min. 5400000
    // gives 1 h, plus 1800000 / 60000 = 30 min.
    if (duration < 60000L) {
      text = context.getString(R.string.duration_s, (int) (duration / (long) 1000));
    } else if (duration < 3600000L) {
      text = context.getString(R.string.duration_min, (int) (duration / (long) 60000));
    } else {
      text = context.getString(R.string.duration_h_min, (int) (duration / (long) 3600000), (int) (duration % 3600000) / 60000);
    }

    return text;
  }

  @Override
  public final void bind(Context context, BaseModel item) {
    SleepItem sleep = (SleepItem) item;
    String text = context.getString(R.string.sleep) + " " + formatDuration(context, sleep.durationMs);
    this.sleepText.setText(text);
  }

  public SleepViewHolder(View view) {
    super(view);
    this.sleepText = (TextView) view.findViewById(R.id.sleepTextView);
  }
}
