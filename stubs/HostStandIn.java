/*
 * Stand-in for the sytaVik host app, not the real one: the binder that Robolectric hands out for
 * the host's service com.sytavik.sytavik.Service_externe_Apps. On 102 it sends one 100 parameter
 * message per device line of its data file, then 123 (there is no licence: a licence server
 * stand-in always refuses), then 120; it answers each 119 with 120. Each message it receives is
 * printed as one line.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class HostStandIn {
    public static final ComponentName SERVICE = new ComponentName("com.sytavik.sytavik", "com.sytavik.sytavik.Service_externe_Apps");

    /** Each data line: Element_ID;Geraet;Element_Name_ID;Logger_Level;parameter 1;parameter 2;... */
    public final List<String[]> devices = new ArrayList<>();
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::receive));
    /** Whether 119 is answered with 120. */
    public boolean answerKeepAlive = true;
    /** The app's messenger, from the replyTo of its 102 and 119 (the devices' messages carry the host's own). */
    public Messenger app;
    private final String ccuAddress;
    private final PrintStream out;

    public HostStandIn(Reader dataFile, String ccuAddress, PrintStream out) throws IOException {
        this.ccuAddress = ccuAddress;
        this.out = out;
        BufferedReader reader = new BufferedReader(dataFile);
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.isBlank() && !line.startsWith("#")) {
                devices.add(line.split(";", -1));
            }
        }
    }

    public void register(Application application) {
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(SERVICE), SERVICE, messenger.getBinder());
    }

    private boolean receive(Message message) {
        Bundle data = message.obj instanceof Bundle ? (Bundle) message.obj : new Bundle();
        switch (message.what) {
            case 101:
                print("101 element " + message.arg1 + " object " + message.arg2 + " = " + data.getString("Objekt_Wert_to_sytaVik"));
                break;
            case 103:
                print("103 element " + message.arg1 + " info " + data.getString("Info"));
                break;
            case 107:
                print("107 element " + message.arg1 + " names " + Arrays.toString(data.getStringArray("Objekt_NAME "))
                        + " types " + Arrays.toString(data.getIntArray("Objekt_Type")) + " flags " + Arrays.toString(data.getIntArray("Objekt_Flag")));
                break;
            case 119:
                app = message.replyTo;
                print("119 status " + message.arg1);
                if (answerKeepAlive) {
                    send(120, 0, null);
                }
                break;
            case 102:
                app = message.replyTo;
                print("102 parameters asked by " + data.getString("APP_Name"));
                for (String[] device : devices) {
                    Bundle parameters = new Bundle();
                    List<String> list = new ArrayList<>();
                    list.add(ccuAddress);
                    list.addAll(Arrays.asList(device).subList(4, device.length));
                    parameters.putStringArray("Parameter", list.toArray(new String[0]));
                    parameters.putInt("Element_ID", Integer.parseInt(device[0]));
                    parameters.putString("Geraet", device[1]);
                    parameters.putInt("Element_Name_ID", Integer.parseInt(device[2]));
                    parameters.putString("Logger_Level", device[3]);
                    send(100, 0, parameters);
                }
                send(123, 0, null);
                send(120, 0, null);
                break;
            default:
                print(message.what + " " + data);
                break;
        }
        return true;
    }

    /** Sends a message to the app, as the host does: 108 object values, 126 log level, 133 stop. */
    public void send(int what, int arg1, Bundle data) {
        try {
            app.send(Message.obtain(null, what, arg1, 0, data));
        } catch (RemoteException e) {
            print("could not send " + what + ": " + e);
        }
    }

    /** Message 108: sets one object of an element. */
    public void setObjectValue(int elementId, int object, String value) {
        Bundle values = new Bundle();
        boolean[] update = new boolean[object + 1];
        String[] objectValues = new String[object + 1];
        update[object] = true;
        objectValues[object] = value;
        values.putInt("Element_ID", elementId);
        values.putBooleanArray("Objekt_update_from_sytaVik", update);
        values.putStringArray("Objekt_Wert_from_sytaVik", objectValues);
        send(108, 0, values);
    }

    private void print(String line) {
        lines.add(line);
        if (out != null) {
            out.println("host < " + line);
        }
    }
}
