/*
 * Serves shared local files over plain HTTP/1.1 so a renderer can fetch them by URL. The
 * constructor binds a free port and starts a daemon accept thread, which gives each connection its
 * own daemon thread running serve. share registers a file under a key derived from its path and
 * builds a URL from the local address that routes to the device. serve reads the request head,
 * looks the key up and answers 404, 416, 200 or 206, one request per connection.
 */
package com.cytavan.lib.screening;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The small HTTP server that hands local files to the TV: only files given to {@link #share}
 * are served (GET and HEAD, with byte ranges).
 */
class MediaServer {
    /**
     * Matches a single range, and either bound may be empty; the suffix form bytes=-N leaves the
     * first group empty.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /**
     * Keyed by the path's hash and shared with the serving threads; entries are never removed
     * while this server lives.
     */
    private final Map<String, File> files = new ConcurrentHashMap<>();
    private final ServerSocket socket;

    MediaServer() throws IOException {
        // Port 0 lets the system pick a free port, which share reads back for the URL.
        socket = new ServerSocket(0);
        Thread accept = new Thread(() -> {
            // close makes accept throw; the error is logged, and the loop then ends because the
            // socket is closed.
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread t = new Thread(() -> serve(client), "screening-http");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    ScreenManager.log("file server: " + e);
                }
            }
        }, "screening-http-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The URL under which a device at deviceUrl reaches the file. */
    String share(File file, String deviceUrl) throws IOException {
        // The same path always gives the same key, so sharing a file again replaces its entry; two
        // paths with equal hashes share one key, and the later file wins.
        String key = Integer.toHexString(file.getAbsolutePath().hashCode() & 0x7fffffff);
        files.put(key, file);
        URL device = new URL(deviceUrl);
        String host;
        try (DatagramSocket probe = new DatagramSocket()) {
            // connecting a UDP socket sends nothing; it picks the local address facing the device
            probe.connect(InetAddress.getByName(device.getHost()), device.getPort() < 0 ? 80 : device.getPort());
            host = probe.getLocalAddress().getHostAddress();
        }
        // IPv6 literals need brackets in a URL, so fe80::1 becomes [fe80::1].
        if (host.contains(":")) host = "[" + host + "]";
        // Only the key matters when serving; the name follows with spaces as %20, so my clip.mp4
        // becomes my%20clip.mp4.
        return "http://" + host + ":" + socket.getLocalPort() + "/" + key + "/"
                + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    static String mimeType(String name, int itemType) {
        // A name without a dot is taken whole as the extension.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "jpg": return "image/jpeg";
        }
        String guess = URLConnection.guessContentTypeFromName(name);
        if (guess != null) return guess;
        // serve passes 0, so any type not recognised above is sent as application/octet-stream.
        return itemType == 1 ? "image/*" : itemType == 2 ? "video/*" : itemType == 3 ? "audio/*" : "application/octet-stream";
    }

    private void serve(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            // A read that stalls for longer than 10 s throws and ends this connection.
            s.setSoTimeout(10000);
            String request = readHead(in);
            String[] line = request.split("\r\n")[0].split(" ");
            // For GET /1a2b/my%20clip.mp4 HTTP/1.1 the path splits into an empty string, 1a2b and
            // my%20clip.mp4, so parts[1] is the key.
            String[] parts = line.length > 1 ? line[1].split("/") : new String[0];
            File file = parts.length > 1 ? files.get(parts[1]) : null;
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = file.length(), start = 0, end = length - 1;
            Matcher range = RANGE.matcher(header(request, "Range"));
            // An empty file is never partial: with length 0, end is -1, and the file goes out as
            // 200 with Content-Length 0.
            boolean partial = range.find() && length > 0;
            if (partial) {
                if (range.group(1).isEmpty()) {
                    // For length 1000: bytes=-100 gives 900-999, bytes=200-299 gives 200-299,
                    // bytes=500-5000 is cut to 500-999, and bytes=1200- gives start 1200, which is
                    // answered with 416 below.
                    start = Math.max(0, length - Long.parseLong(range.group(2)));
                } else {
                    start = Long.parseLong(range.group(1));
                    if (!range.group(2).isEmpty()) end = Math.min(end, Long.parseLong(range.group(2)));
                }
            }
            if (start > end && length > 0) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write(((partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + length + "\r\n" : "HTTP/1.1 200 OK\r\n")
                    + "Content-Type: " + mimeType(file.getName(), 0) + "\r\nContent-Length: " + (end - start + 1)
                    + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // HEAD gets the same headers but no body.
            if (line[0].equals("GET")) {
                try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                    data.seek(start);
                    byte[] buffer = new byte[64 * 1024];
                    for (long left = end - start + 1; left > 0; ) {
                        int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                        // Stops early if the file shrank after its length was read.
                        if (n < 0) break;
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                }
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            ScreenManager.log("file server: " + e);
        }
    }

    /**
     * Reads byte by byte so nothing past the blank line is consumed; each byte becomes one char,
     * and more than 16384 chars also ends the read.
     */
    static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; (c = in.read()) >= 0; ) {
            head.append((char) c);
            int n = head.length();
            if (n > 16384 || n >= 4 && "\r\n\r\n".contentEquals(head.subSequence(n - 4, n))) break;
        }
        return head.toString();
    }

    /** A header's value from an HTTP head (or an SSDP answer), "" when absent. */
    static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            // Names match case-insensitively and the first matching line wins; a request without
            // Range gives an empty string and so a full 200 answer.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return "";
    }
}
