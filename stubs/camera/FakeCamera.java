/*
 * FakeCamera: a STAND-IN for the Wi-Fi camera (MStar or HiSi kind), for runs and tests.
 * It is not the device, not its firmware and not rebuilt from it: a small in-memory model that
 * answers the requests the app sends, in the reply formats the app's parsers accept
 * (app/camera2/MsProtocol + converters, com/quatenor/ascy/cmd/hisics/HiSiProtocol + converters).
 * No live video (RTSP) is served. A local folder stands in for the SD card: its files are listed,
 * served and deleted; shots and recordings add files to it; format empties it.
 *
 *   java stubs/camera/FakeCamera.java --kind mstar|hisi --media DIR [--http-port 80]
 *        [--event-port 6311] [--host 127.0.0.1]
 *
 * In-process (tests): FakeCamera.start("mstar", dir, 0, 0) binds free ports; see the accessors.
 */
package fakecamera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Answers the app's camera requests over HTTP (MStar Config.cgi and /app/ JSON, or HiSi hisnet
 * "var" lines) from settings held in maps, with a local folder acting as the SD card. It also
 * pushes text events to TCP clients, pausing 150 ms after each write. Unlike a real camera, it
 * streams no live video and writes each recording as a short text file that only records its
 * duration. Shots and video thumbnails are drawn gradient JPEGs. Call start before sending
 * requests and stop afterwards; the state methods synchronize on the instance.
 */
public class FakeCamera {
    static final String OK = "0\nOK\n", FAIL = "709\n?\n", HOK = "Success\n", HFAIL = "709\n";
    static final Set<String> VIDEO = Set.of("mp4", "mov", "ts"), PHOTO = Set.of("jpg", "jpeg");

    final boolean mstar;
    final Path media;
    final String host;
    int httpPort, eventPort;
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket events;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "fake-camera-timer"));

    // State. menu: Config.cgi properties (HiSi: get/set&-property); app: the /app/ parameters;
    // cam: HiSi camparam keyed "WORKMODE.TYPE"; comm: HiSi commparam.
    private final Map<String, String> menu = new LinkedHashMap<>(), app = new LinkedHashMap<>(),
            cam = new LinkedHashMap<>(), comm = new LinkedHashMap<>();
    private int battery = 80, planCount, planSeq, shotNo;
    private long sdTotalMb = 32768, recStart;
    private boolean charging, sdIn = true, recording, planning;
    private String workmode = "NORM_REC", greeting = "{\"info\":{\"value\":1}}";
    private ScheduledFuture<?> planTask;

    public FakeCamera(String kind, Path mediaDir, int httpPort, int eventPort, String host) {
        if (!kind.equalsIgnoreCase("mstar") && !kind.equalsIgnoreCase("hisi"))
            throw new IllegalArgumentException("kind must be mstar or hisi: " + kind);
        this.mstar = kind.equalsIgnoreCase("mstar"); this.media = mediaDir.toAbsolutePath();
        this.httpPort = httpPort; this.eventPort = eventPort; this.host = host;
        defaults();
    }

    public FakeCamera(String kind, Path mediaDir, int httpPort, int eventPort) { this(kind, mediaDir, httpPort, eventPort, "127.0.0.1"); }

    /** Builds and starts a camera on 127.0.0.1; port 0 picks a free port (read it with httpPort()). */
    public static FakeCamera start(String kind, Path mediaDir, int httpPort, int eventPort) throws IOException {
        return new FakeCamera(kind, mediaDir, httpPort, eventPort).start();
    }

    public FakeCamera start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(media);
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool = Executors.newCachedThreadPool(r -> daemon(r, "fake-camera-http")));
        http.start();
        httpPort = http.getAddress().getPort();
        (events = new ServerSocket()).setReuseAddress(true);
        events.bind(new InetSocketAddress(host, eventPort));
        eventPort = events.getLocalPort();
        daemon(this::acceptEvents, "fake-camera-events").start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        try { if (events != null) events.close(); } catch (IOException ignored) { }
        for (Socket s : clients) close(s);
        clients.clear();
        timer.shutdownNow();
    }

    // ---- accessors for tests ----
    public int httpPort() { return httpPort; }
    public int eventPort() { return eventPort; }
    public String baseUrl() { return "http://" + host + ":" + httpPort; }
    /** Request lines received so far, e.g. "GET /app/getbatteryinfo?". */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }
    public void clearRequests() { requests.clear(); }
    public synchronized String appParam(String name) { return app.get(name); }
    /** A Config.cgi property as read back, e.g. "Camera.Menu.LoopingVideo" or "Net.WIFI_AP.SSID". */
    public synchronized String menu(String key) { return menuView().get(key); }
    public synchronized String camParam(String workmode, String type) { return cam.get(workmode + "." + type); }
    public synchronized String commParam(String type) { return comm.get(type); }
    public synchronized void putAppParam(String name, String value) { app.put(name, value); }
    public synchronized void putMenu(String key, String value) { menu.put(key, value); }
    public synchronized void putCamParam(String workmode, String type, String value) { cam.put(workmode + "." + type, value); }
    public synchronized void putCommParam(String type, String value) { comm.put(type, value); }
    public synchronized String workMode() { return workmode; }
    public synchronized boolean isRecording() { return recording; }
    public synchronized int recordingSeconds() { return recording ? (int) ((System.currentTimeMillis() - recStart) / 1000) : 0; }
    public synchronized boolean isPlanning() { return planning; }
    public synchronized int planSeq() { return planSeq; }
    public synchronized int batteryLevel() { return battery; }
    public synchronized boolean isCharging() { return charging; }
    public synchronized boolean isSdIn() { return sdIn; }
    public int eventClients() { return clients.size(); }
    public synchronized void setBattery(int level, boolean charging) { battery = Math.max(0, Math.min(100, level)); this.charging = charging; }
    public synchronized void setSdTotalMb(long mb) { sdTotalMb = mb; }
    /** Text sent to each event client when it connects ({"info":{"value":1}} by default); null sends nothing. */
    public synchronized void setGreeting(String text) { greeting = text; }

    /** Inserts or removes the card; a change also pushes "SD=in" / "SD=out" to the event clients. */
    public void setSdCard(boolean in) {
        synchronized (this) {
            if (sdIn == in) return;
            sdIn = in;
            if (!in) { recording = false; stopPlan(); }
        }
        pushEvent(in ? "SD=in" : "SD=out");
    }

    /** Sends one text to every event client, as its own write; returns how many got it. */
    public int pushEvent(String text) {
        int n = 0;
        synchronized (clients) {
            for (Socket s : clients) {
                try { write(s, text); n++; } catch (IOException e) { clients.remove(s); close(s); }
            }
            System.out.println("EVENT> " + text + " (" + n + " client(s))");
        }
        return n;
    }

    // ---- state ----
    private synchronized void defaults() {
        menu.clear(); app.clear(); cam.clear(); comm.clear();
        String[] m = {"Camera.Menu.VideoRes", "1080P30fps", "Camera.Menu.ImageRes", "12M", "Camera.Menu.LoopingVideo", "5MIN",
                "Camera.Menu.Parking", "OFF", "Camera.Menu.SoundRecord", "ON", "Camera.Menu.SoundIndicator", "ON",
                "Camera.Menu.FWversion", "FAKE-1.0.0", "Camera.Menu.UIMode", "VIDEO", "Net.WIFI_AP.SSID", ssid(), "Net.WIFI_AP.CryptoKey",
                "12345678", "Camera.Preview.RTSP.av", mstar ? "1" : "12", "Camera.Preview.Source.1.Camid", "front"};
        for (int i = 0; i < m.length; i += 2) menu.put(m[i], m[i + 1]);
        String[] a = {"mic", "1", "isp_auto", "1", "brightness", "50", "snap_cnt", "50", "snap_mode", "1", "sns_binning", "0",
                "rec_resolution", "0", "light_fre", "0", "osd", "1", "textosd", ""};
        for (int i = 0; i < a.length; i += 2) app.put(a[i], a[i + 1]);
        for (String w : new String[]{"NORM_REC", "PHOTO"}) {
            cam.put(w + ".BRIGHTNESS", "50"); cam.put(w + ".ENC_PAYLOAD_TYPE", "H264");
            cam.put(w + ".FLIP", "OFF"); cam.put(w + ".MIRROR", "OFF"); cam.put(w + ".ANTIFLICKER", "50");
        }
        comm.put("AUDIO", "1"); comm.put("LAPSETIME", "1S"); comm.put("LAPSEQUANTILY", "50P");
        workmode = "NORM_REC";
    }

    private String ssid() { return mstar ? "FAKECAM-MSTAR" : "FAKECAM-HISI"; }
    private synchronized void factoryReset() { stopRecord(); stopPlan(); defaults(); }
    /** menu plus what the camera computes (card, recording, elapsed time). */
    private synchronized Map<String, String> menuView() {
        Map<String, String> v = new LinkedHashMap<>(menu);
        v.put("Camera.Menu.SD0", sdIn ? "READY" : "NO_CARD");
        v.put("Camera.Menu.CardInfo.LifeTimeTotal", String.valueOf(sdIn ? sdTotalMb / 1024 : 0));
        v.put("Camera.Menu.CardInfo.RemainLifeTime", String.valueOf(sdIn ? freeMb() / 1024 : 0));
        v.put("Camera.Preview.MJPEG.status.mode", "Videomode");
        v.put("Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
        v.put("CurDuration", String.valueOf(recordingSeconds()));
        return v;
    }

    private static String menuKey(String p) {
        return p.contains(".") ? p : "Camera.Menu." + (p.equals("Videores") ? "VideoRes" : p.equals("Imageres") ? "ImageRes" : p);
    }

    /** Config.cgi set: commands act, anything else is stored ("LoopingVideo" as "Camera.Menu.LoopingVideo"). */
    private synchronized boolean set(String prop, String val) {
        if (prop == null || prop.isEmpty() || val == null) return false;
        switch (prop + "=" + val) {
            case "Video=record": return recording ? stopRecord() : startRecord();
            case "Video=capture": return shoot();
            case "Video=lock": return true;
            case "SD0=format": return format();
            case "FactoryReset=FactoryReset": factoryReset(); return true;
            case "Net=reset": menu.put("Net.WIFI_AP.SSID", ssid()); menu.put("Net.WIFI_AP.CryptoKey", "12345678"); return true;
        }
        menu.put(menuKey(prop), val);
        return true;
    }

    /** Config.cgi get: "X.*" gives every key starting with "X."; null when nothing matches a plain key. */
    private synchronized Map<String, String> get(String prop) {
        Map<String, String> v = menuView(), out = new LinkedHashMap<>();
        if (prop == null) return null;
        if (prop.endsWith("*")) v.forEach((k, x) -> { if (k.startsWith(prop.substring(0, prop.length() - 1))) out.put(k, x); });
        else if (v.containsKey(prop)) out.put(prop, v.get(prop));
        else if (v.containsKey(menuKey(prop))) out.put(menuKey(prop), v.get(menuKey(prop)));
        else return null;
        return out;
    }

    private synchronized boolean startRecord() {
        if (!sdIn || recording || planning) return false;
        recStart = System.currentTimeMillis();
        return recording = true;
    }

    /** Ends a recording and leaves its file on the card. */
    private synchronized boolean stopRecord() {
        if (!recording) return true;
        recording = false;
        String t = new SimpleDateFormat(mstar ? "yyMMdd-HHmmss" : "yyyyMMdd_HHmmss").format(new Date());
        String text = "FakeCamera stand-in recording, not a playable video; duration=" + (System.currentTimeMillis() - recStart) + "ms\n";
        try { Files.writeString(unique(mstar ? "FILE" + t + "F" : t, ".MP4"), text); } catch (IOException e) { e.printStackTrace(); }
        return true;
    }

    /** One photo onto the card. */
    private synchronized boolean shoot() {
        if (!sdIn) return false;
        String t = new SimpleDateFormat(mstar ? "yyMMdd-HHmmss" : "yyyyMMdd_HHmmss").format(new Date());
        try { Files.write(unique(mstar ? "IMG" + t : t, ".JPG"), jpeg(640, 360, ++shotNo)); return true; }
        catch (IOException e) { e.printStackTrace(); return false; }
    }

    /** Timed shooting: one photo now and one per interval until count photos are taken. */
    private synchronized boolean startPlan(int count, long intervalMs) {
        if (!sdIn || recording || planning || count < 1) return false;
        planning = true; planCount = count; planSeq = 0;
        planTask = timer.scheduleAtFixedRate(this::planTick, 0, Math.max(50, intervalMs), TimeUnit.MILLISECONDS);
        return true;
    }

    private synchronized void planTick() { if (planning && shoot() && ++planSeq >= planCount) stopPlan(); }
    private synchronized boolean stopPlan() { planning = false; if (planTask != null) planTask.cancel(false); return true; }

    private synchronized boolean format() {
        if (!sdIn || recording || planning) return false;
        try (Stream<Path> s = Files.walk(media)) {
            s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(media)).forEach(p -> p.toFile().delete());
            return true;
        } catch (IOException e) { return false; }
    }

    private long freeMb() { return Math.max(0, sdTotalMb - entries().stream().mapToLong(e -> e.file.length()).sum() / (1 << 20)); }

    // ---- media ----
    record Entry(String url, File file, boolean video, String cat) { }
    private static String ext(String n) { int i = n.lastIndexOf('.'); return i < 0 ? "" : n.substring(i + 1).toLowerCase(); }

    /** The card's files, newest first, with their URL paths: MStar /SD/Normal|Photo|Event|Parking/NAME (a video
     *  in a folder named Event or Parking goes there), HiSi /sd/VIDEO|PHOTO/NAME. */
    List<Entry> entries() {
        if (!isSdIn()) return List.of();
        List<Entry> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try (Stream<Path> s = Files.walk(media, 5)) {
            s.filter(Files::isRegularFile).map(Path::toFile)
                    .sorted(Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed())
                    .forEach(f -> {
                        String x = ext(f.getName()), parent = f.getParentFile().getName(), cat;
                        boolean v = VIDEO.contains(x);
                        if (!v && !PHOTO.contains(x)) return;
                        if (!mstar) cat = v ? "VIDEO" : "PHOTO";
                        else cat = !v ? "Photo" : parent.equalsIgnoreCase("Event") ? "Event" : parent.equalsIgnoreCase("Parking") ? "Parking" : "Normal";
                        String url = (mstar ? "/SD/" : "/sd/") + cat + "/" + f.getName();
                        if (seen.add(url)) out.add(new Entry(url, f, v, cat));
                    });
        } catch (IOException | UncheckedIOException ignored) { }
        return out;
    }

    private Entry find(String url) { return entries().stream().filter(e -> e.url.equals(url)).findFirst().orElse(null); }
    private boolean delete(String url) { Entry e = find(url.startsWith("/") ? url : "/" + url); return e != null && e.file.delete(); }

    private Path unique(String base, String ext) {
        Path p = media.resolve(base + ext);
        for (int i = 1; Files.exists(p); i++) p = media.resolve(base + "_" + i + ext);
        return p;
    }

    private static String date(File f, String fmt) { return new SimpleDateFormat(fmt).format(new Date(f.lastModified())); }
    /** MStar listing: property Normal|Photo|Event|Parking (DCIM = Normal), entries from..from+count-1. */
    private String mstarDir(String prop, int from, int count) {
        String p = prop == null || prop.equals("DCIM") ? "Normal" : prop, root = p.equalsIgnoreCase("Photo") ? "Photo" : "DCIM";
        List<Entry> l = entries().stream().filter(e -> e.cat.equalsIgnoreCase(p)).toList();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n");
        for (int i = Math.max(0, from); i < l.size() && i < from + count; i++) {
            Entry e = l.get(i);
            sb.append("<file><name>").append(xml(e.url)).append("</name>")
              .append(e.video ? "<format time=\"" + durationMs(e.file) / 1000 + "\">" : "<format>").append(ext(e.file.getName()))
              .append("</format><size>").append(e.file.length()).append("</size><time>")
              .append(date(e.file, "yyyy-MM-dd HH:mm:ss")).append("</time></file>\n");
        }
        return sb.append("</").append(root).append(">\n").toString();
    }

    /** HiSi listing: dir VIDEO|PHOTO, entries start..end inclusive. */
    private String hisiDir(String dir, int start, int end) {
        boolean v = !"PHOTO".equalsIgnoreCase(dir);
        List<Entry> l = entries().stream().filter(e -> e.video == v).toList();
        StringJoiner j = new StringJoiner(",", "{\"filelist\":[", "]}");
        for (int i = Math.max(0, start); i < l.size() && i <= end; i++) {
            Entry e = l.get(i);
            j.add("{\"path\":" + json(e.url) + ",\"size\":" + e.file.length() + ",\"create\":"
                    + json(date(e.file, "yyyy/MM/dd HH:mm:ss")) + ",\"time\":" + (e.video ? durationMs(e.file) : 0) + "}");
        }
        return j.toString();
    }

    private String cammenu() {
        Map<String, String> v = menuView();
        String[][] menus = {{"VideoRes", "Video Resolution", "1080P30fps", "720P60fps", "720P30fps"},
                {"LoopingVideo", "Loop Recording", "5MIN", "10MIN", "30MIN"}, {"Parking", "Parking Monitor", "OFF", "Low", "Middle", "High"},
                {"SoundRecord", "Sound Record", "ON", "OFF"}, {"SoundIndicator", "Sound Indicator", "ON", "OFF"},
                {"SD0", "Format SD Card"}, {"FactoryReset", "Factory Reset"}};
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n");
        for (String[] m : menus) {
            sb.append("<menu id=\"").append(m[0]).append("\" title=\"").append(m[1]).append("\">");
            if (m.length > 2) sb.append("<sel>").append(xml(v.getOrDefault("Camera.Menu." + m[0], ""))).append("</sel>");
            for (int i = 2; i < m.length; i++) sb.append("<item id=\"").append(m[i]).append("\">").append(m[i]).append("</item>");
            sb.append("</menu>\n");
        }
        return sb.append("</camera>\n").toString();
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        requests.add(line);
        System.out.println(line);
        try {
            String path = pct(ex.getRequestURI().getRawPath()), rq = Objects.toString(ex.getRequestURI().getRawQuery(), "");
            if (path.equals("/cammenu.xml")) { send(ex, 200, "text/xml", cammenu()); return; }
            if (mstar && path.equals("/cgi-bin/Config.cgi")) {
                String body = mstarCgi(rq);
                send(ex, 200, body.startsWith("<") ? "text/xml" : "text/plain", body);
                return;
            }
            if (path.startsWith("/app/") && (mstar || path.endsWith("paramvalue"))) {
                String body = appApi(path.substring(5), query(rq), rq);
                if (body != null) { send(ex, 200, "application/json", body); return; }
            }
            if (!mstar && path.startsWith("/cgi-bin/hisnet/")) {
                String cmd = path.substring(16);
                int amp = cmd.indexOf('&'); // "get&-property=X" carries its arguments in the path
                if (amp >= 0) { rq = cmd.substring(amp + 1) + "&" + rq; cmd = cmd.substring(0, amp); }
                String body = hisi(cmd.replaceFirst("\\.cgi$", ""), query(rq), rq);
                if (body != null) { send(ex, 200, body.startsWith("{") ? "application/json" : "text/plain", body); return; }
            }
            // thumbnails: MStar /thumb/<file path>, HiSi <file path with .THM>; a video gets a drawn JPEG, a photo itself
            String thm = mstar ? (path.startsWith("/thumb/") ? path.substring(6) : null)
                    : (path.toUpperCase().endsWith(".THM") ? path.substring(0, path.length() - 4) : null);
            for (Entry e : thm == null ? List.<Entry>of() : entries()) {
                if (!(mstar ? e.url : e.url.substring(0, e.url.lastIndexOf('.'))).equals(thm)) continue;
                File own = new File(e.file.getPath().replaceFirst("\\.[^.]*$", ".THM"));
                if (!mstar && own.isFile()) sendFile(ex, own);
                else if (e.video) send(ex, 200, "image/jpeg", jpeg(160, 90, e.url.hashCode()));
                else sendFile(ex, e.file);
                return;
            }
            Entry e = find(path);
            if (e != null) sendFile(ex, e.file);
            else send(ex, 404, "text/plain", "404 Not Found\n");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "500 " + e + "\n");
        }
    }

    /** /cgi-bin/Config.cgi?action=get|set|setcamid|del|dir|reardir&property=...&value=... */
    private String mstarCgi(String rq) {
        Map<String, String> q = query(rq);
        String prop = q.get("property");
        switch (q.getOrDefault("action", "")) {
            case "get": {
                Map<String, String> m = get(prop);
                StringBuilder sb = new StringBuilder(m == null ? FAIL : OK);
                if (m != null) m.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
                return sb.toString();
            }
            case "set": case "setcamid": return set(prop, after(rq, "value=", q.get("value"))) ? OK : FAIL;
            case "del": { // "$SD$Normal$X.MP4", or the bare-path form "&SD&Normal&X.MP4"
                int i = rq.indexOf("property=");
                return i >= 0 && delete(pct(rq.substring(i + 9)).replace('$', '/').replace('&', '/')) ? OK : FAIL;
            }
            case "dir": case "reardir": return mstarDir(prop, num(q.get("from"), 0), num(q.get("count"), 100));
            default: return FAIL;
        }
    }

    /** The /app/ JSON API; null = unknown action (404). */
    private synchronized String appApi(String action, Map<String, String> q, String rq) {
        String okJ = "{\"info\":\"ok\"}", failJ = "{\"info\":\"fail\"}";
        switch (action) {
            case "getparamvalue": {
                String v = app.get(q.getOrDefault("param", ""));
                return v == null ? failJ : "{\"info\":{\"value\":" + (v.matches("-?\\d{1,9}") ? v : json(v)) + "}}";
            }
            case "setparamvalue": {
                String p = q.get("param"), v = after(rq, "value=", q.get("value"));
                if (p == null || p.isEmpty() || v == null) return "{\"info\":\"set fail\"}";
                app.put(p, v);
                return "{\"info\":\"set success\"}";
            }
            case "getbatteryinfo": return "{\"info\":{\"capacity\":" + battery + ",\"charge\":" + (charging ? 1 : 0) + "}}";
            case "getrecduration": return "{\"info\":{\"duration\":" + recordingSeconds() + "}}";
            case "getsnapinfo": return "{\"info\":{\"is_working\":" + (planning ? 1 : 0) + ",\"snap_cnt\":"
                    + (planning || planSeq > 0 ? planCount : num(app.get("snap_cnt"), 0)) + ",\"snap_seq\":" + planSeq + "}}";
            case "single_snapshot": return shoot() ? okJ : failJ;
            case "snapshot": return startPlan(num(app.get("snap_cnt"), 50), 1000L * num(app.get("snap_mode"), 1)) ? okJ : failJ;
            case "snapshot_stop": return stopPlan() ? okJ : failJ;
            default: return null;
        }
    }

    private static String var(String k, Object v) { return "var " + k + "=\"" + v + "\";\n"; }
    /** /cgi-bin/hisnet/<cmd>[.cgi]?&-k=v...; null = unknown (404). */
    private synchronized String hisi(String cmd, Map<String, String> q, String rq) {
        String type = q.get("type"), value = q.get("value"), mode = q.getOrDefault("workmode", workmode);
        switch (cmd) {
            case "getdeviceattr": return var("softversion", menu.get("Camera.Menu.FWversion"));
            case "getsdstatus": return var("sdfreespace", sdIn ? freeMb() : 0) + var("sdtotalspace", sdIn ? sdTotalMb : 0);
            case "getbatterycapacity": return var("capacity", battery);
            case "getworkstate": return var("workmode", workmode) + var("running", recording) + var("shootstatus", planning);
            case "getcommparam": return comm.containsKey(type) ? var("value", comm.get(type)) : HFAIL;
            case "setcommparam": if (type == null || value == null) return HFAIL; comm.put(type, value); return HOK;
            case "getcamparam": return cam.containsKey(mode + "." + type) ? var("value", cam.get(mode + "." + type)) : HFAIL;
            case "setcamparam": if (type == null || value == null) return HFAIL; cam.put(mode + "." + type, value); return HOK;
            case "setworkmode": if (mode.isEmpty() || !q.containsKey("workmode") || recording || planning) return HFAIL; workmode = mode; return HOK;
            case "workmodecmd": {
                boolean r = switch (q.getOrDefault("cmd", "")) {
                    case "start" -> workmode.equals("PHOTO") ? shoot() : startRecord();
                    case "stop" -> stopRecord();
                    case "shoot" -> startPlan(num(comm.getOrDefault("LAPSEQUANTILY", "1").replaceAll("\\D", ""), 1), seconds(comm.get("LAPSETIME")) * 1000);
                    case "finish" -> stopPlan();
                    default -> false;
                };
                return r ? HOK : HFAIL;
            }
            case "sdcommand": return q.containsKey("format") && format() ? HOK : HFAIL;
            case "reset": factoryReset(); return HOK;
            case "setsystime": if (q.get("time") == null) return HFAIL; menu.put("Camera.Menu.TimeSettings", q.get("time")); return HOK;
            case "getcamchnl": return var("Camera.Preview.RTSP.av", menu.get("Camera.Preview.RTSP.av"));
            case "deletefile": {
                int i = rq.indexOf("-name=");
                return i >= 0 && delete(pct(rq.substring(i + 6)).replace('&', '/')) ? HOK : HFAIL;
            }
            case "getdirfilelist": return hisiDir(q.get("dir"), num(q.get("start"), 0), num(q.get("end"), 19));
            case "get": { // MStar-style leftover in HiSiProtocol: answered as var lines
                Map<String, String> m = get(q.get("property"));
                StringBuilder sb = new StringBuilder();
                if (m != null) m.forEach((k, v) -> sb.append(var(k, v)));
                return m == null ? HFAIL : sb.length() == 0 ? HOK : sb.toString();
            }
            case "set": return value == null || set(q.get("property"), value) ? HOK : HFAIL; // HiSiProtocol drops the value
            default: return null;
        }
    }

    private void send(HttpExchange ex, int code, String type, String body) throws IOException { send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)); }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private void sendFile(HttpExchange ex, File f) throws IOException {
        String x = ext(f.getName());
        ex.getResponseHeaders().set("Content-Type", VIDEO.contains(x) ? (x.equals("mov") ? "video/quicktime" : x.equals("ts") ? "video/mp2t" : "video/mp4") : "image/jpeg");
        ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        try (OutputStream out = ex.getResponseBody()) { Files.copy(f.toPath(), out); }
        ex.close();
    }

    // ---- events (TCP, camera to app only) ----
    private void acceptEvents() {
        while (!events.isClosed()) {
            try {
                Socket s = events.accept();
                s.setTcpNoDelay(true);
                System.out.println("EVENT client connected: " + s.getRemoteSocketAddress());
                String g;
                synchronized (this) { g = greeting; }
                synchronized (clients) {
                    if (g != null) { write(s, g); System.out.println("EVENT> " + g + " (greeting)"); }
                    clients.add(s);
                }
            } catch (IOException e) { if (!events.isClosed()) e.printStackTrace(); }
        }
    }

    /** One text per write, then a pause, so the app's reads (500 bytes each) see the texts apart. */
    private static void write(Socket s, String text) throws IOException {
        s.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
        try { Thread.sleep(150); } catch (InterruptedException ignored) { }
    }

    private static void close(Socket s) { try { s.close(); } catch (IOException ignored) { } }

    // ---- helpers ----
    private static Thread daemon(Runnable r, String name) { Thread t = new Thread(r, name); t.setDaemon(true); return t; }
    /** Query parts split on '&'; a leading '-' (HiSi style) is dropped; %XX decoded ('+' kept as is). */
    static Map<String, String> query(String rq) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : rq.split("&")) {
            if (part.startsWith("-")) part = part.substring(1);
            int i = part.indexOf('=');
            if (!part.isEmpty()) m.putIfAbsent(pct(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : pct(part.substring(i + 1)));
        }
        return m;
    }

    /** All that follows the first "&key" (or "&-key") in the raw query, so a value may hold '&' and '='. */
    static String after(String rq, String key, String fallback) {
        for (String k : new String[]{"&" + key, "&-" + key}) {
            int i = rq.indexOf(k);
            if (i >= 0) return pct(rq.substring(i + k.length()));
        }
        return fallback;
    }

    /** %XX decoding; '+' stays '+'; a malformed escape leaves the text as it is. */
    static String pct(String s) {
        try { return s == null ? null : URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return s; }
    }

    static int num(String s, int dflt) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; } }
    /** "1S".."10S" (also "2M") in seconds. */
    static long seconds(String s) { long n = num(s == null ? "" : s.replaceAll("\\D", ""), 1); return s != null && s.endsWith("M") ? n * 60 : n; }
    static String json(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + "\""; }
    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    /** A w x h JPEG gradient; seed picks the hue. Also handy for tests that fill a media folder. */
    public static byte[] jpeg(int w, int h, int seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(Color.HSBtoRGB((seed & 0xff) / 255f, .6f, .8f)), w, h, Color.DARK_GRAY));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "jpg", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    /** Duration of a video: a stand-in recording holds it as text ("duration=1234ms"); other files give 0. */
    static long durationMs(File f) {
        try { if (f.length() < 200) return Long.parseLong(Files.readString(f.toPath()).replaceAll("(?s).*duration=(\\d+)ms.*", "$1")); }
        catch (Exception ignored) { }
        return 0;
    }

    synchronized String describe() {
        return (mstar ? "mstar" : "hisi") + " battery=" + battery + (charging ? "(charging)" : "") + " sd=" + (sdIn ? "in" : "out")
                + " recording=" + recording + "(" + recordingSeconds() + "s) planning=" + planning + "(" + planSeq + "/" + planCount + ")"
                + " workmode=" + workmode + " files=" + entries().size() + " eventClients=" + clients.size()
                + "\nmenu=" + menu + "\napp=" + app + (mstar ? "" : "\ncam=" + cam + "\ncomm=" + comm);
    }

    // ---- command line ----
    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>(Map.of("--http-port", "80", "--event-port", "6311", "--host", "127.0.0.1"));
        try {
            for (int i = 0; i < args.length; i += 2)
                if (o.put(args[i], args[i + 1]) == null && !args[i].matches("--kind|--media")) throw new IllegalArgumentException("unknown option " + args[i]);
            if (!o.containsKey("--kind") || !o.containsKey("--media")) throw new IllegalArgumentException("--kind and --media are required");
        } catch (RuntimeException e) {
            System.err.println("error: " + e.getMessage() + "\nusage: java stubs/camera/FakeCamera.java --kind mstar|hisi --media DIR"
                    + " [--http-port 80] [--event-port 6311] [--host 127.0.0.1]");
            System.exit(2);
        }
        String kind = o.get("--kind"), host = o.get("--host");
        FakeCamera cam = new FakeCamera(kind, Path.of(o.get("--media")), num(o.get("--http-port"), 80), num(o.get("--event-port"), 6311), host);
        try { cam.start(); } catch (IOException e) { System.err.println("error: cannot listen on " + host + ": " + e); cam.stop(); System.exit(1); }
        Runtime.getRuntime().addShutdownHook(new Thread(cam::stop));
        System.out.println("FakeCamera (a stand-in, not a camera) " + kind + " http=" + cam.baseUrl()
                + " events=tcp://" + host + ":" + cam.eventPort() + " media=" + cam.media);
        System.out.println("console: battery N [charging] | sd in|out | event TEXT | greeting TEXT|off | state | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "battery" -> { String[] b = arg.split("\\s+"); cam.setBattery(num(b[0], 80), b.length > 1 && b[1].startsWith("charg")); }
                case "sd" -> cam.setSdCard(!arg.equals("out"));
                case "event" -> cam.pushEvent(arg);
                case "greeting" -> cam.setGreeting(arg.equals("off") ? null : arg);
                case "state" -> System.out.println(cam.describe());
                case "quit", "exit" -> System.exit(0);
                case "" -> { }
                default -> System.out.println("unknown console command: " + w[0]);
            }
        }
        Thread.currentThread().join(); // stdin closed (e.g. started in the background): keep serving
    }
}
