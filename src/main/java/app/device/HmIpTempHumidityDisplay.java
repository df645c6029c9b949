/*
 * Adapts a display-type device with 18 objects to HomematicDeviceThread; the caller supplies the
 * type name. setObjectValue turns writes to objects 1, 4, 6, 9, 12 and 14 into statechange.cgi
 * requests addressed by iseIds or controlModeIseId. updateValueIfChanged forwards outgoing values
 * only on change. Object 14 selects a preset from configList through getConfigValue.
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class HmIpTempHumidityDisplay extends HomematicDeviceThread implements HomematicDevice {

    /**
     * Instance tables rather than static ones, 18 entries each, indexed by object number.
     */
    public final int[] nameResIds = {R.string.Object_HmIP_STHD_0, R.string.Object_HmIP_STHD_1, R.string.Object_HmIP_STHD_2,
            R.string.Object_HmIP_STHD_3, R.string.Object_HmIP_STHD_4, R.string.Object_HmIP_STHD_5, R.string.Object_HmIP_STHD_6,
            R.string.Object_HmIP_STHD_7, R.string.Object_HmIP_STHD_8, R.string.Object_HmIP_STHD_9, R.string.Object_HmIP_STHD_10,
            R.string.Object_HmIP_STHD_11, R.string.Object_HmIP_STHD_12, R.string.Object_HmIP_STHD_13, R.string.Object_HmIP_STHD_14,
            R.string.Object_HmIP_STHD_15, R.string.Object_HmIP_STHD_16, R.string.Object_HmIP_STHD_17};

    public final int[] valueTypes = {9, 9, 9, 9, 1, 1, 1, 1, 1, 1, 1, 1, 5, 5, 5, 5, 1, 1};

    public final int[] flags = {11, 29, 11, 11, 29, 11, 29, 11, 11, 29, 11, 11, 29, 11, 29, 11, 11, 11};

	public final List configList;
	public final String[] lastValues = new String[18];
	public final String[] iseIds = new String[18];
	/**
	 * ise id for object 4 writes and for object 14's control-mode requests. It starts null, which
	 * %s renders as "null".
	 */
	public String controlModeIseId = null;

    @Override
    public final int[] getFlags() {
    	return flags;
    }

	public HmIpTempHumidityDisplay(List cfgList, String type, Integer deviceType, Messenger sytavikMessenger) {
        super(cfgList, type, deviceType, sytavikMessenger);

	      // The parser count 10 is passed through unchanged to DeviceXmlParser.
	      stateListener = new DeviceXmlParser(this, 10);

        this.configList = cfgList;

	        Arrays.fill(lastValues, "-1");
	        Arrays.fill(iseIds, "0");

    }

	@Override
	public final void setObjectValue(int type, String value) {
	 	MainApplication.logger.info("object={}, value={}", type, value);

	 	// A local alias for iseIds; reads through it see any later changes to the array.
	 	String[] iseId = iseIds;

		switch (type) {
		case 1:
			// Unlike updateValueIfChanged, every call schedules a request; lastValues is neither
			// checked nor updated here.
			scheduleRequest(600, String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseId[1], value));
	        break;
		case 4:
			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", controlModeIseId, value));
	        break;
		case 6:
	        // Only "1" becomes "true"; any other text becomes "false".
	        String hsTie = value.equalsIgnoreCase("1") ? "true":"false";
			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseId[6], hsTie));
	        break;
		case 9:
	        String hsKort = value.equalsIgnoreCase("1") ? "true":"false";
			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseId[9], hsKort));
	        break;
		case 12:
			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseId[12], value));
	        break;
		case 14:
			// Throws NumberFormatException on non-integers. Example: "1" with configList entry 3
			// set to "22" sends control mode 1, then 22 to iseId[1]. A value like 5 yields null
			// and sends nothing.
			int intvalue = Integer.parseInt(value);
	        // 0 resets the state, 1..4 take a value from the config list (with defaults when empty)
	        String newval = null;
	        if (intvalue == 0) {
				sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=0", controlModeIseId));
	        }
	        else {
	        	newval = getConfigValue(intvalue);
	        }
			if (newval != null) {
				sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=1", controlModeIseId));
				// Order matters: controlModeIseId is set to 1 first, then the value is written, and for 4
				// object 9's point is also set to true.
				sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseId[1], newval));
				if (intvalue == 4) {
					sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseId[9] + "&new_value=true");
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
	 * Forwards only changed values and records them; type must be within 0..17.
	 */
	public final void updateValueIfChanged(int type, String value) {
        if (!lastValues[type].equals(value)) {
            sendValue(type, value);
            lastValues[type] = value;
        }
    }

	/**
	 * Preset 1..4 reads configList entries 3..6, defaulting to "21", "17", "18" or "4.5" when
	 * empty. Other numbers return null. The list needs String entries up to index 6.
	 */
	public final String getConfigValue(int intvalue) {

		switch (intvalue) {
		case 1: {
			String setPoint = (String) configList.get(3);
			if (setPoint.isEmpty()) setPoint="21";
			return setPoint;
		}
		case 2: {
			String setPoint = (String) configList.get(4);
			if (setPoint.isEmpty()) setPoint="17";
			return setPoint;
		}
		case 3: {
			String setPoint = (String) configList.get(5);
			if (setPoint.isEmpty()) setPoint="18";
			return setPoint;
		}
		case 4: {
			String setPoint = (String) configList.get(6);
			if (setPoint.isEmpty()) setPoint="4.5";
			return setPoint;
		}
		default:
			return null;
		}

	}

}
