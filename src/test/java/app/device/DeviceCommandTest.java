package app.device;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest extends DeviceTestSupport {
    private static final String CHANGE = "/config/xmlapi/statechange.cgi?";

    /** Finds the device (the first load comes within the send window and is dropped), polls its state
     * with the second and forgets the requests so far. */
    private <T extends HomematicDeviceThread> T ready(T device) {
        track(device);
        advance(device, 3400);
        ccu.requests.clear();
        return device;
    }

    @Test
    public void switchCommandsAreThrottledAndQueuedNewestFirst() {
        PowerSwitchDevice device = ready(new PowerSwitchDevice(parameters("LEQ0000001", "2"), "HM-LC-Sw1-FM", 5, host));
        assertEquals("1001", device.iseId);
        assertEquals("1005", device.iseIds[0]);

        device.setObjectValue(0, "1");
        device.setObjectValue(0, "0");
        device.setObjectValue(0, "1");
        device.setObjectValue(0, "0");
        advance(device, 10);
        assertEquals(Arrays.asList(CHANGE + "ise_id=1005&new_value=true"), ccu.requests);
        advance(device, 1500);
        assertEquals(Arrays.asList(CHANGE + "ise_id=1005&new_value=true", CHANGE + "ise_id=1005&new_value=false",
                CHANGE + "ise_id=1005&new_value=true"), ccu.requests.subList(0, 3));
        assertEquals("true", ccu.datapoint("1005").attributes.get("value"));
    }

    @Test
    public void dimmerLevelGoesToTheLevelDatapointAndIsReadBack() {
        DimmerDevice device = ready(new DimmerDevice(parameters("LEQ0000002", "2", "", ""), "HM-LC-Dim1T-FM", 6, host));
        reported();
        device.setObjectValue(2, "51");
        advance(device, 10);
        assertEquals(Arrays.asList(CHANGE + "ise_id=2005&new_value=0.2"), ccu.requests);
        advance(device, 2000);
        assertEquals("51", reported().get(4));
    }

    @Test
    public void thermostatModeSwitchesToManualThenSetsTheModesTemperature() {
        RoomThermostatDevice device = ready(new RoomThermostatDevice(parameters("LEQ0000003", "2", "", "", "", ""), 7, host));
        assertEquals("0", reported().get(7));
        device.setObjectValue(6, "2");
        // the device thread takes up a command within one clock step (100 ms) of its posting
        advance(device, 700);
        assertEquals(Arrays.asList(CHANGE + "ise_id=3008&new_value=1", CHANGE + "ise_id=3007&new_value=17"), ccu.requests.subList(0, 2));
        // the reads at 800 and 1200 ms may fall into the second send's window; the poll after them reads it
        advance(device, 3000);
        assertEquals("2", reported().get(7));
    }

    @Test
    public void blindLevelIsSentInvertedAndReadBackAsPosition() {
        MultiSwitchDevice device = ready(new MultiSwitchDevice(parameters("LEQ0000004", "2"), 8, host, 0));
        assertEquals("0", reported().get(3));
        device.setObjectValue(2, "51");
        advance(device, 10);
        assertEquals(Arrays.asList(CHANGE + "ise_id=4003&new_value=0.8"), ccu.requests);
        advance(device, 2000);
        assertEquals("51", reported().get(3));
    }
}
