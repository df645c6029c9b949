/*
 * Describes several sensor models in one class. Each constructor picks a fixed layout from the
 * variant number: label resource ids, value type codes, flag codes and one string slot per data
 * point, plus a DeviceXmlParser built with a per-variant number as the stateListener. The
 * interface getters return these tables unchanged, and setObjectValue never applies a value. The
 * store methods share the values array as a change cache: each compares the new text with the
 * slot's last text and calls sendValue only when it differs. parseChannelIndex is a separate
 * static helper that turns a name such as "dev:3.LEVEL" into a zero-based channel index.
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The fields are final, so every branch of each constructor's switch must assign all of them
 * exactly once. The four arrays of one variant must also have the same length, because one slot
 * index addresses all of them.
 */
public final class HmDevice extends HomematicDeviceThread implements HomematicDevice {

    /**
     * Only the constructors' layout switches and the log text in setObjectValue depend on this
     * value; the other getters return the same field in every case.
     */
    public final int variant;
    public final int[] labelIds;
    public final int[] valueTypes;
    public final int[] valueFlags;
    /**
     * Holds the last text seen per slot, compared by storeText, storeLabel and storeName.
     */
    public final String[] values;

    /**
     * Takes an explicit device name. Only variant 5 gets its own four-slot layout here; any other
     * number gets the three-slot default below.
     */
    public HmDevice(final List<String> msg, final String deviceName, final Integer deviceNr, final Messenger replyTo, final int variant) {
        super(msg, deviceName, deviceNr, replyTo);
        this.variant = variant;
        switch (variant) {
            case 5:
                labelIds = new int[]{
                        R.string.Object_HmIP_SWDO_0,
                        R.string.Object_HmIP_SWDO_1,
                        R.string.Object_HmIP_SWDO_2,
                        R.string.Object_HmIP_SWDO_3,};
                valueTypes = new int[]{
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
                };
                values = new String[4];
                // stateListener is a superclass field. It gets a parser bound to this object and
                // the per-variant number 13.
                stateListener = new DeviceXmlParser(this, 13);
                // The fill must happen before any store call, because a null slot would throw on
                // values[idx].equals. It also makes the first real value count as a change, unless
                // that value is itself "-1".
                Arrays.fill(values, "-1");
                break;
            default:
                labelIds = new int[]{
                        R.string.Object_HM_SEN_MDIR_O_2_0,
                        R.string.Object_HM_SEN_MDIR_O_2_1,
                        R.string.Object_HM_SEN_MDIR_O_2_2,};
                valueTypes = new int[]{
                        1,
                        9,
                        1,
                };
                valueFlags = new int[]{
                        11,
                        11,
                        11,
                };
                values = new String[3];
                stateListener = new DeviceXmlParser(this, 2);
                Arrays.fill(values, "-1");
        }
    }

    /**
     * Returns a zero-based channel index from 0 to 11, or -1 after logging an error. For example,
     * "dev:3.LEVEL" splits into "dev" and "3.LEVEL", then into "3" and "LEVEL", and returns 2. The
     * name must be non-null, since the split happens outside the try.
     */
    public static int parseChannelIndex(final String name) {
        final String[] parts = name.split(":");
        final String[] id;
        // Exactly one colon is required, so "a:b:c" gives three parts and is rejected.
        if(parts.length != 2) {
            MainApplication.logger.error("HmIP_FALMOT_C12 : Error bei Level name:{}", name);
            return -1;
        } else {
            // Pattern.quote is needed because split takes a regex, in which a bare "." matches any
            // character and the split would yield no usable parts.
            if((id = parts[1].split(Pattern.quote("."))).length != 2) {
                MainApplication.logger.error("HmIP_FALMOT_C12 : 1.Error bei Level name:{}", name);
                return -1;
            } else {
                try {
                    // Channel numbers in the name are one-based, so "12" yields 11. The accepted
                    // range 0..11 admits channel numbers 1 to 12, so "13" yields 12 and is
                    // rejected below.
                    final int channelIndex = Integer.parseInt(id[0]) - 1;
                    if(channelIndex >=  0 && channelIndex <= 11) {
                        return channelIndex;
                    } else {
                        MainApplication.logger.error("HmIP_FALMOT_C12 : Error Kanalindex nok Kanal:{}  name:{}", channelIndex, name);
                        return -1;
                    }
                } catch(Exception e) {
                    MainApplication.logger.error("HmIP_FALMOT_C12 : Error bei Level name:{}  e:{}", name, e.getMessage());
                    return -1;
                }
            }
        }
    }

    private void ignoreEvent(final int key, final String value) {}

    @Override
    public final int[] getFlags() {
        // Every case returns valueFlags, so the result depends only on the table the constructor
        // chose.
        switch (variant) {
            case 0:
                return valueFlags;
            case 1:
                return valueFlags;
            case 2:
                return valueFlags;
            case 3:
                return valueFlags;
            case 4:
                return valueFlags;
            case 5:
                return valueFlags;
            case 6:
                return valueFlags;
            default:
                return valueFlags;
        }
    }

    @Override
    public final void setObjectValue(int idx, String value) {
        switch (variant) {
            case 0:
                MainApplication.logger.error("Device_HM_Sen_MDIR_O_2 : Error: this object must not be set : {}", idx);
                return;
            case 1:
                MainApplication.logger.error("Device_HM_WDS30_OT2_SM : Error: this object must not be set : {}", idx);
                return;
            case 2:
                MainApplication.logger.error("HmIP_FALMOT_C12 : Error: this object must not be set : {}", idx);
                return;
            case 3:
                MainApplication.logger.error("this object must not be set : {}", idx);
                return;
            case 4:
                MainApplication.logger.error("this object must not be set : {}", idx);
                return;
            case 5:
                return;
            case 6:
                MainApplication.logger.error("Error: this object must not be set : {}", idx);
                return;
            default:
                MainApplication.logger.error("Device_Hm_Sec_SD_2 : Error: this object must not be set : {}", idx);
        }
    }

    @Override
    public final int getElementId() {
        // Every variant returns the same deviceNr.
        switch (variant) {
            case 0:
                return deviceNr;
            case 1:
                return deviceNr;
            case 2:
                return deviceNr;
            case 3:
                return deviceNr;
            case 4:
                return deviceNr;
            case 5:
                return deviceNr;
            case 6:
                return deviceNr;
            default:
                return deviceNr;
        }
    }

    @Override
    public final int[] getValueTypes() {
        // Every case returns the valueTypes array built by the constructor.
        switch (variant) {
            case 0:
                return valueTypes;
            case 1:
                return valueTypes;
            case 2:
                return valueTypes;
            case 3:
                return valueTypes;
            case 4:
                return valueTypes;
            case 5:
                return valueTypes;
            case 6:
                return valueTypes;
            default:
                return valueTypes;
        }
    }

    @Override
    public final int[] getNameResIds() {
        // Every case returns the labelIds array built by the constructor.
        switch (variant) {
            case 0:
                return labelIds;
            case 1:
                return labelIds;
            case 2:
                return labelIds;
            case 3:
                return labelIds;
            case 4:
                return labelIds;
            case 5:
                return labelIds;
            case 6:
                return labelIds;
            default:
                return labelIds;
        }
    }

    /**
     * Sends and caches only on a change. With values[1] at "0", storeText(1, "1") calls
     * sendValue(1, "1") and stores "1"; a repeated "1" then does nothing. idx must be below the
     * variant's slot count or the array access throws.
     */
    public void storeText(final int idx, final String newValue) {
        if(!values[idx].equals(newValue)) {
            sendValue(idx, newValue);
            values[idx] = newValue;
        }
    }

    /**
     * Performs the same compare, send and store steps as storeText, on the same values array.
     */
    public void storeLabel(final int idx, final String newValue) {
        if(!values[idx].equals(newValue)) {
            sendValue(idx, newValue);
            values[idx] = newValue;
        }
    }

    /**
     * Performs the same compare, send and store steps as storeText and storeLabel, so any of the
     * three updates the same cache.
     */
    public void storeName(final int idx, final String newValue) {
        if(!values[idx].equals(newValue)) {
            sendValue(idx, newValue);
            values[idx] = newValue;
        }
    }

    // Device type name handed to the superclass for each variant
    private static String typeName(final int variant) {
        // Variants 0, 1, 5 and any unlisted number fall to the default name.
        switch (variant) {
            case 2:
                return "HmIP-FALMOT-C12";
            case 3:
                return "HmIP-SRH";
            case 4:
                return "HmIP-SWDM-B2";
            case 6:
                return "HM-SEC-SCO";
            case 7:
                return "HM-Sec-SD-2";
            default:
                return "HM-WDS30-OT2-SM";
        }
    }

    /**
     * The name comes from typeName, so typeName and the switch below must agree on variant
     * numbers. A number listed in neither, such as 0, 1 or 5, gets the default name together with
     * the five-slot default layout.
     */
    public HmDevice(final List<String> msg, final Integer deviceNr, final Messenger replyTo, final int variant) {
        super(msg, typeName(variant), deviceNr, replyTo);
        this.variant = variant;
        switch (variant) {
            case 2:
                // Twenty-four slots: the first twelve have value type 5 and the last twelve have
                // type 1.
                labelIds = new int[]{
                        R.string.Object_HmIP_FALMOT_C12_12,
                        R.string.Object_HmIP_FALMOT_C12_13,
                        R.string.Object_HmIP_FALMOT_C12_14,
                        R.string.Object_HmIP_FALMOT_C12_15,
                        R.string.Object_HmIP_FALMOT_C12_16,
                        R.string.Object_HmIP_FALMOT_C12_17,
                        R.string.Object_HmIP_FALMOT_C12_18,
                        R.string.Object_HmIP_FALMOT_C12_19,
                        R.string.Object_HmIP_FALMOT_C12_20,
                        R.string.Object_HmIP_FALMOT_C12_21,
                        R.string.Object_HmIP_FALMOT_C12_22,
                        R.string.Object_HmIP_FALMOT_C12_23,
                        R.string.Object_HmIP_FALMOT_C12_24,
                        R.string.Object_HmIP_FALMOT_C12_25,
                        R.string.Object_HmIP_FALMOT_C12_26,
                        R.string.Object_HmIP_FALMOT_C12_27,
                        R.string.Object_HmIP_FALMOT_C12_28,
                        R.string.Object_HmIP_FALMOT_C12_29,
                        R.string.Object_HmIP_FALMOT_C12_30,
                        R.string.Object_HmIP_FALMOT_C12_31,
                        R.string.Object_HmIP_FALMOT_C12_32,
                        R.string.Object_HmIP_FALMOT_C12_33,
                        R.string.Object_HmIP_FALMOT_C12_34,
                        R.string.Object_HmIP_FALMOT_C12_35,};
                valueTypes = new int[]{
                        5,
                        5,
                        5,
                        5,
                        5,
                        5,
                        5,
                        5,
                        5,
                        5,
                        5,
                        5,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,
                        1,};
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
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,
                        11,};
                // The size must match the 24 labels, types and flags above.
                values = new String[24];
                stateListener = new DeviceXmlParser(this, 5);
                Arrays.fill(values, "-1");
                break;
            case 3:
                // Six slots, all with value type 1 and flag 11.
                labelIds = new int[]{
                        R.string.Object_HmIP_SRH_0,
                        R.string.Object_HmIP_SRH_1,
                        R.string.Object_HmIP_SRH_2,
                        R.string.Object_HmIP_SRH_3,
                        R.string.Object_HmIP_SRH_4,
                        R.string.Object_HmIP_SRH_5,};
                valueTypes = new int[]{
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
                };
                values = new String[6];
                stateListener = new DeviceXmlParser(this, 9);
                Arrays.fill(values, "-1");
                break;
            case 4:
                labelIds = new int[]{
                        R.string.Object_HmIP_SWDM_B2_0,
                        R.string.Object_HmIP_SWDM_B2_1,
                        R.string.Object_HmIP_SWDM_B2_2,};
                valueTypes = new int[]{
                        1,
                        1,
                        1,
                };
                valueFlags = new int[]{
                        11,
                        11,
                        11,
                };
                values = new String[3];
                stateListener = new DeviceXmlParser(this, 12);
                Arrays.fill(values, "-1");
                break;
            case 6:
                labelIds = new int[]{
                        R.string.Object_Hm_Sec_SCo_0,
                        R.string.Object_Hm_Sec_SCo_1,
                        R.string.Object_Hm_Sec_SCo_2,};
                valueTypes = new int[]{
                        1,
                        1,
                        1,
                };
                valueFlags = new int[]{
                        11,
                        11,
                        11,
                };
                values = new String[3];
                stateListener = new DeviceXmlParser(this, 19);
                Arrays.fill(values, "-1");
                break;
            case 7:
                // Two slots, the smallest layout in this class.
                labelIds = new int[]{
                        R.string.Object_Hm_Sec_SD_2_0,
                        R.string.Object_Hm_Sec_SD_2_1,};
                valueTypes = new int[]{
                        1,
                        1,
                };
                valueFlags = new int[]{
                        11,
                        11,
                };
                values = new String[2];
                stateListener = new DeviceXmlParser(this, 20);
                Arrays.fill(values, "-1");
                break;
            default:
                // Five slots: four with value type 9 and a last one with type 1.
                labelIds = new int[]{
                        R.string.Object_HM_WDS30_OT2_SM_0,
                        R.string.Object_HM_WDS30_OT2_SM_1,
                        R.string.Object_HM_WDS30_OT2_SM_2,
                        R.string.Object_HM_WDS30_OT2_SM_3,
                        R.string.Object_HM_WDS30_OT2_SM_4,};
                valueTypes = new int[]{
                        9,
                        9,
                        9,
                        9,
                        1,
                };
                valueFlags = new int[]{
                        11,
                        11,
                        11,
                        11,
                        11,
                };
                values = new String[5];
                stateListener = new DeviceXmlParser(this, 3);
                Arrays.fill(values, "-1");
        }
    }
}
