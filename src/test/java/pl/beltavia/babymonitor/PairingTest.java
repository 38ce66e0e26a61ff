/*
 * Robolectric tests of pairing, in which this app's phone (me, signed in before each test) plays
 * one side and a second NativePhone plays the other through direct server calls made with
 * TestApp.api. BackendServerStandIn exposes each code's status, which these tests show as 2 after
 * validation, 3 when confirmed, 4 when denied and 5 when finished. A successful pairing ends in
 * restart, which returns the IntroActivity intent whose APP_MODE is 2 for parents and 1 for the
 * baby. Other tests cover digit entry, sharing the install link, a device found over Wi-Fi, and
 * the paired devices list.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.beltavia.petmonitor.R;

/** Pairing: the app's phone on one side, the other phone played by a second client. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * Activities started after pairing are read from the application's shadow, not from the
     * pairing activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NativePhone me;

    @Before
    public void setUp() {
        me = TestApp.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    /**
     * Polls for up to 10 s because the restart comes after asynchronous server replies. The
     * one-slot array lets the lambda keep the intent it found, since getNextStartedActivity hands
     * each intent out only once.
     */
    private Intent restart() throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue(TestApp.runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(IntroActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The baby types on the touch screen (out of touch mode a cleared focus goes back to the first field). */
    private static BabyPairActivity openBabyPairing() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(BabyPairActivity.class).setup().get();
    }

    /**
     * Needs at least four characters, or substring throws. Each field gets one character, so
     * "0999" puts 0, 9, 9 and 9 in the four fields.
     */
    private static void type(CodeInputView view, String code) {
        view.digit1EditText.requestFocus();
        view.digit1EditText.setText(code.substring(0, 1));
        view.digit2EditText.setText(code.substring(1, 2));
        view.digit3EditText.setText(code.substring(2, 3));
        view.digit4EditText.setText(code.substring(3, 4));
    }

    @Test
    public void parentsShowTheCodeAndConfirmTheBabyThenGoToParentsMode() throws Exception {
        NativePhone baby = TestApp.phone("Baby phone");
        ParentsPairActivity activity = Robolectric.buildActivity(ParentsPairActivity.class).setup().get();
        assertTrue(TestApp.runUntil(() -> activity.codeLayout.getVisibility() == View.VISIBLE, 5000));
        // The code text is the code zero-padded to four digits.
        int code = activity.viewModel.pairingCode;
        assertEquals(String.format("%04d", code), activity.codeTextView.getText().toString());

        // the baby types the code; the parents' poll sees it and confirms (status 3)
        JSONObject validate = new JSONObject().put("user_id", baby.localConfig.userId)
                .put("device_id", baby.localConfig.deviceId).put("device_name", "Baby phone");
        // Validating carries the baby's user id, device id and name, which the parents' side later
        // shows.
        assertEquals(200, TestApp.api(baby, "PUT", "/codes/" + code + "/validate", validate).getInt("statusCode"));
        assertTrue(TestApp.runUntil(() -> BackendServerStandIn.inProcess().codeStatus(code) == 3, 10000));
        // the baby joins the parents' user and finishes the code
        JSONObject pair = new JSONObject().put("user_id", me.localConfig.userId).put("code", code);
        // Pairing moves the baby onto the parents' user id, and the status then set to 5 finishes
        // the code.
        assertEquals(200, TestApp.api(baby, "PUT", "/devices/" + baby.localConfig.deviceId + "/pair", pair).getInt("statusCode"));
        TestApp.api(baby, "PUT", "/codes/" + code, new JSONObject().put("status", 5));

        assertEquals(2, restart().getIntExtra("APP_MODE", -1));
        assertTrue(me.localConfig.paired);
        assertTrue(activity.isFinishing());
        JSONArray devices = TestApp.api(baby, "GET", "/devices", null).getJSONArray("data");
        // Both phones are now listed under one user.
        assertEquals(2, devices.length());
    }

    @Test
    public void alreadyPairedParentsAreAskedAndCanDenyTheBaby() throws Exception {
        // With paired already set, a validated baby triggers a question instead of automatic
        // confirmation.
        me.localConfig.paired = true;
        NativePhone baby = TestApp.phone("Baby phone");
        ParentsPairActivity activity = Robolectric.buildActivity(ParentsPairActivity.class).setup().get();
        assertTrue(TestApp.runUntil(() -> activity.codeLayout.getVisibility() == View.VISIBLE, 5000));
        int code = activity.viewModel.pairingCode;
        TestApp.api(baby, "PUT", "/codes/" + code + "/validate", new JSONObject().put("user_id", baby.localConfig.userId)
                .put("device_id", baby.localConfig.deviceId).put("device_name", "Baby phone"));

        assertTrue(TestApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pair_question, "Baby phone"),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // Denying must close the screen, set status 4 and show device_wasnt_paired.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertTrue(TestApp.runUntil(activity::isFinishing, 5000));
        assertEquals(4, BackendServerStandIn.inProcess().codeStatus(code));   // the baby's poll sees "denied"
        assertEquals(activity.getString(R.string.device_wasnt_paired), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parentsShareTheInstallLinkWithTheCode() throws Exception {
        ParentsPairActivity activity = Robolectric.buildActivity(ParentsPairActivity.class).setup().get();
        assertTrue(TestApp.runUntil(() -> activity.codeLayout.getVisibility() == View.VISIBLE, 5000));
        activity.findViewById(R.id.shareButton).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String prefix = BabyMonitorLib.getAppStatus().installUrl + "?xt=";
        assertTrue(text, text.contains(prefix));
        // The encoded part runs from after ?xt= to the end of the shared text, with trailing
        // whitespace trimmed.
        String encoded = text.substring(text.indexOf(prefix) + prefix.length()).trim();
        // The link uses '.', '_' and '-' in place of Base64's '+', '/' and '='. Mapping them back
        // gives standard Base64 holding JSON with pair_code.
        byte[] json = Base64.decode(encoded.replace('.', '+').replace('_', '/').replace('-', '='), Base64.DEFAULT);
        assertEquals(activity.viewModel.pairingCode, new JSONObject(new String(json, "UTF-8")).getInt("pair_code"));
    }

    @Test
    public void babyDigitsMoveFocusAndAnUnknownCodeIsInvalid() throws Exception {
        BabyPairActivity activity = openBabyPairing();
        CodeInputView view = activity.findViewById(R.id.codeInputView);
        view.digit1EditText.requestFocus();
        view.digit1EditText.setText("5");
        // A typed digit moves focus to the next field.
        assertTrue(view.digit2EditText.hasFocus());
        view.digit2EditText.setText("x");
        // A non-digit is rejected and the field stays empty.
        assertEquals("", view.digit2EditText.getText().toString());
        // backspace in an empty field clears and focuses the previous one
        view.digit2EditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(view.digit1EditText.hasFocus());
        assertEquals("", view.digit1EditText.getText().toString());

        type(view, "0999");   // codes have 4 digits from 1000 up: none is 999
        // The state is read as an Integer and unboxed, so this throws if the state is still null.
        assertTrue(TestApp.runUntil(() -> (Integer) activity.pairViewModel.getPairingState().getValue() == 3, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.invalid_pairing_code),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the invalid-code dialog returns the state to 0, ready for another code.
        assertEquals(0, activity.pairViewModel.getPairingState().getValue());
    }

    @Test
    public void babyTypesTheParentsCodeAndGoesToBabyMode() throws Exception {
        NativePhone parents = TestApp.phone("Parents phone");
        // The other phone creates the code, so this phone only types it, as a baby would.
        JSONObject created = TestApp.api(parents, "POST", "/codes", new JSONObject().put("user_id", parents.localConfig.userId));
        int code = created.getJSONObject("data").getInt("code");
        BabyPairActivity activity = openBabyPairing();

        type((CodeInputView) activity.findViewById(R.id.codeInputView), String.valueOf(code));
        // the validate reply reaches the screen after the server has set the status
        assertTrue(TestApp.runUntil(() -> Integer.valueOf(2).equals(activity.pairViewModel.getPairingState().getValue()), 5000));
        // State 2 on screen matches status 2 on the server.
        assertEquals(2, BackendServerStandIn.inProcess().codeStatus(code));
        TestApp.api(parents, "PUT", "/codes/" + code, new JSONObject().put("status", 3));   // parents confirm

        assertEquals(1, restart().getIntExtra("APP_MODE", -1));
        // Pairing also switched this phone to the parents' user id.
        assertTrue(me.localConfig.paired);
        assertEquals(parents.localConfig.userId, me.localConfig.userId);
        // The app itself moved the code on from 3 to 5 after the parents confirmed.
        assertEquals(5, BackendServerStandIn.inProcess().codeStatus(code));
    }

    @Test
    public void wiFiFoundDeviceCancelGoesOnToTheMainScreen() throws Exception {
        NativePhone baby = TestApp.phone("Baby phone");
        // the message comes while the splash waits (its 1.5 s pass in Robolectric's clock on setup())
        Robolectric.buildActivity(IntroActivity.class).create().start();
        // A type 8 message carries dev_data describing another device, here an unpaired baby-mode
        // phone.
        BabyMonitorLib.putLocalMessage(new JSONObject().put("type", 8).put("dev_data", new JSONObject()
                .put("user_id", baby.localConfig.userId).put("signed_in", true).put("device_id", baby.localConfig.deviceId)
                .put("device_name", "Baby phone").put("paired", false).put("app_mode", 1)).toString(), "test");
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(me.localConfig.paired);
    }

    @Test
    public void pairedDevicesListsDeletesAndPairsAnother() throws Exception {
        NativePhone baby = TestApp.phone("Baby phone");
        NativePhone.pair(me, baby);
        PairedDevicesActivity activity = Robolectric.buildActivity(PairedDevicesActivity.class).setup().get();
        RecyclerView list = activity.devicesRecyclerView;
        assertTrue(TestApp.runUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
        // Zero specs measure with UNSPECIFIED, and the following layout creates the view holders
        // read below.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // this device first, with its text instead of a date, and no delete button
        View own = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.this_device), ((TextView) own.findViewById(R.id.createDateTextView)).getText());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.deleteImageButton).getVisibility());
        View other = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Baby phone", ((TextView) other.findViewById(R.id.deviceNameTextView)).getText().toString());

        other.findViewById(R.id.deleteImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed delete shrinks the list at once and marks this phone unpaired.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(me.localConfig.paired);
        // The server side of the delete lags, so the test polls GET /devices, treating a failed
        // call as not yet done.
        assertTrue(TestApp.runUntil(() -> {
            try {
                return TestApp.api(baby, "GET", "/devices", null).getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        activity.findViewById(R.id.pairDeviceEfab).performClick();
        Intent pairing = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyPairActivity.class.getName(), pairing.getComponent().getClassName());
        // Pairing from this screen passes NO_RUN_BABY_MODE true to BabyPairActivity.
        assertTrue(pairing.getBooleanExtra("NO_RUN_BABY_MODE", false));
    }
}
