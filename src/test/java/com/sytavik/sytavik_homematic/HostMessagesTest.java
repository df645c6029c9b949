/*
 * Drives ServiceFramework through its host connection. start registers a CcuStandIn from
 * stubs/ccu.xml, a HostStandIn fed with device lines and pointing at that CCU address, and a
 * WatchdogStandIn, then starts the service in the foreground. Tests read what the host heard from
 * host.lines, what the CCU received from ccu.requests, and the service's own state through
 * shadowOf. Time moves only through advance, which steps the fake clock across the service's
 * device listeners; messages the host sends take effect only once the main looper is idled.
 */
package com.sytavik.sytavik_homematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import ch.qos.logback.classic.Level;

import app.device.HomematicDeviceThread;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.CcuStandIn;
import stubs.HostStandIn;
import stubs.Start;
import stubs.WatchdogStandIn;

@RunWith(RobolectricTestRunner.class)
public class HostMessagesTest {
    /**
     * One device per line, with fields separated by semicolons: the element number, the type,
     * further fields with the address fifth, and device-specific extras after the sixth field.
     */
    private static final String DEVICES = "11;HM-LC-Sw1-FM;0;INFO;LEQ0000001;2\n"
            + "12;HM-LC-Dim1T-FM;0;INFO;LEQ0000002;2;100;50\n"
            + "13;HM-CC-RT-DN;0;INFO;LEQ0000003;2;21;17;18;4.5\n";
    private final Application app = RuntimeEnvironment.getApplication();
    private CcuStandIn ccu;
    private HostStandIn host;
    private ServiceController<ServiceFramework> controller;
    private ServiceFramework service;

    private void start(String hostData) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ccu = new CcuStandIn(new FileInputStream("stubs/ccu.xml"));
        host = new HostStandIn(new StringReader(hostData), ccu.address(), null);
        host.register(app);
        new WatchdogStandIn(null).register(app);
        controller = Start.startService(new Intent(app, ServiceFramework.class).setAction("com.sytavik.sytavik_framework.action.startforeground"));
        service = controller.get();
    }

    private void advance(long millis) {
        Start.advance(service.listeners, millis);
    }

    @After
    public void stop() {
        controller.destroy();
        ccu.stop();
    }

    @Test
    public void parametersCreateTheDevicesWhoseNamesTypesAndFlagsGoBack() throws Exception {
        start(DEVICES);
        assertEquals(3, service.listeners.size());
        // The first line the host hears is the request for parameters; each element then reports
        // its info and its object names, value types and flags.
        assertEquals("102 parameters asked by sytaVik Homematic", host.lines.get(0));
        assertTrue(host.lines.contains("103 element 11 info HM-LC-Sw1-FM"));
        assertTrue(host.lines.contains("107 element 11 names [Schalten, Schaltzustand, nicht erreichbar] types [1, 1, 1] flags [29, 11, 11]"));
        assertTrue(host.lines.contains("107 element 13 names [Ist-Temperatur, Soll-Temperatur, Regelmodus Automatik/Manuell, Boost, "
                + "Batterie schwach, Ventilöffnung, Betriebsart setzen, Betriebsart, nicht erreichbar] types [9, 9, 1, 1, 1, 5, 5, 5, 1] "
                + "flags [11, 29, 29, 29, 11, 11, 29, 11, 11]"));
        // Every parameter list starts with the CCU address.
        assertEquals(Collections.singletonList(ccu.address()), service.listParameterLists.get(0).subList(0, 1));
    }

    @Test
    public void setObjectValueOnASwitchReachesTheCcuAndComesBackAsValue() throws Exception {
        start(DEVICES);
        // The first poll reports the switch's object 1 as 0. Writing 1 to object 0 then sends
        // statechange.cgi with the STATE ise_id from stubs/ccu.xml, and the next poll reads 1 back
        // at object 1.
        advance(3000);
        assertTrue(host.lines.contains("101 element 11 object 1 = 0"));
        host.setObjectValue(11, 0, "1");
        advance(3000);
        assertTrue(ccu.requests.contains("/config/xmlapi/statechange.cgi?ise_id=1005&new_value=true"));
        assertTrue(host.lines.contains("101 element 11 object 1 = 1"));
    }

    @Test
    public void keepAliveIsAnsweredAndItsAbsenceEndsTheService() throws Exception {
        start(DEVICES);
        // Within 40 s the host's keep-alive is answered with 119 status 11; once the host stops
        // replying, the service stops itself within a further 33 s.
        advance(40_000);
        assertTrue(host.lines.contains("119 status 11"));
        assertFalse(shadowOf(service).isStoppedBySelf());
        host.answerKeepAlive = false;
        advance(33_000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutParametersTheServiceAsksTwiceMoreThenGivesUp() throws Exception {
        start("");
        // With no device lines, the request goes out three times in the first 13 s without ending
        // the service; one second later the start toast is shown and the service stops itself.
        advance(13_000);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(3, Collections.frequency(host.lines, "102 parameters asked by sytaVik Homematic"));
        advance(1_000);
        assertEquals(app.getString(R.string.TOAST_APP_Start), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noLicenceKeepsTheFirstThreeDevicesAndNamesThem() throws Exception {
        // With a fourth device and no licence, only three listeners are kept while all four names
        // are listed, and notification 0 names the three kept types after the no-licence text.
        start(DEVICES + "14;HM-LC-Bl1PBU-FM;0;INFO;LEQ0000004;2\n");
        assertEquals(3, service.listeners.size());
        assertEquals(4, service.listDeviceNames.size());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(app.getString(R.string.notification_text_Main_no_License) + "HM-LC-Sw1-FM, HM-LC-Dim1T-FM, HM-CC-RT-DN",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the fourth device's thread, no longer a listener, has ended
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HomematicDeviceThread && ((HomematicDeviceThread) thread).address.equals("LEQ0000004")) {
                // join waits up to 5 s, giving the thread time to end before isAlive is checked.
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void loggerLevelMessageSetsTheRootLevel() throws Exception {
        start(DEVICES);
        Bundle level = new Bundle();
        level.putString("Logger_Level", "DEBUG");
        // Message 126 carries the level name in the Logger_Level bundle entry, and idling the main
        // looper delivers it.
        host.send(126, 0, level);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Level.DEBUG, MainApplication.rootLogger.getLevel());
        level.putString("Logger_Level", "ERROR");
        host.send(126, 0, level);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Level.ERROR, MainApplication.rootLogger.getLevel());
    }

    @Test
    public void stopMessageEndsTheService() throws Exception {
        start(DEVICES);
        // Message 133 ends the service and unbinds its host connection.
        host.send(133, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(service.connection));
    }

    @Test
    public void nullBindingShowsTheToastUnbindsAndEndsTheService() throws Exception {
        start(DEVICES);
        // A null binding shows the start toast and unbinds at once, but the service stops itself
        // only after one second.
        service.connection.onNullBinding(HostStandIn.SERVICE);
        assertEquals(app.getString(R.string.TOAST_APP_Start), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(service.connection));
        assertFalse(shadowOf(service).isStoppedBySelf());
        advance(1000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void lostConnectionEndsTheService() throws Exception {
        start(DEVICES);
        // Losing the connection clears messengerSytaVik, stops the service and unbinds.
        service.connection.onServiceDisconnected(HostStandIn.SERVICE);
        assertNull(service.messengerSytaVik);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(service.connection));
    }

    @Test
    public void theHostsUnbindEndsTheServiceWithItsDevicesMessagesAndBinding() throws Exception {
        start(DEVICES);
        advance(3000);
        // The host's unbind stops the service, destroying it releases the binding, and every
        // device thread ends within 5 s.
        controller.unbind();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(service.connection));
        for (Object device : service.listeners) {
            ((Thread) device).join(5000);
            assertFalse(((Thread) device).isAlive());
        }
        // After shutdown nothing more reaches the host, even across 30 s of clock.
        int heard = host.lines.size();
        advance(30_000);
        assertEquals(heard, host.lines.size());
    }

    @Test
    public void anotherClientsBindOpensTheStartScreenWithBeenden() throws Exception {
        start(DEVICES);
        // Drains the activities started earlier, so that the next one seen is the one the bind
        // causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts are not this test's
        }
        controller.bind();
        // A bind by another client opens MainActivity with the Framework extra set to beenden.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("beenden", opened.getStringExtra("Framework"));
    }
}
