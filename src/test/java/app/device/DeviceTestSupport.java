/*
 * Base for device tests that builds devices against a CcuStandIn read from stubs/ccu.xml and
 * collects what they report on a Messenger bound to the main looper. A test passes each device
 * through track, feeds it state.cgi XML built with state and dp, then reads the outcome with
 * reported. reported runs the main looper first and then clears the list, so each call sees only
 * the messages sent since the previous call. stopAll quits every tracked device before it stops
 * the CcuStandIn that startCcu opened for that test.
 */
package app.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import stubs.CcuStandIn;
import stubs.Start;

/**
 * Devices talk to the CCU stand-in; what they report reaches the test's own Messenger.
 */
public abstract class DeviceTestSupport {
    protected CcuStandIn ccu;
    protected final List<Message> reports = new ArrayList<>();
    protected final Messenger host = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        // The handler's message is recycled once handling returns, so a copy is kept; returning
        // true ends handling there.
        reports.add(Message.obtain(message));
        return true;
    }));
    private final List<HomematicDeviceThread> devices = new ArrayList<>();

    @Before
    public void startCcu() throws Exception {
        ccu = new CcuStandIn(new FileInputStream("stubs/ccu.xml"));
    }

    @After
    public void stopAll() {
        for (HomematicDeviceThread device : devices) {
            device.quit();
        }
        ccu.stop();
    }

    /** Parameter list: CCU address, device address, poll interval in seconds, then the extras. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected List parameters(String address, String pollSeconds, String... extras) {
        // ccu.address() is read here, so this works only after startCcu has run; parameters("A1",
        // "0", "x") gives [ccu address, A1, 0, x].
        List<String> parameters = new ArrayList<>(Arrays.asList(ccu.address(), address, pollSeconds));
        parameters.addAll(Arrays.asList(extras));
        return parameters;
    }

    protected <T extends HomematicDeviceThread> T track(T device) {
        devices.add(device);
        return device;
    }

    /** Hands the device a state.cgi answer, as loadState does. */
    protected static void state(HomematicDeviceThread device, String datapoints) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // Device and channel are fixed, so only the datapoint elements differ between calls.
        parser.setInput(new StringReader("<state><device name=\"d\" ise_id=\"1\"><channel name=\"c\" ise_id=\"2\">"
                + datapoints + "</channel></device></state>"));
        device.stateListener.parseResponse(parser);
    }

    protected static String dp(String name, String value, String iseId) {
        // The type is the text after the last dot: "3.STATE" gives type "STATE" and name
        // "BidCos-RF.ADR:3.STATE". Without a dot, lastIndexOf yields -1 and the whole name becomes
        // the type.
        String type = name.substring(name.lastIndexOf('.') + 1);
        return "<datapoint name=\"BidCos-RF.ADR:" + name + "\" type=\"" + type + "\" ise_id=\"" + iseId + "\" value=\"" + value + "\"/>";
    }

    /** The values reported (message 101) since the last call, by object index; later ones win. */
    protected Map<Integer, String> reported() {
        // Runs the handler callbacks already queued on the main looper, so reports sent before
        // this call are in the list.
        shadowOf(Looper.getMainLooper()).idle();
        Map<Integer, String> values = new LinkedHashMap<>();
        for (Message message : reports) {
            if (message.what == 101) {
                // arg2 carries the object index, and put overwrites, so of two reports for one
                // index the later value is returned.
                values.put(message.arg2, ((android.os.Bundle) message.obj).getString("Objekt_Wert_to_sytaVik"));
            }
        }
        reports.clear();
        return values;
    }

    /** Lets the fake clock run in steps, with the device's looper working through what came due. */
    protected static void advance(HomematicDeviceThread device, long millis) {
        Start.advance(Collections.singletonList(device), millis);
    }
}
