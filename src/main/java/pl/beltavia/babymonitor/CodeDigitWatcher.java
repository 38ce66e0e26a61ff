/*
 * Moves focus through the four code digit fields as digits are typed. When the last field is
 * filled and all four hold a digit, it hides the keyboard and sends the code for validation. Each
 * field gets its own watcher that knows the field after it, and the field with no next one
 * triggers completion. The PUT request's id is stored on the view model's poller and registered
 * with a CodeValidationCallback, which receives the poller, the code and the request.
 */
package pl.beltavia.babymonitor;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CodeDigitWatcher implements TextWatcher {
  public final CodeInputView codeView;
  public final TextInputEditText digitField;
  public final TextInputEditText nextField;

  @Override
  public final void afterTextChanged(Editable s) {
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    TextInputEditText currentField = this.digitField;
    String text = s.toString();
    // Only a single character counts. Clearing a field (length 0) or text of any other length does
    // nothing here.
    if (text.length() == 1) {

      try {
        // parseInt accepts a lone character only if it is a digit. Something like "-" or a letter
        // throws, and the field is wiped, which calls this method again with empty text.
        Integer.parseInt(text);
      } catch (NumberFormatException e) {
        currentField.setText("");
        return;
      }

      if (nextField != null) {
        nextField.requestFocus();
      } else {
        currentField.clearFocus();
        boolean complete;
        // Filling the last field is not enough on its own. For example, digits 1, empty, 3, 4
        // leave the keyboard open and send nothing.
        if (codeView.digit1EditText.getText().length() == 1 && codeView.digit2EditText.getText().length() == 1 && codeView.digit3EditText.getText().length() == 1 && codeView.digit4EditText.getText().length() == 1) {
          complete = true;
        } else {
          complete = false;
        }

        if (complete) {
          InputMethodManager inputManager = (InputMethodManager) codeView.getContext().getSystemService("input_method");
          inputManager.hideSoftInputFromWindow(currentField.getWindowToken(), 0);
          CodeCompletedCallback completedCallback = codeView.completedCallback;
          int code = codeView.getCode();
          // The code view's completion callback must be a PairingCallback, or this cast throws.
          BabyPairActivity pairActivity = ((PairingCallback) completedCallback).activity;

          // Only start validation when no other request is in progress
          if (((Integer) pairActivity.pairViewModel.getPairingState().getValue()).intValue() != 0) {
            return;
          }

          StateViewModel pairViewModel = pairActivity.pairViewModel;
          // 1 is passed through setValue before the request; the guard above proceeds only while the
          // value reads 0.
          pairViewModel.pairingState.setValue(1);
          BabyMonitorLib.log(Log.DEBUG, "BabyPairViewModel", "Validating code: " + code);
          LocalConfig localConfig = (LocalConfig) BabyMonitorApp.instance.configHolder.target;

          int userId = localConfig.userId;
          int deviceId = localConfig.deviceId;

          String deviceName = BabyMonitorApp.getLocalConfig().deviceName;

          PairingRequest request =
              new PairingRequest(pairViewModel, userId, deviceId, code);

          BabyCodePoller poller = pairViewModel.poller;
          poller.request = request;
          HashMap requests = BabyMonitorApi.pendingRequests;
          JSONObject json = new JSONObject();

          int requestId;
          try {
            // The body carries the ids and device name from the local config. For example, code
            // 1234 is sent to "/codes/1234/validate".
            json.put("user_id", userId);
            json.put("device_id", deviceId);
            json.put("device_name", deviceName);
            requestId = BabyMonitorLib.requestApi("PUT", "/codes/" + code + "/validate", json.toString());
          } catch (JSONException e) {
            ErrorLog.logMessage(e, ErrorLog.startMessage(e, "validateCodeRequest: JSON error: "), Log.ERROR, "Api");
            // No API call is made on this path, so -1 is the id stored on the poller and
            // registered below.
            requestId = -1;
          }

          poller.pendingRequestId = requestId;
          BabyMonitorApi.registerRequest(requestId, new CodeValidationCallback(poller, code, request));
        }
      }
    }
  }

  public CodeDigitWatcher(CodeInputView codeView, TextInputEditText digitField, TextInputEditText nextField) {
    this.codeView = codeView;
    this.digitField = digitField;
    this.nextField = nextField;
  }
}
