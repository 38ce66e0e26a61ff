/*
 * RecyclerView adapter that reads rows directly from its view model on every call and never copies
 * them. In device mode each row gets a DeviceViewHolder showing the name and either a creation
 * date or a this-device label. That row's delete button is hidden for the local device. In event
 * mode getItemViewType passes each model's viewType to onCreateViewHolder, which inflates an event
 * or a sleep layout. Binding is then left to the holder's own bind method.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import pl.beltavia.petmonitor.R;

/**
 * Serves two lists. listKind 0 shows paired devices from PairedDevicesViewModel; listKind 1 shows event
 * and sleep entries from EventsViewModel. The constructor fixes which one.
 */
public final class EventsAdapter extends RecyclerView.Adapter {
    /**
     * An Activity in device mode and an ArchiveRemoveDialogListener in event mode. It is cast only when an
     * event holder is created.
     */
    public final Object callback;
    /**
     * Cast to PairedDevicesViewModel or EventsViewModel according to listKind on each use.
     */
    public final ViewModel source;
    public final int listKind;

    public EventsAdapter(final Activity activity, final PairedDevicesViewModel source) {
        super();
        listKind = 0;

        this.callback = activity;
        this.source = source;
    }

    public EventsAdapter(final EventsViewModel source, final ArchiveRemoveDialogListener callback) {
        super();
        listKind = 1;

        this.source = source;
        this.callback = callback;
    }

    @Override
    public final int getItemCount() {
        int count = 0;

        switch (this.listKind) {
            case 1: {
                count = ((EventsViewModel) this.source).events.size();
                break;
            }
            case 0: {
                PairedDevicesViewModel viewModel = (PairedDevicesViewModel) this.source;

                // A device list whose LiveData has no value yet counts as zero rows instead of
                // failing.
                if (viewModel.devices.getValue() != null) {
                    count = ((List) viewModel.devices.getValue()).size();
                }
            }
        }

        return count;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (this.listKind) {
            case 1: {
                EventsViewModel viewModel = (EventsViewModel) this.source;
                BindableHolder bindable = (BindableHolder) holder;
                BaseModel model = (BaseModel) viewModel.events.get(position);

                bindable.bind(bindable.itemView.getContext(), model);
                break;
            }
            case 0: {
                DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
                PairedDevice device = (PairedDevice) ((List) ((PairedDevicesViewModel) this.source).devices.getValue()).get(position);
                // A new listener and delete handler are made on every bind, so a recycled row's
                // button always targets the device now shown in it.
                PurchaseCallbackHandler listener = new PurchaseCallbackHandler(7, this);
                String deviceName = device.deviceName;

                viewHolder.deviceNameView.setText(deviceName);

                // create date or this device text

                boolean localDevice = device.deviceId == BabyMonitorApp.getLocalConfig().deviceId;
                TextView createDateView = viewHolder.createDateView;

                // The row for this phone is found by matching its id against the local config. It
                // shows a label in place of a date, and its delete button is hidden.
                if (localDevice) {
                    createDateView.setText(BabyMonitorApp.getAppContext().getString(R.string.this_device));
                }
                else {
                    // createDate is read as epoch milliseconds and shown in the default locale's
                    // medium date style.
                    DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    String dateString = format.format(new Date(device.createDate));
                    createDateView.setText(dateString);
                }
                // delete button

                ImageButton deleteButton = viewHolder.deleteButton;

                // INVISIBLE rather than GONE keeps the button's space, so the local row keeps the
                // same layout as the others.
                deleteButton.setVisibility(localDevice ? View.INVISIBLE : View.VISIBLE);
                deleteButton.setOnClickListener(new ClickActionHandler(listener, device, 3));
            }
        }
    }

    @Override
    public final int getItemViewType(final int position) {
        int itemType;

        switch (this.listKind) {
            case 1: {
                // In event mode the model's viewType is the row type: 1 gives an event row and 2 a
                // sleep row.
                itemType = ((BaseModel) ((EventsViewModel) this.source).events.get(position)).viewType;
                break;
            }
            default: {
                // Device mode has a single row type.
                itemType = 0;
            }
        }

        return itemType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final android.view.ViewGroup parent, final int type) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (this.listKind) {
            case 1: {
                if (type == 1) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_event, parent, false);
                    holder = new EventViewHolder(view, (ArchiveRemoveDialogListener) this.callback);
                }
                else if (type == 2) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sleep, parent, false);
                    holder = new SleepViewHolder(view);
                }
                else {
                    // Types other than 1 and 2 are only logged; no holder is built for them.
                    BabyMonitorLib.log(Log.ERROR, "EventsAdapter", "Invalid item type! " + type);
                }
            }
            break;
            default: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_list, parent, false);
                // Device holders take no callback; their click handling is attached during
                // binding.
                holder = new DeviceViewHolder(view);
            }
        }

        return holder;
    }
}
