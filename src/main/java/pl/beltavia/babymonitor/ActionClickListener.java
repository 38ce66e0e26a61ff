/*
 * Handles clicks for several unrelated screens in one listener: actionId picks the behaviour, and
 * target is cast to the type that behaviour expects. Each actionId must therefore be paired with
 * the matching target type, or the cast throws ClassCastException. The cases cover
 * notification-policy access, tutorial paging, image scaling, starting device pairing, purchase
 * and trial-survey navigation, sharing the install link, and opening the voice recording dialog.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import analytics.Analytics;
import pl.beltavia.petmonitor.R;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Receiver of the action; its required type depends on actionId, e.g. an Activity for 1 and a
     * VoiceCommandsActivity for any unlisted id.
     */
    public final Object target;
    public final int actionId;

    public ActionClickListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void onClick(View v) {

        switch (actionId) {
            case 1:
                NotificationManager notificationManager =
                        (NotificationManager) ((Activity)target).getSystemService(Context.NOTIFICATION_SERVICE);
                // The policy-access check and its settings screen exist only from API 23 (M); on
                // older releases, or once access is granted, the click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    // A device with no activity for this settings action would otherwise crash the
                    // click; here the error is only logged.
                    try {
                        ((Activity)target).startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        BabyMonitorLib.log(
                                Log.ERROR,
                                "DoNotDisturbDialog",
                                "No activity: " + ex.toString());
                    }
                }
                break;
            case 2: {
                OnboardingPageFragment fragment = (OnboardingPageFragment)target;
                // nextPage 0 marks the last page and ends the tutorial; any other value is the
                // zero-based ViewPager index, e.g. nextPage 2 shows the third page.
                if (fragment.nextPage == 0) {
                    // Exit Tutorial
                    BabyMonitorApp.instance.notLoggedIn = false;
                    fragment.getActivity().finish();
                    fragment.startActivity(new Intent(fragment.getContext(), MainActivity.class));
                    Analytics.getInstance().logEvent("TUTORIAL_FINISHED", null);
                } else {
                    TutorialActivity tutorialActivity = (TutorialActivity)fragment.getActivity();
                    tutorialActivity.viewPager.setCurrentItem(fragment.nextPage);
                }
                break; }
            case 3: {
                ImageActivity activity = (ImageActivity)target;
                ImageView imageView = activity.imageView;
                // Toggles between CENTER_CROP and FIT_CENTER; any other current scale type
                // switches to CENTER_CROP.
                ImageView.ScaleType scaleType = imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP ?
                        ImageView.ScaleType.FIT_CENTER :
                        ImageView.ScaleType.CENTER_CROP;
                imageView.setScaleType(scaleType);
                break; }
            case 4: {
                PairedDevicesActivity activity = (PairedDevicesActivity)target;
                // The app mode is set before the pairing screen starts, and the NO_RUN_BABY_MODE
                // flag travels with the intent.
                BabyMonitorApp.instance.setAppMode(3);
                Intent intent = new Intent(activity, BabyPairActivity.class);
                intent.putExtra("NO_RUN_BABY_MODE", true);
                activity.startActivity(intent);
                Analytics.getInstance().logEvent("DEVICE_PAIR", null);
                break; }
            case 5:
                ((PurchaseActivity)target).onBackPressed();
                break;
            case 6:
                PurchaseView purchaseView = (PurchaseView)target;
                purchaseView.activity.startActivity(
                        new Intent(
                                purchaseView.activity,
                                TrialSurveyActivity.class));
                break;
            case 0: {
                BabyPairActivity activity = (BabyPairActivity)target;
                // Shares the bare install link from the app status, with no pairing code attached.
                String shareUrl = BabyMonitorLib.getAppStatus().installUrl;
                BabyMonitorLib.log(Log.DEBUG, "BabyPairActivity",
                        "Parent share link: '" + shareUrl + "'");
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.share_app_subject,
                                activity.getString(R.string.app_name)));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        activity.getString(R.string.share_app_body,
                                activity.getString(R.string.app_name),
                                shareUrl));
                activity.startActivity(
                        Intent.createChooser(
                                sendIntent,
                                activity.getString(R.string.share_app_text)));
                break; }
            default:
                VoiceCommandsActivity activity = (VoiceCommandsActivity)target;

                VoiceCommandAdapter adapter = activity.adapter;
                // selectedPosition -1 means no row is selected; otherwise playback of that row is
                // stopped, only that one row is rebound, and the selection is cleared before the
                // recording dialog opens.
                if (adapter.selectedPosition != -1) {
                    VoiceCommandManager.getInstance().stopPlaying();

                    int pos = adapter.selectedPosition;
                    adapter.notifyItemRangeChanged(pos, 1, null);
                    adapter.selectedPosition = -1;
                }
                androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
                RecordingDialogFragment alertDialog = new RecordingDialogFragment();
                // The tag names the dialog in the fragment manager, so it can be found again
                // through findFragmentByTag.
                alertDialog.show(fm, "fragment_dialog_recording");
        }
    }
}
