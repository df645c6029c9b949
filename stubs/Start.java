/*
 * Starts the app under Robolectric with the stand-ins, doing Android's part and no more: launches
 * MainActivity from its launcher intent, answers the permission request, starts ServiceFramework
 * from the intent the activity started, and advances the main looper in steps while the device
 * threads talk to the CCU stand-in. The host's commands come from the script file named by the
 * system property "script" (see stubs/script.txt). It prints what the host and the watchdog
 * receive, the notifications and, after copylog, the media provider stand-in's entries, and saves
 * the start screen as target/start-screen.png.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.sytavik.sytavik_homematic.MainActivity;
import com.sytavik.sytavik_homematic.ServiceFramework;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private String shownNotifications = "";

    /** Lets the fake clock run in 100 ms steps; each device thread works through what came due. */
    public static void advance(List<?> devices, long millis) {
        for (long done = 0; done < millis; done += 100) {
            // Time moves only in 100 ms steps, and each device looper runs only after the main
            // looper's step, so a message that comes due within a step runs at the step's end; on
            // Android every looper runs its messages as they come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Object device : devices.toArray()) {
                HandlerThread thread = (HandlerThread) device;
                try {
                    // null once the device's thread has ended, which may come between two checks
                    Looper looper = thread.getLooper();
                    if (looper != null) {
                        shadowOf(looper).idle();
                    }
                } catch (IllegalStateException e) {
                    // the device's looper has quit meanwhile
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** onCreate and the start command run back to back, as Android runs them, before the host answers. */
    public static ServiceController<ServiceFramework> startService(Intent started) {
        ServiceController<ServiceFramework> controller = Robolectric.buildService(ServiceFramework.class, started);
        // Android assigns start ids itself, counting up; here they are fixed: 1 for this start, 2
        // for copylog and 3 for stop.
        controller.get().onCreate();
        controller.get().onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void run() throws Exception {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        CcuStandIn ccu = new CcuStandIn(new FileInputStream("stubs/ccu.xml"));
        HostStandIn host = new HostStandIn(new FileReader("stubs/host.txt"), ccu.address(), System.out);
        WatchdogStandIn watchdog = new WatchdogStandIn(System.out);
        host.register(app);
        watchdog.register(app);
        MediaStoreFake media = Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        System.out.println("CCU stand-in at " + ccu.address());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        saveScreen(activity.getWindow().getDecorView(), "target/start-screen.png");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is reported as granted, though only POST_NOTIFICATIONS was
        // granted to the app; Android reports the user's choice for each one.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        ServiceController<ServiceFramework> controller = startService(shadowOf(app).getNextStartedService());
        ServiceFramework service = controller.get();
        List<?> devices = service.listeners;
        printNotifications(app);

        String script = System.getProperty("script", "stubs/script.txt");
        try (BufferedReader reader = new BufferedReader(new FileReader(script))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                System.out.println("script: " + line.trim());
                switch (words[0]) {
                    case "wait":
                        advance(devices, (long) (Double.parseDouble(words[1]) * 1000));
                        break;
                    case "set":
                        host.setObjectValue(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words[3]);
                        break;
                    case "level":
                        Bundle level = new Bundle();
                        level.putString("Logger_Level", words[1]);
                        host.send(126, 0, level);
                        break;
                    case "copylog":
                        Intent copy = new Intent(app, ServiceFramework.class).setAction("com.sytavik.sytavik_framework.action.copyLoggerFiles");
                        controller.withIntent(copy).startCommand(0, 2);
                        for (Map.Entry<Long, ContentValues> entry : media.rows.entrySet()) {
                            System.out.println("media < " + entry.getValue().getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                                    + entry.getValue().getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ", " + media.file(entry.getKey()).length() + " bytes");
                        }
                        break;
                    case "alive":
                        watchdog.sendAlive();
                        break;
                    case "end":
                    case "stop":
                        if (words[0].equals("end")) {
                            host.send(133, 0, null);
                            shadowOf(Looper.getMainLooper()).idle();
                        } else {
                            controller.withIntent(new Intent(app, ServiceFramework.class).setAction("StopService")).startCommand(0, 3);
                        }
                        System.out.println("service stopped by itself: " + shadowOf(service).isStoppedBySelf());
                        // The service is destroyed here whether or not it stopped itself, while
                        // Android destroys a started service only once it has been stopped.
                        controller.destroy();
                        break;
                    default:
                        System.out.println("unknown command: " + line);
                        break;
                }
                advance(devices, 100);
                printNotifications(app);
            }
        }
        ccu.stop();
    }

    private void printNotifications(Context context) {
        StringBuilder shown = new StringBuilder();
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            shown.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                shown.append(" | action: ").append(action.title);
            }
            shown.append('\n');
        }
        if (!shown.toString().equals(shownNotifications)) {
            shownNotifications = shown.toString();
            System.out.print(shownNotifications);
        }
    }

    private static void saveScreen(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start screen saved as " + file);
    }
}
