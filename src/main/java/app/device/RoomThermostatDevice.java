/*
 * Thermostat device exposing nine values, where a control request maps an object index to
 * state-change requests for the ids held in iseIds. A mode request becomes sends to the ids at
 * index 2 and index 1. Mode 0 sends one request, and modes 1..4 send the flag and then the mode's
 * setpoint, read from arguments 3..6 or a built-in default. Every send goes through sendRequest,
 * so each also triggers follow-up state polls. sendIfChanged forwards a value only when it differs
 * from the last sent string.
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;

public final class RoomThermostatDevice extends HomematicDeviceThread implements HomematicDevice {

    /**
     * labelResIds, valueTypes and valueFlags are parallel nine-entry arrays indexed by value
     * index.
     */
    public final int[] labelResIds = {
            R.string.Object_HM_CC_RT_DN_0,
            R.string.Object_HM_CC_RT_DN_1,
            R.string.Object_HM_CC_RT_DN_2,
            R.string.Object_HM_CC_RT_DN_3,
            R.string.Object_HM_CC_RT_DN_4,
            R.string.Object_HM_CC_RT_DN_5,
            R.string.Object_HM_CC_RT_DN_6,
            R.string.Object_HM_CC_RT_DN_7,
            R.string.Object_HM_CC_RT_DN_8
    };

    public final int[] valueTypes = {
            9, 9, 1, 1, 1, 5, 5, 5, 1
    };

    /**
     * Flag 29 sits at indices 1, 2, 3 and 6, exactly the indices setObjectValue accepts.
     */
    public final int[] valueFlags = {
            11, 29, 29, 29, 11, 11, 29, 11, 11
    };

    public final String[] lastSentValues;
    /**
     * State-change id for each value index, with every entry starting as "0".
     */
    public final String[] iseIds;
    /**
     * The constructor arguments, where indices 3..6 hold the setpoints for modes 1..4.
     */
    public final List configList;

    public RoomThermostatDevice(List arguments, Integer deviceId, Messenger replyMessenger) {
        super(arguments, "HM-CC-RT-DN", deviceId, replyMessenger);
        lastSentValues = new String[9];
        iseIds = new String[9];
        configList = arguments;
        stateListener = new ClassicDeviceXmlParser(21, this);

        Arrays.fill(lastSentValues, "-1");
        Arrays.fill(iseIds, "0");
    }

    /**
     * An empty entry falls back to the mode's default, and any mode outside 1..4 gives null. For
     * example, mode 2 with an empty argument 4 returns "17".
     */
    public final String getSetpointForMode(int mode) {
        List configuration = configList;
        String defaultValues;
        switch (mode) {
            case 1: {
                defaultValues = "21";
                final Object value = configuration.get(3);
                String setpoint = (String) value;
                if (((String) setpoint).isEmpty()) {
                    setpoint = defaultValues;
                }
                return (String) setpoint;
            }
            case 2: {
                defaultValues = "17";
                final Object value = configuration.get(4);
                String setpoint = (String) value;
                if (((String) setpoint).isEmpty()) {
                    setpoint = defaultValues;
                }
                return (String) setpoint;
            }
            case 3: {
                defaultValues = "18";
                final Object value = configuration.get(5);
                String setpoint = (String) value;
                if (((String) setpoint).isEmpty()) {
                    setpoint = defaultValues;
                }
                return (String) setpoint;
            }
            case 4: {
                defaultValues = "4.5";
                final Object value = configuration.get(6);
                String setpoint = (String) value;
                if (((String) setpoint).isEmpty()) {
                    setpoint = defaultValues;
                }
                return (String) setpoint;
            }
        }
        return null;
    }

    @Override
    public final int getElementId() {
        return deviceNr;
    }

    @Override
    public final int[] getValueTypes() {
        return valueTypes;
    }

    @Override
    public final int[] getFlags() {
        return valueFlags;
    }

    @Override
    public final int[] getNameResIds() {
        return labelResIds;
    }

    @Override
    public final void setObjectValue(int index, String value) {
        switch (index) {
            case 1: {
                // The value is placed into the query exactly as given.
                sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[1] + "&new_value=" + value);
                break;
            }
            case 2:
                sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[2] + "&new_value=" + value);
                break;
            case 3: {
                String newValue;
                // Only "1", ignoring case, becomes "true"; any other value sends "false".
                if (value.equalsIgnoreCase("1")) {
                    newValue = "true";
                } else {
                    newValue = "false";
                }
                sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[3] + "&new_value=" + newValue);
                break;
            }
            case 6:
                String setpointForMode;
                // A non-numeric value throws NumberFormatException, which the message handler's
                // caller does not see here.
                final var converValueToInt = Integer.parseInt(value);
                if (converValueToInt == 0) {
                    sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[2] + "&new_value=0");
                    setpointForMode = null;
                } else {
                    setpointForMode = getSetpointForMode(converValueToInt);
                }

                // Mode 1 with argument 3 set to "22" sends new_value=1 and then new_value=22. The
                // first 201 sends at once and opens the window. The second finds a 202 pending and
                // is queued, and because its last segment differs it is kept and goes out at the
                // 202.
                if (setpointForMode != null) {
                    sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[2] + "&new_value=1");
                    sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[1] + "&new_value=" + setpointForMode);
                }
                break;
            default:
                MainApplication.logger.error("Device_HM_CC_RT_DN : Error: this object must not be set : {}", index);
                break;
        }
    }

    /**
     * index must lie in 0..8. The value is recorded only after sendValue has been called.
     */
    public final void sendIfChanged(int index, String value) {
        final var lastSentValues = this.lastSentValues;
        final var lastValue = lastSentValues[index];
        if (!lastValue.equals(value)) {
            sendValue(index, value);
            lastSentValues[index] = value;
        }
    }
}
