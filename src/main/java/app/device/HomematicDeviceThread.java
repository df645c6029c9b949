/*
 * Base for device threads, where each instance is a looper thread that talks to one device on a
 * host over HTTP and an XML interface. The constructor starts the looper, attaches a
 * DeviceMessageHandler and posts 203. From then on the id lookup, state polling and queued sends
 * all run as messages on that looper. httpGet throttles real HTTP calls: each real call posts a
 * 202 550 ms ahead, and a call made while that is pending is queued, with a newer request for the
 * same last path segment replacing the older one. Parsed state goes to stateListener, and values
 * and info texts go to the reply Messenger.
 */
package app.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sytavik.sytavik_homematic.MainApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class HomematicDeviceThread extends HandlerThread {
    public final String address;
    public final String deviceType;
    public final String host;
    public final Messenger replyMessenger;
    public final int deviceNr;
    /**
     * Poll interval in milliseconds, derived from argument index 2 given in seconds. A value of 0
     * stops repeated polling.
     */
    public int pollIntervalMs;
    /**
     * Set to null by message 207, which stops requestFinish from posting.
     */
    public Handler handler = null;
    /**
     * A raw stack of URLs waiting for the send window. add appends and the send window takes the
     * first, so pending requests go out in their order.
     */
    public final Stack urlQueue = new Stack();
    /**
     * Stays null when no device in the list matches.
     */
    public String iseId;
    public XmlResponseHandler stateListener;

    /**
     * arguments holds the host at index 0, the address at index 1 and the poll seconds at index 2,
     * each as a String.
     */
    public HomematicDeviceThread(List arguments, String type, Integer nr, Messenger messenger) {
        super("DeviceMain_homematic");
        host = (String) arguments.get(0);
        deviceType = type;
        address = (String) arguments.get(1);
        deviceNr = nr;
        replyMessenger = messenger;
        // The default is the field's initial 0, so an empty or non-numeric entry disables repeated
        // polling. For example, "30" becomes 30000.
        pollIntervalMs = getIntOrDefault(arguments, 2, pollIntervalMs);
        pollIntervalMs *= 1000;
        // start() must come before getLooper(), which waits until the looper exists, so the
        // handler runs on this thread.
        start();
        handler = new Handler(getLooper(), new DeviceMessageHandler(this));
        handler.sendEmptyMessage(203);
    }

    /**
     * A null, empty or unparsable entry returns defaultVal, and a parse failure is logged.
     */
    public static int getIntOrDefault(List list, int i, int defaultVal) {
        int value = defaultVal;
        String s = (String) list.get(i);
        if (s != null && !s.isEmpty()) {
            try {
                value = Integer.parseInt(s);
            } catch (Exception e) {
                MainApplication.logger.error("value is not a number: {}, e:{}", s, e.toString());
            }
        }

        return value;
    }

    public static String lastPathSegment(URL url) {
        try {
            String stringUrl = url.toString();
            String[] split = stringUrl.split("/");
            String lastSegment = split[split.length - 1].split("\\+")[0];
            return lastSegment;
        } catch (Exception e) {
            MainApplication.logger.error("DeviceMain: subString :{}", url.toExternalForm());
            return null;
        }
    }

    public void close() {
        requestFinish();
    }

    /**
     * Returns the response body, or null when the URL was queued, dropped or failed. A caller with
     * fromSend true is never queued: while a window is pending, its request is dropped and null is
     * returned.
     */
    public final String httpGet(URL url, boolean fromSend) {
        if (handler.hasMessages(202)) {
            if (!fromSend) {
                int i = 0;
                // Removes at most the first entry with the same last segment, then appends. A
                // newer request therefore replaces an older one and moves to the end.
                while (i < urlQueue.size()) {
                    String responseForId = lastPathSegment((URL) urlQueue.get(i));
                    String requestForId = lastPathSegment(url);
                    if (requestForId != null && requestForId.equals(responseForId)) {
                        urlQueue.remove(i);
                        break;
                    }

                    i++;
                }

                urlQueue.add(url);
            }
        } else {
            // The 202 is posted before connecting, so the window also opens when the request
            // fails.
            handler.sendEmptyMessageDelayed(202, 550);
            StringBuilder sb;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                // No request body: with output on, Android would send this GET as a POST.
                connection.setDoOutput(false);
                connection.connect();                                   // open connection
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream())); // Read data
                sb = new StringBuilder();
                // Each line is followed by "\n", so lines "a" and "b" give "a\nb\n".
                for (String str; (str = bufferedReader.readLine()) != null; sb.append("\n")) {
                    sb.append(str);
                }
                bufferedReader.close();

            } catch (Exception e) {
                String message = e.toString();
                MainApplication.logger.error("DeviceMain: send http request get, e: {}", message);
                // Failures are passed as text to stateListener and give a null result.
                stateListener.handleText("send http request get, e: " + message);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect(); // disconnect connection, also after an error
                }
            }
            final String result = sb.toString();
            return result;
        }
        return null;
    }

    public final void scheduleRequest(int delayInMs, final String urlPart) {
        // Removing pending 201s keeps only the latest delayed request, including any posted by
        // sendRequest. Two calls 100 ms apart with a 500 ms delay send only the second, 500 ms
        // after it.
        handler.removeMessages(201);
        final Message message = Message.obtain(null, 201, urlPart);
        handler.sendMessageDelayed(message, delayInMs);
    }

    public final void sendRequest(final String urlPart) {
        // Posts the send at once, then drops pending polls and posts two at 800 and 1200 ms so the
        // changed state is read back.
        final Message sendMessage = Message.obtain(null, 201, urlPart);        // create message
        handler.sendMessage(sendMessage); // send request
        if (handler != null) {
            if (handler.hasMessages(200)) {
                handler.removeMessages(200);
            }
            handler.sendEmptyMessageDelayed(200, 800);
            handler.sendEmptyMessageDelayed(200, 1200);
        }
    }

    public final void requestFinish() {
        if (handler != null) {
            handler.sendEmptyMessage(207);
        }
    }

    public final void loadDeviceId() {
        final String host = this.host;
        final String deviceType = this.deviceType;
        final String address = this.address;
        String deviceId = null;
        String response;
        try {
            // Uses fromSend true, so this lookup is never queued.
            String urlStr = "http://" + host + "/config/xmlapi/devicelist.cgi";
            response = httpGet(new URL(urlStr), true);
            if (response != null) {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserFactory.newPullParser();
                parser.setInput(new StringReader(response));
                int parserEvent = parser.getEventType();
                var found = false;
                // Stops at the first device tag whose type and address both match, ignoring case.
                while (parserEvent != XmlPullParser.END_DOCUMENT && !found) {
                    if (parserEvent == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("device")) {
                        String addressStr = parser.getAttributeValue(null, "address");
                        String deviceTypeStr = parser.getAttributeValue(null, "device_type");
                        if (deviceType.equalsIgnoreCase(deviceTypeStr) && addressStr.equalsIgnoreCase(address)) {
                            deviceId = parser.getAttributeValue(null, "ise_id");
                            found = true;
                        }
                    }
                    parserEvent = parser.next();
                }
            }
        } catch (XmlPullParserException XmlPull) {
            MainApplication.logger.error("DeviceMain: parsing device list, e: {}", XmlPull.toString());
        } catch (Exception e) {
            response = e.toString();
            stateListener.handleText("send http request get, e: " + response);
        }

        // Assigned even after a failure, so a failed lookup clears any earlier id.
        iseId = deviceId;
    }

    public final void loadState() {
        final String host = this.host;
        final String deviceId = this.iseId;
        String stateUrl;
        String response;
        try {
            stateUrl = "http://" + host + "/config/xmlapi/state.cgi?device_id=" + deviceId;
            response = httpGet(new URL(stateUrl), true);
            if (response != null) {
                try {
                    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = parserFactory.newPullParser();
                    parser.setInput(new StringReader(response));
                    // Reading the parsed state is left to stateListener.
                    stateListener.parseResponse(parser);
                } catch (XmlPullParserException XmlPull) {
                    MainApplication.logger.error("DeviceMain: parsing state: {}", XmlPull.toString());
                }
            }
        } catch (Exception e) {
            stateUrl = e.toString();
            String message = stateUrl;
            stateListener.handleText("send request: " + message);
        }
    }

    public final void sendInfo(int id, String text) {
        final Bundle bundle = new Bundle();
        // The text goes under the key "Info", with a fixed heading line before it.
        bundle.putString("Info", "Homematic\n" + text);
        final var what = 103;
        // Uses what 103, arg1 as the info slot and the bundle as obj.
        var message = Message.obtain(null, what, id, 0, bundle);

        sendToSytavik(message);
    }

    public final void sendValue(int id, String value) {
        final var what = 101;
        final var bundle = new Bundle();
        bundle.putString("Objekt_Wert_to_sytaVik", value);
        MainApplication.logger.info("sendValue_sytaVik: id={}, index={}, value={}.", deviceNr, id, value);
        // Uses what 101, arg1 deviceNr and arg2 the value index.
        final var message = Message.obtain(null, what, deviceNr, id, bundle);

        sendToSytavik(message);
    }

    public final void sendToSytavik(Message message) {
        try {
            message.replyTo = replyMessenger;
            replyMessenger.send(message);
        } catch (RemoteException RemoteEx) {
            MainApplication.logger.error("DeviceMain: could not send to sytaVik, what:{}, e:{}", message.what, RemoteEx.toString());
        }
    }
}
