/*
 * Lists archived sessions. onCreate starts removing old events in the background, then builds a
 * SessionListAdapter with a SessionRowDiff comparator. It observes viewModel.database, whose
 * observer (code 3) receives the adapter. The delete-all item shows only when that list has
 * entries, and it asks for confirmation before ClearArchiveDialogListener acts.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pl.beltavia.petmonitor.R;
import store.SessionRowDiff;

public class HistoryActivity extends AppCompatActivity {

    public HistoryViewModel viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BabyMonitorApp.applyLanguage(this);
        setContentView(R.layout.activity_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.history_title));

        // Runs asynchronously so that creating the screen does not wait for the archive cleanup.
        EventArchive.getInstance().removeOldEventsAsync();
        RecyclerView recyclerView = findViewById(R.id.sessionsRecyclerView);
        SessionListAdapter adapter = new SessionListAdapter(new ClearArchiveDialogListener(this), new SessionRowDiff());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        viewModel.database.observe(this, new PurchaseStateObserver(this, adapter, 3));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden while the database value is still null or the list is empty.
        menu.findItem(R.id.action_delete).setVisible(viewModel.database.getValue() != null && !((java.util.List)viewModel.database.getValue()).isEmpty());
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            // The same listener class is given to the adapter, so clearing goes through one
            // handler.
            ConfirmDialogHelper.showConfirmDialog(this, getString(R.string.delete_all_history_question), new ClearArchiveDialogListener(this), R.string.ok, R.string.cancel);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like Back, returning to the previous screen.
        onBackPressed();
        return true;
    }
}
