/*
 * Exercises the settings screen reached from MainActivity's settings button. openSettings clicks
 * that button, checks that the SETTINGS analytics event was logged, builds SettingsActivity from
 * the intent TestApp recorded for it, and returns the SettingsFragment held in settingsContainer.
 * Each test drives one preference through callChangeListener or performClick, or a button on the
 * activity. It then checks the local config, BabyMonitorApp state, the server replies received by
 * the NativePhone, or the next started activity. The controller and settings fields are set only
 * by openSettings, so tests read them after calling it, and each new call replaces them.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.Analytics;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.beltavia.petmonitor.R;

/** The settings screen, opened with the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private NativePhone me;
    /**
     * Kept so a test can pause and resume the same activity instance, as the version test does.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        me = TestApp.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    private SettingsFragment openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settingsImageButton).performClick();
        assertTrue(Analytics.getInstance().events.contains("SETTINGS"));
        // The activity is built from the intent recorded when MainActivity started
        // SettingsActivity, so it starts with that intent's extras.
        controller = Robolectric.buildActivity(SettingsActivity.class, TestApp.startedActivity(SettingsActivity.class)).setup();
        settings = controller.get();
        // The fragment is looked up by container id, so the layout must place a SettingsFragment
        // in settingsContainer, or the cast fails.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    @Test
    public void languageIsSavedAppliedAndRestartsTheScreen() {
        ListPreference language = openSettings().findPreference("language");
        // no language chosen yet: the list shows the device language
        assertEquals(Locale.getDefault().getLanguage(), language.getValue());

        // callChangeListener only runs the preference's listener, which returns true to accept the
        // value. The assertions that follow therefore check the listener's own effects, not the
        // preference's stored value.
        assertTrue(language.callChangeListener("pl"));

        assertEquals("pl", BabyMonitorApp.getLocalConfig().language);
        assertEquals("pl", BabyMonitorApp.instance.locale.getLanguage());
        assertEquals("pl", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // After a language change, the screen finishes and starts SettingsActivity again with
        // languageWasChanged set to true.
        assertTrue(settings.isFinishing());
        assertTrue(TestApp.startedActivity(SettingsActivity.class).getBooleanExtra("languageWasChanged", false));
    }

    @Test
    public void polishShowsTheScreensInPolishAndEnglishBringsEnglishBack() {
        // Each openSettings call builds a fresh MainActivity and SettingsActivity, so the title
        // read here comes from a screen created under the newly chosen locale.
        assertTrue(openSettings().findPreference("language").callChangeListener("pl"));
        assertEquals("Język", openSettings().findPreference("language").getTitle().toString());
        assertEquals("Sparuj jako urządzenie dziecka", ((Button) settings.findViewById(R.id.pairBabyButton)).getText().toString());
        assertEquals("Ustawienia", mainSettingsButtonText());

        assertTrue(openSettings().findPreference("language").callChangeListener("en"));
        assertEquals("Language", openSettings().findPreference("language").getTitle().toString());
        assertEquals("Pair as baby device", ((Button) settings.findViewById(R.id.pairBabyButton)).getText().toString());
        assertEquals("Settings", mainSettingsButtonText());
    }

    /**
     * Builds a new main screen on each call, so its content description is read in whatever
     * language is current.
     */
    private static String mainSettingsButtonText() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.settingsImageButton).getContentDescription().toString();
    }

    @Test
    public void deviceNameIsSavedAndSentToTheServer() throws Exception {
        EditTextPreference name = openSettings().findPreference("device_name");

        assertTrue(name.callChangeListener("Nursery"));

        assertEquals("Nursery", BabyMonitorApp.getLocalConfig().deviceName);
        // The first message 6 is the server's reply to the rename the listener sent. A 200
        // statusCode means the new name was accepted.
        assertEquals(200, me.awaitMessage(6, 5000).getJSONObject("response").getInt("statusCode"));
        me.requestApi("GET", "/devices", null);
        // The next message 6 answers the GET /devices request just above, and its first device
        // must carry the new name.
        JSONArray devices = me.awaitMessage(6, 5000).getJSONObject("response").getJSONArray("data");
        assertEquals("Nursery", devices.getJSONObject(0).getString("device_name"));
    }

    @Test
    public void defaultRoleIsSavedAsNumberAndTheNextStartFollowsIt() {
        ListPreference role = openSettings().findPreference("default_role");

        // The list preference passes the role as the string "3", and the listener stores it in the
        // local config as the int 3.
        assertTrue(role.callChangeListener("3"));
        assertEquals(3, BabyMonitorApp.getLocalConfig().defaultRole);

        // cold start: the splash routes by the default role (3 = parents)
        Robolectric.buildActivity(IntroActivity.class).setup();
        // Two seconds is longer than the splash delay, so the routing by default role has happened
        // before appMode is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, BabyMonitorApp.instance.appMode);
        TestApp.startedActivity(MainActivity.class);
    }

    @Test
    public void historyVoiceCommandsAndPairedDevicesOpenTheirScreens() {
        SettingsFragment fragment = openSettings();

        // Each click must start the matching screen, and TestApp.startedActivity is asked for that
        // class after each click.
        fragment.findPreference("history").performClick();
        TestApp.startedActivity(HistoryActivity.class);
        fragment.findPreference("voice_commands").performClick();
        TestApp.startedActivity(VoiceCommandsActivity.class);
        fragment.findPreference("pair").performClick();
        TestApp.startedActivity(PairedDevicesActivity.class);
    }

    @Test
    public void exportLogZipsTheLogAndOffersItByMail() throws Exception {
        openSettings().findPreference("export_log").performClick();

        // The mail intent is wrapped in a chooser and is read back from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(settings.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getString(R.string.sendMail_body,
                settings.getString(R.string.app_name), BabyMonitorApp.getAppVersion())));
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is shared through the app's file provider authority and points at
        // log.zip.
        assertEquals("pl.beltavia.petmonitor.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("log.zip"));

        File cache = settings.getCacheDir();
        // Only the zip is left in the cache. The plain log.txt exists afterwards only as an entry
        // inside log.zip.
        assertFalse(new File(cache, "log.txt").exists());
        try (ZipFile zip = new ZipFile(new File(cache, "log.zip"))) {
            String log = new String(zip.getInputStream(zip.getEntry("log.txt")).readAllBytes(), StandardCharsets.UTF_8);
            // The exported log must contain a marker line that carries the app version.
            assertTrue(log.contains("EXPORTING LOG: " + BabyMonitorApp.getAppVersion()));
        }
    }

    @Test
    public void versionLineShowsTheAppVersionTheSubscriptionOnlyWhenPremiumAndTheIds() {
        LocalConfig config = BabyMonitorApp.getLocalConfig();
        // Every shape of the version summary ends with a newline followed by userId.deviceId.
        String ids = "\n" + config.userId + "." + config.deviceId;
        SettingsFragment fragment = openSettings();
        assertEquals("20" + ids, fragment.findPreference("version").getSummary().toString());   // the manifest's version
        assertEquals(LaunchState.NormalRun, BabyMonitorApp.instance.getLaunchState());   // the start stored it

        // the server pushes a premium expiry (FCM premium_expire)
        new ServerMessageTask(String.valueOf(System.currentTimeMillis() + 3600000L), 0).run();
        // The summary is read again only after this pause and resume, the lifecycle step the test
        // relies on to rebuild it.
        controller.pause().resume();

        // With an active subscription, the summary becomes the version, " - ", the
        // active_subscription text, and then the ids.
        assertEquals(BabyMonitorApp.getAppVersion() + " - " + settings.getString(R.string.active_subscription) + ids,
                fragment.findPreference("version").getSummary().toString());
    }

    @Test
    public void buttonsOpenPurchaseAndThePairingScreens() throws Exception {
        openSettings();

        settings.findViewById(R.id.purchaseButton).performClick();
        TestApp.startedActivity(PurchaseActivity.class);
        // eventProperties is indexed in step with events, and lastIndexOf picks the properties of
        // the most recent PURCHASE_SHOW event.
        JSONObject shown = Analytics.getInstance().eventProperties.get(Analytics.getInstance().events.lastIndexOf("PURCHASE_SHOW"));
        assertEquals("settings", shown.getString("source"));

        settings.findViewById(R.id.pairBabyButton).performClick();
        // The baby pairing button sets appMode 3 before BabyPairActivity starts. The parents
        // button below sets 4 before ParentsPairActivity starts.
        assertEquals(3, BabyMonitorApp.instance.appMode);
        TestApp.startedActivity(BabyPairActivity.class);

        settings.findViewById(R.id.pairParentsButton).performClick();
        assertEquals(4, BabyMonitorApp.instance.appMode);
        TestApp.startedActivity(ParentsPairActivity.class);
    }
}
