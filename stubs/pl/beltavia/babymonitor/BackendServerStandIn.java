package pl.beltavia.babymonitor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend server and its relay between devices (the real server can't be
 * had). A small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 only, holding everything in
 * memory: devices and users created at sign-in, pairing codes with status and expiry, the devices
 * of each user, user JSON (voice commands, trial), sent notifications. It serves the API paths the
 * app calls through BabyMonitorLib.requestApi, and relays messages, frames, AAC units and the
 * baby's shared config between a baby (app mode 1) and the parents (app modes 2 and 6) of one
 * user, telling both sides when they connect or disconnect. A phone that enters baby mode while
 * another baby of its user is online is told so ("another_baby") and is left out of the links
 * until it leaves baby mode. Orders are always refused, so a device has premium only from a test's
 * call setPremium; the trial survey is refused unless a test calls allowTrialSurvey(true). Each new device gets an A/B variant of the SD/HD button (the n-th: n mod 3),
 * and a phone asks for the phones on its Wi-Fi (POST /relay/nearby) to find devices to pair with.
 *
 * Port: system property babymonitor.server.port (0 or unset = any free port). A test run uses an
 * in-process server started on first use, unless babymonitor.server.url names a running one
 * (e.g. one started by main()). The caller identifies itself with the header X-Device-Id.
 */
public final class BackendServerStandIn {

    public static final String PORT_PROPERTY = "babymonitor.server.port";
    public static final String URL_PROPERTY = "babymonitor.server.url";
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    static final long POLL_WAIT_MS = 500;

    private static BackendServerStandIn inProcess;

    static final class Device {
        int id;
        int userId;
        String name;
        long createDate;
        long updateDate;
        String notificationToken;
        boolean online;
        int testSdHdVariant;                    // A/B variant of the SD/HD button
        long premiumExpire;                     // from an accepted order (none) or a test's own call
        boolean secondBaby;                     // entered baby mode while another baby of its user was online
        JSONObject state = new JSONObject();    // reported by the phone: mode, battery, network, shared_config...
        final ArrayDeque<JSONObject> outbox = new ArrayDeque<>();
    }

    static final class Code {
        int code;
        int userId;
        int status = 1;                         // 1 waiting, 2 typed by the baby, 3 confirmed, 4 denied, 5 finished
        long expire;
        String deviceName = "";
    }

    private final HttpServer http;
    private final Object lock = new Object();
    private final Random random = new Random();
    private int nextDeviceId = 101;
    private int nextUserId = 11;
    private final Map<Integer, Device> devices = new TreeMap<>();
    private final Map<Integer, JSONObject> users = new HashMap<>();
    private final Map<Integer, Code> codes = new HashMap<>();
    private final Set<String> links = new HashSet<>();   // "babyId:parentsId" of connected pairs
    private final List<JSONObject> notifications = new ArrayList<>();
    private boolean trialSurveyAllowed;

    /** Base URL of the server the phones use: the configured one, else the in-process one. */
    public static synchronized String baseUrl() {
        String url = System.getProperty(URL_PROPERTY);
        if (url != null && !url.isEmpty()) {
            return url;
        }
        return inProcess().url();
    }

    /** The in-process server, started on first use. */
    public static synchronized BackendServerStandIn inProcess() {
        if (inProcess == null) {
            inProcess = start(Integer.getInteger(PORT_PROPERTY, 0));
        }
        return inProcess;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port); its threads are daemons. */
    public static BackendServerStandIn start(int port) {
        final BackendServerStandIn[] result = new BackendServerStandIn[1];
        final IOException[] error = new IOException[1];
        // Threads inherit the daemon flag, so the dispatcher thread is started from a daemon.
        Thread starter = new Thread(() -> {
            try {
                result[0] = new BackendServerStandIn(port);
            } catch (IOException e) {
                error[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw new IllegalStateException("server stand-in failed to start", error[0]);
        }
        return result[0];
    }

    public static void main(String[] args) throws Exception {
        BackendServerStandIn server = start(Integer.getInteger(PORT_PROPERTY, 8080));
        System.out.println("Backend server stand-in at " + server.url());
        Thread.currentThread().join();
    }

    private BackendServerStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Forgets every device, user, code and notification. */
    public void clear() {
        synchronized (lock) {
            devices.clear();
            users.clear();
            codes.clear();
            links.clear();
            notifications.clear();
            trialSurveyAllowed = false;
            lock.notifyAll();
        }
    }

    /** A test's own call may let POST /surveys/trial succeed. */
    public void allowTrialSurvey(boolean allowed) {
        synchronized (lock) {
            trialSurveyAllowed = allowed;
        }
    }

    /** A test's own call may give a device premium until expireMs (orders are refused). */
    public void setPremium(int deviceId, long expireMs) {
        synchronized (lock) {
            devices.get(deviceId).premiumExpire = expireMs;
        }
    }

    /** Bodies of POST /notification/send received so far. */
    public List<JSONObject> notifications() {
        synchronized (lock) {
            return new ArrayList<>(notifications);
        }
    }

    /** The JSON kept for a user (PUT /users/{id} fields, trial_expire), or null. */
    public JSONObject user(int userId) {
        synchronized (lock) {
            return users.get(userId);
        }
    }

    /** The status of a pairing code, or 0 if unknown. */
    public int codeStatus(int code) {
        synchronized (lock) {
            Code c = codes.get(code);
            return c == null ? 0 : c.status;
        }
    }

    static String formatDate(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body == null ? "{}" : body.toString();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
            String caller = exchange.getRequestHeaders().getFirst("X-Device-Id");
            int callerId = caller == null ? -1 : Integer.parseInt(caller.trim());
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), json, callerId);
        } catch (JSONException | NumberFormatException e) {
            reply = new Reply(400, error(e.toString()));
        } catch (InterruptedException e) {
            reply = new Reply(503, error("interrupted"));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String text) {
        try {
            return new JSONObject().put("error", text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private Reply route(String method, String path, JSONObject json, int callerId) throws JSONException, InterruptedException {
        if (method.equals("GET") && path.equals("/relay/poll")) {
            return poll(callerId);
        }
        synchronized (lock) {
            String key = method + " " + path;
            if (key.equals("POST /signin")) {
                return signIn(json);
            }
            Device caller = devices.get(callerId);
            if (caller == null) {
                return new Reply(401, error("unknown device"));
            }
            Matcher m;
            if (key.equals("POST /relay/state")) {
                boolean entersBabyMode = json.optInt("mode") == 1 && !(caller.online && caller.state.optInt("mode") == 1);
                caller.online = true;
                caller.state = json;
                caller.secondBaby = entersBabyMode ? otherBabyOnline(caller) : caller.secondBaby && json.optInt("mode") == 1;
                if (entersBabyMode && caller.secondBaby) {
                    send(caller.id, new JSONObject().put("kind", "another_baby"));
                }
                if (json.has("device_name")) {
                    caller.name = json.getString("device_name");
                }
                for (int peerId : peersOf(caller.id)) {
                    send(peerId, new JSONObject().put("kind", "peer_state").put("peer", describe(caller)));
                }
                relink(caller.id);
                return new Reply(200, null);
            }
            if (key.equals("POST /relay/bye")) {
                caller.online = false;
                caller.outbox.clear();
                relink(caller.id);
                return new Reply(200, null);
            }
            if (key.equals("POST /relay/nearby")) {
                return new Reply(200, nearby(caller, json.getString("ip")));
            }
            if (key.equals("POST /relay/send")) {
                int target = json.getInt("target");
                List<Integer> targets = target == -1 ? peersOf(caller.id) : new ArrayList<>();
                if (target != -1 && devices.containsKey(target)) {
                    targets.add(target);
                }
                JSONObject event = json.getJSONObject("event").put("from", caller.id);
                for (int id : targets) {
                    send(id, event);
                }
                return new Reply(200, new JSONObject().put("delivered", targets.size()));
            }
            if (key.equals("POST /codes")) {
                Code code = new Code();
                do {
                    code.code = 1000 + random.nextInt(9000);
                } while (codes.containsKey(code.code));
                code.userId = json.optInt("user_id", caller.userId);
                code.expire = System.currentTimeMillis() + CODE_LIFETIME_MS;
                codes.put(code.code, code);
                return new Reply(201, new JSONObject().put("code", code.code).put("expire", code.expire / 1000));
            }
            if ((m = Pattern.compile("/codes/(\\d+)(/validate)?").matcher(path)).matches()) {
                Code code = codes.get(Integer.parseInt(m.group(1)));
                if (code == null || code.expire < System.currentTimeMillis()) {
                    return new Reply(404, error("no such code"));
                }
                if (m.group(2) != null && method.equals("PUT")) {
                    if (code.status != 1) {
                        return new Reply(404, error("code already used"));
                    }
                    code.status = 2;
                    code.deviceName = json.optString("device_name", caller.name);
                    return new Reply(200, null);
                }
                if (method.equals("GET")) {
                    return new Reply(200, new JSONObject().put("status", code.status)
                            .put("device_name", code.deviceName).put("user_id", code.userId));
                }
                if (method.equals("PUT") && m.group(2) == null) {
                    code.status = json.getInt("status");
                    return new Reply(200, null);
                }
            }
            if (key.equals("GET /devices")) {
                JSONArray list = new JSONArray();
                for (Device d : devices.values()) {
                    if (d.userId == caller.userId) {
                        list.put(new JSONObject().put("device_id", d.id).put("device_name", d.name)
                                .put("create_date", formatDate(d.createDate)).put("update_date", formatDate(d.updateDate))
                                .put("notification_token", d.notificationToken == null ? "" : d.notificationToken));
                    }
                }
                return new Reply(200, list);
            }
            if ((m = Pattern.compile("/devices/(\\d+)(/pair|/unpair)?").matcher(path)).matches() && method.equals("PUT")) {
                Device device = devices.get(Integer.parseInt(m.group(1)));
                if (device == null) {
                    return new Reply(404, error("no such device"));
                }
                device.updateDate = System.currentTimeMillis();
                if ("/pair".equals(m.group(2))) {
                    int userId = json.getInt("user_id");
                    Code code = codes.get(json.optInt("code", -1));
                    if (!users.containsKey(userId) || (json.has("code") && (code == null || code.userId != userId))) {
                        return new Reply(400, error("bad user or code"));
                    }
                    device.userId = userId;
                } else if ("/unpair".equals(m.group(2))) {
                    device.userId = newUser();
                } else {
                    device.name = json.optString("device_name", device.name);
                    device.notificationToken = json.optString("notification_token", device.notificationToken);
                }
                relink(-1);
                return new Reply(200, null);
            }
            if ((m = Pattern.compile("/users/(\\d+)").matcher(path)).matches()) {
                JSONObject user = users.get(Integer.parseInt(m.group(1)));
                if (user == null) {
                    return new Reply(404, error("no such user"));
                }
                if (method.equals("PUT")) {
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String name = keys.next();
                        user.put(name, json.get(name));
                    }
                }
                return new Reply(200, user);
            }
            if (key.equals("POST /notification/send")) {
                notifications.add(json);
                return new Reply(200, null);
            }
            if (key.equals("POST /orders") || key.equals("POST /orders/restore")) {
                return new Reply(403, error("orders are refused by the server stand-in"));
            }
            if (key.equals("POST /surveys/trial")) {
                if (!trialSurveyAllowed) {
                    return new Reply(403, error("trial refused"));
                }
                String trialExpire = formatDate(System.currentTimeMillis() + 24 * 3600 * 1000L);
                users.get(caller.userId).put("trial_expire", trialExpire).put("survey", json);
                return new Reply(200, new JSONObject().put("trial_expire", trialExpire));
            }
            return new Reply(404, error("no such path: " + key));
        }
    }

    private int newUser() throws JSONException {
        int id = nextUserId++;
        users.put(id, new JSONObject().put("user_id", id));
        return id;
    }

    /** POST /signin {device_id (-1 = new), device_name} → {device_id, user_id, test_sd_hd_variant, install_url, the user's voice_commands}. */
    private Reply signIn(JSONObject json) throws JSONException {
        Device device = devices.get(json.optInt("device_id", -1));
        if (device == null) {
            device = new Device();
            device.id = nextDeviceId++;
            device.userId = newUser();
            device.createDate = System.currentTimeMillis();
            device.updateDate = device.createDate;
            devices.put(device.id, device);
            device.testSdHdVariant = devices.size() % 3;   // the n-th device known gets variant n mod 3
        }
        device.name = json.optString("device_name", "Phone " + device.id);
        return new Reply(200, new JSONObject().put("device_id", device.id).put("user_id", device.userId)
                .put("test_sd_hd_variant", device.testSdHdVariant).put("install_url", url() + "/install")
                .put("voice_commands", users.get(device.userId).opt("voice_commands")));
    }

    /**
     * The online devices of other users on the caller's Wi-Fi (on Wi-Fi by their state, with an IP
     * of the same /24 network), as message 8's dev_data.
     */
    private JSONArray nearby(Device caller, String ip) throws JSONException {
        JSONArray found = new JSONArray();
        String network = ip.substring(0, ip.lastIndexOf('.') + 1);
        if (network.isEmpty()) {
            return found;
        }
        for (Device d : devices.values()) {
            if (d.online && d.userId != caller.userId && d.state.optBoolean("network_connected") && d.state.optBoolean("wifi")
                    && d.state.optString("ip").startsWith(network)) {
                boolean paired = false;
                for (Device other : devices.values()) {
                    paired |= other != d && other.userId == d.userId;
                }
                found.put(new JSONObject().put("user_id", d.userId).put("signed_in", true).put("device_id", d.id)
                        .put("device_name", d.name).put("paired", paired).put("app_mode", d.state.optInt("mode")));
            }
        }
        return found;
    }

    private Reply poll(int callerId) throws JSONException, InterruptedException {
        long end = System.currentTimeMillis() + POLL_WAIT_MS;
        synchronized (lock) {
            Device device = devices.get(callerId);
            if (device == null) {
                return new Reply(401, error("unknown device"));
            }
            long left;
            while (device.outbox.isEmpty() && (left = end - System.currentTimeMillis()) > 0) {
                lock.wait(left);
            }
            JSONArray events = new JSONArray();
            while (!device.outbox.isEmpty()) {
                events.put(device.outbox.poll());
            }
            return new Reply(200, events);
        }
    }

    /** Queues an event for a device; only the newest frame waits for each device. */
    private void send(int deviceId, JSONObject event) {
        Device device = devices.get(deviceId);
        if (device == null || !device.online) {
            return;
        }
        if ("frame".equals(event.optString("kind"))) {
            device.outbox.removeIf(e -> "frame".equals(e.optString("kind")));
        }
        device.outbox.add(event);
        lock.notifyAll();
    }

    private List<Integer> peersOf(int deviceId) {
        List<Integer> peers = new ArrayList<>();
        for (String link : links) {
            String[] ids = link.split(":");
            if (Integer.parseInt(ids[0]) == deviceId) {
                peers.add(Integer.parseInt(ids[1]));
            } else if (Integer.parseInt(ids[1]) == deviceId) {
                peers.add(Integer.parseInt(ids[0]));
            }
        }
        return peers;
    }

    private JSONObject describe(Device device) throws JSONException {
        return new JSONObject(device.state.toString()).put("device_id", device.id).put("device_name", device.name)
                .put("premium_expire", device.premiumExpire);
    }

    /** An online baby (mode 1) of the user that parents may be connected with. */
    private static boolean isBabyOf(Device device, int userId) {
        return device.online && device.userId == userId && device.state.optInt("mode") == 1 && !device.secondBaby;
    }

    private boolean otherBabyOnline(Device caller) {
        for (Device d : devices.values()) {
            if (d != caller && isBabyOf(d, caller.userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connects each online parents device (mode 2 or 6) with the first online baby (mode 1) of its
     * user that is not a second baby, and tells both sides of every new or lost connection. The
     * device whose own request ended a connection is told silently.
     */
    private void relink(int initiatorId) throws JSONException {
        Set<String> wanted = new HashSet<>();
        for (Device parents : devices.values()) {
            int mode = parents.state.optInt("mode");
            if (!parents.online || (mode != 2 && mode != 6)) {
                continue;
            }
            for (Device baby : devices.values()) {
                if (isBabyOf(baby, parents.userId)) {
                    wanted.add(baby.id + ":" + parents.id);
                    break;
                }
            }
        }
        for (String link : new ArrayList<>(links)) {
            if (!wanted.contains(link)) {
                links.remove(link);
                String[] ids = link.split(":");
                for (int i = 0; i < 2; i++) {
                    int self = Integer.parseInt(ids[i]);
                    Device other = devices.get(Integer.parseInt(ids[1 - i]));
                    send(self, new JSONObject().put("kind", "disconnected").put("peer", describe(other))
                            .put("silent", self == initiatorId));
                }
            }
        }
        for (String link : wanted) {
            if (links.add(link)) {
                String[] ids = link.split(":");
                Device baby = devices.get(Integer.parseInt(ids[0]));
                Device parents = devices.get(Integer.parseInt(ids[1]));
                send(baby.id, new JSONObject().put("kind", "connected").put("peer", describe(parents)));
                send(parents.id, new JSONObject().put("kind", "connected").put("peer", describe(baby)));
            }
        }
    }
}
