package upnp.core.model.control.action;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * UPnP control library replacement (not served by any registry): one SOAP action on a device's
 * service (its name, arguments and the item it acts on), sent with {@link #invoke}; afterwards it
 * holds the output values, or the error code (UPnP errorCode, HTTP status, or -1 for no answer)
 * and message.
 */
public class CastAction<T> {
    private final String serviceType;
    private final String name;
    private final T item;
    private final Map<String, String> arguments = new LinkedHashMap<>();
    private final Map<String, String> output = new HashMap<>();
    private int code;
    private String message;

    public CastAction(String serviceType, String name, T item) {
        this.serviceType = serviceType;
        this.name = name;
        this.item = item;
    }

    public CastAction<T> arg(String key, Object value) {
        arguments.put(key, String.valueOf(value));
        return this;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getName() {
        return name;
    }

    /** What the action acts on (the cast item, the volume). */
    public T getItem() {
        return item;
    }

    public String getOutput(String key) {
        return output.get(key);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Posts the action to the service's control URL; true when the device answered 200. */
    public boolean invoke(String controlUrl, int timeoutMillis) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + name + " xmlns:u=\"" + serviceType + "\">");
        for (Map.Entry<String, String> e : arguments.entrySet()) {
            body.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(controlUrl).openConnection();
            c.setConnectTimeout(timeoutMillis);
            c.setReadTimeout(timeoutMillis);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + name + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            code = c.getResponseCode();
            message = c.getResponseMessage();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            Element root = in == null ? null : parse(in);
            if (code == 200) {
                Node response = root == null ? null : find(root, name + "Response");
                for (Node n = response == null ? null : response.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) output.put(n.getLocalName(), n.getTextContent());
                }
                return true;
            }
            Node error = root == null ? null : find(root, "errorCode");
            if (error != null) code = Integer.parseInt(error.getTextContent().trim());
            Node description = root == null ? null : find(root, "errorDescription");
            if (description != null) message = description.getTextContent();
        } catch (IOException | RuntimeException e) {
            code = -1;
            message = e.toString();
        } finally {
            if (c != null) c.disconnect();
        }
        return false;
    }

    private static Element parse(InputStream in) {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes.toByteArray()));
            return doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static Node find(Node node, String localName) {
        if (localName.equals(node.getLocalName())) return node;
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            Node found = find(n, localName);
            if (found != null) return found;
        }
        return null;
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
