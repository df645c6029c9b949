/*
 * Adapts a thermostat-type device to HomematicDeviceThread in one of two table variants chosen at
 * construction. Incoming writes reach setObjectValue, which turns an object number into one or
 * more statechange.cgi requests addressed by ise id. Outgoing values pass through
 * updateValueIfChanged, which forwards only changes and remembers them in lastValues. The variant
 * field selects the name, type and flag tables, the request path in setObjectValue, and the count
 * given to DeviceXmlParser. configList supplies the preset setpoints that getConfigValue falls
 * back from to fixed defaults when an entry is empty.
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class HmIpRadiatorThermostat extends HomematicDeviceThread implements HomematicDevice {

	/**
	 * String resource ids, one per object number 0..17. The same index is used by valueTypes,
	 * flags, lastValues and iseIds.
	 */
	public static final int[] nameResIds = {R.string.Object_HmIP_eTRV_2_0, R.string.Object_HmIP_eTRV_2_1, R.string.Object_HmIP_eTRV_2_2, R.string.Object_HmIP_eTRV_2_3,
            R.string.Object_HmIP_eTRV_2_4, R.string.Object_HmIP_eTRV_2_5, R.string.Object_HmIP_eTRV_2_6, R.string.Object_HmIP_eTRV_2_7, R.string.Object_HmIP_eTRV_2_8,
            R.string.Object_HmIP_eTRV_2_9, R.string.Object_HmIP_eTRV_2_10, R.string.Object_HmIP_eTRV_2_11, R.string.Object_HmIP_eTRV_2_12,
            R.string.Object_HmIP_eTRV_2_13, R.string.Object_HmIP_eTRV_2_14, R.string.Object_HmIP_eTRV_2_15, R.string.Object_HmIP_eTRV_2_16,
            R.string.Object_HmIP_eTRV_2_17};

	/**
	 * Per-object type codes in the same 18-slot order, returned by getValueTypes when variant is
	 * 0.
	 */
	public static final int[] valueTypes = {9, 9, 9, 1, 1, 1, 1, 1, 1, 1, 1, 5, 5, 5, 5, 5, 1, 1};

	/**
	 * Per-object flag codes in the same order, returned by getFlags when variant is 0.
	 */
	public static final int[] flags = {11, 29, 11, 29, 11, 29, 11, 11, 29, 11, 11, 29, 11, 11, 29, 11, 11, 11};

	/**
	 * Fixed at construction. The table getters and setObjectValue treat 0 as primary and every
	 * other value as Alt. The constructor instead checks for 1, which selects the B type name and
	 * parser count 18; any other value gives the 2 type name and 17.
	 */
	public final int variant;
	/**
	 * The same list handed to the superclass; getConfigValue reads entries 3 to 6 from it as
	 * preset strings.
	 */
	public final List configList;
	/**
	 * Last value forwarded or written per object, pre-filled with "-1". Any first real value
	 * therefore differs from the stored one and is sent.
	 */
	public final String[] lastValues;
	/**
	 * ise id per object number, pre-filled with "0"; this class only reads these when building
	 * request URLs.
	 */
	public final String[] iseIds;
	/**
	 * ise id used for object 3 writes and for the control-mode requests of object 14. It starts
	 * null, and %s formats a null as the text "null".
	 */
	public String controlModeIseId = null;

	/**
	 * Name table returned for every variant other than 0, again 18 entries in object order.
	 */
	public static final int[] nameResIdsAlt = {R.string.Object_HmIP_eTRV_B_0, R.string.Object_HmIP_eTRV_B_1, R.string.Object_HmIP_eTRV_B_2, R.string.Object_HmIP_eTRV_B_3,
            R.string.Object_HmIP_eTRV_B_4, R.string.Object_HmIP_eTRV_B_5, R.string.Object_HmIP_eTRV_B_6, R.string.Object_HmIP_eTRV_B_7, R.string.Object_HmIP_eTRV_B_8,
            R.string.Object_HmIP_eTRV_B_9, R.string.Object_HmIP_eTRV_B_10, R.string.Object_HmIP_eTRV_B_11, R.string.Object_HmIP_eTRV_B_12,
            R.string.Object_HmIP_eTRV_B_13, R.string.Object_HmIP_eTRV_B_14, R.string.Object_HmIP_eTRV_B_15, R.string.Object_HmIP_eTRV_B_16,
            R.string.Object_HmIP_eTRV_2_17};


	public static final int[] valueTypesAlt = {9, 9, 9, 1, 1, 1, 1, 1, 1, 1, 1, 5, 5, 5, 5, 5, 1, 1};

	public static final int[] flagsAlt = {11, 29, 11, 29, 11, 29, 11, 11, 29, 11, 11, 29, 11, 11, 29, 11, 11, 11};

    /**
     * Returns flags for variant 0 and flagsAlt for any other variant.
     */
    @Override
    public final int[] getFlags() {
    	switch (variant) {
    		case 0:
    			return flags;
    		default:
    			return flagsAlt;
    	}
    }


	/**
	 * Both branches allocate 18-slot arrays and keep cfgList; they differ only in the count passed
	 * to DeviceXmlParser. The type name passed to super is chosen separately by the variant == 1
	 * test.
	 */
	public HmIpRadiatorThermostat(List cfgList, Integer deviceType, Messenger sytavikMessenger, int variant) {
        super(cfgList, (variant == 1 ? "HmIP-eTRV-B" : "HmIP-eTRV-2"), deviceType, sytavikMessenger);

        this.variant = variant;

        switch (variant) {
        	case 1:
    	    	lastValues = new String[18];
    	    	iseIds = new String[18];
		        this.configList = cfgList;
	    	    stateListener = new DeviceXmlParser(this, 18);
		        Arrays.fill(lastValues, "-1");
		        Arrays.fill(iseIds, "0");
		        break;
    		default:
    	    	lastValues = new String[18];
    	    	iseIds = new String[18];
		        this.configList = cfgList;
	    	    stateListener = new DeviceXmlParser(this, 17);
		        Arrays.fill(lastValues, "-1");
		        Arrays.fill(iseIds, "0");
        }

    }

	/**
	 * Dispatches on variant, then on object number. Only objects 1, 3, 5, 8, 11 and 14 produce
	 * requests; any other number is only logged as an error. The two variant branches differ only
	 * in the first scheduleRequest argument and in which config lookup object 14 uses.
	 */
	@Override
	public final void setObjectValue(int type, String value) {
		switch (variant) {
			case 0:
    			MainApplication.logger.info("object={}, value={}", type, value);

    			switch (type) {
    			case 1:
    				// only sent when the value changed
    		        if (!lastValues[1].equals(value)) {
	    				// Example: with lastValues[1] at "-1", a value of "21" schedules the
	    				// request and stores "21", so a second "21" sends nothing.
	    				scheduleRequest(601, String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[1], value));
    		    		lastValues[1] = value;
    		        }
    		        break;
    			case 3:
	    			// The value is passed through unchanged, with no comparison to a previous
	    			// value.
	    			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", controlModeIseId, value));
    		        break;
    			case 5:
    		        // Only "1" maps to "true"; anything else, such as "0" or "2", is written as
    		        // "false".
    		        String hsTie = value.equalsIgnoreCase("1") ? "true":"false";
	    			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[5], hsTie));
    		        break;
    			case 8:
    		        String hsKort = value.equalsIgnoreCase("1") ? "true":"false";
	    			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[8], hsKort));
    		        break;
    			case 11:
	    			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[11], value));
    		        break;
    			case 14:
    				// Integer.parseInt throws NumberFormatException for input such as "2.5" or "".
    				// Example: "2" with an empty configList entry 4 yields "17". That sends
    				// control mode 1, then 17 to iseIds[1]. A value such as 7 gets null back, so
    				// nothing is sent.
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
	    				sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[1], newval));
	    				// Only preset 4 also writes true to object 8's ise id, after the setpoint
	    				// request.
	    				if (intvalue == 4) {
	    					sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[8] + "&new_value=true");
	    				}
	    	        }
    		        break;
    			default:
    		    	MainApplication.logger.error("this object must not be set : {}", type);
    			}
	    		break;
			default:
    			MainApplication.logger.info("object={}, value={}", type, value);

    			switch (type) {
    			case 1:
    				// only sent when the value changed
    		        if (!lastValues[1].equals(value)) {
	    				// Same as the variant-0 branch, but scheduleRequest receives 600 instead
	    				// of 601.
	    				scheduleRequest(600, String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[1], value));
    		    		lastValues[1] = value;
    		        }
    		        break;
    			case 3:
	    			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", controlModeIseId, value));
    		        break;
    			case 5:
    		        String hsTie = value.equalsIgnoreCase("1") ? "true":"false";
	    			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[5], hsTie));
    		        break;
    			case 8:
    		        String hsKort = value.equalsIgnoreCase("1") ? "true":"false";
	    			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[8], hsKort));
    		        break;
    			case 11:
	    			sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[11], value));
    		        break;
    			case 14:
    				int intvalue = Integer.parseInt(value);
	    	        // 0 resets the state, 1..4 take a value from the config list (with defaults when empty)
	    	        String newval = null;
	    	        if (intvalue == 0) {
	    				sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=0", controlModeIseId));
	    	        }
	    	        else {
	    	        	// Uses getConfigValueAlt, which maps presets exactly as getConfigValue
	    	        	// does.
	    	        	newval = getConfigValueAlt(intvalue);
	    	        }
	    			if (newval != null) {
	    				sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=1", controlModeIseId));
	    				sendRequest(String.format(Locale.US, "/config/xmlapi/statechange.cgi?ise_id=%s&new_value=%s", iseIds[1], newval));
	    				if (intvalue == 4) {
	    					sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[8] + "&new_value=true");
	    				}
	    	        }
    		        break;
    			default:
    		    	MainApplication.logger.error("this object must not be set : {}", type);
    			}
    			break;
		}
	}

	@Override
	public final int getElementId() {
		// Both branches return deviceNr, so the element id does not depend on variant.
		switch (variant) {
    		default:
    			return deviceNr;
    		case 1:
    			return deviceNr;
		}
	}


	@Override
	public final int[] getValueTypes() {
		switch (variant) {
		case 0:
			return valueTypes;
		default:
			return valueTypesAlt;
		}
	}

	@Override
	public final int[] getNameResIds() {
		switch (variant) {
		case 0:
			return nameResIds;
		default:
			return nameResIdsAlt;
		}
	}


	/**
	 * Forwards a value only when it differs from the one stored for that object, then records it.
	 * type must lie in 0..17, or the array access throws.
	 */
	public void updateValueIfChanged(int type, String value) {
        if (!lastValues[type].equals(value)) {
            sendValue(type, value);
            lastValues[type] = value;
        }
    }

	/**
	 * Same check-and-record logic as updateValueIfChanged, on the same lastValues array.
	 */
	public void updateValueIfChangedAlt(int type, String value) {
        if (!lastValues[type].equals(value)) {
            sendValue(type, value);
            lastValues[type] = value;
        }
    }

	/**
	 * Maps preset 1..4 to configList entries 3..6, with defaults "21", "17", "18" and "4.5" when
	 * an entry is empty. Any other number returns null, which setObjectValue treats as nothing to
	 * send. The list must hold Strings up to index 6, or the get or cast throws.
	 */
	public String getConfigValue(int intvalue) {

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

	/**
	 * Identical mapping and defaults to getConfigValue, used by the non-zero variants.
	 */
	public String getConfigValueAlt(int intvalue) {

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
