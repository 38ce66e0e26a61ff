package pl.beltavia.babymonitor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The application: holds the live configs and the app mode, and starts the native message pump.
 */
public class BabyMonitorApp extends Application implements JsonMessageListener {

   private static final String TAG = "BabyMonitorApp";

   /** Message type of the API replies from the native layer. */
   public static final int API_RESPONSE_MESSAGE = 6;

   public static BabyMonitorApp instance;

   /** target = the live LocalConfig, owner = this device's SharedConfig. */
   public BillingCallbacks configHolder;

   public int appMode = 0;                   // 0 none, 1 baby, 2 parents, 3 baby pairing, 4 parents pairing
   public boolean notLoggedIn = true;        // never signed in yet: show the tutorial
   public int errorCode = 0;                 // last start-up error (message 10)
   public BabyModeManager babyModeController;
   public ParentsModeController parentsMode;
   public Locale locale = Locale.getDefault();
   public String appDataPath;
   public JSONObject installReferrerParams = new JSONObject();

   public MessageDispatcher dispatcher;
   public Thread messageThread;

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      appDataPath = getFilesDir().getAbsolutePath();

      configHolder = new BillingCallbacks();
      configHolder.target = BabyMonitorLib.getLocalConfig();
      configHolder.owner = BabyMonitorLib.getSharedConfig(true);

      // message pump: API replies, start-up errors, then every other listener
      dispatcher = new MessageDispatcher(this);
      dispatcher.enabled = true;
      MessageDispatcher.addListener(API_RESPONSE_MESSAGE, new ApiResponseHandler(0));
      MessageDispatcher.addListener(10, this);
      messageThread = new Thread(new TaskRunnable(6, dispatcher), "MessagePump");
      messageThread.start();
      new NetworkStateReceiver(this);   // reports connection / Wi-Fi / IP changes to the native layer
      MessagingService.fetchToken();    // push token: stored and sent to the server when Firebase answers

      // purchase restore, and on a first run the install referrer
      ProductStore restoreStore = new ProductStore();
      restoreStore.connect(this, new BillingCallbacks(restoreStore, new PurchaseCallbackHandler(1, this)));
      if (getLaunchState() == LaunchState.FirstRun) {
         com.android.installreferrer.api.InstallReferrerClient referrerClient =
               com.android.installreferrer.api.InstallReferrerClient.newBuilder(this).build();
         referrerClient.startConnection(new BillingCallbacks(this, 1, referrerClient));
      }
   }

   /** Message 10: start-up error; IntroActivity shows it. */
   @Override
   public void onMessage(int messageType, JSONObject message) {
      errorCode = message.optInt("error_code", errorCode);
      BabyMonitorLib.log(Log.ERROR, TAG, "onMessage: error " + errorCode);
   }

   public static Context getAppContext() {
      return instance.getApplicationContext();
   }

   public static LocalConfig getLocalConfig() {
      return (LocalConfig) instance.configHolder.target;
   }

   public static SharedConfig getSharedConfig() {
      return (SharedConfig) instance.configHolder.owner;
   }

   public static boolean isLoggedIn() {
      return BabyMonitorLib.isSignedIn();
   }

   /** Applies the language chosen in the settings (if any) to the context's resources. */
   public static void applyLanguage(Context context) {
      String language = getLocalConfig().language;
      if (language == null || language.isEmpty()) {
         return;
      }
      instance.locale = new Locale(language);
      Resources resources = context.getResources();
      Configuration configuration = resources.getConfiguration();
      configuration.setLocale(instance.locale);
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());
   }

   /** Starts the app again from the splash screen in the given app mode. */
   public static void restartApp(int appMode) {
      Intent intent = new Intent(getAppContext(), IntroActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtra("APP_MODE", appMode);
      getAppContext().startActivity(intent);
   }

   /** FirstRun until a version was stored, Updated when another version was, else NormalRun. */
   public LaunchState getLaunchState() {
      android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
      String lastVersion = prefs.getString("last_app_version", null);
      prefs.edit().putString("last_app_version", getAppVersion()).apply();
      if (lastVersion == null) {
         return LaunchState.FirstRun;
      }
      return lastVersion.equals(getAppVersion()) ? LaunchState.NormalRun : LaunchState.Updated;
   }

   public static String getAppVersion() {
      try {
         return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         return "";
      }
   }

   public String getHardwareId() {
      return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
   }

   /** Sets the app mode and creates (1 baby, 2 parents) or drops (0) the mode's controller. */
   public void setAppMode(int mode) {
      BabyMonitorLib.log(Log.DEBUG, TAG, "setAppMode " + appMode + " -> " + mode);
      appMode = mode;
      BabyMonitorLib.setAppMode(mode);
      LocalConfig config = getLocalConfig();
      config.currentAppMode = mode;
      if (mode == 1 || mode == 2) {
         config.lastAppMode = mode;
      }
      BabyMonitorLib.setLocalConfig(config);
      if (mode == 1 && babyModeController == null) {
         babyModeController = new BabyModeManager();
      } else if (mode == 2 && parentsMode == null) {
         parentsMode = new ParentsModeController();
      } else if (mode == 0) {
         if (babyModeController != null) {
            babyModeController.destroy();
         }
         babyModeController = null;
         if (parentsMode != null) {
            parentsMode.stop();
         }
         parentsMode = null;
      }
   }
}
