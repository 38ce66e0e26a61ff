package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import pl.beltavia.petmonitor.R;

/**
 * Lists paired devices from the shared manager and offers a button to pair another one.
 */
public class PairedDevicesActivity extends AppCompatActivity {

   public ProgressBar waitingProgressBar;

   public RecyclerView devicesRecyclerView;

   @Override
   public final void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // Set language
      BabyMonitorApp.applyLanguage(this);

      setContentView(R.layout.activity_paired_devices);

      // Enable clicking on the up navigation arrow
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      setTitle(R.string.paired_devices_title);

      // Use the paired devices list in the view model if not set yet
      PairedDevicesViewModel viewModel = new ViewModelProvider(this).get(PairedDevicesViewModel.class);
      // The view model outlives configuration changes. The list is assigned once, so a recreated
      // activity keeps observing the same source.
      if (viewModel.devices == null) {
         viewModel.devices = PairedDevicesManager.getInstance().devices;
      }

      // Create adapter for paired devices list
      EventsAdapter adapter = new EventsAdapter(this, viewModel);

      devicesRecyclerView = findViewById(R.id.pairedDevicesRecyclerView);
      // Vertical list with default add and remove animations.
      RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
      devicesRecyclerView.setLayoutManager(layoutManager);
      devicesRecyclerView.setItemAnimator(new DefaultItemAnimator());
      devicesRecyclerView.setAdapter(adapter);

      // Update adapter's data set when list changes
      viewModel.devices.observe(this, new BillingCallbacks(this, 7, adapter));

      // Listener for pair device FAB
      ExtendedFloatingActionButton actionButton = findViewById(R.id.pairDeviceEfab);
      actionButton.setOnClickListener(new ActionClickListener(4, this));

      waitingProgressBar = findViewById(R.id.waitingProgressBar);
      // Shown at start; nothing in onCreate hides it again.
      waitingProgressBar.setVisibility(View.VISIBLE);
      // The list is refreshed from the server each time the screen opens.
      PairedDevicesManager.getInstance().requestUserPairedDevices();
   }

   @Override
   public final boolean onSupportNavigateUp() {
      // The Up arrow behaves like Back and returns to whichever screen opened this one.
      onBackPressed();
      return true;
   }
}
