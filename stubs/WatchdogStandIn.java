/*
 * Stand-in for the sytaVik watchdog app, not the real one: the binder that Robolectric hands out
 * for com.sytavik.sytavik_watchdog.Service_WatchDog. It prints the app's 1000 registration, its
 * 1001 sign-off and its 1003 answer, and can send 1004, which the app answers with 1003.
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

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WatchdogStandIn {
    public static final ComponentName SERVICE = new ComponentName("com.sytavik.sytavik_watchdog", "com.sytavik.sytavik_watchdog.Service_WatchDog");

    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::receive));
    public Messenger app;
    private final PrintStream out;

    public WatchdogStandIn(PrintStream out) {
        this.out = out;
    }

    public void register(Application application) {
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(SERVICE), SERVICE, messenger.getBinder());
    }

    private boolean receive(Message message) {
        app = message.replyTo;
        Bundle data = (Bundle) message.obj;
        String name;
        switch (message.what) {
            case 1000:
                name = "registered";
                break;
            case 1001:
                name = "signed off";
                break;
            case 1003:
                name = "alive";
                break;
            default:
                name = "message";
                break;
        }
        String line = message.what + " " + name + " " + data.getString("Value") + " (" + data.getString("BundleAppName")
                + " V" + data.getString("BundleAppVersion") + ")";
        lines.add(line);
        if (out != null) {
            out.println("watchdog < " + line);
        }
        return true;
    }

    /** Asks the app whether it is alive. */
    public void sendAlive() throws RemoteException {
        app.send(Message.obtain(null, 1004));
    }
}
