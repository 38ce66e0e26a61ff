/*
 * Screen that lists the saved voice commands in a vertical RecyclerView. It observes
 * VoiceCommandManager's command list through a kind 19 PurchaseCallbackHandler, which reattaches
 * the adapter and updates the add button. When paused, it stops any playback and clears the
 * adapter's selected row.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.List;

import pl.beltavia.petmonitor.R;

public class VoiceCommandsActivity extends androidx.appcompat.app.AppCompatActivity {

    public VoiceCommandAdapter adapter;
    public RecyclerView recyclerView;
    public ExtendedFloatingActionButton addButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BabyMonitorApp.applyLanguage(this);
        setContentView(R.layout.activity_voice_commands);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.voice_commands_title));

        adapter = new VoiceCommandAdapter(this);
        recyclerView = findViewById(R.id.voiceCommandsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The observer is bound to this activity's lifecycle, so it stops receiving updates once
        // the activity is destroyed.
        VoiceCommandManager.getInstance().commands.observe(this, new PurchaseCallbackHandler(19, this));

        // At most 8 voice commands can be added
        addButton = findViewById(R.id.addVoiceCommandEfab);
        // Requires the command list to be set already; a null value throws here.
        addButton.setEnabled(!(((List) VoiceCommandManager.getInstance().commands.getValue()).size() >= 8));
        addButton.setOnClickListener(new ActionClickListener(7, this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // selectedPosition -1 means no row is selected; otherwise playback stops and that row is
        // redrawn before the selection is cleared.
        if (adapter.selectedPosition != -1){
            VoiceCommandManager.getInstance().stopPlaying();
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.selectedPosition = -1;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }
}
