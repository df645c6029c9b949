/*
 * Runs ServiceFramework's copyLoggerFiles action against MediaStoreFake and checks where the log
 * file lands and what the foreground notification shows. Each test reconfigures logback so that
 * its file appender writes into the folder named by the key_LogHome system property, registers a
 * HostStandIn, then starts the service. The first test goes through startforeground so that
 * notification 206 exists; the second starts the copy alone. The controller kept in the field is
 * destroyed after each test.
 */
package com.sytavik.sytavik_homematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.slf4j.LoggerFactory;

import stubs.HostStandIn;
import stubs.MediaStoreFake;
import stubs.Start;

@RunWith(RobolectricTestRunner.class)
public class CopyLogTest {
    private ServiceController<ServiceFramework> controller;

    @After
    public void stop() {
        controller.destroy();
    }

    /** The foreground notification (206) as shown now, or null. */
    private static Notification shown(Application app) {
        // Looks up notification 206 in the shadow NotificationManager, which gives null when none
        // is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(206);
    }

    private String actionTitle(Application app) {
        // Title of the first action; this fails with a NullPointerException when no notification
        // is shown.
        return shown(app).actions[0].title.toString();
    }

    /** A new app process configures logback after MainApplication has set the log folder. */
    private static void configureLogbackAsANewProcess() throws Exception {
        LoggerContext logback = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops the current appenders, and autoConfig reads the configuration again, now
        // with the log folder property already set.
        logback.reset();
        new ContextInitializer(logback).autoConfig();
    }

    @Test
    public void theLogFileReplacesItsNamesakeInDocumentsAndTheActionSaysSoForAWhile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureLogbackAsANewProcess();
        // The file the appender writes: the app name plus _log.log, in the folder taken from the
        // system property.
        File log = new File(System.getProperty(app.getString(R.string.key_LogHome)), app.getString(R.string.app_name) + "_log.log");

        MediaStoreFake media = Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        ContentValues namesake = new ContentValues();
        namesake.put(MediaStore.MediaColumns.DISPLAY_NAME, log.getName());
        namesake.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/_sytaVik/Logger/");
        // A row with the log's name and folder already exists as row 1, and its file holds old
        // content.
        media.insert(MediaStore.Files.getContentUri("external"), namesake);
        Files.writeString(media.file(1).toPath(), "alter Inhalt");

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        new HostStandIn(new StringReader(""), "127.0.0.1:0", null).register(app);
        controller = Start.startService(new Intent(app, ServiceFramework.class).setAction("com.sytavik.sytavik_framework.action.startforeground"));
        MainApplication.logger.warn("Zeile fuer die Kopie");
        // Sends the copy as a second start command, with start id 2, to the running instance.
        controller.withIntent(new Intent(app, ServiceFramework.class).setAction("com.sytavik.sytavik_framework.action.copyLoggerFiles")).startCommand(0, 2);

        // Only row 2 is left: the namesake was removed and the copy inserted under the same name
        // and folder as plain text.
        assertEquals(Collections.singleton(2L), media.rows.keySet());
        ContentValues copy = media.rows.get(2L);
        assertEquals(log.getName(), copy.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Documents/_sytaVik/Logger/", copy.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("text/plain", copy.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        String copied = Files.readString(media.file(2).toPath(), StandardCharsets.UTF_8);
        assertTrue(copied.contains("Zeile fuer die Kopie"));
        // The log may grow after the copy, so the copy only has to be a prefix of the current
        // file.
        assertTrue(Files.readString(log.toPath(), StandardCharsets.UTF_8).startsWith(copied));

        // The action title shows the success text until 2000 ms later, then returns to the plain
        // copy text.
        assertEquals(app.getString(R.string.notification_text_copy_Logger_Files_OK), actionTitle(app));
        Start.advance(Collections.emptyList(), 2000);
        assertEquals(app.getString(R.string.notification_text_copy_Logger_Files), actionTitle(app));
    }

    @Test
    public void aCopyRedeliveredToANewInstanceCopiesWithoutANotificationToUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureLogbackAsANewProcess();
        MediaStoreFake media = Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        new HostStandIn(new StringReader(""), "127.0.0.1:0", null).register(app);
        // Starting with the copy action alone, as for a redelivered intent, still writes one row,
        // and no notification 206 appears even after 2000 ms.
        controller = Start.startService(new Intent(app, ServiceFramework.class).setAction("com.sytavik.sytavik_framework.action.copyLoggerFiles"));
        assertEquals(1, media.rows.size());
        Start.advance(Collections.emptyList(), 2000);
        assertNull(shown(app));
    }
}
