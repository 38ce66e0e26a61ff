package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;

import pl.beltavia.petmonitor.R;

/**
 * Parents' pairing screen: requests a 4-digit code, shows it with the time left until it expires
 * and follows its status until the baby's phone has typed it (see PairStateObserver).
 */
public class ParentsPairActivity extends AppCompatActivity {
   public CreateCodeViewModel viewModel;
   public View waitingProgressBar;
   public View codeLayout;
   public TextView codeTextView;
   public TextView expireTextView;
   public CountDownTimer countDownTimer;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      BabyMonitorApp.applyLanguage(this);
      setContentView(R.layout.activity_parents_pair);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      setTitle(R.string.parents_pair_title);

      waitingProgressBar = findViewById(R.id.waitingProgressBar);
      codeLayout = findViewById(R.id.codeLayout);
      codeTextView = findViewById(R.id.codeTextView);
      expireTextView = findViewById(R.id.expireTextView);
      findViewById(R.id.newCodeButton).setOnClickListener(new ParentsPairClickListener(this, 0));
      findViewById(R.id.shareButton).setOnClickListener(new ParentsPairClickListener(this, 1));

      viewModel = new ViewModelProvider(this).get(CreateCodeViewModel.class);
      // A new screen asks for a code at once; a recreated one keeps the code it has.
      boolean newCode = (Integer) viewModel.getCodeLiveData().getValue() == 0;
      viewModel.getCodeLiveData().observe(this, new PairStateObserver(this));
      if (newCode) {
         new ParentsPairClickListener(this, 0).onClick(null);
      }
   }

   /** Shows the code and counts down to its expiry (expireMs: epoch milliseconds). */
   public void showPairingCountdown(int code, long expireMs) {
      waitingProgressBar.setVisibility(View.GONE);
      codeLayout.setVisibility(View.VISIBLE);
      codeTextView.setText(String.format(Locale.US, "%04d", code));
      if (countDownTimer != null) {
         countDownTimer.cancel();
      }
      long left = expireMs - Utils.now();
      countDownTimer = new CountDownTimer(Math.max(left, 0), 1000) {
         @Override
         public void onTick(long millisUntilFinished) {
            expireTextView.setText(getString(R.string.code_expires_in, (int) (millisUntilFinished / 1000)));
         }

         @Override
         public void onFinish() {
            expireTextView.setText(R.string.code_expired);
         }
      }.start();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Polling stops while hidden; the code is kept for onResume.
      viewModel.poller.paused = true;
      viewModel.poller.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onResume() {
      super.onResume();
      // A poll that came back while paused kept its code: resume polling it.
      viewModel.poller.paused = false;
      if (viewModel.poller.pendingCode != -1 && viewModel.poller.pendingRequestId == 0) {
         viewModel.poller.scheduleRetry(viewModel.poller.pendingCode);
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (countDownTimer != null) {
         countDownTimer.cancel();
      }
      if (isFinishing()) {
         viewModel.poller.cancelPending();
      }
   }

   @Override
   public boolean onSupportNavigateUp() {
      onBackPressed();
      return true;
   }
}
