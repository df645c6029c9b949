/*
 * Meter device that keeps a per-address energy offset and measurement start time in shared
 * preferences, and shows the start time as an info text when it is created. On a reset request it
 * turns the last sent energy reading into a negative offset, stores it and restarts the clock.
 * Values go out through sendIfChanged, which suppresses a repeat of the same string per index.
 * Polling and parsing run through the base thread and the state listener created with code 22.
 * Closing saves the offset before asking the thread to finish.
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

public final class EnergyMeterDevice extends HomematicDeviceThread implements HomematicDevice {
    /**
     * labelResIds, valueTypes and valueFlags are parallel six-entry arrays, where entry i of each
     * describes the same value index.
     */
    public static final int[] labelResIds = {
            R.string.Object_Hm_ES_TX_WM_0,
            R.string.Object_Hm_ES_TX_WM_1,
            R.string.Object_Hm_ES_TX_WM_2,
            R.string.Object_Hm_ES_TX_WM_3,
            R.string.Object_Hm_ES_TX_WM_4,
            R.string.Object_Hm_ES_TX_WM_5
    };

    public static final int[] valueTypes = {
            9, 9, 9, 1, 1, 1
    };

    /**
     * Only index 3 carries flag 29, and index 3 is the only index setObjectValue accepts.
     */
    public static final int[] valueFlags = {
            11, 11, 11, 29, 11, 11
    };

    /**
     * Holds the last string sent for each of the six indices, compared by equals.
     */
    public final String[] lastSentValues;
    public final Context context;
    public final SharedPreferences prefs;
    public final int infoIndex;
    /**
     * Energy offset loaded from preferences, with a default of 0 when none is stored.
     */
    public float energyTotal;

    /**
     * The energy offset and measurement start time persist per address under "sytaVik E" and
     * "sytaVik T" plus the address, in the app's default preferences file.
     */
    public EnergyMeterDevice(List arguments, Integer deviceId, Messenger counterMessenger, Context context, int infoIndex) {
        super(arguments, "HM-ES-TX-WM", deviceId, counterMessenger);
        lastSentValues = new String[6];
        this.context = context;
        this.infoIndex = infoIndex;
        stateListener = new ClassicDeviceXmlParser(22, this);

        // The "-1" sentinel makes the first real value always differ, so it is sent. It also lets
        // a reset tell that no reading has arrived yet.
        Arrays.fill(lastSentValues, "-1");

        // The file name is the package name plus "_preferences", the same file Android uses for
        // default preferences.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        energyTotal = prefs.getFloat("sytaVik E" + address, 0);
        long measurementStartTime = prefs.getLong("sytaVik T" + address, 0);
        // A stored time of 0 means none exists. On the first run for an address the current time
        // is stored, which also shows it; otherwise the stored time is only shown.
        if (measurementStartTime == 0) {
            saveStartTime(System.currentTimeMillis());
        } else {
            showStartTime(measurementStartTime);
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
            case 3:
                MainApplication.logger.info("Reset Energie Seriennummer: {}", address);
                // Index 0 is the last energy reading sent out.
                final String EnergieString = lastSentValues[0];
                try {
                    saveStartTime(System.currentTimeMillis());
                    // Before any reading, lastSentValues[0] is still "-1", so a reset then keeps
                    // the stored offset.
                    if (EnergieString != null && !EnergieString.isEmpty() && !EnergieString.equals("-1")) {
                        float istWert;
                        // For a last reading of "12.5", the offset becomes -12.5 and is persisted.
                        istWert = Float.parseFloat(EnergieString);
                        istWert = istWert * (-1);
                        energyTotal = istWert;
                        saveEnergy();
                    }
                    // Index 2 is set to "0" and sent only if its last sent value was different.
                    sendIfChanged(2, Float.toString(0));
                } catch (Exception e) {
                    // A parse failure is only logged, and the new start time stays saved.
                    MainApplication.logger.warn("1.Reset Energie Fehler bei umwandlung vom String String: {}  e:{}", EnergieString, e.toString());
                }
                break;
            default:
                MainApplication.logger.error("this object must not be set : {}", index);
        }
    }

    @Override
    public final void close() {
        // Saving comes before the finish request so the offset is written while the thread still
        // exists.
        saveEnergy();
        requestFinish();
    }

    public final void saveEnergy() {
        final SharedPreferences prefs = this.prefs;
        final String curThermostatAddress = this.address;
        String nameOfSharedPreference_EnergyValue = "sytaVik E" + curThermostatAddress;
        float value = prefs.getFloat(nameOfSharedPreference_EnergyValue, 0);
        // Writes only when the stored value differs from energyTotal, so an unchanged offset
        // causes no preferences write.
        if (value != energyTotal) {
            SharedPreferences.Editor preferenceEditor = prefs.edit();
            String nameOfPref_RestartTime = "sytaVik E" + curThermostatAddress;
            preferenceEditor.putFloat(nameOfPref_RestartTime, energyTotal);
            preferenceEditor.apply();
        }
    }

    /**
     * index must lie in 0..5. The value is recorded only after it has been sent.
     */
    public final void sendIfChanged(int index, String value) {
        final String[] lastSentValues = this.lastSentValues;
        final String lastValue = lastSentValues[index];
        if (!lastValue.equals(value)) {
            sendValue(index, value);
            lastSentValues[index] = value;
        }
    }

    public final void saveStartTime(long time) {
        // Opens the same preferences file as the prefs field.
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = prefs.edit();
        final String curThermostatAddress = this.address;
        String nameOfPref_RestartTime = "sytaVik T" + curThermostatAddress;
        preferenceEditor.putLong(nameOfPref_RestartTime, time);
        preferenceEditor.apply();
        showStartTime(time);
    }

    public final void showStartTime(long time) {
        // Formats as day.month.year, two spaces, then 24-hour time, for example "05.03.2024
        // 14:07:09".
        final String timeString = DateFormat.format("dd.MM.yyyy  HH:mm:ss", new Date(time)).toString();
        final String str = context.getResources().getString(R.string.Text_PSM_9_Rest_at) + " " + timeString;
        sendInfo(infoIndex, str);
    }
}
