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
                CreateCodeViewModel viewModel = activity.viewModel;
                ParentsCodePoller pairing = viewModel.request;
                int deviceId = viewModel.pairingCode;
                // The new call is stored in pairing.pendingRequestId before sending, replacing any
                // earlier call.
                BabyMonitorApi.registerRequest(pairing.pendingRequestId = BabyMonitorApi.setCodeStatus(deviceId, 3), new CodeResponseHandler(pairing, deviceId, 0));
                break;
            }

            default: {
                CreateCodeViewModel viewModel = activity.viewModel;
                ParentsCodePoller pairing = viewModel.request;
                int deviceId = viewModel.pairingCode;
                BabyMonitorApi.registerRequest(pairing.pendingRequestId = BabyMonitorApi.setCodeStatus(deviceId, 4), new ApiResponseCallback2(2, pairing));
                break;
            }
        }
    }
}
