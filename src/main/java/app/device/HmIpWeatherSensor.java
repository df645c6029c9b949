/*
 * Adapts a 27-object sensor to HomematicDeviceThread with fixed tables and a DeviceXmlParser.
 * Outgoing values go through updateValueIfChanged, which forwards only changes. Writes to objects
 * 19 and 24 copy a pending counter into its current counter field; every other write is rejected
 * with an error log.
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;

public final class HmIpWeatherSensor extends HomematicDeviceThread implements HomematicDevice {

    public static final int[] nameResIds = {R.string.Object_HmIP_SWO_PR_0, R.string.Object_HmIP_SWO_PR_1, R.string.Object_HmIP_SWO_PR_2, R.string.Object_HmIP_SWO_PR_3,
            R.string.Object_HmIP_SWO_PR_4, R.string.Object_HmIP_SWO_PR_5, R.string.Object_HmIP_SWO_PR_6, R.string.Object_HmIP_SWO_PR_7, R.string.Object_HmIP_SWO_PR_8,
            R.string.Object_HmIP_SWO_PR_9, R.string.Object_HmIP_SWO_PR_10, R.string.Object_HmIP_SWO_PR_11, R.string.Object_HmIP_SWO_PR_12, R.string.Object_HmIP_SWO_PR_13,
            R.string.Object_HmIP_SWO_PR_14, R.string.Object_HmIP_SWO_PR_15, R.string.Object_HmIP_SWO_PR_16, R.string.Object_HmIP_SWO_PR_17, R.string.Object_HmIP_SWO_PR_18,
            R.string.Object_HmIP_SWO_PR_19, R.string.Object_HmIP_SWO_PR_20, R.string.Object_HmIP_SWO_PR_21, R.string.Object_HmIP_SWO_PR_22, R.string.Object_HmIP_SWO_PR_23,
            R.string.Object_HmIP_SWO_PR_24, R.string.Object_HmIP_SWO_PR_25, R.string.Object_HmIP_SWO_PR_26};

    /**
     * Type codes for objects 0..26, in the same order as nameResIds and flags.
     */
    public static final int[] valueTypes = {9, 1, 1, 9, 1, 9, 1, 9, 1, 1, 9, 1, 9, 1, 1, 1, 1, 9, 1, 1, 1, 9, 1, 1, 1, 1, 1};

    public static final int[] flags = {11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 29, 11, 11, 11, 11, 29, 11, 11};

	/**
	 * Last forwarded value per object, pre-filled with "-1".
	 */
	public final String[] lastValues = new String[27];

//RAINCOUNTER
	public float rainCounter = 0;
	/**
	 * Copied into rainCounter when object 19 receives "1"; nothing in this class assigns it.
	 */
	public float pendingRainCounter = 0;

//SUNSHINEDURATION
    public int  sunshineDuration = 0;
	/**
	 * Copied into sunshineDuration when object 24 receives "1"; nothing in this class assigns it.
	 */
	public int    pendingSunshineDuration = 0;


    @Override
    public final int[] getFlags() {
    	return flags;
    }


	public HmIpWeatherSensor(List cfgList, Integer deviceType, Messenger sytavikMessenger) {
        super(cfgList, "HmIP-SWO-PR", deviceType, sytavikMessenger);

	      stateListener = new DeviceXmlParser(this, 14);

        Arrays.fill(lastValues, "-1");

    }

	/**
	 * Only the exact text "1" triggers a copy for objects 19 and 24. Any other value, such as "0",
	 * is logged and otherwise ignored.
	 */
	@Override
	public final void setObjectValue(int type, String value) {
		MainApplication.logger.info("object={}, value={}", type, value);

		switch (type) {
		case 19:
    		if (value.equals("1")) {
    			try {
    				rainCounter = pendingRainCounter;
    			}
    			catch (Exception e) {
            		MainApplication.logger.error("Wert Regencounter nok value={}", value);
    			}
    		}
    		break;
		case 24:
    		if (value.equals("1")) {
    			try {
    				sunshineDuration = pendingSunshineDuration;
    			}
    			catch (Exception e) {
            		MainApplication.logger.error("Wert Sonnendauer nok value={}", value);
    			}
    		}
			break;
		default:
    		MainApplication.logger.error("this object must not be set : {}", type);
		}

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
	public final int[] getNameResIds() {
		return nameResIds;
	}

	/**
	 * Sends only when the value differs from lastValues[type]; type must be 0..26.
	 */
	public final void updateValueIfChanged(int type, String value) {
        if (!lastValues[type].equals(value)) {
            sendValue(type, value);
            lastValues[type] = value;
        }

    }

}
