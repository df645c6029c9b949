/*
 * Walks one state.cgi XML response from the parser's current event to the end of the document,
 * handing each datapoint's name, type, value and ise_id to the branch for this parser's device
 * type. A branch reports changed values through the device's own change check or through
 * storeIfChanged, and records the ise_ids that later writes use. For type 21 the thermostat mode
 * is worked out only after the whole walk, because it needs both the control mode and the set
 * temperature. A parse or read error stops the walk and is logged.
 */
package app.device;

import com.sytavik.sytavik_homematic.MainApplication;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses state.cgi for the classic (BidCos) devices, picked by type as DeviceXmlParser does for
 * the others: 21 RoomThermostatDevice, 22 EnergyMeterDevice, 23 the blind (MultiSwitchDevice), 24
 * DimmerDevice, 25 PowerSwitchDevice, 26 to 29 the MultiSwitchDevice switches. Every datapoint
 * start tag goes to the device's branch; read values are reported only on change, and the ise_id
 * of each settable object is stored at the index that the device's setObjectValue reads.
 */
public final class ClassicDeviceXmlParser implements XmlResponseHandler {
    /**
     * Selects the branch in datapoint and must fit the class of target; a wrong pairing throws
     * ClassCastException on each datapoint, which parseResponse logs.
     */
    public final int type;
    public final Object target;

    public ClassicDeviceXmlParser(int type, Object device) {
        this.type = type;
        this.target = device;
    }

    /**
     * "true" in any case gives "1", anything else "0".
     */
    public static String bool(String value) {
        // For example "TRUE" and "True" give "1", while "false" or any other text gives "0"; a
        // null value throws NullPointerException, which parseResponse catches.
        return value.equalsIgnoreCase("true") ? "1" : "0";
    }

    @Override
    public void parseResponse(XmlPullParser parser) {
        try {
            // Starts from the current event instead of calling next first, so a parser that is
            // already on a start tag still has that tag read.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Tag names match in any case; attributes are read without a namespace and come
                // back null when absent.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("datapoint")) {
                    final String name = parser.getAttributeValue(null, "name");
                    final String dpType = parser.getAttributeValue(null, "type");
                    final String value = parser.getAttributeValue(null, "value");
                    final String iseId = parser.getAttributeValue(null, "ise_id");
                    // A datapoint with a missing or unreadable value is logged and skipped.
                    try {
                        datapoint(name, dpType, value, iseId);
                    } catch (Exception e) {
                        MainApplication.logger.error("Homematic type {} : datapoint {} value {}  e:{}", type, name, value, String.valueOf(e));
                    }
                }
                eventType = parser.next();
            }
            // Runs only when the walk reached END_DOCUMENT; a parse or read error jumps to the
            // catches and leaves object 7 unchanged.
            if (type == 21) {
                reportThermostatMode((RoomThermostatDevice) target);
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("Homematic type {} : parsing file, {}", type, String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("Homematic type {} : reading file, {}", type, String.valueOf(e));
        }
    }

    private void datapoint(String name, String dpType, String value, String iseId) {
        // Unknown types fall to default and change nothing.
        switch (type) {
            case 21: {
                // 0 actual, 1 set temperature, 2 control mode (0 auto, 1 manual, 2 party, 3 boost),
                // 3 boost, 4 low battery, 5 valve opening as 0..255, 8 unreach; 7 after the walk, and
                // object 6 writes through 1 and 2.
                final RoomThermostatDevice device = (RoomThermostatDevice) target;
                switch (dpType) {
                    case "ACTUAL_TEMPERATURE":
                        device.sendIfChanged(0, value);
                        break;
                    case "SET_TEMPERATURE":
                        device.sendIfChanged(1, value);
                        device.iseIds[1] = iseId;
                        break;
                    case "CONTROL_MODE":
                        device.sendIfChanged(2, value);
                        // Object 3 comes from the same datapoint: "3" gives "1", and any other
                        // mode gives "0".
                        device.sendIfChanged(3, value.equals("3") ? "1" : "0");
                        device.iseIds[2] = iseId;
                        break;
                    case "BOOST_MODE":
                        device.iseIds[3] = iseId;
                        break;
                    case "LOWBAT":
                        device.sendIfChanged(4, bool(value));
                        break;
                    case "VALVE_STATE":
                        // Scales a 0..100 reading by 2.55, so "40" gives 102.0, written as
                        // "102.000000"; Locale.US keeps the decimal separator a dot whatever the
                        // device's locale.
                        device.sendIfChanged(5, String.format(Locale.US, "%f", Float.parseFloat(value) * 2.55f));
                        break;
                    case "UNREACH":
                        device.sendIfChanged(8, bool(value));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 22: {
                // 0 counter in Wh, 1 power, 2 energy since the reset in kWh, 4 low battery, 5 unreach.
                final EnergyMeterDevice device = (EnergyMeterDevice) target;
                switch (dpType) {
                    case "ENERGY_COUNTER":
                        device.sendIfChanged(0, value);
                        // Adds energyTotal to the counter and divides by 1000, so a counter of
                        // "1500" with energyTotal 500 gives "2.0".
                        device.sendIfChanged(2, Float.toString((Float.parseFloat(value) + device.energyTotal) / 1000.0f));
                        break;
                    case "POWER":
                        device.sendIfChanged(1, value);
                        break;
                    case "LOWBAT":
                        device.sendIfChanged(4, bool(value));
                        break;
                    case "UNREACH":
                        device.sendIfChanged(5, bool(value));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 23: {
                // LEVEL 1 (open) .. 0 (closed) is shown as position 0..255, inverted as object 2
                // writes it; objects 0 and 2 write LEVEL, object 1 STOP.
                final MultiSwitchDevice device = (MultiSwitchDevice) target;
                if (dpType.equals("LEVEL")) {
                    // For example LEVEL "0.25" gives round(0.75 * 255) = 191, and LEVEL "1" gives
                    // 0.
                    device.updateValueIfChanged(3, Integer.toString(Math.round((1f - Float.parseFloat(value)) * 255f)));
                    device.iseIds[0] = iseId;
                    device.iseIds[2] = iseId;
                } else if (dpType.equals("STOP")) {
                    device.iseIds[1] = iseId;
                }
                break;
            }
            case 24: {
                // 3 light on, 4 level of channel 1 as 0..255, 5 unreach; objects 0 to 2 write LEVEL.
                final DimmerDevice device = (DimmerDevice) target;
                // Only channel 1 counts; a name ending in ":2.LEVEL" is ignored. LEVEL "0.5" gives
                // object 3 "1" and object 4 round(127.5) = "128", while "0" gives "0" for both.
                if (dpType.equals("LEVEL") && name.endsWith(":1.LEVEL")) {
                    final float level = Float.parseFloat(value);
                    storeIfChanged(device.values, device, 3, level > 0f ? "1" : "0");
                    storeIfChanged(device.values, device, 4, Integer.toString(Math.round(level * 255f)));
                    device.iseIds[2] = iseId;
                } else if (dpType.equals("UNREACH")) {
                    storeIfChanged(device.values, device, 5, bool(value));
                }
                break;
            }
            case 25: {
                // 1 state of channel 1, 2 unreach; object 0 writes STATE.
                final PowerSwitchDevice device = (PowerSwitchDevice) target;
                // STATE datapoints of other channels are ignored, so only channel 1 drives object
                // 1.
                if (dpType.equals("STATE") && name.endsWith(":1.STATE")) {
                    storeIfChanged(device.values, device, 1, bool(value));
                    device.iseIds[0] = iseId;
                    device.iseIds[1] = iseId;
                } else if (dpType.equals("UNREACH")) {
                    storeIfChanged(device.values, device, 2, bool(value));
                }
                break;
            }
            case 26:
            case 27:
            case 28:
                // 1 state of channel 1; object 0 writes STATE.
                if (dpType.equals("STATE") && name.endsWith(":1.STATE")) {
                    final MultiSwitchDevice device = (MultiSwitchDevice) target;
                    device.updateValueIfChanged(1, bool(value));
                    device.iseIds[0] = iseId;
                }
                break;
            case 29:
                // 2 and 3 the states of channels 1 and 2; objects 0 and 1 write them.
                if (dpType.equals("STATE")) {
                    final MultiSwitchDevice device = (MultiSwitchDevice) target;
                    // Maps ":1.STATE" to channel 0 and ":2.STATE" to 1; a name ending in
                    // ":2.STATE" sets value 3 and iseIds[1]. Any other channel gives -1 and is
                    // skipped.
                    final int channel = name.endsWith(":1.STATE") ? 0 : name.endsWith(":2.STATE") ? 1 : -1;
                    if (channel != -1) {
                        device.updateValueIfChanged(channel + 2, bool(value));
                        device.iseIds[channel] = iseId;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * For devices without a change-checking method of their own.
     */
    private static void storeIfChanged(String[] values, HomematicDeviceThread device, int index, String value) {
        // Compares with the last stored value, so values[index] must be non-null. The value is
        // stored only after sendValue returns, so a send that throws leaves the old value in place
        // and the change is sent again on the next response.
        if (!values[index].equals(value)) {
            device.sendValue(index, value);
            values[index] = value;
        }
    }

    /**
     * Object 7 gets the mode: 0 in automatic mode; in manual mode the first of modes 1 to 4
     * whose configured set point equals the set temperature. Otherwise it keeps its value.
     */
    private static void reportThermostatMode(RoomThermostatDevice device) {
        String mode = null;
        // Control modes 2 and 3 match neither branch, so mode stays null and object 7 is not sent.
        if (device.lastSentValues[2].equals("0")) {
            mode = "0";
        } else if (device.lastSentValues[2].equals("1")) {
            try {
                final float setTemperature = Float.parseFloat(device.lastSentValues[1]);
                for (int i = 1; i <= 4 && mode == null; i++) {
                    // Compares as floats, so "21" and "21.0" match. With set temperature 17, mode
                    // 1 at 21 and mode 2 at 17, the loop stops at i = 2 and gives "2". A value
                    // that does not parse ends the search with NumberFormatException.
                    if (Float.parseFloat(device.getSetpointForMode(i)) == setTemperature) {
                        mode = Integer.toString(i);
                    }
                }
            } catch (NumberFormatException e) {
                MainApplication.logger.error("HM-CC-RT-DN : mode can not be determined, Error:{}", String.valueOf(e));
            }
        }
        if (mode != null) {
            device.sendIfChanged(7, mode);
        }
    }

    @Override
    public void handleText(final String value) {
        // text content is not used by any device type
    }
}
