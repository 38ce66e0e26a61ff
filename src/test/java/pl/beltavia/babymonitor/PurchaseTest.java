/*
 * Tests the premium flows under Robolectric against the BillingClient used in tests, whose store
 * answers fixed prices and holds no purchase unless a test adds one. setUp signs in a phone for
 * each test, and openPurchase goes from the settings screen's purchase button to a
 * PurchaseActivity built from the intent TestApp recorded. Server replies are checked by awaiting
 * message type 6 on that phone and reading response.statusCode, or by searching the app's log
 * file. tearDown stops the app and resets BillingClient's test state, so added purchases and
 * connection responses set by one test do not carry into the next.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.Analytics;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.beltavia.petmonitor.R;

/** Purchase screen, trial survey, in-app review, purchase restore, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * A yearly purchase in the store's JSON shape: product premium_pa_1y, purchaseState 1 and not
     * acknowledged.
     */
    private static final String YEARLY_PURCHASE = "{\"orderId\":\"GPA.1234\",\"productId\":\"premium_pa_1y\","
            + "\"purchaseToken\":\"token-1\",\"purchaseState\":1,\"acknowledged\":false,\"purchaseTime\":1700000000000,"
            + "\"packageName\":\"pl.beltavia.petmonitor\"}";
    private NativePhone me;

    @Before
    public void setUp() {
        // A fresh signed-in phone for every test; its messages and log are what the tests read.
        me = TestApp.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
        // Clears test purchases and connection responses kept by the billing client between tests.
        BillingClient.resetForTest();
    }

    private PurchaseActivity openPurchase() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click only records an activity start; the activity is built from that recorded
        // intent.
        settings.findViewById(R.id.purchaseButton).performClick();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class,
                TestApp.startedActivity(PurchaseActivity.class)).setup().get();
        // Runs the store connection and the price query so the screen has its prices before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return purchase;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Writes the app's log into a new temporary file and reads it back as text.
     */
    private String log() throws Exception {
        File file = File.createTempFile("log", ".txt");
        me.getLogFile(file.getPath());
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * A reply message holds the HTTP status under response.statusCode.
     */
    private static int replyStatus(JSONObject message) throws Exception {
        return message.getJSONObject("response").getInt("statusCode");
    }

    @Test
    public void purchaseScreenConnectsAndShowsPricesSavingsAndTrialButton() {
        PurchaseActivity purchase = openPurchase();

        Dialog waiting = null;
        // The connecting dialog is found among all dialogs shown so far by its message text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.message);
            if (message != null && purchase.getString(R.string.connecting_to_store).equals(message.getText().toString())) {
                waiting = dialog;
            }
        }
        assertNotNull(waiting);
        assertFalse(waiting.isShowing());   // shown while connecting, gone with the prices
        assertEquals("$4.99 / month", text(purchase, R.id.monthlyPrice));
        assertEquals("$39.99 / year", text(purchase, R.id.yearlyPrice));
        // 39.99 / 12 = 3.3325, shown as $3.33 a month.
        assertEquals("$3.33 / month", text(purchase, R.id.introPrice));
        // Yearly against twelve months: 1 - 39.99 / 59.88 is about 0.332, shown as 33 %.
        assertEquals(purchase.getString(R.string.save_percent, 33), text(purchase, R.id.savingsText));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.continueButton).getVisibility());
        assertEquals(View.INVISIBLE, purchase.findViewById(R.id.errorText).getVisibility());
    }

    @Test
    public void buyingOnTheUnpaidStoreEndsCancelledAndTheUserStaysFree() throws Exception {
        PurchaseActivity purchase = openPurchase();

        // The store has no payment here, so the flow ends cancelled: PURCHASE_START before
        // PURCHASE_CANCELED, for premium_pa_1m.
        purchase.findViewById(R.id.monthlyLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Analytics analytics = Analytics.getInstance();
        int canceled = analytics.events.indexOf("PURCHASE_CANCELED");
        assertTrue(analytics.events.indexOf("PURCHASE_START") < canceled);
        assertEquals("premium_pa_1m", analytics.eventProperties.get(canceled).getString("product_sku"));
        assertTrue(purchase.isFinishing());
        assertFalse(BabyMonitorApp.getLocalConfig().isPremium());
    }

    @Test
    public void aPurchaseSetByTheTestIsSentToTheServerWhichRefusesIt() throws Exception {
        // Added before the screen opens so the store returns it as bought.
        BillingClient.addTestPurchase(new Purchase(YEARLY_PURCHASE, "signature"));
        PurchaseActivity purchase = openPurchase();

        purchase.findViewById(R.id.yearlyLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Analytics.getInstance().events.contains("PURCHASED"));
        assertTrue(purchase.isFinishing());
        // POST /orders: refused, so the server sets no expiry
        assertEquals(403, replyStatus(me.awaitMessage(6, 5000)));
        assertTrue(TestApp.idleUntil(() -> BabyMonitorApi.pendingRequests.isEmpty(), 5000));
        // Any expiry may lie at most 3 600 000 ms (one hour) ahead.
        assertTrue(BabyMonitorApp.getLocalConfig().premiumExpire <= System.currentTimeMillis() + 3600000L);
    }

    @Test
    public void storeConnectionErrorShowsTheErrorDialogThenCloses() {
        // Connection answers code 3, which the error dialog shows through connecting_error.
        BillingClient.setConnectionResponseForTest(3);
        PurchaseActivity purchase = openPurchase();

        assertEquals(purchase.getString(R.string.connecting_error, 3), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(purchase.isFinishing());
    }

    @Test
    public void trialSurveyIsRefusedUnlessAllowedThenGrantsTheTrialAndAsksForAReview() throws Exception {
        PurchaseActivity purchase = openPurchase();
        purchase.findViewById(R.id.continueButton).performClick();
        TrialSurveyActivity survey = Robolectric.buildActivity(TrialSurveyActivity.class,
                TestApp.startedActivity(TrialSurveyActivity.class)).setup().get();
        View submit = survey.findViewById(R.id.submitButton);

        // Submit turns on only once all three answers have text.
        survey.answer1EditText.setText("6 months");
        survey.answer2EditText.setText("At night");
        assertFalse(submit.isEnabled());
        survey.answer3EditText.setText("Nothing");
        assertTrue(submit.isEnabled());

        // The first submit is refused with 403 because the server does not yet allow the trial
        // survey.
        submit.performClick();
        assertTrue(TestApp.idleUntil(() -> BabyMonitorApi.pendingRequests.isEmpty(), 5000));
        assertEquals("Error occurred: 403", latestDialogMessage());
        assertFalse(BabyMonitorApp.getLocalConfig().trialSurveyUsed);

        // Once allowed, the same submit gets the one-day trial.
        BackendServerStandIn.inProcess().allowTrialSurvey(true);
        submit.performClick();
        assertTrue(TestApp.idleUntil(() -> BabyMonitorApi.pendingRequests.isEmpty(), 5000));
        assertEquals(survey.getString(R.string.you_got_a_free_1_day_trial), latestDialogMessage());
        assertTrue(BabyMonitorApp.getLocalConfig().trialSurveyUsed);
        assertTrue(BabyMonitorApp.getLocalConfig().isTrialActive());

        // OK: the review is requested (no Play Store here, so it fails) and the app restarts
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.idleUntil(() -> shadowOf(BabyMonitorApp.instance).peekNextStartedActivity() != null, 5000));
        // The restart opens IntroActivity with APP_MODE 0.
        assertEquals(0, TestApp.startedActivity(IntroActivity.class).getIntExtra("APP_MODE", -1));
    }

    @Test
    public void restoreAtStartFindsNoPurchaseOnTheUnpaidStore() throws Exception {
        // Idling runs the restore query started with the app.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(log().contains("checkPurchases: onSuccess: []"));
        assertFalse(BabyMonitorApp.getLocalConfig().isPremium());
    }

    @Test
    public void aRestoredPurchaseSetByTheTestIsSentToTheServerWhichRefusesIt() throws Exception {
        // set before the start's restore query runs (it waits for the main looper)
        BillingClient.addTestPurchase(new Purchase(YEARLY_PURCHASE, "signature"));
        // The restore finds the added purchase and sends it, and the server refuses it with 403.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(403, replyStatus(me.awaitMessage(6, 5000)));
        assertTrue(TestApp.idleUntil(() -> BabyMonitorApi.pendingRequests.isEmpty(), 5000));
        assertTrue(log().contains("restorePremium::onResponse: status code 403"));
    }

    @Test
    public void installReferrerUnavailableIsOnlyLoggedAndAGivenReferrerIsSent() throws Exception {
        // Robolectric has no referrer service, so the start's query fails and is only logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log().contains("InstallReferrer FAILED"));

        // "flag" has no value and must not end up in the parameters.
        FakeReferrerClient client = new FakeReferrerClient("utm_source=shop&utm_medium=cpc&flag");
        // Response code 0 is the library's OK, so the client is asked for the referrer.
        new BillingCallbacks(BabyMonitorApp.instance, 1, client).onInstallReferrerSetupFinished(0);

        JSONObject params = BabyMonitorApp.instance.installReferrerParams;
        assertEquals("shop", params.getString("utm_source"));
        assertFalse(params.has("flag"));
        assertEquals(params.toString(), Analytics.getInstance().userProperties.toString());
        assertEquals(200, replyStatus(me.awaitMessage(6, 5000)));   // PUT /devices/{id} {install_referrer}
        assertTrue(client.ended);
    }

    /** The Play Store's referrer service, which Robolectric has not: answers a given referrer. */
    private static final class FakeReferrerClient extends InstallReferrerClient {
        /**
         * Returned unchanged inside the referrer details.
         */
        private final String referrer;
        /**
         * Set by endConnection, so the test can check the connection was closed.
         */
        boolean ended;

        FakeReferrerClient(String referrer) {
            this.referrer = referrer;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void startConnection(InstallReferrerStateListener listener) {
            // Answers OK at once, on the calling thread.
            listener.onInstallReferrerSetupFinished(0);
        }

        @Override
        public void endConnection() {
            ended = true;
        }

        @Override
        public ReferrerDetails getInstallReferrer() {
            Bundle bundle = new Bundle();
            // Stored under install_referrer, the key ReferrerDetails reads it from.
            bundle.putString("install_referrer", referrer);
            return new ReferrerDetails(bundle);
        }
    }
}
