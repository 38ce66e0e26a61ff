/*
 * Fills one event row of a list. It picks a label and a time from the event, shows the saved
 * picture when the event has one, and shows a play marker when the event has a recording. Tapping
 * the image view goes through an ItemClickListener of type 0.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import app.db.Event;
import pl.beltavia.petmonitor.R;

public final class EventViewHolder extends BindableHolder {

  public final TextView eventText;
  public final TextView dateText;
  public final ImageView eventImage;
  public final ImageView playImage;

  @Override
  public final void bind(Context context, BaseModel item) {
    EventListItem listItem = (EventListItem) item;
    String eventText;

    int eventType = listItem.event.eventType;
    // Types 1, 2, 5 and 6 hide both image views first, 3 and 4 leave visibility to the flags
    // below, and unknown types get an empty label. Types 1 to 4 use localized strings, while 5 and
    // 6 use fixed English text.
    switch (eventType) {
      case 1:
        eventText = context.getString(R.string.start_event);
        this.eventImage.setVisibility(View.GONE);
        this.playImage.setVisibility(View.GONE);
        break;
      case 2:
        eventText = context.getString(R.string.stop_event);
        this.eventImage.setVisibility(View.GONE);
        this.playImage.setVisibility(View.GONE);
        break;
      case 3:
        eventText = context.getString(R.string.noise_event);
        break;
      case 4:
        eventText = context.getString(R.string.motion_event);
        break;
      case 5:
        this.eventImage.setVisibility(View.GONE);
        this.playImage.setVisibility(View.GONE);
        eventText = "Disconnected";
        break;
      case 6:
        this.eventImage.setVisibility(View.GONE);
        this.playImage.setVisibility(View.GONE);
        eventText = "Connected";
        break;
      default:
        eventText = "";
        break;
    }

    this.eventText.setText(eventText);
    Event event = listItem.event;
    // Style 2 is DateFormat.MEDIUM in the default locale, and only the time of day is shown, not
    // the date.
    String time = DateFormat.getTimeInstance(2).format(new Date(event.timestamp));
    this.dateText.setText(time);
    // These checks run after the switch and can make hidden views visible again, so the flags win
    // over the event type. A recycled row drops the picture of the event it showed before.
    this.eventImage.setImageDrawable(null);
    if (event.image) {
      this.eventImage.setVisibility(View.VISIBLE);
      EventArchive archive = EventArchive.getInstance();
      long timestamp = event.timestamp;
      // The path is built from the device id and the timestamp, so both must match how the picture
      // was saved.
      String imagePath = archive.getImagePath(event.deviceId, timestamp);
      // When FileUtils.exists(imagePath) is false, only an error is logged and no bitmap is set.
      if (FileUtils.exists(imagePath)) {
        this.eventImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
      } else {
        BabyMonitorLib.log(Log.ERROR, "EventViewHolder", "Image does not exist! " + imagePath);
      }
    } else {
      this.eventImage.setVisibility(View.INVISIBLE);
    }

    // Worked case: a type 2 event with no picture and no recording ends with the image INVISIBLE
    // and the play icon GONE. With a recording, both become VISIBLE.
    if (event.recording) {
      this.eventImage.setVisibility(View.VISIBLE);
      this.playImage.setVisibility(View.VISIBLE);
    } else {
      this.playImage.setVisibility(View.GONE);
    }
  }

  public EventViewHolder(View view, ArchiveRemoveDialogListener listener) {
    super(view);
    this.eventText = (TextView) view.findViewById(R.id.eventTextView);
    this.dateText = (TextView) view.findViewById(R.id.dateTextView);
    this.eventImage = (ImageView) view.findViewById(R.id.eventImageView);
    this.playImage = (ImageView) view.findViewById(R.id.playImageView);
    // The listener keeps this holder and reads its adapter position at click time, so a recycled
    // row opens the event it shows now.
    this.eventImage.setOnClickListener(new ItemClickListener(this, listener, 0));
  }
}
