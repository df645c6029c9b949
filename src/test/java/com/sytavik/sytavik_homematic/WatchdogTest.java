/*
 * End-to-end tests of ServiceFramework's link to the watchdog app. They use an HTTP server loaded
 * from stubs/ccu.xml, a host registered from stubs/host.txt, and a WatchdogStandIn that records
 * each line the service sends it. startAndRegister starts the service and advances the listeners'
 * clock until the watchdog is bound and the registration line has arrived. The tests then check
 * the alive reply, launches of the watchdog's launcher activity on message 100, the sign-off on
 * finish, and that a timeout keeps the registration. The @After step must run after each test,
 * since it destroys the service and stops the HTTP server.
 */
package com.sytavik.sytavik_homematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.CcuStandIn;
import stubs.HostStandIn;
import stubs.Start;
import stubs.WatchdogStandIn;

@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {
    /**
     * This is the first line the service sends after binding. The same text is counted later to
     * detect a second registration.
     */
    private static final String REGISTERED = "1000 registered com.sytavik.sytavik_homematic (sytaVik Homematic V1.0)";
    private final Application app = RuntimeEnvironment.getApplication();
    private CcuStandIn ccu;
    private WatchdogStandIn watchdog;
    private ServiceController<ServiceFramework> controller;
    private ServiceFramework service;

    /** Starts the service with the sample devices and lets it run until its 1023 has bound the watchdog. */
    private void startAndRegister() throws Exception {
        // The relative paths resolve against the working directory of the test run.
        ccu = new CcuStandIn(new FileInputStream("stubs/ccu.xml"));
        // ccu.address() passes the local server's host:port to the host registration, so the
        // service talks to this server.
        new HostStandIn(new FileReader("stubs/host.txt"), ccu.address(), null).register(app);
        watchdog = new WatchdogStandIn(null);
        watchdog.register(app);
        controller = Start.startService(new Intent(app, ServiceFramework.class).setAction("com.sytavik.sytavik_framework.action.startforeground"));
        service = controller.get();
        // After 24,000 ms the watchdog is still unbound, and one more second binds it, so the bind
        // falls between 24 and 25 s. A bind at 24,500 ms, for example, passes both checks.
        Start.advance(service.listeners, 24_000);
        assertFalse(service.watchDog.bound);
        Start.advance(service.listeners, 1_000);
        assertEquals(Collections.singletonList(REGISTERED), watchdog.lines);
        assertTrue(service.watchDog.bound);
        // Drains the activities started so far, so later getNextStartedActivity calls see only
        // launches caused by the test's own actions.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // starts before this point are not the watchdog's
        }
    }

    private void installWatchdogApp() {
        ComponentName launcher = new ComponentName("com.sytavik.sytavik_watchdog", "com.sytavik.sytavik_watchdog.MainActivity");
        // Registers an activity in the watchdog package with a MAIN/LAUNCHER filter, so a
        // launch-intent lookup for that package finds it. Before this call, message 100 starts
        // nothing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @After
    public void stop() {
        controller.destroy();
        ccu.stop();
    }

    @Test
    public void registersAnswersAndLaunchesTheWatchdogAppWhenAsked() throws Exception {
        startAndRegister();
        watchdog.sendAlive();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is used because index 0 holds the registration line.
        assertEquals("1003 alive sytaVik Homematic (sytaVik Homematic V1.0)", watchdog.lines.get(1));

        // Message 100 goes to the service through the watchdog's Messenger. With no launcher
        // activity installed yet, no activity is started.
        watchdog.app.send(Message.obtain(null, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        installWatchdogApp();
        watchdog.app.send(Message.obtain(null, 100));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sytavik.sytavik_watchdog", launched.getComponent().getPackageName());
        assertEquals("APP", launched.getStringExtra("Start"));
        // Two more seconds of listener time bring a second REGISTERED line, so the service
        // registers again after launching the watchdog app.
        Start.advance(service.listeners, 2_000);
        assertEquals(2, Collections.frequency(watchdog.lines, REGISTERED));
    }

    @Test
    public void finishSignsOffUnbindsAndLaunchesTheWatchdogWithFinish() throws Exception {
        startAndRegister();
        installWatchdogApp();
        // finish(true) runs the full shutdown. Idling lets the sign-off message and the unbind
        // take effect before the checks.
        service.finish(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1001 signed off sytaVik Homematic (sytaVik Homematic V1.0)", watchdog.lines.get(1));
        assertFalse(service.watchDog.bound);
        assertNull(service.watchDog.handler);
        // The connection appears among the unbound ones, which shows that the service called
        // unbindService with its own connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(service.watchDog.connection));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sytavik.sytavik_watchdog", launched.getComponent().getPackageName());
        // A finish launches the watchdog with a Finish extra, unlike the Start extra sent on
        // message 100.
        assertEquals("APP", launched.getStringExtra("Finish"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTimeoutEndsTheServiceButStaysRegistered() throws Exception {
        startAndRegister();
        // Checked before the main looper runs again: Robolectric, unlike Android, answers the
        // host's unbind with onServiceDisconnected, whose finish(true) would sign off.
        service.onTimeout(1, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        // After a timeout the service stops itself but stays bound, keeps its handler and never
        // unbinds. No sign-off line is sent to the watchdog.
        assertTrue(service.watchDog.bound);
        assertTrue(service.watchDog.handler != null);
        assertFalse(shadowOf(app).getUnboundServiceConnections().contains(service.watchDog.connection));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
