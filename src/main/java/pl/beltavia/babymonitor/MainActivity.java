/*
 * Lets the user choose between baby and parents mode, and on creation goes straight to the screen
 * for the app mode set earlier, so this chooser stays under it on the back stack. It also owns the
 * Do Not Disturb result launcher and a double-Back exit guard.
 */
package pl.beltavia.babymonitor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import pl.beltavia.petmonitor.R;

public class MainActivity extends AppCompatActivity {

   /**
    * Starting at 0 makes the first Back press always show the toast.
    */
   public long lastBackPressTime = 0;
   public ActivityResultLauncher<Intent> doNotDisturbLauncher;

   /**
    * Exit when user presses Back twice within 2 seconds
    */
   @Override
   public final void onBackPressed() {
      long now = Utils.now();
      // Example: presses at 10000 and 11500 ms are 1500 apart, so the second one exits; a press at
      // 12500 instead would show the toast again and restart the window.
      if (now - lastBackPressTime < 2000) {
         super.onBackPressed();
      } else {
         Utils.showToast(this, getString(R.string.press_back_again_to_exit));
         lastBackPressTime = now;
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      BabyMonitorApp.applyLanguage(this);

      BabyMonitorLib.log(Log.DEBUG, "MainActivity", "onCreate");

      setContentView(R.layout.activity_main);

      getSupportActionBar().hide();

      ((ImageButton) findViewById(R.id.settingsImageButton)).setOnClickListener(new MainNavClickListener(this, 2));

      ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
      // Registered here in onCreate because the activity result API rejects registration once the
      // activity has started.
      doNotDisturbLauncher = registerForActivityResult(contract, new PurchaseCallbackHandler(11, this));

      // setup baby mode and parents mode buttons
      ((LinearLayout) findViewById(R.id.babyLayout)).setOnClickListener(new MainNavClickListener(this, 0));
      ((LinearLayout) findViewById(R.id.parentsLayout)).setOnClickListener(new MainNavClickListener(this, 1));

      // If there is current app mode set as current - start corresponding activity
      if (BabyMonitorApp.instance.appMode == 1) {
         startActivity(new Intent(this, BabyActivity.class));
      }
      if (BabyMonitorApp.instance.appMode == 2) {
         startActivity(new Intent(this, ParentsActivity.class));
      }
      if (BabyMonitorApp.instance.appMode == 4) {
         // Mode 4 opens the pairing screen and asks it to show add-device info; any mode other
         // than 1, 2 or 4 leaves the user on this chooser.
         Intent intent = new Intent(this, ParentsPairActivity.class);
         intent.putExtra("SHOW_ADD_DEVICE_INFO", true);
         startActivity(intent);
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
   }
}
