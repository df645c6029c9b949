/*
 * Keeps an energy value and a reset timestamp in the app's shared preferences, under keys built
 * from the address, and exposes ten fixed data slots. The constructor loads both values, stores
 * the current time if no stamp exists, and pushes the formatted reset time through sendInfo.
 * setObjectValue acts on slot 0, which sends a statechange request with the cached ise id, and on
 * slot 9, which resets energy from slot 1's last reading. close saves energy before finishing.
 * storeValueIfChanged forwards a slot to sendValue only when its text changes.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.text.format.DateFormat;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class PowerMeterDevice extends HomematicDeviceThread implements HomematicDevice {

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor preferencesEditor;
    public float energy;
    /**
     * lastValues starts as "-1" and iseIds as "0"; both have ten entries, one per label, type and
     * flag.
     */
    public final String[] lastValues = new String[10];
    public final String[] iseIds = new String[10];

    public final Context context;
    public final int channel;

    public static final int[] LABEL_IDS = new int[]{
        R.string.Object_HmIP_PSM_0, R.string.Object_HmIP_PSM_1,
        R.string.Object_HmIP_PSM_2, R.string.Object_HmIP_PSM_3,
        R.string.Object_HmIP_PSM_4, R.string.Object_HmIP_PSM_5,
        R.string.Object_HmIP_PSM_6, R.string.Object_HmIP_PSM_7,
        R.string.Object_HmIP_PSM_8, R.string.Object_HmIP_PSM_9
    };

    public static final int[] VALUE_TYPES = new int[]{1, 9, 9,
        9, 9, 9,
        1, 1,
        9, 1,};

    /**
     * Slots 0 and 9, the only ones setObjectValue acts on, carry 29; all other slots carry 11.
     */
    public static final int[] VALUE_FLAGS = new int[]{
        29,
        11,
        11,
        11,
        11,
        11, // 5
        11,
        11, // 7
        11, // 8
        29 // 9
    };

    @Override
    public final int[] getFlags() {
        return VALUE_FLAGS;
    }

    @Override
    public final void setObjectValue(int idx, String value) {
        if(idx == 0) {
            // Only "1" maps to "true"; "0", "on" or any other text sends "false". The ise id comes
            // from iseIds[0], which starts as "0".
            String state = value.equalsIgnoreCase("1") ? "true" : "false";
            sendRequest("/config/xmlapi/statechange.cgi?ise_id=" + iseIds[0] + "&new_value=" + state);
        } else {
            if(idx == 9) {
                MainApplication.logger.info("Reset Energie Seriennummer: {}", address);
                String strValue = lastValues[1];
                try {
                    // The stamp is saved and shown before the reading is parsed. A reading that
                    // parseFloat rejects therefore still moves the reset time, but the catch skips
                    // saveEnergy and the zeroing of slot 8.
                    long stamp = System.currentTimeMillis();
                    preferencesEditor.putLong("sytaVik T" + address, stamp);
                    preferencesEditor.apply();
                    updateResetTime(stamp);

                    if(strValue != null && !strValue.isEmpty() && !strValue.equals("-1")) {
                        // energy becomes the negated reading of slot 1, so "12.5" gives -12.5.
                        // A null or empty reading, or slot 1's "-1" before any reading, leaves
                        // energy as it was, but it is still saved and slot 8 is still zeroed.
                        energy = Float.parseFloat(strValue) * -1;
                    }
                    saveEnergy();
                    // Float.toString(0) is "0.0", so slot 8 is only sent if it did not already
                    // hold that exact text.
                    storeValueIfChanged(8, Float.toString(0));
                } catch(Exception e) {
                    MainApplication.logger.warn("Reset Energie Fehler bei umwandlung vom String String: {}  e:{}", strValue, e.toString());
                }
            } else {
                MainApplication.logger.error("this object must not be set : {}", idx);
            }
        }
    }

    @Override
    public final int getElementId() {
        return deviceNr;
    }

    @Override
    public final void close() {
        // Saving before requestFinish keeps the latest energy in preferences.
        saveEnergy();
        requestFinish();
    }

    @Override
    public final int[] getValueTypes() {
        return VALUE_TYPES;
    }

    @Override
    public final int[] getNameResIds() {
        return LABEL_IDS;
    }

    public PowerMeterDevice(final List<String> msg, final String address, final Integer deviceNr, final Messenger replyTo, final Context context, final int channel) {
        super(msg, address, deviceNr, replyTo);
        this.context = context;
        this.channel = channel;
        // The preference file is named after the package with "_preferences" appended. Energy and
        // reset time are stored there under "sytaVik E" and "sytaVik T" followed by the address.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        preferencesEditor = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
        stateListener = new DeviceXmlParser(this, 8);
        Arrays.fill(lastValues, "-1");
        Arrays.fill(iseIds, "0");
        energy = preferences.getFloat("sytaVik E" + this.address, 0);

        final long stamp = preferences.getLong("sytaVik T" + this.address, 0);
        // A stored 0 means no stamp exists yet, so the current time is saved and becomes the reset
        // time shown from then on.
        if(stamp == 0) {
            long time = System.currentTimeMillis();
            preferencesEditor.putLong("sytaVik T" + this.address, time);
            preferencesEditor.apply();
            updateResetTime(time);
        } else {
            updateResetTime(stamp);
        }
    }

    public final void updateResetTime(long stamp) {
        final Date date = new Date(stamp);
        // Builds the localised prefix, a space, then the stamp as day.month.year, two spaces and
        // hours:minutes:seconds, and sends it on the channel given to the constructor.
        final String strDate = context.getResources().getString(R.string.Text_PSM_9_Rest_at) + " " + DateFormat.format("dd.MM.yyyy  HH:mm:ss", date);
        sendInfo(channel, strDate);
    }

    public final void saveEnergy() {
        // Writes only when the stored float differs, so repeated calls, as from close, cause no
        // extra apply.
        if(preferences.getFloat("sytaVik E" + address, 0) != energy) {
            preferencesEditor.putFloat("sytaVik E" + address, energy);
            preferencesEditor.apply();
        }
    }

    public final void storeValueIfChanged(final int idx, final String newValue) {
        // Because slots start as "-1", the first reading other than "-1" is sent; after that, only
        // changes are sent.
        if(!lastValues[idx].equals(newValue)) {
            sendValue(idx, newValue);
            lastValues[idx] = newValue;
        }
    }
}
