package pl.beltavia.babymonitor;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class BackspaceKeyListener implements View.OnKeyListener {
  public final TextInputEditText currentDigitField;
  public final TextInputEditText previousDigitField;

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event) {
    // Acts on release (action 1) of the delete key (code 67) only when this field is already
    // empty: the previous digit is cleared and focused.
    if (event.getAction() == 1 && event.getKeyCode() == 67 && this.currentDigitField.length() == 0) {
      TextInputEditText prevField = this.previousDigitField;
      if (prevField != null) {
        prevField.setText("");
        prevField.requestFocus();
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
