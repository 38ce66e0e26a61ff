package pl.beltavia.babymonitor;

import android.content.DialogInterface;

public final class SendRequestClickListener implements DialogInterface.OnClickListener {
    public final ParentsPairActivity activity;
    public final int kind;

    public SendRequestClickListener(ParentsPairActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // kind 0 confirms the device (code status 3) with a CodeResponseHandler. Any other kind denies it
        // (status 4) with an ServerReplyCallback.
        switch (kind) {
            case 0: {
                CreateCodeViewModel viewModel = activity.viewModel;
                ParentsCodePoller poller = viewModel.poller;
                int code = viewModel.pairingCode;
                // The new call is stored in poller.pendingRequestId before sending, replacing any
                // earlier call.
                BabyMonitorApi.registerRequest(poller.pendingRequestId = BabyMonitorApi.setCodeStatus(code, 3), new CodeResponseHandler(poller, code, 0));
                break;
            }

            default: {
                CreateCodeViewModel viewModel = activity.viewModel;
                ParentsCodePoller poller = viewModel.poller;
                int code = viewModel.pairingCode;
                BabyMonitorApi.registerRequest(poller.pendingRequestId = BabyMonitorApi.setCodeStatus(code, 4), new ServerReplyCallback(2, poller));
                break;
            }
        }
    }
}
