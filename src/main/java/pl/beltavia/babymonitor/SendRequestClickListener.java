package pl.beltavia.babymonitor;

import android.content.DialogInterface;

public final class SendRequestClickListener implements DialogInterface.OnClickListener {
    public final ParentsPairActivity activity;
    public final int where;

    public SendRequestClickListener(ParentsPairActivity activity, int where) {
        this.activity = activity;
        this.where = where;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // where 0 sends call code 3 with a PairingCallback. Any other value sends code 4 with an
        // ActionCallback.
        switch (where) {
            case 0: {
                ParentsPairViewModel viewModel = activity.viewModel;
                PairingModel pairing = viewModel.pairing;
                int deviceId = viewModel.deviceId;
                // The new call is stored in pairing.currentCall before sending, replacing any
                // earlier call.
                RemoteCalls.send(pairing.currentCall = RemoteCalls.create(deviceId, 3), new PairingCallback(pairing, deviceId, 0));
                break;
            }

            default: {
                ParentsPairViewModel viewModel = activity.viewModel;
                PairingModel pairing = viewModel.pairing;
                int deviceId = viewModel.deviceId;
                RemoteCalls.send(pairing.currentCall = RemoteCalls.create(deviceId, 4), new ActionCallback(2, pairing));
                break;
            }
        }
    }
}
