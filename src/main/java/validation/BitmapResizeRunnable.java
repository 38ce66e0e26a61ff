package validation;

import androidx.room.RoomOpenHelper;

/** Result of a schema check: valid, or the expected and found descriptions. */
public class BitmapResizeRunnable extends RoomOpenHelper.ValidationResult {
    public BitmapResizeRunnable(boolean isValid, String expectedFoundMsg) {
        super(isValid, expectedFoundMsg);
    }
}
