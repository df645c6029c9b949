/*
 * Checks, for each device class and variant, under which object index each datapoint of a
 * state.cgi answer is reported and with what value. It also checks which ise_ids the device keeps
 * for later writes. Every case builds a device with track, feeds it XML through state and compares
 * reported() with pairs from expect. Because reported drains the list, a second state call shows
 * only the values that differ from what was sent before, except button presses, which follow their
 * timestamps. The meter cases also write through setObjectValue and read the offsets and start
 * times kept in shared preferences.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceValuesTest extends DeviceTestSupport {

    /**
     * Reads alternating index and value arguments: expect(1, "1", 2, "0") gives {1=1, 2=0}. An odd
     * count throws ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
     */
    private static Map<Integer, String> expect(Object... pairs) {
        Map<Integer, String> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return map;
    }

    private static void assertValues(Map<Integer, String> expected, Map<Integer, String> actual) {
        // Map equality already ignores order; the TreeMap copies sort both sides by index so that
        // a failure message lines them up.
        assertEquals(new java.util.TreeMap<>(expected), new java.util.TreeMap<>(actual));
    }

    @Test
    public void switchesReportStateAndUnreachAndStoreTheStateIseId() throws Exception {
        PowerSwitchDevice hmIpPs = track(new PowerSwitchDevice(parameters("A1", "0"), 1, host));
        // Channel 3 STATE becomes object 1 and UNREACH becomes object 2, while channel 2's STATE
        // is not reported. iseIds[0] keeps channel 3's id 11.
        state(hmIpPs, dp("3.STATE", "true", "11") + dp("2.STATE", "false", "19") + dp("0.UNREACH", "false", "12"));
        assertValues(expect(1, "1", 2, "0"), reported());
        assertEquals("11", hmIpPs.iseIds[0]);
        // STATE is unchanged and so is not sent again; only UNREACH, now true, comes back as 1 at
        // object 2.
        state(hmIpPs, dp("3.STATE", "true", "11") + dp("0.UNREACH", "true", "12"));
        assertValues(expect(2, "1"), reported());

        PowerSwitchDevice sw1 = track(new PowerSwitchDevice(parameters("A2", "0"), "HM-LC-Sw1-FM", 2, host));
        // This type reads channel 1, and upper-case "TRUE" still gives 1.
        state(sw1, dp("1.STATE", "TRUE", "21") + dp("0.UNREACH", "false", "22"));
        assertValues(expect(1, "1", 2, "0"), reported());
        assertEquals("21", sw1.iseIds[0]);

        for (int variant = 1; variant <= 3; variant++) {
            MultiSwitchDevice one = track(new MultiSwitchDevice(parameters("A3", "0"), 3, host, variant));
            // Variants 1 to 3 take channel 1 only, so iseIds[0] ends as 31 although channel 2's id
            // 39 comes first in the answer.
            state(one, dp("2.STATE", "true", "39") + dp("1.STATE", "true", "31"));
            assertValues(expect(1, "1"), reported());
            assertEquals("31", one.iseIds[0]);
        }

        MultiSwitchDevice two = track(new MultiSwitchDevice(parameters("A4", "0"), 4, host, 4));
        // Variant 4 maps channels 1 and 2 to objects 2 and 3 and keeps both ids in that order.
        state(two, dp("1.STATE", "true", "41") + dp("2.STATE", "false", "42"));
        assertValues(expect(2, "1", 3, "0"), reported());
        assertEquals("41", two.iseIds[0]);
        assertEquals("42", two.iseIds[1]);
    }

    @Test
    public void levelsOfTheBlindAndTheDimmersFirstChannel() throws Exception {
        MultiSwitchDevice blind = track(new MultiSwitchDevice(parameters("B1", "0"), 1, host, 0));
        // LEVEL 0.25 is expected as 191 at object 3, which matches (1 − 0.25) × 255 = 191.25
        // rounded. iseIds[0] and iseIds[2] both hold LEVEL's id 51 and iseIds[1] holds STOP's 52;
        // WORKING's 53 is not kept.
        state(blind, dp("1.LEVEL", "0.25", "51") + dp("1.STOP", "false", "52") + dp("1.WORKING", "false", "53"));
        assertValues(expect(3, "191"), reported());
        assertEquals("51", blind.iseIds[0]);
        assertEquals("52", blind.iseIds[1]);
        assertEquals("51", blind.iseIds[2]);

        DimmerDevice dimmer = track(new DimmerDevice(parameters("LEQ0000002", "0", "100", ""), "HM-LC-Dim1T-FM", 2, host));
        // Channel 1 LEVEL 0.5 gives 1 at object 3 and 128 at object 4, matching 0.5 × 255 = 127.5
        // rounded up. iseIds[2] keeps its id 2005.
        state(dimmer, dp("1.LEVEL", "0.5", "2005") + dp("2.LEVEL", "0.000000", "2008") + dp("3.LEVEL", "0.000000", "2010")
                + dp("0.UNREACH", "false", "2003"));
        assertValues(expect(3, "1", 4, "128", 5, "0"), reported());
        assertEquals("2005", dimmer.iseIds[2]);
        // Level 0 drops objects 3 and 4 to 0, while object 5 is unchanged and is not sent again.
        state(dimmer, dp("1.LEVEL", "0.000000", "2005"));
        assertValues(expect(3, "0", 4, "0"), reported());
    }

    @Test
    public void thermostatsReportTheirValuesAndDeriveTheMode() throws Exception {
        HmIpTempHumidityDisplay sthd = track(new HmIpTempHumidityDisplay(parameters("T1", "0", "", "", "", ""), "HmIP-STHD", 1, host));
        // Object 15 has no datapoint of its own: SET_POINT_MODE 1 together with CONTROL_MODE 1 is
        // expected to yield 3 there. CONTROL_MODE's id is kept apart in controlModeIseId, and the
        // set point's id in iseIds[1].
        state(sthd, dp("1.ACTUAL_TEMPERATURE", "20.5", "61") + dp("1.HUMIDITY", "45", "62") + dp("1.SET_POINT_MODE", "1", "63")
                + dp("1.SET_POINT_TEMPERATURE", "18", "64") + dp("1.CONTROL_MODE", "1", "65") + dp("0.LOW_BAT", "false", "66"));
        Map<Integer, String> values = reported();
        assertEquals("20.5", values.get(0));
        assertEquals("45", values.get(3));
        assertEquals("18", values.get(2));
        assertEquals("3", values.get(15));
        assertEquals("64", sthd.iseIds[1]);
        assertEquals("65", sthd.controlModeIseId);

        for (int variant = 0; variant <= 1; variant++) {
            HmIpRadiatorThermostat etrv = track(new HmIpRadiatorThermostat(parameters("T2", "0", "", "", "", ""), 2, host, variant));
            // Both variants derive mode 0 at object 15 from modes 0 and report BOOST_MODE true as
            // 1 at object 6, keeping its id in iseIds[5]. LEVEL 0.5 appears at object 13 as
            // 127.500000, that is 0.5 × 255 printed with six decimals instead of rounded as for
            // the dimmer.
            state(etrv, dp("1.SET_POINT_MODE", "0", "71") + dp("1.LEVEL", "0.5", "72") + dp("1.BOOST_MODE", "true", "73")
                    + dp("1.CONTROL_MODE", "0", "74") + dp("1.FROST_PROTECTION", "false", "75"));
            values = reported();
            assertEquals("0", values.get(15));
            assertEquals("127.500000", values.get(13));
            assertEquals("1", values.get(6));
            assertEquals("73", etrv.iseIds[5]);
            assertEquals("74", etrv.controlModeIseId);
        }

        RoomThermostatDevice rtdn = track(new RoomThermostatDevice(parameters("T3", "0", "", "22", "", ""), 3, host));
        state(rtdn, dp("4.SET_TEMPERATURE", "22.000000", "81") + dp("4.ACTUAL_TEMPERATURE", "19.5", "82")
                + dp("4.CONTROL_MODE", "1", "83") + dp("4.BOOST_MODE", "", "84") + dp("4.VALVE_STATE", "40", "85")
                + dp("0.LOWBAT", "true", "86") + dp("0.UNREACH", "false", "87"));
        // The actual and set temperatures go out as given at 0 and 1, CONTROL_MODE at 2, boost at
        // 3 and LOWBAT at 4. VALVE_STATE 40 becomes 40 × 2.55 = 102.000000 at 5, mode 2 appears at
        // 7 and UNREACH at 8; object 6 is not reported from the answer.
        assertValues(expect(0, "19.5", 1, "22.000000", 2, "1", 3, "0", 4, "1", 5, "102.000000", 7, "2", 8, "0"), reported());
        assertEquals("81", rtdn.iseIds[1]);
        assertEquals("83", rtdn.iseIds[2]);
        assertEquals("84", rtdn.iseIds[3]);
        // CONTROL_MODE 3 sets object 2 to 3 and boost at object 3 to 1; object 7 keeps its earlier
        // value and is not sent.
        state(rtdn, dp("4.CONTROL_MODE", "3", "83"));
        assertValues(expect(2, "3", 3, "1"), reported());
        // CONTROL_MODE 0 clears boost and changes object 7 from 2 to 0.
        state(rtdn, dp("4.CONTROL_MODE", "0", "83"));
        assertValues(expect(2, "0", 3, "0", 7, "0"), reported());
    }

    @Test
    public void metersAddTheirOffsetAndResetItWithItsStartTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // These are the shared preferences under the default name, package plus "_preferences",
        // where the meters keep their offset and start time.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        PowerMeterDevice psm = track(new PowerMeterDevice(parameters("M1", "0"), "HmIP-PSM", 1, host, context, 4));
        state(psm, dp("6.ENERGY_COUNTER", "1500", "91") + dp("6.POWER", "12.5", "92") + dp("3.STATE", "true", "93"));
        // ENERGY_COUNTER 1500 goes out unchanged at object 1 and as 1500 / 1000 = 1.5 at object 8.
        // POWER goes to object 2 and channel 3 STATE to object 6.
        assertValues(expect(8, "1.5", 1, "1500", 2, "12.5", 6, "1"), reported());
        // Writing 1 to object 9 stores the negated counter, −1500, as the offset.
        psm.setObjectValue(9, "1");
        assertEquals(-1500f, preferences.getFloat("sytaVik EM1", 0), 0f);
        // The next counter of 2500 yields (2500 − 1500) / 1000 = 1.0 at object 8, while object 1
        // still shows the raw counter.
        state(psm, dp("6.ENERGY_COUNTER", "2500", "91"));
        assertValues(expect(8, "1.0", 1, "2500"), reported());

        EnergyMeterDevice meter = track(new EnergyMeterDevice(parameters("M2", "0"), 2, host, context, 5));
        // Constructing the meter has already stored a start time under the key ending in its
        // address.
        long firstStart = preferences.getLong("sytaVik TM2", 0);
        assertTrue(firstStart > 0);
        state(meter, dp("1.ENERGY_COUNTER", "12000.0", "95") + dp("1.POWER", "300.0", "96")
                + dp("0.LOWBAT", "false", "97") + dp("0.UNREACH", "false", "98"));
        assertValues(expect(0, "12000.0", 2, "12.0", 1, "300.0", 4, "0", 5, "0"), reported());

        // Lets the millisecond clock move on, so the start time written by the reset can be
        // strictly greater than firstStart.
        Thread.sleep(5);
        // The reset reports 0.0 at object 2 at once, without waiting for a state answer.
        meter.setObjectValue(3, "1");
        assertValues(expect(2, "0.0"), reported());
        assertEquals(-12000f, preferences.getFloat("sytaVik EM2", 0), 0f);
        assertTrue(preferences.getLong("sytaVik TM2", 0) > firstStart);
        // (12500 − 12000) / 1000 = 0.5 at object 2.
        state(meter, dp("1.ENERGY_COUNTER", "12500.0", "95"));
        assertValues(expect(0, "12500.0", 2, "0.5"), reported());

        // A new meter with the same address but element 3 reads the offset back, so the preference
        // keys follow the address, not the element number.
        EnergyMeterDevice restarted = track(new EnergyMeterDevice(parameters("M2", "0"), 3, host, context, 5));
        assertEquals(-12000f, restarted.energyTotal, 0f);
    }

    @Test
    public void sensorsReportEachDatapointInItsSlot() throws Exception {
        HmDevice motion = track(new HmDevice(parameters("S2", "0"), "HM-Sen-MDIR-O-2", 2, host, 0));
        state(motion, dp("1.MOTION", "true", "1") + dp("1.BRIGHTNESS", "120", "2") + dp("0.LOW_BAT", "false", "3"));
        assertValues(expect(0, "1", 1, "120", 2, "0"), reported());

        HmDevice temperatures = track(new HmDevice(parameters("S3", "0"), 3, host, 1));
        // Variant 1 puts the channel 1 and channel 4 temperatures at objects 0 and 3 and channel
        // 0's LOW_BAT at object 4; channel 2's LOW_BAT is not reported.
        state(temperatures, dp("1.TEMPERATURE", "20.1", "1") + dp("4.TEMPERATURE", "-3.5", "2")
                + dp("0.LOW_BAT", "true", "3") + dp("2.LOW_BAT", "false", "4"));
        assertValues(expect(0, "20.1", 3, "-3.5", 4, "1"), reported());

        HmDevice window = track(new HmDevice(parameters("S9", "0"), 9, host, 3));
        // Variant 3 spreads STATE over objects 0 and 1: STATE 1 gives 0 and 1, and after the
        // change to 2 they flip to 1 and 0.
        state(window, dp("1.STATE", "1", "1") + dp("0.SABOTAGE", "true", "2") + dp("0.LOW_BAT", "false", "3") + dp("0.UNREACH", "true", "4"));
        assertValues(expect(0, "0", 1, "1", 2, "1", 3, "1", 4, "0", 5, "1"), reported());
        state(window, dp("1.STATE", "2", "1"));
        assertValues(expect(0, "1", 1, "0"), reported());

        HmIpSwdDevice water = track(new HmIpSwdDevice(parameters("S11", "0"), 11, host));
        state(water, dp("1.ALARMSTATE", "false", "1") + dp("1.MOISTURE_DETECTED", "true", "2") + dp("1.WATERLEVEL_DETECTED", "false", "3")
                + dp("0.LOW_BAT", "false", "4") + dp("0.UNREACH", "false", "5"));
        assertValues(expect(0, "0", 1, "1", 2, "0", 3, "0", 4, "0"), reported());

        HmDevice contact = track(new HmDevice(parameters("S12", "0"), 12, host, 4));
        state(contact, dp("1.STATE", "1", "1") + dp("0.LOW_BAT", "false", "2") + dp("0.UNREACH", "true", "3"));
        assertValues(expect(0, "1", 1, "0", 2, "1"), reported());
        state(contact, dp("1.STATE", "true", "1") + dp("0.UNREACH", "false", "3"));
        assertValues(expect(0, "0", 2, "0"), reported());

        HmDevice door = track(new HmDevice(parameters("S13", "0"), "HmIP-SWDO", 13, host, 5));
        state(door, dp("1.STATE", "2", "1") + dp("0.LOW_BAT", "true", "2") + dp("0.UNREACH", "false", "3") + dp("0.SABOTAGE", "false", "4"));
        assertValues(expect(0, "2", 1, "1", 2, "0", 3, "0"), reported());

        // With both LOWBAT false and LOW_BAT true present, object 1 is 0, so this variant reads
        // LOWBAT.
        HmDevice shutterContact = track(new HmDevice(parameters("S19", "0"), 19, host, 6));
        state(shutterContact, dp("1.STATE", "true", "1") + dp("0.LOWBAT", "false", "2") + dp("0.LOW_BAT", "true", "5") + dp("0.UNREACH", "true", "3"));
        assertValues(expect(0, "1", 1, "0", 2, "1"), reported());

        HmDevice smoke = track(new HmDevice(parameters("S20", "0"), 20, host, 7));
        state(smoke, dp("1.STATE", "true", "1") + dp("0.LOW_BAT", "false", "2"));
        assertValues(expect(0, "1", 1, "0"), reported());
    }

    private static String press(int channel, String type, String timestamp) {
        // Builds an HmIP-RF datapoint whose value is always true and whose ise_id is the channel
        // number, so presses differ only in channel, type and timestamp.
        return "<datapoint name=\"HmIP-RF.ADR:" + channel + "." + type + "\" type=\"" + type + "\" ise_id=\"" + channel
                + "\" value=\"true\" timestamp=\"" + timestamp + "\"/>";
    }

    @Test
    public void remoteControlsSendTheButtonSettingOnANewPressAndTheWeatherStationItsValues() throws Exception {
        HmIpDevice rc43 = track(new HmIpDevice(parameters("R1", "0", "11", "12", "13", "14"), 1, host, 0));
        // Extras 11 to 14 are the button settings. A channel 1 short press sends 11 at object 0
        // and a channel 3 long press sends 13 at object 5, both on first sight.
        state(rc43, press(1, "PRESS_SHORT", "100") + press(3, "PRESS_LONG", "100") + dp("0.LOW_BAT", "false", "9"));
        assertValues(expect(0, "11", 5, "13", 8, "0"), reported());
        // Channel 1's timestamp is unchanged, so it stays silent. Channel 3's moves from 100 to
        // 160 and is sent again, though its value is still true.
        state(rc43, press(1, "PRESS_SHORT", "100") + press(3, "PRESS_LONG", "160"));
        assertValues(expect(5, "13"), reported());

        for (int variant = 1; variant <= 2; variant++) {
            HmIpDevice wall = track(new HmIpDevice(parameters("R" + variant, "0", "21", "22", "23", "24"), 4, host, variant));
            assertEquals(6, wall.getValueTypes().length);
            assertEquals(6, wall.getFlags().length);
            // For variants 1 and 2 the first presses are not sent, only LOW_BAT at object 4 and
            // UNREACH at object 5. A later timestamp then sends 21 at object 0 for a channel 1
            // short press and 24 at object 3 for a channel 2 long press.
            state(wall, press(1, "PRESS_SHORT", "100") + press(2, "PRESS_LONG", "100") + dp("0.LOW_BAT", "true", "9") + dp("0.UNREACH", "false", "8"));
            assertValues(expect(4, "1", 5, "0"), reported());
            state(wall, press(1, "PRESS_SHORT", "200") + press(2, "PRESS_LONG", "100"));
            assertValues(expect(0, "21"), reported());
            state(wall, press(2, "PRESS_LONG", "300"));
            assertValues(expect(3, "24"), reported());
        }

        HmIpWeatherSensor weather = track(new HmIpWeatherSensor(parameters("W", "0"), 14, host));
        state(weather, dp("1.ACTUAL_TEMPERATURE", "4.2", "1") + dp("1.HUMIDITY", "88", "2") + dp("1.WIND_SPEED", "12.5", "3")
                + dp("1.RAIN_COUNTER", "12.5", "4") + dp("1.SUNSHINEDURATION", "500", "5") + dp("1.RAINING", "true", "6")
                + dp("0.UNREACH", "false", "7") + dp("0.LOW_BAT", "false", "8"));
        assertValues(expect(0, "4.2", 3, "88", 7, "12.5", 17, "12.5", 21, "500", 16, "1", 25, "0", 26, "0"), reported());
        // Writing 1 to objects 19 and 24 makes the current rain counter and sunshine duration the
        // new base: 13.0 − 12.5 = 0.5 at object 17 and 530 − 500 = 30 at object 21.
        weather.setObjectValue(19, "1");
        weather.setObjectValue(24, "1");
        state(weather, dp("1.RAIN_COUNTER", "13.0", "4") + dp("1.SUNSHINEDURATION", "530", "5"));
        assertValues(expect(17, "0.5", 21, "30"), reported());
    }
}
