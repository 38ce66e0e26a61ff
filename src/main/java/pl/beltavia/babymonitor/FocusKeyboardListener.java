/*
 * Clears the code input and requests the soft keyboard when a watched view gains focus.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

public final class FocusKeyboardListener implements View.OnFocusChangeListener {

    public final CodeInputView codeView;
    public final TextInputEditText textInput;

    public FocusKeyboardListener(CodeInputView codeView, TextInputEditText textInput) {
        this.codeView = codeView;
        this.textInput = textInput;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            textInput.setText("");
            // The keyboard is shown for textInput, not for the view that gained focus, with
            // SHOW_IMPLICIT as a hint; losing focus changes nothing.
            InputMethodManager ims = (InputMethodManager) codeView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            ims.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
