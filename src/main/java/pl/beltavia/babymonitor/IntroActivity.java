package pl.beltavia.babymonitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import pl.beltavia.petmonitor.R;
import analytics.Analytics;

/**
 * Splash screen that either goes straight on to the main screen or waits for sign-in, device-found
 * and error messages before deciding where to go.
 */
public class IntroActivity extends AppCompatActivity implements JsonMessageListener {

   private static final String TAG = "IntroActivity";

   /**
    * Static so the message handler and startMainActivity read the same value. When it is non-null
    * and this device is not paired, startMainActivity shows the pairing dialog instead of leaving.
    */
   public static DeviceStatus foundWiFiDevice;             // device found on Wi-Fi, null if none

   private static final int DELAY_TIME = 1500;             // delay time for initial animation
   private static final int ANIMATION_DURATION = 1500;     // duration of init animation generally should be equal to DELAY_TIME

   public static final ApiResponseHandler apiResponseHandler = new ApiResponseHandler(1);

   public boolean waitingForSignIn = false;   // when set, signing in starts the main activity even if not paired

   public final Handler handler = new Handler(); // for delayed actions

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      BabyMonitorLib.log(Log.DEBUG, TAG, "onCreate");

      BabyMonitorApp.applyLanguage(this);

      setContentView(R.layout.activity_intro);

      // userId starts at -1 in LocalConfig, so any positive ID means a sign-in was saved earlier.
      // Clearing notLoggedIn lets startMainActivity skip the tutorial.
      if (BabyMonitorApp.getLocalConfig().userId > 0) {
         // user has already signed in before
         BabyMonitorApp.instance.notLoggedIn = false;
      }
   }

   @Override
   public final void onPause() {
      super.onPause();
      BabyMonitorLib.log(Log.DEBUG, TAG, "onPause");
   }

   @Override
   public final void onResume() {
      super.onResume();
      BabyMonitorLib.log(Log.DEBUG, TAG, "onResume");

      int errorCode = BabyMonitorApp.instance.errorCode;
      // A non-zero error code is shown again on every resume. Waiting stops first so that the
      // delayed task or a late message cannot navigate away from under the dialog.
      if (errorCode != 0) {
         stopWaiting();
         ConfirmDialogHelper.showErrorDialog(this, errorCode, new PurchaseCallbackHandler(9, this));
      }
   }

   @Override
   public final void onStart() {
      super.onStart();

      BabyMonitorLib.log(Log.DEBUG, TAG, "onStart");

      final TextView connectingTextView = findViewById(R.id.connectingTextView);
      final ProgressBar progressBar = findViewById(R.id.progressBar);

      // simple init animation
      final Animation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
      fadeInAnimation.setDuration(ANIMATION_DURATION);
      ((ConstraintLayout) findViewById(R.id.introConstraintLayout)).startAnimation(fadeInAnimation);

      // not signed in or not paired yet - wait for signing in
      if (!BabyMonitorLib.isSignedIn() || !BabyMonitorApp.getLocalConfig().paired) {
         BabyMonitorLib.log(Log.DEBUG, TAG, "onStart: wait for signing in");
         // The IDs match the cases in onMessage: 7 is sign-in, 8 is a device found on Wi-Fi and 10
         // is an error. All three are removed in stopWaiting, so they never outlive onStop.
         MessageDispatcher.addListener(7, this);
         MessageDispatcher.addListener(8, apiResponseHandler);
         MessageDispatcher.addListener(8, this);
         MessageDispatcher.addListener(10, this);
         // finish waiting after DELAY_TIME
         handler.postDelayed(new SearchFinishedTask(this, progressBar, connectingTextView), DELAY_TIME);
      }
      else {
         BabyMonitorLib.log(Log.DEBUG, TAG, "onStart: signed in and paired - just start main activity");
         startMainActivity();
      }
   }

   @Override
   public final void onStop() {
      super.onStop();
      BabyMonitorLib.log(Log.DEBUG, TAG, "onStop");
      // Clears the pending delayed task and the listeners, so a message arriving while stopped
      // cannot start an activity or open a dialog.
      stopWaiting();
   }

   /**
    * Callback method for messages from various sources
    */
   @Override
   public final void onMessage(int messageType, JSONObject message) {
      switch (messageType) {
         case 7: {
            // user is successfully signed in
            BabyMonitorLib.log(Log.DEBUG, TAG, "onMessage: Signed in! Paired: " + BabyMonitorApp.getLocalConfig().paired);
            // An unpaired user goes on only when waitingForSignIn is set. Otherwise the screen
            // keeps waiting, for example for a device-found message.
            if (BabyMonitorApp.getLocalConfig().paired || waitingForSignIn) {
               startMainActivity();
            }
            break;
         }
         case 10: {
            // error message
            stopWaiting();
            ConfirmDialogHelper.showErrorDialog(this, BabyMonitorApp.instance.errorCode, new PurchaseCallbackHandler(9, this));
            break;
         }
         case 8: {
            // we found device on Wi-Fi
            BabyMonitorLib.log(Log.DEBUG, TAG, "onMessage: new device found in WiFi: " + foundWiFiDevice);
            if (foundWiFiDevice != null) {
               // Only device messages are dropped, so a second found device cannot open a second
               // dialog. The sign-in and error listeners stay registered.
               MessageDispatcher.removeListener(8, this);
               // not paired yet but signed in - ask about pairing with the found device
               if (!BabyMonitorApp.getLocalConfig().paired && BabyMonitorLib.isSignedIn()) {
                  startMainActivity();
               }
            }
            break;
         }
      }
   }

   /**
    * Start activity depending on currently saved settings and role of device
    */
   public final void startMainActivity() {

      BabyMonitorLib.log(Log.DEBUG, TAG, "startMainActivity: paired: " +
         BabyMonitorApp.getLocalConfig().paired + ", foundWiFiDevice: " + foundWiFiDevice);

      // Runs before either branch so pending messages or the delayed task cannot route a second
      // time.
      stopWaiting();

      if (BabyMonitorApp.getLocalConfig().paired || foundWiFiDevice == null) {
         // Already paired or there was no device found in Wi-Fi
         if (!BabyMonitorApp.instance.notLoggedIn || BabyMonitorApp.getLocalConfig().isPremium()) {
            int appMode = getIntent().getIntExtra("APP_MODE", -1);
            // Extras are cleared right after reading, so a later call on the same intent falls
            // back to defaultRole instead of reusing a switched mode.
            getIntent().replaceExtras((Bundle)null);
            // If we just switched app mode
            if (appMode != -1) {
               BabyMonitorApp.instance.setAppMode(appMode);
            } else {
               // Roles 2 and 3 map to app modes 1 and 2, and 4 restores lastAppMode. Any other
               // role leaves the app mode unchanged.
               switch (BabyMonitorApp.getLocalConfig().defaultRole) {
                  case 2:
                     // baby mode
                     BabyMonitorApp.instance.setAppMode(1);
                     break;
                  case 3:
                     // parents mode
                     BabyMonitorApp.instance.setAppMode(2);
                     break;
                  case 4:
                     // last used mode
                     BabyMonitorApp.instance.setAppMode(BabyMonitorApp.getLocalConfig().lastAppMode);
                     break;
               }
            }
            // start main activity with selected app mode
            startActivity(new Intent(this, MainActivity.class));
         } else {
            // Never signed in and not premium - show tutorial
            startActivity(new Intent(this, TutorialActivity.class));
            Analytics.getInstance().logEvent("TUTORIAL", null);
         }
         // Only this branch finishes the intro. The dialog branch keeps it underneath, and the
         // dialog's click listeners decide what follows.
         finish();
      } else {
         // ask if the user wants to pair with the found device
         BabyMonitorLib.log(Log.DEBUG, TAG, "Ask if pair with " + foundWiFiDevice.name + ", paired? " + foundWiFiDevice.paired);

         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         String message = getString(R.string.new_device_found_on_wifi_pair, foundWiFiDevice.name);
         builder.setMessage(message);
         // Not cancelable, so Back or an outside tap cannot dismiss it without a choice.
         builder.setCancelable(false);
         builder.setPositiveButton(R.string.ok, new IntroDialogClickListener(this, 0));
         builder.setNegativeButton(R.string.cancel, new IntroDialogClickListener(this, 1));
         builder.create().show();
      }
   }

   /**
    * Stop delayed actions and listening for messages.
    */
   public final void stopWaiting() {
      handler.removeCallbacksAndMessages(null);
      MessageDispatcher.removeListener(7, this);
      MessageDispatcher.removeListener(8, this);
      MessageDispatcher.removeListener(8, apiResponseHandler);
      MessageDispatcher.removeListener(10, this);
   }
}
