/*
 * Adapts a five-object device to HomematicDeviceThread with fixed name, type and flag tables and a
 * DeviceXmlParser. Values only flow outward, through updateValueIfChanged, which forwards changes
 * and remembers them. Writes through setObjectValue are never carried out.
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;

public final class HmIpSwdDevice extends HomematicDeviceThread implements HomematicDevice {

	public static final int[] nameResIds = {R.string.Object_HmIP_SWD_0, R.string.Object_HmIP_SWD_1, R.string.Object_HmIP_SWD_2, R.string.Object_HmIP_SWD_3,
            R.string.Object_HmIP_SWD_4};

	public static final int[] valueTypes = {1, 1, 1, 1, 1};

	public static final int[] flags = {11, 11, 11, 11, 11};

	/**
	 * Last forwarded value per object, pre-filled with "-1" so the first real value is always
	 * sent.
	 */
	public final String[] lastValues = new String[5];


    @Override
    public final int[] getFlags() {
    	return flags;
    }


	public HmIpSwdDevice(List cfgList, Integer deviceType, Messenger sytavikMessenger) {
        super(cfgList, "HmIP-SWD", deviceType, sytavikMessenger);

	      stateListener = new DeviceXmlParser(this, 11);

        Arrays.fill(lastValues, "-1");

    }

	/**
	 * Every object number is rejected: the call is logged, then reported as an error, and no
	 * request is made.
	 */
	@Override
	public final void setObjectValue(int type, String value) {
		MainApplication.logger.info("object={}, value={}", type, value);
		MainApplication.logger.error("this object must not be set : {}", type);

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
	 * Sends only when the value differs from lastValues[type]; type must be 0..4.
	 */
	public final void updateValueIfChanged(int type, String value) {
        if (!lastValues[type].equals(value)) {
            sendValue(type, value);
            lastValues[type] = value;
        }

    }

}
