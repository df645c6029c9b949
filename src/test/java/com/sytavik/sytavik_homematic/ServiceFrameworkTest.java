/*
 * Drives ServiceFramework through Robolectric's ServiceController with three start intents in
 * turn: startforeground, stopforeground and StopService. After the first start it inspects the
 * foreground notification: id 206, title, colour, channel and one copy-logger action. After the
 * second start it checks that the notification is removed while the service keeps running. Only
 * the third start makes the service stop itself. Before the first start, a Messenger binder on the
 * main looper is registered for the host app's component, so a bind to that component is answered.
 */
package com.sytavik.sytavik_homematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ServiceFrameworkTest {
    private ServiceController<ServiceFramework> controller;

    @After
    public void destroy() {
        controller.destroy();
    }

    /**
     * These explicit intents to ServiceFramework differ only in their action, which is the only
     * thing telling the three starts apart.
     */
    private static Intent action(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), ServiceFramework.class).setAction(action);
    }

    @Test
    public void foregroundNotificationComesAndGoesWithItsActions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.sytavik.sytavik", "com.sytavik.sytavik.Service_externe_Apps"),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        controller = Robolectric.buildService(ServiceFramework.class, action("com.sytavik.sytavik_framework.action.startforeground"));
        // startCommand(0, 1) sends flags 0 and startId 1. Later starts use ids 2 and 3, so each
        // one is a separate start request to the same instance.
        ServiceFramework service = controller.create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);

        assertEquals(206, shadow.getLastForegroundNotificationId());
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("sytaVik Homematic V1.0", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getColor(R.color.colorknXpressoGruen), notification.color);
        assertEquals("sytaVik Homematic", notification.getChannelId());
        assertEquals(app.getString(R.string.notification_text_copy_Logger_Files), notification.actions[0].title.toString());
        assertEquals("com.sytavik.sytavik_framework.action.copyLoggerFiles",
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());

        controller.withIntent(action("com.sytavik.sytavik_framework.action.stopforeground")).startCommand(0, 2);
        assertTrue(shadow.isForegroundStopped());
        // getNotificationShouldRemoved is true only when stopForeground was asked to remove the
        // notification, not just to detach it.
        assertTrue(shadow.getNotificationShouldRemoved());
        // Leaving the foreground does not stop the service. isStoppedBySelf stays false until the
        // StopService action arrives.
        assertFalse(shadow.isStoppedBySelf());

        controller.withIntent(action("StopService")).startCommand(0, 3);
        assertTrue(shadow.isStoppedBySelf());
    }
}
