/*
 * Drives device threads against the ccu test server from DeviceTestSupport under Robolectric,
 * moving time on with advance(device, ms). Each test checks the statechange requests recorded in
 * ccu.requests, the datapoint values the server then holds, and the values reported back. Every
 * test first readies its device, so its assertions see only the requests caused by its own
 * commands.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest extends DeviceTestSupport {
    /**
     * Prefix of every state-change request path; changes and the exact-list asserts build on it.
     */
    private static final String CHANGE = "/config/xmlapi/statechange.cgi?";

    /** Finds the device (the first load comes within the send window and is dropped), polls its state
     * with the second and forgets the requests so far. */
    private <T extends HomematicDeviceThread> T ready(T device) {
        track(device);
        advance(device, 3400);
        // Clearing here lets the exact-list asserts that follow start from an empty list.
        ccu.requests.clear();
        return device;
    }

    /** The new values of the statechange requests for this ise_id so far, in their order. */
    private List<String> changes(String iseId) {
        List<String> values = new ArrayList<>();
        for (String request : ccu.requests) {
            // The "&" after the id keeps a search for ise_id 100 from matching requests for 1005.
            if (request.startsWith(CHANGE + "ise_id=" + iseId + "&")) {
                // 10 is the length of "new_value=", so "...&new_value=true" gives "true".
                values.add(request.substring(request.indexOf("new_value=") + 10));
            }
        }
        return values;
    }

    @Test
    public void switchCommandsAreThrottledAndReachTheCcuInTheirOrder() {
        PowerSwitchDevice device = ready(new PowerSwitchDevice(parameters("LEQ0000001", "2"), "HM-LC-Sw1-FM", 5, host));
        // By this point ready has read both the device id and the STATE ise_id from the server.
        assertEquals("1001", device.iseId);
        assertEquals("1005", device.iseIds[0]);

        device.setObjectValue(0, "1");
        device.setObjectValue(0, "0");
        device.setObjectValue(0, "1");
        // Three commands are given at once, yet after 10 ms only the first has gone out; the other
        // two wait in order.
        advance(device, 10);
        assertEquals(Arrays.asList(CHANGE + "ise_id=1005&new_value=true"), ccu.requests);
        // the next window sends one queued command; the last one is given while another still waits
        advance(device, 600);
        device.setObjectValue(0, "0");
        advance(device, 2000);
        // All four commands arrive in the order they were given, none is dropped, and the server
        // ends on the last one.
        assertEquals(Arrays.asList("true", "false", "true", "false"), changes("1005"));
        assertEquals("false", ccu.datapoint("1005").attributes.get("value"));
    }

    @Test
    public void dimmerFadeStepsGoOutInTheirOrderEndAtTheRangeAndStopAtTheLastStep() {
        DimmerDevice device = ready(new DimmerDevice(parameters("LEQ0000002", "2", "", "90"), "HM-LC-Dim1T-FM", 6, host));
        device.setObjectValue(1, "1");
        advance(device, 1000);
        // Per the assert, this command on object 1 alone sends a single 0.0 to ise_id 2005.
        assertEquals(Arrays.asList("0.0"), changes("2005"));

        ccu.requests.clear();
        reported();
        device.setObjectValue(0, "1");
        device.setObjectValue(1, "9");
        advance(device, 8000);
        List<String> sent = changes("2005");
        // The fade starts at 0.9, each later step is strictly higher, and the last is exactly 1.0,
        // which reads back as object 4 "255" because round(1.0 * 255) = 255.
        assertEquals("0.9", sent.get(0));
        for (int i = 1; i < sent.size(); i++) {
            assertTrue(Float.parseFloat(sent.get(i)) > Float.parseFloat(sent.get(i - 1)));
        }
        assertEquals("1.0", sent.get(sent.size() - 1));
        assertEquals("255", reported().get(4));

        device.setObjectValue(1, "1");
        advance(device, 500);
        device.setObjectValue(1, "0");
        advance(device, 3000);
        // Object 1 "0" given 500 ms into the next fade stops it partway: the level it stops at
        // lies between 0.9 and 1, the server holds that same value, and another 2000 ms change
        // neither.
        float stopped = device.dimmerLevel;
        assertTrue(stopped > 0.9f && stopped < 1f);
        assertEquals(Float.toString(stopped), ccu.datapoint("2005").attributes.get("value"));
        advance(device, 2000);
        assertEquals(stopped, device.dimmerLevel, 0f);
        assertEquals(Float.toString(stopped), ccu.datapoint("2005").attributes.get("value"));
    }

    @Test
    public void dimmerLevelGoesToTheLevelDatapointAndIsReadBack() {
        DimmerDevice device = ready(new DimmerDevice(parameters("LEQ0000002", "2", "", ""), "HM-LC-Dim1T-FM", 6, host));
        reported();
        device.setObjectValue(2, "51");
        advance(device, 10);
        // Object 2 takes a 0..255 position: 51 / 255 = 0.2 is sent, and LEVEL 0.2 reads back as
        // round(0.2 * 255) = 51 on object 4.
        assertEquals(Arrays.asList(CHANGE + "ise_id=2005&new_value=0.2"), ccu.requests);
        advance(device, 2000);
        assertEquals("51", reported().get(4));
    }

    @Test
    public void thermostatModeSwitchesToManualThenSetsTheModesTemperature() {
        RoomThermostatDevice device = ready(new RoomThermostatDevice(parameters("LEQ0000003", "2", "", "", "", ""), 7, host));
        // Object 7 starts at "0", the value for automatic mode.
        assertEquals("0", reported().get(7));
        device.setObjectValue(6, "2");
        // the device thread takes up a command within one clock step (100 ms) of its posting
        advance(device, 700);
        // Mode 2 first writes control mode 1 to ise_id 3008 and then that mode's set point, 17, to
        // 3007; subList ignores any later requests.
        assertEquals(Arrays.asList(CHANGE + "ise_id=3008&new_value=1", CHANGE + "ise_id=3007&new_value=17"), ccu.requests.subList(0, 2));
        // the reads at 800 and 1200 ms may fall into the second send's window; the poll after them reads it
        advance(device, 3000);
        // With manual mode and a set temperature of 17 read back, the first of modes 1 to 4 whose
        // set point is 17 is mode 2, so object 7 becomes "2".
        assertEquals("2", reported().get(7));
    }

    @Test
    public void blindLevelIsSentInvertedAndReadBackAsPosition() {
        MultiSwitchDevice device = ready(new MultiSwitchDevice(parameters("LEQ0000004", "2"), 8, host, 0));
        // Position "0" means the server's LEVEL is 1, since round((1 - 1) * 255) = 0.
        assertEquals("0", reported().get(3));
        device.setObjectValue(2, "51");
        advance(device, 10);
        // The position is inverted on the way out, 1 - 51 / 255 = 0.8, and LEVEL 0.8 reads back as
        // round(0.2 * 255) = 51.
        assertEquals(Arrays.asList(CHANGE + "ise_id=4003&new_value=0.8"), ccu.requests);
        advance(device, 2000);
        assertEquals("51", reported().get(3));
    }

    @Test
    public void aCcuThatStopsAnsweringEndsTheRequestAtItsReadTimeout() throws Exception {
        PowerSwitchDevice device = ready(new PowerSwitchDevice(parameters("LEQ0000001", "0"), "HM-LC-Sw1-FM", 5, host));
        // A server socket on a free loopback port, with a backlog of 5, accepts connections but
        // never answers them.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            URL url = new URL("http://127.0.0.1:" + silent.getLocalPort() + "/config/xmlapi/state.cgi?device_id=1001");
            String[] body = {"no answer yet"};
            Thread request = new Thread(() -> body[0] = device.httpGet(url, true));
            request.start();
            // join waits at most 15 s; the thread having ended shows that httpGet returned on its
            // own, and its result for a server that never answers is null.
            request.join(15_000);
            assertFalse(request.isAlive());
            assertNull(body[0]);
        }
    }
}
