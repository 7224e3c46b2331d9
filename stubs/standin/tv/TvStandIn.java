package standin.tv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a TV (not rebuilt): a small DLNA media renderer on loopback. It answers SSDP
 * M-SEARCH with a unicast reply, serves its description (AVTransport and RenderingControl),
 * handles their SOAP calls, fetches the URL it is told to play, and keeps its state (URI,
 * transport state, volume, fetched bytes) for tests and tries. Point the cast library at it with
 * {@code ScreenManager.getInstance().setDiscoveryTarget(tv.discoveryTarget())}, or run it alone:
 * {@code java -cp target/classes standin.tv.TvStandIn [ssdpPort]} prints each change.
 */
public class TvStandIn {
    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final Pattern ARG = Pattern.compile("<([A-Za-z]\\w*)>([^<]*)</\\1>");
    private final String name;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final InetAddress loopback = InetAddress.getByName("127.0.0.1");
    private final DatagramSocket ssdp;
    private final ServerSocket http;
    private boolean verbose;
    private String uri = "";
    private String state = "NO_MEDIA_PRESENT";
    private int volume = 50;
    private byte[] fetched;

    private TvStandIn(String name, int ssdpPort) throws IOException {
        this.name = name;
        // This binds a unicast socket on loopback. A real renderer joins the SSDP multicast group
        // on port 1900 and also sends NOTIFY ssdp:alive and ssdp:byebye messages, which this one
        // never sends.
        ssdp = new DatagramSocket(ssdpPort, loopback);
        http = new ServerSocket(0, 50, loopback);
        daemon(this::answerSearches);
        daemon(() -> {
            while (!http.isClosed()) {
                try {
                    Socket client = http.accept();
                    daemon(() -> serve(client));
                } catch (IOException ignored) {
                }
            }
        });
    }

    /** Starts a renderer named name; its SSDP port is ssdpPort (0: any free one). */
    public static TvStandIn start(String name, int ssdpPort) throws IOException {
        return new TvStandIn(name, ssdpPort);
    }

    public static void main(String[] args) throws Exception {
        TvStandIn tv = start("客厅电视 (stand-in)", args.length > 0 ? Integer.parseInt(args[0]) : 0);
        tv.verbose = true;
        System.out.println("discovery target: " + tv.discoveryTarget() + "  description: " + tv.location());
        Thread.currentThread().join();
    }

    /** The "host:port" the control point's M-SEARCH goes to. */
    public String discoveryTarget() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public String location() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/description.xml";
    }

    public synchronized String uri() {
        return uri;
    }

    /** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
    public synchronized String state() {
        return state;
    }

    public synchronized int volume() {
        return volume;
    }

    /** The bytes read from the URL at Play (null until fully read). */
    public synchronized byte[] fetched() {
        return fetched;
    }

    /** Switches the TV off: it answers nothing more. */
    public void stop() {
        ssdp.close();
        try {
            http.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "tv-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(p);
                String search = new String(buffer, 0, p.getLength(), StandardCharsets.UTF_8);
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(search);
                // This replies at once and ignores the MAN and MX headers. A real device checks
                // that MAN is "ssdp:discover" and delays its reply by a random time of up to MX
                // seconds.
                if (!search.startsWith("M-SEARCH") || !st.find()) continue;
                String target = st.group(1);
                if (!(target.equals("ssdp:all") || target.equals("upnp:rootdevice") || target.equals(RENDERER)
                        || target.equals(AVT) || target.equals(RC) || target.equals(udn))) continue;
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
                        + "\r\nSERVER: Linux/1.0 UPnP/1.0 TvStandIn/1.0\r\nST: " + target + "\r\nUSN: " + udn + "::" + target
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            StringBuilder head = new StringBuilder();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head.append((char) c);
            Matcher length = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)").matcher(head);
            byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
            for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; ) off += n;
            Matcher action = Pattern.compile("(?im)^SOAPACTION:\\s*\"?([^#\"]+)#(\\w+)").matcher(head);
            String status = "200 OK", type = "text/xml; charset=\"utf-8\"", reply;
            // Only this description is served. The SCPD documents at each SCPDURL, and SUBSCRIBE
            // requests to the eventSubURL, get 404 here. The device also lists no
            // ConnectionManager service, which a MediaRenderer must have.
            if (head.toString().startsWith("GET /description.xml ")) {
                reply = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                        + "<minor>0</minor></specVersion><device><deviceType>" + RENDERER + "</deviceType><friendlyName>" + name
                        + "</friendlyName><manufacturer>stand-in</manufacturer><modelName>TvStandIn</modelName><UDN>" + udn
                        + "</UDN><serviceList>" + service(AVT, "AVTransport") + service(RC, "RenderingControl")
                        + "</serviceList></device></root>";
            } else if (head.toString().startsWith("POST /") && action.find()) {
                // Any POST path with a SOAPACTION header reaches control, whatever control URL or
                // service it names. The InstanceID, Channel and Speed arguments are ignored.
                Map<String, String> args = new HashMap<>();
                Matcher m = ARG.matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) {
                    args.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
                }
                StringBuilder outs = new StringBuilder();
                int error = control(action.group(2), args, outs);
                String envelope = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                        + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>";
                if (error == 0) {
                    reply = envelope + "<u:" + action.group(2) + "Response xmlns:u=\"" + action.group(1) + "\">" + outs
                            + "</u:" + action.group(2) + "Response></s:Body></s:Envelope>";
                } else {
                    status = "500 Internal Server Error";
                    reply = envelope + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                            + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + error + "</errorCode>"
                            + "<errorDescription>" + outs + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
                }
            } else {
                status = "404 Not Found";
                type = "text/plain";
                reply = "";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
        } catch (IOException ignored) {
        }
    }

    private static String service(String type, String id) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + id + "</serviceId><SCPDURL>/"
                + id + "/scpd.xml</SCPDURL><controlURL>/" + id + "/control</controlURL><eventSubURL>/" + id + "/event</eventSubURL></service>";
    }

    /** Runs one action: 0 with the output in outs, or a UPnP error code with its text in outs. */
    private synchronized int control(String action, Map<String, String> args, StringBuilder outs) {
        int error = 0;
        String text = null;
        switch (action) {
            case "SetAVTransportURI":
                uri = args.getOrDefault("CurrentURI", "");
                fetched = null;
                if (uri.isEmpty()) {
                    state = "NO_MEDIA_PRESENT";
                    error = 716;
                    text = "Resource not found";
                } else {
                    state = "STOPPED";
                }
                break;
            case "Play":
                if (uri.isEmpty()) {
                    error = 701;
                    text = "Transition not available";
                } else {
                    if (state.equals("STOPPED")) fetch(uri);
                    state = "PLAYING";
                }
                break;
            case "Pause":
            case "Stop":
                if (state.equals("NO_MEDIA_PRESENT") || action.equals("Pause") && !state.equals("PLAYING")) {
                    error = 701;
                    text = "Transition not available";
                } else {
                    state = action.equals("Pause") ? "PAUSED_PLAYBACK" : "STOPPED";
                }
                break;
            case "GetTransportInfo":
                outs.append("<CurrentTransportState>").append(state).append("</CurrentTransportState>")
                        .append("<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>");
                break;
            case "SetVolume":
                try {
                    int v = Integer.parseInt(args.get("DesiredVolume"));
                    if (v < 0 || v > 100) throw new NumberFormatException();
                    volume = v;
                } catch (NumberFormatException e) {
                    error = 601;
                    text = "Argument Value Out of Range";
                }
                break;
            case "GetVolume":
                outs.append("<CurrentVolume>").append(volume).append("</CurrentVolume>");
                break;
            // GetMediaInfo, GetPositionInfo, Seek, Next, Previous and the other actions that a
            // real AVTransport or RenderingControl must offer all end here with error 401.
            default:
                error = 401;
                text = "Invalid Action";
        }
        if (text != null) outs.append(text);
        if (verbose && !action.startsWith("Get")) {
            System.out.println(action + (error == 0 ? "" : " -> error " + error) + ": state=" + state + " volume=" + volume + " uri=" + uri);
        }
        return error;
    }

    /**
     * This reads the whole resource into memory once, with 5-second timeouts, instead of streaming
     * it as a real player would. Nothing is decoded or shown.
     */
    private void fetch(String url) {
        daemon(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                }
                synchronized (this) {
                    if (url.equals(uri)) fetched = bytes.toByteArray();
                }
                if (verbose) System.out.println("fetched " + bytes.size() + " bytes (HTTP " + c.getResponseCode() + ") from " + url);
            } catch (IOException e) {
                if (verbose) System.out.println("fetch failed: " + e);
            }
        });
    }
}
