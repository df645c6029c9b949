/*
 * Describes three device models in one class. For each variant it chooses a device name, label
 * resource ids, value type and flag codes, one string slot per data point, a DeviceXmlParser with
 * a per-variant number, a poll interval and four integer settings taken from the msg list. The
 * interface getters return the tables unchanged, and setObjectValue only logs. The three store
 * methods compare against the values cache and pass the caller's key, not the new value, to
 * sendValue. They differ only in whether the first value replacing the "-1" start marker is sent.
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;

/**
 * Each constructor branch must assign every final field exactly once, including setting3 to
 * setting6. The per-variant arrays share one length because one slot index addresses them all.
 */
public final class HmIpDevice extends HomematicDeviceThread implements HomematicDevice {

    /**
     * Only the constructor's switch and the log text in setObjectValue depend on this value; the
     * getters return the same field in every case.
     */
    public final int variant;
    public final int[] labelIds;
    public final int[] valueTypes;
    public final int[] valueFlags;
    /**
     * Initialised to "-1", which storeValueIfSet and storeValueOnce treat as no value received
     * yet.
     */
    public final String[] values;
    /**
     * setting3 to setting6 are assigned once in the constructor from msg positions 3 to 6 through
     * getIntOrDefault, with 0 as the default argument.
     */
    public final int setting3;
    public final int setting4;
    public final int setting5;
    public final int setting6;

    @Override
    public final int[] getFlags() {
        switch (variant) {
            case 0:
                return valueFlags;
            case 1:
                return valueFlags;
            default:
                return valueFlags;
        }
    }

    @Override
    public final void setObjectValue(int idx, String value) {
        switch (variant) {
            case 0:
                MainApplication.logger.error("Device_Hm_Sec_SCo : Error: this object must not be set : {}", idx);
                return;
            case 1:
                MainApplication.logger.error("this object must not be set : {}", idx);
                return;
            default:
                MainApplication.logger.error("this object must not be set : {}", idx);
                return;
        }
    }

    @Override
    public final int getElementId() {
        switch (variant) {
            case 0:
                return deviceNr;
            case 1:
                return deviceNr;
            default:
                return deviceNr;
        }
    }

    @Override
    public final int[] getValueTypes() {
        switch (variant) {
            case 0:
                return valueTypes;
            case 1:
                return valueTypes;
            default:
                return valueTypes;
        }
    }

    @Override
    public final int[] getNameResIds() {
        switch (variant) {
            case 0:
                return labelIds;
            case 1:
                return labelIds;
            default:
                return labelIds;
        }
    }

    // Device type name handed to the superclass for each variant
    private static String typeName(final int variant) {
        switch (variant) {
            case 1:
                return "HmIP-BRC2";
            case 2:
                return "HmIP-WRC2";
            default:
                return "HM-RC-4-3";
        }
    }

    /**
     * Variants 1 and 2 return early once every final field is set. Any other number takes the
     * nine-slot default layout, with the name "HM-RC-4-3" from typeName.
     */
    public HmIpDevice(final List<String> msg, final Integer deviceNr, final Messenger replyTo, final int variant) {
        super(msg, typeName(variant), deviceNr, replyTo);
        this.variant = variant;
        switch (variant) {
            case 1:
                labelIds = new int[]{
                        R.string.Object_HmIP_BRC2_0,
                        R.string.Object_HmIP_BRC2_1,
                        R.string.Object_HmIP_BRC2_2,
                        R.string.Object_HmIP_BRC2_3,
                        R.string.Object_HmIP_BRC2_4,
                        R.string.Object_HmIP_BRC2_5,};
                valueTypes = new int[]{
                        1,
                        3,
                        1,
                        3,
                        1,
                        1,
                };
                valueFlags = new int[]{
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                };
                values = new String[6];
                stateListener = new DeviceXmlParser(this, 4);
                Arrays.fill(values, "-1");
                // pollIntervalMs is a superclass field. Here the getIntOrDefault result for msg
                // position 2, with default argument 100, is multiplied by 100, so 100 gives 10000.
                pollIntervalMs = getIntOrDefault(msg, 2, 100) * 100;
                setting3 = getIntOrDefault(msg, 3, 0);
                setting4 = getIntOrDefault(msg, 4, 0);
                setting5 = getIntOrDefault(msg, 5, 0);
                setting6 = getIntOrDefault(msg, 6, 0);
                return;
            case 2:
                labelIds = new int[]{
                        R.string.Object_HmIP_WRC2_0,
                        R.string.Object_HmIP_WRC2_1,
                        R.string.Object_HmIP_WRC2_2,
                        R.string.Object_HmIP_WRC2_3,
                        R.string.Object_HmIP_WRC2_4,
                        R.string.Object_HmIP_WRC2_5,};
                valueTypes = new int[]{
                        1,
                        3,
                        1,
                        3,
                        1,
                        1,
                };
                valueFlags = new int[]{
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                };
                values = new String[6];
                stateListener = new DeviceXmlParser(this, 16);
                Arrays.fill(values, "-1");
                pollIntervalMs = getIntOrDefault(msg, 2, 100) * 100;
                setting3 = getIntOrDefault(msg, 3, 0);
                setting4 = getIntOrDefault(msg, 4, 0);
                setting5 = getIntOrDefault(msg, 5, 0);
                setting6 = getIntOrDefault(msg, 6, 0);
                return;
            default:
                labelIds = new int[]{
                        R.string.Object_Hm_RC_4_3_0,
                        R.string.Object_Hm_RC_4_3_1,
                        R.string.Object_Hm_RC_4_3_2,
                        R.string.Object_Hm_RC_4_3_3,
                        R.string.Object_Hm_RC_4_3_4,
                        R.string.Object_Hm_RC_4_3_5,
                        R.string.Object_Hm_RC_4_3_6,
                        R.string.Object_Hm_RC_4_3_7,
                        R.string.Object_Hm_RC_4_3_8,};
                valueTypes = new int[]{
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                };
                valueFlags = new int[]{
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                };
                values = new String[9];
                stateListener = new DeviceXmlParser(this, 1);
                Arrays.fill(values, "-1");
                // The factor is 1000 here, not the 100 used by variants 1 and 2, so an input of 5
                // gives 5000 rather than 500.
                pollIntervalMs = getIntOrDefault(msg, 2, 100) * 1000;
                setting3 = getIntOrDefault(msg, 3, 0);
                setting4 = getIntOrDefault(msg, 4, 0);
                setting5 = getIntOrDefault(msg, 5, 0);
                setting6 = getIntOrDefault(msg, 6, 0);
        }
    }

    /**
     * Unlike the other two store methods, this one also sends the first change away from "-1".
     * sendValue receives key, while values keeps newValue, so later comparisons use the new text.
     */
    public void storeValue(final int idx, final String key, final String newValue) {
        if (!values[idx].equals(newValue)) {
            sendValue(idx, key);
            values[idx] = newValue;
        }
    }

    /**
     * For example, with values[2] at "-1", newValue "1" is stored silently. A later "0" calls
     * sendValue(2, key) and stores "0"; a repeated "0" does nothing.
     */
    public void storeValueIfSet(final int idx, final String key, final String newValue) {
        if (!values[idx].equals(newValue)) {
            // values [idx]=-1 bedeutet, dass noch kein Wert gesetzt wurde, also
            // keine Änderung vorliegt
            if (!values[idx].equals("-1")) {
                sendValue(idx, key);
            }
            values[idx] = newValue;
        }
    }

    /**
     * Runs the same steps as storeValueIfSet, so every change after the first stored value is
     * sent, not just one.
     */
    public void storeValueOnce(final int idx, final String key, final String newValue) {
        if (!values[idx].equals(newValue)) {
            // values [idx]=-1 bedeutet, dass noch kein Wert gesetzt wurde, also
            // keine Änderung vorliegt
            if (!values[idx].equals("-1")) {
                sendValue(idx, key);
            }
            values[idx] = newValue;
        }
    }

}
