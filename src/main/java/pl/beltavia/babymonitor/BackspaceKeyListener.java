package pl.beltavia.babymonitor;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class BackspaceKeyListener implements View.OnKeyListener {
  public final TextInputEditText currentDigitField;
  public final TextInputEditText previousDigitField;

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event) {
    // Acts on release of the delete key only when this field is already
    // empty: the previous digit is cleared and focused.
    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DEL && this.currentDigitField.length() == 0) {
      TextInputEditText previousField = this.previousDigitField;
      if (previousField != null) {
        previousField.setText("");
        previousField.requestFocus();
      }
    }

    // Returning false leaves the event to normal handling.
    return false;
  }

  public BackspaceKeyListener(TextInputEditText currentDigitField, TextInputEditText previousDigitField) {
    this.currentDigitField = currentDigitField;
    this.previousDigitField = previousDigitField;
  }
}
