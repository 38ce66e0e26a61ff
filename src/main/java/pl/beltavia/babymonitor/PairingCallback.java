package pl.beltavia.babymonitor;

import android.util.Log;

import androidx.lifecycle.Observer;

import pl.beltavia.petmonitor.R;

/**
 * Baby's pairing screen glue. Kind 0 is the code view's completion marker (CodeDigitWatcher reads
 * its activity). Kind 1 observes the pairing state of StateViewModel: 1, 2 and 5 show the waiting
 * dialog, 3, 4 and 8 a message, 6 and 7 save the pairing and restart the app; a dialog's button
 * (onValue) starts again from state 0.
 */
public final class PairingCallback implements CodeCompletedCallback, Observer<Object>, ValueListener {
   public final BabyPairActivity activity;
   public final int kind;

   public PairingCallback(BabyPairActivity activity, int kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public void onChanged(Object value) {
      int state = (Integer) value;
      StateViewModel viewModel = activity.pairViewModel;
      BabyMonitorLib.log(Log.DEBUG, "BabyPairActivity", "Pairing state: " + state);
      switch (state) {
         case 0:
            ConfirmDialogHelper.dismissWaitingDialog();
            break;
         case 1:
         case 2:
         case 5:
            ConfirmDialogHelper.showWaitingDialog(activity, activity.getString(state == 2
                  ? R.string.waiting_for_parents_confirmation : R.string.pairing_in_progress), this, R.string.cancel);
            break;
         case 3:
         case 4:
         case 8:
            ConfirmDialogHelper.dismissWaitingDialog();
            ConfirmDialogHelper.showMessageDialog(activity, activity.getString(state == 3 ? R.string.invalid_pairing_code
                  : state == 4 ? R.string.pairing_denied : R.string.paring_error), this, R.string.ok);
            break;
         case 6:
         case 7:
            ConfirmDialogHelper.dismissWaitingDialog();
            LocalConfig config = BabyMonitorApp.getLocalConfig();
            config.paired = true;
            config.userId = viewModel.pairedUserId;
            config.sendToAmplitude(false);
            BabyMonitorLib.setLocalConfigNative(config);
            if (state == 6) {
               BabyMonitorLib.reloginRequest();
            }
            Utils.showToast(activity, activity.getString(R.string.device_was_paired_toast));
            activity.completePairing();
            break;
      }
   }

   @Override
   public void onValue(int value) {
      activity.pairViewModel.resetState();
   }
}
