/*
 * Pairing screen on the baby device. A code input view reports completion to PairingCallback code
 * 0, and PairingCallback code 1 observes the StateViewModel's pairing state. The NO_RUN_BABY_MODE
 * extra is copied into the model and read again by completePairing. completePairing resets app
 * mode to 0 and restarts the app in mode 1 unless that extra was set. Back and up navigation both
 * reset the model's state.
 */
package pl.beltavia.babymonitor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import pl.beltavia.petmonitor.R;

public class BabyPairActivity extends androidx.appcompat.app.AppCompatActivity {
	public StateViewModel pairViewModel;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		pairViewModel.resetState();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BabyMonitorApp.applyLanguage(this);

		BabyMonitorLib.log(android.util.Log.DEBUG, "BabyPairActivity", "onCreate");
		setContentView(R.layout.activity_baby_pair);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.baby_pair_title);

		int monitorId = ((LocalConfig) BabyMonitorApp.instance.configHolder.target).userId;
		CodeInputView codeInputView = findViewById(R.id.codeInputView);
		codeInputView.setCompletedCallback(new PairingCallback(this, 0));
		TextView shareAppInfo = findViewById(R.id.shareAppInfoTextView);
		shareAppInfo.setOnClickListener(new ActionClickListener(0, this));

		// The ViewModel is scoped to this activity, so its pairing state survives configuration
		// changes.
		pairViewModel = new androidx.lifecycle.ViewModelProvider(this).get(StateViewModel.class);
		Intent intent = getIntent();
		pairViewModel.skipBabyMode = intent.getBooleanExtra("NO_RUN_BABY_MODE", false);
		PairingCallback observer = new PairingCallback(this, 1);
		pairViewModel.getPairingState().observe(this, observer);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Any waiting dialog is dismissed whenever the screen stops.
		ConfirmDialogHelper.dismissWaitingDialog();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	public void completePairing() {
		BabyMonitorApp.instance.setAppMode(0);
		Intent intent = getIntent();
		// With the extra absent the mode is 1, and with it true the mode is 0. Extras are cleared
		// after this read.
		int mode = !intent.getBooleanExtra("NO_RUN_BABY_MODE", false) ? 1 : 0;
		intent.replaceExtras((Bundle) null);
		BabyMonitorApp.restartApp(mode);
		pairViewModel.resetState();
	}
}
