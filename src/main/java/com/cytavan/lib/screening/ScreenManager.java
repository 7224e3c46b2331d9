/*
 * Holds the process-wide DLNA state: the lazily started media server shared with DlnaManager, the
 * device-list listeners and the discovery target. Work runs on a cached pool of daemon threads, so
 * a search and init can run side by side, and every result reaches the main thread through post.
 * startSearch sends one SSDP M-SEARCH and collects answers for three seconds. It fetches each new
 * LOCATION through describe and delivers a growing copy of the list. stopServer drops the server,
 * and URLs shared before are no longer served.
 */
package com.cytavan.lib.screening;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cytavan.lib.screening.callback.DeviceListCallback;
import com.cytavan.lib.screening.callback.DlnaStatusListener;
import com.cytavan.lib.screening.callback.InitCallback;
import com.cytavan.lib.screening.model.ScreenSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The DLNA control point: starts the local file server, searches for media renderers over SSDP
 * and hands the device list to its listeners. Callbacks arrive on the main thread.
 * <p>
 * The discovery target is a setting: {@link #setDiscoveryTarget}, by default the system property
 * {@code screening.discovery.target}, else the SSDP multicast group 239.255.255.250:1900.
 */
public class ScreenManager {
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * How long startSearch listens for answers; MX 2 asks devices to answer within two seconds,
     * which leaves a second of slack.
     */
    private static final int SEARCH_MILLIS = 3000;

    /** The one instance (Kotlin reads it as ScreenManager.instance). */
    public static final ScreenManager instance = new ScreenManager();
    private static boolean logEnabled;

    private final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "screening");
        t.setDaemon(true);
        return t;
    });
    private final List<DeviceListCallback> deviceListListeners = new CopyOnWriteArrayList<>();
    /**
     * Read once per search, so a change affects only later searches.
     */
    private volatile String discoveryTarget = System.getProperty("screening.discovery.target", "239.255.255.250:1900");
    /**
     * Guarded by this object's lock in server, stopServer and setLogListener; null until started
     * and again after a stop.
     */
    private MediaServer server;
    private DlnaStatusListener logListener;

    public static ScreenManager getInstance() {
        return instance;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    static void post(Runnable runnable) {
        // Each call makes a handler on the main looper, so the runnable always runs on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void log(String message) {
        if (logEnabled) Log.d("Screening", message);
    }

    /** Where M-SEARCH goes, "host:port". */
    public void setDiscoveryTarget(String hostAndPort) {
        discoveryTarget = hostAndPort;
    }

    /** Starts the file server that hands local files to the TV; reports on the main thread. */
    public void init(Context context, InitCallback callback) {
        worker.execute(() -> {
            // server() starts the server if needed; a failed start leaves it null, and the next
            // call tries again.
            boolean ok = server() != null;
            post(() -> {
                if (ok) callback.onSuccess();
                else callback.onFailure();
            });
        });
    }

    synchronized MediaServer server() {
        if (server == null) {
            try {
                server = new MediaServer();
                DlnaStatusListener listener = logListener;
                // Reached only when this call created the server, so onConnected is posted once
                // per start.
                if (listener != null) post(listener::onConnected);
            } catch (IOException e) {
                log("file server: " + e);
            }
        }
        return server;
    }

    synchronized void stopServer() {
        // A later server() call starts a new server on a new port, with no shared files.
        if (server != null) {
            server.close();
            server = null;
            DlnaStatusListener listener = logListener;
            if (listener != null) post(listener::onDisconnected);
        }
    }

    /** The listener hears onConnected once the file server runs (at once if it already does). */
    public synchronized void setLogListener(Activity activity, DlnaStatusListener listener) {
        logListener = listener;
        // If the server already runs, onConnected is queued at once, so a listener set later still
        // hears it.
        if (server != null && listener != null) post(listener::onConnected);
    }

    public void addDeviceListListener(DeviceListCallback callback) {
        // Nulls are ignored; the copy-on-write list lets delivery iterate while listeners are
        // added or removed.
        if (callback != null) deviceListListeners.add(callback);
    }

    public void removeDeviceListListener(DeviceListCallback callback) {
        deviceListListeners.remove(callback);
    }

    /**
     * Sends an M-SEARCH for media renderers to the discovery target and reads each answering
     * device's description. Listeners get the list at each new device, and an empty one if none
     * answered within the search time.
     */
    public void startSearch() {
        String target = discoveryTarget;
        worker.execute(() -> {
            List<ScreenSession> devices = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            int colon = target.lastIndexOf(':');
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + target + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(request, request.length,
                        InetAddress.getByName(target.substring(0, colon)), Integer.parseInt(target.substring(colon + 1))));
                byte[] buffer = new byte[2048];
                // Each receive waits only for the time left: with 3000 ms and an answer after 1200
                // ms, the next wait is 1800 ms. describe runs inline, so slow descriptions shorten
                // the window.
                for (long end = System.currentTimeMillis() + SEARCH_MILLIS, left; (left = end - System.currentTimeMillis()) > 0; ) {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    socket.setSoTimeout((int) left);
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String location = MediaServer.header(new String(buffer, 0, answer.getLength(), StandardCharsets.UTF_8), "LOCATION");
                    // Answers without LOCATION are skipped, and a device that answers several
                    // times is described only once.
                    if (location.isEmpty() || seen.contains(location)) continue;
                    seen.add(location);
                    ScreenSession device = describe(location);
                    if (device != null) {
                        devices.add(device);
                        // A copy is delivered, so listeners keep a snapshot that later additions
                        // do not change.
                        deliver(new ArrayList<>(devices));
                    }
                }
            } catch (IOException | RuntimeException e) {
                log("search: " + e);
            }
            // Sent only when nothing was found; otherwise the last per-device delivery is the
            // final list.
            if (devices.isEmpty()) deliver(devices);
        });
    }

    private void deliver(List<ScreenSession> devices) {
        post(() -> {
            for (DeviceListCallback callback : deviceListListeners) callback.onDeviceListChanged(devices);
        });
    }

    /** Reads a device description; null unless it is a renderer with an AVTransport service. */
    private static ScreenSession describe(String location) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(location).openConnection();
            // Connecting and reading each wait at most 5 s.
            c.setConnectTimeout(DlnaManager.timeoutMillis);
            c.setReadTimeout(DlnaManager.timeoutMillis);
            Element root;
            try (InputStream in = c.getInputStream()) {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } finally {
                c.disconnect();
            }
            String base = text(root, "URLBase");
            URL baseUrl = new URL(base.isEmpty() ? location : base);
            String avTransport = null, renderingControl = null;
            // Searches the whole tree, embedded devices included; a later matching service
            // replaces an earlier one.
            NodeList services = root.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                String type = text(service, "serviceType"), control = new URL(baseUrl, text(service, "controlURL")).toString();
                // Any version of the service type is accepted.
                if (type.startsWith("urn:schemas-upnp-org:service:AVTransport:")) avTransport = control;
                if (type.startsWith("urn:schemas-upnp-org:service:RenderingControl:")) renderingControl = control;
            }
            if (avTransport == null) return null;
            // renderingControl stays null when the description lists no RenderingControl service.
            return new ScreenSession(text(root, "friendlyName"), avTransport, renderingControl);
        } catch (Exception e) {
            log("description " + location + ": " + e);
            return null;
        }
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        // Takes the first element with that tag anywhere below parent, trimmed, or an empty string
        // when there is none.
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }
}
