/*
 * Launches MainActivity with different extras (Finish, Start, Framework, profile) and checks what
 * each command does. For each launch it checks which service action starts, what the start screen
 * shows, and which delayed tasks are posted on the main looper and how far ahead. Delayed tasks
 * are found by walking the main looper's message queue rather than by running them, so a delay can
 * be asserted while the task stays unrun. Static state on MainActivity and ServiceFramework is
 * reset after each test. Some tests set that state first to model a dialog already up, a pending
 * task or a running service.
 */
package com.sytavik.sytavik_homematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.device.AppExitTask;

@RunWith(RobolectricTestRunner.class)
public class StartScreenCommandsTest {
    /**
     * JUnit builds a new test object for each test and Robolectric a new application, so each test
     * starts from a fresh application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        MainActivity.batteryDialogShown = false;
        MainActivity.pendingRunnable = null;
        MainActivity.handler = null;
        ServiceFramework.running = false;
    }

    private MainActivity launch(String extra, Object value) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // value picks the putExtra overload: a String, or a UserHandle as a Parcelable. When value
        // is null nothing is added, and the launch carries only the launcher's action and
        // category.
        if (value instanceof String) {
            intent.putExtra(extra, (String) value);
        } else if (value != null) {
            intent.putExtra(extra, (UserHandle) value);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Answers the permission request; returns the action of the service this started, or null. */
    private String grantAndStartedService(MainActivity activity) {
        // The permission array holds one empty name, so these calls rely only on the granted
        // result, not on which permission is named.
        activity.onRequestPermissionsResult(201, new String[]{""}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService consumes the start it returns. Null therefore means nothing was
        // started since the last call, including the grant just made.
        return started == null ? null : started.getAction();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** How many ms from now a task of this class is due on the main looper (never run here), or -1. */
    private static long scheduledIn(Class<?> type) {
        // MessageQueue offers no public way to list its pending messages, so its private mMessages
        // linked list is read by reflection. A task is found only while it is still queued, and no
        // test here idles the looper past a task's due time.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            // isInstance also matches subclasses. The first match in queue order is returned, and
            // the queue is ordered by due time.
            if (type.isInstance(message.getCallback())) {
                // getWhen is in uptime milliseconds, so subtracting the current uptime gives the
                // time left. For example, a task posted at uptime 10,000 with a 500 ms delay and
                // read at 10,000 gives 500.
                return message.getWhen() - SystemClock.uptimeMillis();
            }
        }
        return -1;
    }

    @Test
    public void finishStopsTheServiceRemovesTheTaskAndPostsTheExitTask() {
        MainActivity activity = launch("Finish", "APP");
        assertEquals("StopService", shadowOf(app).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
        long exitIn = scheduledIn(AppExitTask.class);
        // The window 0 < delay <= 500 accepts any exit delay up to half a second, rather than one
        // exact value.
        assertTrue(exitIn > 0 && exitIn <= 500);
    }

    @Test
    public void startByTheWatchdogStartsTheServiceAsALauncherStartDoes() {
        MainActivity activity = launch("Start", "WatchDog");
        long endIn = scheduledIn(app.device.FinishTask.class);
        // The watchdog start must schedule a FinishTask about 33 s ahead. A remaining delay of
        // 32,500 or 33,000 passes, while 32,000 fails.
        assertTrue(endIn > 32_000 && endIn <= 33_000);
        // After the grant, the same startforeground action is sent as for a launcher start.
        assertEquals("com.sytavik.sytavik_framework.action.startforeground", grantAndStartedService(activity));
    }

    @Test
    public void withoutTheHostAppTheScreenSaysSoAndNoServiceStarts() {
        MainActivity activity = launch("Framework", "kein_sytavik");
        assertEquals(app.getString(R.string.Meldung_auf_Startbildschirm_sytavik_nicht_vorhanden), text(activity, R.id.textViewStartScreen));
        assertEquals(app.getString(R.string.Meldung_auf_Startbildschirm_Service_sytaVik), text(activity, R.id.textViewStartNurSytavik));
        // Even after the permission grant, nothing starts when the host app is reported missing.
        assertNull(grantAndStartedService(activity));
    }

    @Test
    public void aStartFromThisUsersProfileIsBlockedOnlyWhileTheServiceIsNotRunning() {
        // Process.myUserHandle is the profile the test itself runs in. The tests below compare it
        // with a handle of another profile.
        MainActivity own = launch("profile", Process.myUserHandle());
        assertEquals(app.getString(R.string.Meldung_auf_Startbildschirm_Service_laeuft_nicht), text(own, R.id.textViewStartScreen));
        assertEquals(app.getString(R.string.Meldung_auf_Startbildschirm_Service_sytaVik), text(own, R.id.textViewStartNurSytavik));
        assertNull(grantAndStartedService(own));

        // getUserHandleForUid divides the uid by the per-user range of 100,000. Uid 1,000,000
        // therefore gives user 10, not the test's own user 0, so this start is not blocked.
        MainActivity other = launch("profile", UserHandle.getUserHandleForUid(1_000_000));
        assertEquals("com.sytavik.sytavik_framework.action.startforeground", grantAndStartedService(other));

        // This models a service that is already running. resetStatics puts the flag back to false
        // afterwards.
        ServiceFramework.running = true;
        MainActivity running = launch("profile", Process.myUserHandle());
        assertEquals(app.getString(R.string.Meldung_auf_Startbildschirm_Service_laeuft), text(running, R.id.textViewStartScreen));
        // While the service runs, the second line of the screen is emptied instead of showing the
        // service hint.
        assertEquals("", text(running, R.id.textViewStartNurSytavik));
        assertTrue(running.launchAllowed);
    }

    /**
     * Counts how often the planted task has run. The count starts at 0 in each test because each
     * test gets a new test object.
     */
    private final AtomicInteger pendingRuns = new AtomicInteger();

    private void pendingTask() {
        // Plants a task in MainActivity's static handler and pendingRunnable, 33 s out, so it
        // never fires on its own during a test. The counter then shows whether the activity ran
        // it.
        MainActivity.handler = new Handler(Looper.getMainLooper());
        MainActivity.pendingRunnable = pendingRuns::incrementAndGet;
        MainActivity.handler.postDelayed(MainActivity.pendingRunnable, 33_000);
    }

    @Test
    public void beendenWithoutTheDialogRunsThePendingTaskAtOnceAndClosesTheTask() {
        pendingTask();
        Runnable pending = MainActivity.pendingRunnable;
        MainActivity activity = launch("Framework", "beenden");
        // A count of 1 without idling the looper means the activity ran the task directly during
        // launch. The next line shows that the queued copy was also removed.
        assertEquals(1, pendingRuns.get());
        assertFalse(MainActivity.handler.hasCallbacks(pending));
        assertNull(MainActivity.pendingRunnable);
        assertTrue(activity.isFinishing());
        // Without a battery dialog up, beenden neither shows one nor needs one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void beendenWithTheDialogUpCancelsThePendingTaskAndFinishesOnlyTheActivity() {
        MainActivity.batteryDialogShown = true;
        pendingTask();
        Runnable pending = MainActivity.pendingRunnable;
        MainActivity activity = launch("Framework", "beenden");
        // With the dialog flagged as up, the task is removed from the handler without ever
        // running, so the count stays 0.
        assertEquals(0, pendingRuns.get());
        assertFalse(MainActivity.handler.hasCallbacks(pending));
        assertNull(MainActivity.pendingRunnable);
        assertTrue(activity.isFinishing());
        // The flag is left true, so the dialog's own handling is not cut short here.
        assertTrue(MainActivity.batteryDialogShown);
    }

    @Test
    public void batteryDialogOkAsksForTheExemptionAndClosesTheTask() {
        // A Start extra with a null value adds no extra at all. With battery optimisation not yet
        // ignored, the dialog appears.
        MainActivity activity = launch("Start", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // Pressing OK clears the static flag, so a later launch may show the dialog again if still
        // needed.
        assertFalse(MainActivity.batteryDialogShown);
        assertTrue(activity.isFinishing());

        // Once the shadow PowerManager reports the package as exempt from battery optimisation, a
        // new launch must not show the dialog. reset() drops the earlier dialog so the null check
        // sees only this launch.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowAlertDialog.reset();
        launch("Start", null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
