/*
 * Maps one integer mode to one action on the baby-side activity, so a single listener class can
 * serve several controls. Modes 0 to 6 open baby settings, reset the auto-hide timer, go back,
 * swap the two internal cameras, change the screen mode or toggle dimming; any other mode shows a
 * do-not-disturb dialog. Branches that open a dialog cancel the hide timer, and the others reset
 * it after acting.
 */
package pl.beltavia.babymonitor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import pl.beltavia.petmonitor.R;

public final class BabyClickListener implements View.OnClickListener {

	/**
	 * Selects the branch in onClick; values 0 to 6 have fixed actions and every other value falls
	 * through to the do-not-disturb dialog.
	 */
	public final int mode;
	public final BabyActivity activity;

	public BabyClickListener(final BabyActivity activity, final int mode) {
		super();
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		switch (mode) {
			case 0: {
				// The timer is cancelled rather than reset because the settings dialog stays open
				// for an unknown time.
				activity.cancelHideTimer();
				final SharedConfig config = (SharedConfig) BabyMonitorApp.instance.configHolder.owner;
				final String babyName = config.babyName;
				ConfirmDialogHelper.showBabySettings(activity, config, true, true,
						new SubscriptionPurchaseListener(this, babyName, config));
				break;
			}

			case 1:
				activity.resetHideTimer();
				break;

			case 2:
				activity.onBackPressed();
				break;

			case 3:
				// Capture is stopped, the camera released and its preview view detached before the
				// id changes, so that the restart below opens the other camera.
				activity.babyMode.stop();
				activity.internalCamera.release();
				activity.previewContainer.removeView(activity.previewTexture);
				// Toggle internal camera
				final SharedConfig config = (SharedConfig) BabyMonitorApp.instance.configHolder.owner;
				// Flips between 1 and 2; any other stored value also becomes 1.
				if (config.internalCameraId == 1)
					config.internalCameraId = 2;
				else
					config.internalCameraId = 1;
				// The new id is saved to the shared config before babyMode.start(), which reopens
				// the camera.
				BabyMonitorLib.setSharedConfig(config, true);
				activity.babyMode.start();
				activity.resetHideTimer();
				break;

			case 4:
				activity.setScreenMode(3);
				activity.resetHideTimer();
				break;

			case 5:
				// Only undims here: when the screen is not dimmed, this mode just resets the
				// timer, unlike mode 6, which always toggles.
				if (activity.screenDimmed)
					activity.animateDimming();

				activity.resetHideTimer();
				break;

			case 6:
				activity.animateDimming();
				activity.resetHideTimer();
				break;

			default: {
				activity.cancelHideTimer();
				final PurchaseCallbackHandler dismissHandler = new PurchaseCallbackHandler(0, this);
				final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogCustomTransparent);
				final LayoutInflater inflater = activity.getLayoutInflater();
				builder.setView(inflater.inflate(R.layout.dialog_do_not_disturb, null));
				builder.setPositiveButton(R.string.close, new DoNotDisturbListener(2));
				builder.setNegativeButton(R.string.hide_warning, new DoNotDisturbListener(0));
				builder.setOnDismissListener(new DoNotDisturbDismissListener(dismissHandler));
				final androidx.appcompat.app.AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				// Looked up on the shown dialog because the button belongs to the inflated custom
				// layout, not to the builder's own buttons.
				final Button settings = (Button) dialog.findViewById(R.id.settingsButton);
				settings.setOnClickListener(new ActionClickListener(1, activity));
			}
		}
	}
}
