/*
 * Shows one session's events from EventsViewModel. The SESSION_START extra chooses the title and
 * whether the running session is shown, and SESSION_ID is set into viewModel.sessionId.
 * displayedEvents is observed with code 6 to refresh the list. The menu offers a confirmed delete
 * and an order toggle that reverses the loaded list and saves the choice.
 */
package pl.beltavia.babymonitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;

import callbacks.EventRowsObserver;
import pl.beltavia.petmonitor.R;

public class EventsActivity extends AppCompatActivity {

    public EventsViewModel viewModel;
    public EventsAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BabyMonitorApp.applyLanguage(this);
        setContentView(R.layout.activity_events);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewModel = new ViewModelProvider(this).get(EventsViewModel.class);
        // Defaults to 0 when the extra is absent, which selects the running session.
        long sessionStart = getIntent().getLongExtra("SESSION_START", 0);
        // A start of 0 means no particular session. The screen then shows the generic title and
        // the running session's events.
        if (sessionStart > 0) {
            setTitle(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(sessionStart)));
        } else {
            setTitle(getString(R.string.events_title));
        }
        // For the running session the delete action is hidden (see onPrepareOptionsMenu).
        viewModel.liveSession = sessionStart == 0;
        RecyclerView recyclerView = findViewById(R.id.eventsRecyclerView);
        adapter = new EventsAdapter(viewModel, new ArchiveRemoveDialogListener(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        viewModel.displayedEvents.observe(this, new EventRowsObserver(6, this));
        // Defaults to -1 when the intent carries no session id.
        long sessionId = getIntent().getLongExtra("SESSION_ID", -1);
        viewModel.sessionId.setValue(sessionId);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_events, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_delete).setVisible(!viewModel.liveSession);
        // The icon reflects the current sort direction and is refreshed through
        // invalidateOptionsMenu after each toggle.
        menu.findItem(R.id.action_swap_order).setIcon(viewModel.newestFirst ? R.drawable.ic_action_arrow_downward : R.drawable.ic_action_arrow_upward);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            ConfirmDialogHelper.showConfirmDialog(this, getString(R.string.delete_events_question), new ArchiveRemoveDialogListener(this), R.string.ok, R.string.cancel);
            return true;
        } else if (id == R.id.action_swap_order) {
            // The flag and the already loaded list are flipped together, so no reload is needed.
            // The preference is written asynchronously with apply, and notifyDataSetChanged
            // redraws every row.
            viewModel.newestFirst = !viewModel.newestFirst;
            Collections.reverse(viewModel.events);
            boolean newestFirst = viewModel.newestFirst;
            SharedPreferences.Editor editor = Utils.getPreferences().edit();
            editor.putBoolean("events_newest_first", newestFirst);
            editor.apply();
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
        // The swap branch also reaches here, unlike delete, which returns true itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like Back, returning to the previous screen.
        onBackPressed();
        return true;
    }
}
