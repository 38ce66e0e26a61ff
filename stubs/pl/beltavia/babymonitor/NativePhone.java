package pl.beltavia.babymonitor;

import android.graphics.Bitmap;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the device side of the native library libbabymonitor (which can't be had): one
 * object per phone. BabyMonitorLibStandIn answers BabyMonitorLib's native methods with the default
 * phone (main()); a test plays a second phone with new NativePhone(name), which talks to the same
 * server stand-in (BackendServerStandIn). Each native method the app calls has an instance method
 * of the same name here. Cry recognition (babyCryOnly) can't be computed here: it is plain noise
 * detection.
 */
public class NativePhone {

    private static final String TAG = "NativePhone";
    /** Level that, multiplied by the sensitivity 1..5, means noise (as the app's meter scales it). */
    static final int NOISE_LEVEL = 16384;
    static final int APP_BUILD = 20;
    static final long WAIT_MS = 250;
    private static final byte[] CANCELLED = new byte[0];
    private static final int MAX_LOG_LINES = 5000;

    private static NativePhone main;
    private static final List<NativePhone> phones = new ArrayList<>();
    private static final List<String> logLines = new ArrayList<>();

    public final String name;
    private final Object app;
    final LocalConfig localConfig = new LocalConfig();
    final SharedConfig sharedConfig = new SharedConfig();       // this phone's own
    final SharedConfig peerConfig = new SharedConfig();         // the connected baby's
    final AppStatus appStatus = new AppStatus();
    final Map<Integer, JSONObject> peers = new LinkedHashMap<>();
    long connectionTime;
    int disconnectCount;
    private volatile boolean configSent;     // parents sent the baby a config not yet confirmed

    private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private final List<JSONObject> history = new ArrayList<>();
    private final LinkedBlockingQueue<byte[]> audio = new LinkedBlockingQueue<>();
    private final AtomicInteger nextRequestId = new AtomicInteger(1);
    private final ExecutorService outbox;    // messages, API requests, state
    private final ExecutorService media;     // AAC units and frames, so that nothing else waits behind them
    private final Object signInLock = new Object();
    private final AtomicBoolean signInStarted = new AtomicBoolean();
    private Thread poller;
    volatile boolean signedIn;
    volatile boolean closed;

    volatile int appMode;
    int batteryLevel = -1;                   // unknown until read from the phone or reported by the app
    boolean batteryCharging;
    private boolean batteryReported;
    boolean networkConnected = true;
    boolean networkWifi = true;
    String ipAddress;
    volatile boolean videoEnabled;
    volatile boolean audioEnabled;
    volatile boolean hd = true;
    private short soundLevel;

    // the latest frame: the own camera's (baby) or the one received (parents)
    private final Object frameLock = new Object();
    private Frame frame;
    private int frameSeq;
    private int deliveredSeq;
    private int cancelSeq;
    private int seenCancelSeq;
    private byte[] lastLuma;
    private long lastMotionTime;
    private boolean framePending;

    public NativePhone(String name) {
        this.name = name;
        this.app = currentApplication();
        localConfig.deviceName = name;
        outbox = executor("NativePhone-" + name);
        media = executor("NativePhone-media-" + name);
        synchronized (NativePhone.class) {
            phones.add(this);
        }
    }

    /**
     * The phone that BabyMonitorLib's methods answer for. A new one is made for each test
     * (each Robolectric Application); the phones of an earlier test are closed and the in-process
     * server is emptied then.
     */
    public static synchronized NativePhone main() {
        Object app = currentApplication();
        if (main == null || (app != null && app != main.app)) {
            for (NativePhone phone : new ArrayList<>(phones)) {
                if (phone.app != app) {
                    phone.close();
                }
            }
            synchronized (logLines) {
                logLines.clear();
            }
            if (System.getProperty(BackendServerStandIn.URL_PROPERTY) == null) {
                BackendServerStandIn.inProcess().clear();
            }
            main = new NativePhone(android.os.Build.MODEL == null ? "Phone" : android.os.Build.MODEL);
        }
        return main;
    }

    private static ExecutorService executor(String threadName) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
    }

    private static java.lang.reflect.Method currentApplication;

    /** Robolectric makes a new Application for each test; null outside Android. */
    private static Object currentApplication() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return currentApplication.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    // ---- test helpers --------------------------------------------------------------------

    /** Signs in now (blocking): the server gives the device and user ids, the SD/HD variant and the user's voice commands; raises message 7. */
    public void signIn() throws IOException {
        signInStarted.set(true);
        synchronized (signInLock) {
            JSONObject reply = call("POST", "/signin", json("device_id", localConfig.deviceId, "device_name", localConfig.deviceName));
            try {
                JSONObject data = reply.getJSONObject("data");
                localConfig.deviceId = data.getInt("device_id");
                localConfig.userId = data.getInt("user_id");
                appStatus.installUrl = data.getString("install_url");
                localConfig.voiceCommands = data.optString("voice_commands", null);
                signedInAs(data);
            } catch (JSONException e) {
                throw new IOException("sign-in failed: " + reply, e);
            }
            signedIn = true;
        }
        synchronized (this) {
            if (poller == null && !closed) {
                poller = new Thread(this::pollLoop, "NativePhone-poll-" + name);
                poller.setDaemon(true);
                poller.start();
            }
        }
        pushState();
        raise(json("type", 7, "type_name", "SIGNED_IN"));
    }

    /** At sign-in: the server's A/B variant of the SD/HD button, and a look for phones on the same Wi-Fi. */
    private void signedInAs(JSONObject data) {
        localConfig.testSdHdVariant = data.optInt("test_sd_hd_variant");
        discoverOnWifi();
    }

    /**
     * The library's discovery: raises message 8 for each signed-in phone on this phone's Wi-Fi
     * (same network, as the server knows the phones' states) that is not paired with this one.
     */
    private void discoverOnWifi() {
        if (closed || !networkConnected || !networkWifi || ipAddress == null) {
            return;
        }
        String ip = ipAddress;
        outbox.execute(() -> {
            try {
                JSONArray found = call("POST", "/relay/nearby", json("ip", ip)).optJSONArray("data");
                for (int i = 0; found != null && i < found.length(); i++) {
                    raise(json("type", 8, "type_name", "DEVICE_FOUND", "dev_data", found.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                log(Log.ERROR, TAG, "discovery failed: " + e);
            }
        });
    }

    private void signInQuietly() {
        try {
            signIn();
        } catch (IOException e) {
            log(Log.ERROR, TAG, "sign-in failed: " + e);
        }
    }

    /**
     * As the library does, the sign-in goes over the network when the app first asks for it
     * (isSignedIn, an API request), so it ends after the splash has read LocalConfig.
     */
    private void startSignIn() {
        if (!closed && signInStarted.compareAndSet(false, true)) {
            outbox.execute(this::signInQuietly);
        }
    }

    /** Asks whether this phone is signed in (which starts the sign-in) and waits until it is. */
    public boolean awaitSignedIn(long timeoutMs) {
        return awaitTrue(this::isSignedIn, timeoutMs);
    }

    /** Waits until every request, message, frame and unit handed to this phone was sent. */
    public void sync() {
        try {
            media.submit(() -> { }).get(5, TimeUnit.SECONDS);
            outbox.submit(() -> { }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            log(Log.WARN, TAG, "sync: " + e);
        }
    }

    /** Waits for the next message of this type raised on this phone (each is returned once). */
    public JSONObject awaitMessage(int type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (history) {
            while (true) {
                for (int i = 0; i < history.size(); i++) {
                    if (history.get(i).optInt("type", -1) == type) {
                        return history.remove(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    history.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    /** Puts two signed-in phones under one user (b joins a's), as the pairing flows end. */
    public static void pair(NativePhone a, NativePhone b) throws IOException {
        if (!a.awaitSignedIn(5000) || !b.awaitSignedIn(5000)) {
            throw new IOException("pair: a phone is not signed in");
        }
        JSONObject reply = b.call("PUT", "/devices/" + b.localConfig.deviceId + "/pair", json("user_id", a.localConfig.userId));
        if (reply.optInt("statusCode") != 200) {
            throw new IOException("pair failed: " + reply);
        }
        b.signIn();
        a.localConfig.paired = true;
        b.localConfig.paired = true;
    }

    public boolean isConnected() {
        synchronized (peers) {
            return !peers.isEmpty();
        }
    }

    /** Stops this phone's threads and tells the server it left. */
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        if (signedIn) {
            try {
                call("POST", "/relay/bye", null);
            } catch (IOException e) {
                // the server is gone too
            }
        }
        outbox.shutdownNow();
        media.shutdownNow();
        if (poller != null) {
            poller.interrupt();
        }
        cancelWaitingForAudio();
        cancelWaitingForImage();
        synchronized (NativePhone.class) {
            phones.remove(this);
        }
    }

    // ---- messages ------------------------------------------------------------------------

    void raise(JSONObject message) {
        synchronized (history) {
            history.add(message);
            history.notifyAll();
        }
        messages.offer(message.toString());
    }

    public boolean putLocalMessage(String message, String tag) {
        try {
            raise(new JSONObject(message));
            return true;
        } catch (JSONException e) {
            log(Log.ERROR, TAG, "putLocalMessage " + tag + ": not JSON: " + message);
            return false;
        }
    }

    public String waitForMessage() {
        try {
            return messages.poll(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public boolean sendRemoteMessage(String message, String tag, int target) {
        log(Log.DEBUG, TAG, "sendRemoteMessage " + tag + " to " + target);
        return relay(target, json("kind", "message", "message", message), outbox);
    }

    private boolean relay(int target, JSONObject event, ExecutorService sender) {
        if (closed) {
            return false;
        }
        sender.execute(() -> {
            try {
                call("POST", "/relay/send", json("target", target, "event", event));
            } catch (IOException e) {
                log(Log.ERROR, TAG, "relay failed: " + e);
            }
        });
        return true;
    }

    public int requestApi(String method, String path, String jsonData) {
        int requestId = nextRequestId.getAndIncrement();
        if (closed) {
            return -1;
        }
        startSignIn();
        outbox.execute(() -> {
            JSONObject reply = json("type", 6, "type_name", "API_RESPONSE", "request_id", requestId);
            try {
                reply.put("response", call(method, path, jsonData));
            } catch (IOException | JSONException e) {
                log(Log.ERROR, TAG, "requestApi " + method + " " + path + " failed: " + e);
            }
            raise(reply);
        });
        return requestId;
    }

    // ---- configs and state ---------------------------------------------------------------

    public LocalConfig getLocalConfig() {
        return localConfig;
    }

    public void setLocalConfigNative(LocalConfig config) {
        if (config != localConfig) {
            copyFields(config, localConfig);
        }
        pushState();
    }

    public SharedConfig getSharedConfig(boolean own) {
        return own ? sharedConfig : peerConfig;
    }

    /** own = the baby saves its own config; else the parents change the connected baby's. */
    public void setSharedConfigNative(SharedConfig config, boolean own) {
        if (own) {
            if (config != sharedConfig) {
                copyFields(config, sharedConfig);
            }
            raise(json("type", 2, "type_name", "SHARED_CONFIG_UPDATED"));
            pushState();
        } else {
            if (config != peerConfig) {
                copyFields(config, peerConfig);
            }
            configSent = true;
            relay(-1, json("kind", "config", "shared_config", toJson(config)), outbox);
        }
    }

    public void setAppMode(int mode) {
        appMode = mode;
        pushState();
    }

    public boolean isSignedIn() {
        startSignIn();
        return signedIn;
    }

    public boolean reloginRequest() {
        if (closed) {
            return false;
        }
        outbox.execute(this::signInQuietly);
        return true;
    }

    public void batteryStatus(int percent, boolean isCharging) {
        batteryReported = true;
        batteryLevel = percent;
        batteryCharging = isCharging;
        pushState();
    }

    /** The server learns the state; a phone that joins a Wi-Fi looks for the phones on it. */
    public void networkStatus(boolean isConnected, boolean wifi, String ip) {
        networkConnected = isConnected;
        networkWifi = wifi;
        ipAddress = ip;
        pushState();
        if (signedIn) {
            discoverOnWifi();
        }
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public ConnectedDevice getConnectedDevice() {
        JSONObject peer;
        synchronized (peers) {
            if (peers.isEmpty()) {
                return null;
            }
            peer = peers.values().iterator().next();
        }
        ConnectedDevice device = new ConnectedDevice();
        device.deviceId = peer.optInt("device_id");
        device.deviceName = peer.optString("device_name");
        device.localConnection = false;
        device.appBuild = peer.optInt("app_build");
        device.resourceId = hd ? 100 : 0;
        device.connectionTime = connectionTime;
        device.batteryLevel = peer.optInt("battery_level");
        device.batteryCharging = peer.optBoolean("battery_charging");
        device.premiumExpire = peer.optLong("premium_expire");
        device.sharedConfig = peerConfig;
        return device;
    }

    /** Parents: switches the baby's stream between HD and SD (message 16, then 3 again). */
    public boolean toggleImageQuality() {
        if (!isConnected()) {
            return false;
        }
        hd = !hd;
        if (hd) {
            appStatus.switchToHdCount++;
        } else {
            appStatus.switchToSdCount++;
        }
        relay(-1, json("kind", "quality", "hd", hd), outbox);
        raise(json("type", 16, "type_name", "STATUS_TEXT", "text_id", hd ? 2 : 3));
        raise(json("type", 3, "type_name", "PEER_CONNECTED"));
        return true;
    }

    private void pushState() {
        if (closed || !signedIn) {
            return;
        }
        if (!batteryReported && app != null) {   // the app reports only changes: until then the phone's own state
            BatteryState battery = new BatteryState((android.content.Context) app);
            batteryLevel = battery.level;
            batteryCharging = battery.isCharging();
        }
        JSONObject state = json("mode", appMode, "device_name", localConfig.deviceName, "app_build", APP_BUILD,
                "battery_level", batteryLevel, "battery_charging", batteryCharging, "network_connected", networkConnected,
                "wifi", networkWifi, "ip", ipAddress, "shared_config", toJson(sharedConfig));
        outbox.execute(() -> {
            try {
                call("POST", "/relay/state", state);
            } catch (IOException e) {
                log(Log.ERROR, TAG, "state not sent: " + e);
            }
        });
    }

    // ---- what the server relays to this phone ----------------------------------------------

    private void pollLoop() {
        while (!closed) {
            try {
                JSONArray events = call("GET", "/relay/poll", null).optJSONArray("data");
                for (int i = 0; events != null && i < events.length(); i++) {
                    onEvent(events.getJSONObject(i));
                }
            } catch (IOException | JSONException e) {
                if (closed) {
                    return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void onEvent(JSONObject event) throws JSONException {
        JSONObject peer = event.optJSONObject("peer");
        switch (event.getString("kind")) {
            case "message":
                putLocalMessage(event.getString("message"), "remote");
                break;
            case "connected":
                synchronized (peers) {
                    peers.put(peer.getInt("device_id"), peer);
                    connectionTime = Utils.now();
                }
                fromJson(peer.getJSONObject("shared_config"), peerConfig);
                raise(json("type", 3, "type_name", "PEER_CONNECTED", "device_id", peer.getInt("device_id"), "device_name", peer.optString("device_name")));
                break;
            case "peer_state":
                synchronized (peers) {
                    peers.put(peer.getInt("device_id"), peer);
                }
                if (configSent || !toJson(peerConfig).toString().equals(toJson(fromJson(peer.getJSONObject("shared_config"), new SharedConfig())).toString())) {
                    configSent = false;
                    fromJson(peer.getJSONObject("shared_config"), peerConfig);
                    raise(json("type", 2, "type_name", "SHARED_CONFIG_UPDATED"));
                }
                break;
            case "disconnected":
                synchronized (peers) {
                    peers.remove(peer.getInt("device_id"));
                }
                if (!event.optBoolean("silent")) {
                    raise(json("type", 4, "type_name", "PEER_DISCONNECTED", "device_name", peer.optString("device_name"),
                            "device_id", peer.getInt("device_id"), "local_connected", false, "resource_id", hd ? 100 : 0,
                            "disconnect_reason", 0, "disconnect_count", ++disconnectCount));
                }
                break;
            case "another_baby":
                raise(json("type", 12, "type_name", "ANOTHER_BABY_CONNECTED"));
                break;
            case "config":
                fromJson(event.getJSONObject("shared_config"), sharedConfig);
                raise(json("type", 2, "type_name", "SHARED_CONFIG_UPDATED"));
                pushState();
                break;
            case "quality":
                hd = event.getBoolean("hd");
                break;
            case "frame":
                if (videoEnabled) {
                    byte[] rgb = Base64.getDecoder().decode(event.getString("rgb"));
                    int[] pixels = new int[rgb.length / 3];
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = 0xff000000 | (rgb[3 * i] & 0xff) << 16 | (rgb[3 * i + 1] & 0xff) << 8 | (rgb[3 * i + 2] & 0xff);
                    }
                    long timestamp = event.getLong("timestamp");
                    String details = (event.optBoolean("hd") ? "HD " : "SD ") + event.getInt("width") + "x" + event.getInt("height")
                            + ", " + (Utils.now() - timestamp) + " ms from camera to here";
                    setFrame(new Frame(pixels, event.getInt("width"), event.getInt("height"), timestamp, details));
                }
                break;
            case "audio":
                if (appMode == 1 || audioEnabled) {
                    audio.offer(Base64.getDecoder().decode(event.getString("data")));
                }
                break;
            default:
                log(Log.WARN, TAG, "unknown event " + event);
        }
    }

    // ---- video -----------------------------------------------------------------------------

    public boolean parentVideoEnable(boolean enable) {
        videoEnabled = enable;
        return true;
    }

    /**
     * Baby: takes a YUV_420_888 camera frame, in the caller's argument order (ImageAvailableListener):
     * keeps it for getLastImageAsJpg, detects motion (message 15) and sends it to the parents.
     */
    public int putImage(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uvRowStride, int uvPixelStride,
                        long timestampMs, int width, int height, int orientation) {
        int[] pixels = new int[width * height];
        byte[] luma = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int lum = y.get(y.position() + row * yRowStride + col) & 0xff;
                int uvIndex = (row / 2) * uvRowStride + (col / 2) * uvPixelStride;
                int cb = (u.get(u.position() + uvIndex) & 0xff) - 128;
                int cr = (v.get(v.position() + uvIndex) & 0xff) - 128;
                int r = clamp(lum + 1.402 * cr);
                int g = clamp(lum - 0.344 * cb - 0.714 * cr);
                int b = clamp(lum + 1.772 * cb);
                pixels[row * width + col] = 0xff000000 | r << 16 | g << 8 | b;
                luma[row * width + col] = (byte) lum;
            }
        }
        detectMotion(luma);
        Frame picture = new Frame(pixels, width, height, timestampMs, "own camera");
        for (int turn = ((orientation % 360) + 360) % 360 / 90; turn > 0; turn--) {
            picture = picture.rotated();
        }
        setFrame(picture);
        sendFrame();
        return 0;
    }

    /** Message 15 when enough of the picture changed since the last frame, for the baby's motion sensitivity. */
    private void detectMotion(byte[] luma) {
        byte[] previous = lastLuma;
        lastLuma = luma;
        if (!sharedConfig.motionDetection || previous == null || previous.length != luma.length) {
            return;
        }
        int changed = 0;
        int samples = 0;
        for (int i = 0; i < luma.length; i += 7) {
            samples++;
            if (Math.abs((luma[i] & 0xff) - (previous[i] & 0xff)) > 32) {
                changed++;
            }
        }
        double threshold = sharedConfig.motionSensitivity < 0 ? 0.2 : sharedConfig.motionSensitivity == 0 ? 0.1 : 0.03;
        long now = Utils.now();
        if (changed > samples * threshold && now - lastMotionTime >= 1000) {
            lastMotionTime = now;
            raise(json("type", 15, "type_name", "MOTION_DETECTED", "timestamp", now));
        }
    }

    private void sendFrame() {
        synchronized (frameLock) {
            if (framePending || !isConnected() || closed) {
                return;
            }
            framePending = true;
        }
        media.execute(() -> {
            Frame picture;
            synchronized (frameLock) {
                framePending = false;
                picture = frame;
            }
            int[] pixels = picture.pixels;
            int w = picture.width;
            int h = picture.height;
            int step = hd ? 1 : 2;
            int sw = w / step;
            int sh = h / step;
            byte[] rgb = new byte[sw * sh * 3];
            for (int row = 0; row < sh; row++) {
                for (int col = 0; col < sw; col++) {
                    int p = pixels[row * step * w + col * step];
                    int i = (row * sw + col) * 3;
                    rgb[i] = (byte) (p >> 16);
                    rgb[i + 1] = (byte) (p >> 8);
                    rgb[i + 2] = (byte) p;
                }
            }
            try {
                call("POST", "/relay/send", json("target", -1, "event", json("kind", "frame", "width", sw, "height", sh,
                        "hd", hd, "timestamp", picture.timestamp, "rgb", Base64.getEncoder().encodeToString(rgb))));
            } catch (IOException e) {
                log(Log.ERROR, TAG, "frame not sent: " + e);
            }
        });
    }

    private void setFrame(Frame picture) {
        synchronized (frameLock) {
            frame = picture;
            frameSeq++;
            frameLock.notifyAll();
        }
    }

    /** Blocks until a new frame (error 2 when its size differs from the one given), a cancel or a time-out (null). */
    public ImageParams waitForImage(int width, int height) {
        long end = System.currentTimeMillis() + WAIT_MS;
        synchronized (frameLock) {
            while (frameSeq == deliveredSeq && cancelSeq == seenCancelSeq && !closed) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            if (cancelSeq != seenCancelSeq || closed || frame == null) {
                seenCancelSeq = cancelSeq;
                return null;
            }
            deliveredSeq = frameSeq;
            ImageParams params = new ImageParams();
            params.error = frame.width != width || frame.height != height ? 2 : 0;
            params.width = frame.width;
            params.height = frame.height;
            params.timestampMs = frame.timestamp;
            params.debug = frame.details;
            params.localConnection = false;
            return params;
        }
    }

    public void cancelWaitingForImage() {
        synchronized (frameLock) {
            cancelSeq++;
            frameLock.notifyAll();
        }
    }

    /** Fills the bitmap with the latest frame, turned 90 degrees clockwise if asked. */
    public int getImage(Bitmap bitmap, boolean rotate90) {
        Frame picture;
        synchronized (frameLock) {
            picture = frame;
        }
        if (picture == null || bitmap == null) {
            return 1;
        }
        if (rotate90) {
            picture = picture.rotated();
        }
        int w = picture.width;
        bitmap.setPixels(picture.pixels, 0, w, 0, 0, Math.min(w, bitmap.getWidth()), Math.min(picture.height, bitmap.getHeight()));
        return 0;
    }

    public byte[] getLastImageAsJpg() {
        Frame picture;
        synchronized (frameLock) {
            picture = frame;
        }
        if (picture == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(picture.width, picture.height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, picture.width, picture.height, picture.pixels, 0, picture.width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            log(Log.ERROR, TAG, "getLastImageAsJpg: " + e);
            return null;
        }
        return out.toByteArray();
    }

    /** One picture: ARGB pixels row by row, its capture time and what is known of it; never changed once made. */
    private static final class Frame {
        final int[] pixels;
        final int width;
        final int height;
        final long timestamp;
        final String details;

        Frame(int[] pixels, int width, int height, long timestamp, String details) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
            this.details = details;
        }

        /** This picture turned 90 degrees clockwise. */
        Frame rotated() {
            int[] turned = new int[pixels.length];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    turned[col * height + (height - 1 - row)] = pixels[row * width + col];
                }
            }
            return new Frame(turned, height, width, timestamp, details);
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    // ---- audio -----------------------------------------------------------------------------

    public boolean parentAudioEnable(boolean enable, boolean automatic) {
        audioEnabled = enable;
        if (!enable) {
            audio.clear();
        }
        return true;
    }

    /**
     * Baby: 16-bit little-endian mono PCM. Keeps the peak for getSoundLevel and returns true when
     * peak * sensitivity (1..5) reaches NOISE_LEVEL. babyCryOnly can't be honoured: nothing here
     * can recognise a cry, so it is plain noise detection.
     */
    public boolean putPcmAudio(ByteBuffer data, int size, long timestampMs, int sensitivity, boolean babyCryOnly) {
        ByteBuffer samples = data.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        for (int i = samples.position(); i + 1 < samples.position() + size && i + 1 < samples.limit(); i += 2) {
            peak = Math.max(peak, Math.abs((int) samples.getShort(i)));
        }
        peak = Math.min(peak, Short.MAX_VALUE);
        synchronized (this) {
            soundLevel = (short) Math.max(soundLevel, peak);
        }
        return peak * Math.max(1, Math.min(5, sensitivity)) >= NOISE_LEVEL;
    }

    /** Peak level of the PCM put since the last call. */
    public synchronized short getSoundLevel() {
        short level = soundLevel;
        soundLevel = 0;
        return level;
    }

    /** Sends one AAC unit to the connected peer(s): baby → parents, or parents' push-to-talk → baby. */
    public int putAacAudio(ByteBuffer data, int length, boolean isHeader, long timestampMs) {
        byte[] unit = new byte[Math.min(length, data.remaining())];
        data.duplicate().get(unit);
        if (isConnected()) {
            relay(-1, json("kind", "audio", "timestamp", timestampMs, "data", Base64.getEncoder().encodeToString(unit)), media);
        }
        return unit.length;
    }

    /** Blocks for the next AAC unit from the peer; null on a time-out or a cancel. */
    public byte[] getAudio() {
        try {
            byte[] unit = audio.poll(WAIT_MS, TimeUnit.MILLISECONDS);
            return unit == CANCELLED ? null : unit;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void cancelWaitingForAudio() {
        audio.offer(CANCELLED);
    }

    // ---- log -------------------------------------------------------------------------------

    /** Never throws: called from everywhere, also before the app is up. */
    public static void log(int level, String tag, String message) {
        try {
            Log.println(level, String.valueOf(tag), String.valueOf(message));
        } catch (Throwable e) {
            // no Android logging here
        }
        synchronized (logLines) {
            if (logLines.size() >= MAX_LOG_LINES) {
                logLines.remove(0);
            }
            logLines.add(new Date() + " " + level + " " + tag + ": " + message);
        }
    }

    public boolean getLogFile(String path) {
        try (Writer out = new FileWriter(path)) {
            synchronized (logLines) {
                for (String line : logLines) {
                    out.write(line);
                    out.write('\n');
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- plumbing --------------------------------------------------------------------------

    /** Calls the server; returns {statusCode, data} as the API reply message carries it. */
    JSONObject call(String method, String path, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServerStandIn.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("X-Device-Id", String.valueOf(localConfig.deviceId));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String text = "";
        if (in != null) {
            try (InputStream stream = in) {
                text = new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        }
        try {
            JSONObject reply = new JSONObject().put("statusCode", status);
            if (text.startsWith("[")) {
                reply.put("data", new JSONArray(text));
            } else if (text.startsWith("{")) {
                reply.put("data", new JSONObject(text));
            }
            return reply;
        } catch (JSONException e) {
            throw new IOException("bad reply: " + text, e);
        }
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getName().startsWith("lastAmplitude")) {
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject toJson(SharedConfig config) {
        JSONObject object = new JSONObject();
        try {
            for (Field field : fields(SharedConfig.class)) {
                object.put(field.getName(), field.get(config));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    static SharedConfig fromJson(JSONObject object, SharedConfig config) {
        try {
            for (Field field : fields(SharedConfig.class)) {
                Object value = object.opt(field.getName());
                Class<?> type = field.getType();
                if (value == null) {
                    continue;
                } else if (type == int.class) {
                    field.setInt(config, ((Number) value).intValue());
                } else if (type == long.class) {
                    field.setLong(config, ((Number) value).longValue());
                } else if (type == boolean.class) {
                    field.setBoolean(config, (Boolean) value);
                } else if (type == String.class) {
                    field.set(config, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return config;
    }

    private static boolean awaitTrue(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
