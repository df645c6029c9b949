/*
 * Stand-in for a Homematic CCU's XML-API, not the real central: an HTTP server on 127.0.0.1 at an
 * ephemeral port. It loads devices, channels and datapoints from a data file in state.cgi's shape
 * (each device also carrying address and device_type) and answers devicelist.cgi, state.cgi?device_id=
 * and statechange.cgi?ise_id=&new_value=, which changes the stored value so that the next poll
 * reads it back. Every request's path and query is kept in order.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class CcuStandIn {

    /** One element of the data file with its attributes and children, in file order. */
    public static final class Node {
        public final String tag;
        public final Map<String, String> attributes = new LinkedHashMap<>();
        public final List<Node> children = new ArrayList<>();

        Node(String tag) {
            this.tag = tag;
        }

        void write(StringBuilder out) {
            out.append('<').append(tag);
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
            }
            if (children.isEmpty()) {
                out.append("/>\n");
                return;
            }
            out.append(">\n");
            for (Node child : children) {
                child.write(out);
            }
            out.append("</").append(tag).append(">\n");
        }
    }

    public final List<Node> devices = new ArrayList<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public CcuStandIn(InputStream dataFile) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new InputStreamReader(dataFile, StandardCharsets.UTF_8));
        List<Node> open = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Node node = new Node(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (node.tag.equals("device")) {
                    devices.add(node);
                } else if (!open.isEmpty()) {
                    open.get(open.size() - 1).children.add(node);
                }
                open.add(node);
            } else if (event == XmlPullParser.END_TAG) {
                open.remove(open.size() - 1);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/xmlapi/", this::answer);
        server.start();
    }

    /** host:port, as the app takes it in its parameter 0. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The datapoint with this ise_id, or null. */
    public synchronized Node datapoint(String iseId) {
        for (Node device : devices) {
            for (Node channel : device.children) {
                for (Node datapoint : channel.children) {
                    if (iseId.equals(datapoint.attributes.get("ise_id"))) {
                        return datapoint;
                    }
                }
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getPath();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> arguments = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                arguments.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
        synchronized (this) {
            if (path.endsWith("/devicelist.cgi")) {
                out.append("<deviceList>\n");
                for (Node device : devices) {
                    // Each entry copies only the device's own attributes, so a device in this
                    // stub's devicelist.cgi answer has no channel children, whereas the real
                    // XML-API's devicelist.cgi lists each device's channels inside its entry.
                    Node entry = new Node("device");
                    entry.attributes.putAll(device.attributes);
                    entry.write(out);
                }
                out.append("</deviceList>\n");
            } else if (path.endsWith("/state.cgi")) {
                out.append("<state>\n");
                for (Node device : devices) {
                    if (device.attributes.get("ise_id").equals(arguments.get("device_id"))) {
                        device.write(out);
                    }
                }
                out.append("</state>\n");
            } else if (path.endsWith("/statechange.cgi")) {
                Node datapoint = datapoint(String.valueOf(arguments.get("ise_id")));
                out.append("<result>\n");
                if (datapoint == null) {
                    out.append("<not_found/>\n");
                } else {
                    datapoint.attributes.put("value", arguments.get("new_value"));
                    out.append("<changed id=\"").append(escape(arguments.get("ise_id")))
                            .append("\" new_value=\"").append(escape(arguments.get("new_value"))).append("\"/>\n");
                }
                out.append("</result>\n");
            } else {
                // Every other script, such as sysvarlist.cgi or programlist.cgi that the real
                // XML-API serves, gets a bare 404 with no body here.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] body = out.toString().getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().add("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
