/*
 * Runs an Android plug-in service that binds to the sytaVik app, exchanges Messenger messages with
 * it and can make itself a foreground service with a notification. onCreate binds to sytaVik's
 * external-apps service with an identifying Bundle. Every outgoing message carries
 * replyTo_Messenger, so answers sent to it arrive on handler_Messenger, which runs
 * ServiceMessageHandler on the main looper; the delayed messages 1000, 1002, 1005 and 1023 are
 * queued on that same handler. onStartCommand dispatches on the intent action: starting or
 * stopping foreground mode, stopping the service, or copying log files into shared Documents
 * storage. finish releases the notification, the watchdog registration, the HomematicDevice
 * listeners, the sytaVik binding and pending messages, in that order.
 */
package com.sytavik.sytavik_homematic;

import app.common.ContextHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;

import app.platform.ComponentHelper;
import app.platform.NotificationServiceHelper;

import ch.qos.logback.classic.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.notification.NotificationAction;
import app.notification.NotificationBuilder;
import app.notification.NotificationHelper;

import app.device.DeviceXmlParser;
import app.device.HomematicDevice;
import app.device.ServiceMessageHandler;
import app.device.FrameworkServiceConnection;

import app.watchdog.WatchDogConnection;
import app.watchdog.WatchDogClient;

/*
    Hauptmodul für das Service.
    Start wird über eine Intent Aufgerufen.
    onStartCommand(Intent intent, int flags, int startId) hat zur Vereinfachung die Actions in den Start_Commands
        Service stoppen onStartCommand mit Action "StopService" aufrufen
 */
public class ServiceFramework extends Service {
    // Klassenname des Services, wird an sytaVik übergeben
    public final String myServiceClassName = this.getClass().getName();

    // von sytaVik empfangene Parameterlisten, Element-IDs und Gerätenamen
    public final ArrayList<List<String>> listParameterLists = new ArrayList<>();
    /**
     * handleParameterMessage fills this list in step with listDeviceNames, one entry per received
     * bundle. listParameterLists only gains an entry when the bundle carries a Parameter array, so
     * its indices line up with these two lists only while every bundle has one.
     */
    public final ArrayList<Integer> listElementIDs = new ArrayList<>();
    public final ArrayList<String> listDeviceNames = new ArrayList<>();

    /**
     * Static, so it is shared by all instances: set to true in onCreate and back to false at the
     * start of onDestroy.
     */
    public static boolean running = false;
    /**
     * Created in onCreate; finish only deregisters from it when it is called with force_finish
     * true.
     */
    public WatchDogClient watchDog;
    /**
     * Overwritten by each parameter bundle, so it holds the Element_Name_ID of the most recent
     * one.
     */
    public int elementNameID;
    /**
     * finish closes every device in this list; nothing in this class adds to it, and other code
     * reaches it through getListeners.
     */
    public final ArrayList<HomematicDevice> listeners = new ArrayList<>();
    /**
     * Stays null until build_notification runs; updateNotificationText returns early while it is
     * null.
     */
    public NotificationBuilder notificationBuilder;
    /**
     * onCreate replaces this with the package versionName; if the package lookup fails it stays
     * "unknown". It ends up in the notification title.
     */
    public String appVersion = "unknown";

    // nun folgt die Kommunikation zu sytaVik
    public Messenger                messengerSytaVik;
    /**
     * Wraps handler_Messenger. It is set as replyTo on every message sent and is also the binder
     * returned from onBind, so sytaVik replies and messages from bound clients land on one
     * handler. finish sets it to null.
     */
    public Messenger                replyTo_Messenger;
    /**
     * The delayed messages 1000, 1002, 1005 and 1023 are posted here. finish removes them and then
     * nulls this field, and onDestroy uses that null to tell whether finish has already run.
     */
    public Handler                  handler_Messenger;
    /**
     * Passed to bindService in onCreate and to unbindService in finish; the constructor hands it
     * this instance.
     */
    public final FrameworkServiceConnection connection;
    /**
     * Starts at 0 and is read through getConnectionState; no method in this class assigns it.
     */
    public int  connection_State = 0;
    /** True from a successful bindService to sytaVik until it is unbound. */
    public boolean bound;

    /**
     * Konstruktor
     */
    public ServiceFramework() {
        // The handler and the reply Messenger are created here rather than in onCreate, so both
        // exist before any lifecycle callback such as onBind runs.
        this.connection = new FrameworkServiceConnection(this);
        // default Handler Instanz für den Konstruktor
        this.handler_Messenger = new Handler(Looper.getMainLooper(), new ServiceMessageHandler(0, this));
        // default messenge für das reply_To
        this.replyTo_Messenger = new Messenger(this.handler_Messenger);
    }

    /**
     * Static accessors that take the instance as a parameter; they return the live fields, so
     * getListeners hands out the same list object that finish iterates.
     */
    public static int getConnectionState(final ServiceFramework framework) {
        return framework.connection_State;
    }

    public static ArrayList<HomematicDevice> getListeners(final ServiceFramework framework) {
        return framework.listeners;
    }

    public static Messenger getMessengerSytaVik(final ServiceFramework framework) {
        return framework.messengerSytaVik;
    }

    /**
     * The argument order differs from updateNotificationText: title first here, colour first
     * there.
     */
    public static void showNotificationText(final ServiceFramework framework, final String title, final int color) {
        framework.updateNotificationText(color, title);
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        // Each bind brings MainActivity forward with "beenden" and schedules message 1002 for
        // ServiceMessageHandler. Clients get the same Messenger that sytaVik replies to.
        final String who = intent.getStringExtra("extern");

        // Intent.getIdentifier is only available from Android Q, hence the two log variants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MainApplication.logger.info("Application onBind  Package: {}  data:{}  Identifier:{} wer:{} xyyx",  intent.getPackage(), intent.getDataString(),  intent.getIdentifier(), who);
        } else {
            MainApplication.logger.info("Application onBind  Package: {}  data:{} wer:{} xyyx",  intent.getPackage(), intent.getDataString(), who);
        }
        // die App holen und in den Vorgrund holen
        openMainActivity("beenden");
        // Timer-Nachricht nach 10 Sekunden
        this.handler_Messenger.sendEmptyMessageDelayed(1002, 10_000);
        // Messenger übergeben
        return this.replyTo_Messenger.getBinder();
    }

    /**
     * Called when the last client has unbound. stopSelf asks the system to stop the service; that
     * leads to onDestroy and, if finish has not yet run, to finish(false).
     */
    @Override
    public final boolean onUnbind(final Intent intent) {
        MainApplication.logger.info("Application onUnbind keiner mehr am Service gebunden");
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MainApplication.logger.info("Application onUnbind  Package: {}  data:{}  Identifier:{} xyyx", intent.getPackage(), intent.getDataString(), intent.getIdentifier());
            } else {
                MainApplication.logger.info("Application onUnbind  Package: {}  data:{} xyyx", intent.getPackage(), intent.getDataString());
            }
        } else {
           MainApplication.logger.info("Application onUnbind  ohne  Package xyyx");
        }
        stopSelf();
        return false;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public final void onCreate() {
        // Einstiegspunkt der App
        super.onCreate();
        // The flag stays true until onDestroy resets it.
        running = true;
        // INFO applies until the first parameter message from sytaVik sets its own level.
        if (MainApplication.rootLogger != null) MainApplication.rootLogger.setLevel(Level.toLevel("INFO"));

        // If the lookup fails, packageInfo is set to null and reading versionName throws a
        // NullPointerException. This outer catch then logs "cannot find PackageInfo" after the
        // inner error, and appVersion keeps "unknown".
        try {
            PackageInfo packageInfo;
            try {
                // From Android 13 getPackageInfo takes PackageInfoFlags; below that the int
                // overload is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(0));
                }  else {
                    packageInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
                }
            } catch (final PackageManager.NameNotFoundException e) {
                MainApplication.logger.error("cannot get package name. e{}", e.getMessage());
                packageInfo = null;
            }
            appVersion =  packageInfo.versionName;
            MainApplication.logger.info("{} V{}    Android SDK: {} ({})",
                    getResources().getString(R.string.app_name),
                    packageInfo.versionName,    Build.VERSION.SDK_INT,  Build.VERSION.RELEASE);
          } catch (final Exception e) {
            MainApplication.logger.error("cannot find PackageInfo");
        }
        // Notification Channel anlegen, erst ab API 26 (Android 8.0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels only exist from Android 8.0. Creating a channel whose id is already
                // registered does not duplicate it, so this may run on every onCreate.
                final NotificationChannel channel = NotificationServiceHelper.createNotificationChannel( getString(R.string.channel_name));
                final NotificationManager notificationManager = (NotificationManager) ComponentHelper.getNotificationManager( this);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
        }
        // Watchdog instanzieren
        watchDog = new WatchDogClient(getApplicationContext());

        // Verbindung zu sytaVik aufbauen
        final Intent service_Extern_intet = new Intent();
        // The component is named explicitly by package and class. Binding therefore only works
        // when that app is installed and its service is reachable; otherwise bindService returns
        // false or throws, and both outcomes are handled below.
        service_Extern_intet.setClassName("com.sytavik.sytavik", "com.sytavik.sytavik.Service_externe_Apps");
        // These extras identify this plug-in's app name, package and service class to the service
        // being bound.
        final Bundle service_Info = build_Service_Info();
        service_Extern_intet.putExtras(service_Info);
        bound = false;
        try {
            // BIND_AUTO_CREATE starts the sytaVik service if it is not running. A false result
            // and a thrown exception both leave bound false.
            bound = bindService(service_Extern_intet, connection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            if (bound) {
                MainApplication.logger.info(" verbinde mit sytaVik xyyx");
            } else {
                MainApplication.logger.error(" konnte nicht an sytaVik gebunden werden (bindService=false) xyyx");
            }
        } catch (SecurityException e) {
            MainApplication.logger.error(" SecurityException beim Binden: {} xyyx", String.valueOf(e));
        } catch (IllegalArgumentException e) {
            MainApplication.logger.error(" IllegalArgumentException (Klassenname/Visibility?): {} xyyx", String.valueOf(e));
        } catch (Exception e) {
            MainApplication.logger.error(" Fehler beim Binden: {} xyyx", String.valueOf(e));
        }
        // ohne Bindung ist sytaVik nicht vorhanden
        if (!bound) {
            // Without a binding no timer messages are queued, and MainActivity is brought up with
            // the "kein_sytavik" status instead.
            openMainActivity("kein_sytavik");
            MainApplication.logger.error("sytaVik nicht vorhanden");
        } else {
            // Timer-Nachrichten nach 10 und 25 Sekunden
            this.handler_Messenger.sendEmptyMessageDelayed(1000, 10_000);
            // Both delays count from onCreate, so 1023 arrives about 15 seconds after 1000, unless
            // finish removes them first. ServiceMessageHandler receives both.
            this.handler_Messenger.sendEmptyMessageDelayed(1023, 25_000);
        }
   }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public final void onDestroy() {
        // The flag is cleared first, so it already reads false while finish runs.
        running = false;
        MainApplication.logger.info("onDestroy");
        // A service stopped without finish (onUnbind's or StopService's stopSelf) still holds its
        // devices, pending messages and binding; finish sets handler_Messenger to null.
        if (handler_Messenger != null) {
            finish(false);
        }
    }

    @Override
    public final void onRebind(final Intent intent) {
        // Only logs; unlike onBind it neither brings MainActivity forward nor queues message 1002.
        MainApplication.logger.info("Application onRebind");
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MainApplication.logger.info("Application onRebind  Package: {}  data:{}  Identifier:{}  xyyx", intent.getPackage(), intent.getDataString(), intent.getIdentifier());
            } else {
                MainApplication.logger.info("Application onRebind  Package: {}  data:{}  xyyx", intent.getPackage(), intent.getDataString());
            }
        } else {
            MainApplication.logger.info("Application onRebind  ohne  Package  xyyx");
        }

    }

    @Override
    public final void onTimeout(final int startId, final int fgsType) {
        // wird vom System aufgerufen, wenn das Zeitlimit des Vordergrunddienstes erreicht ist
        MainApplication.logger.warn("onTimeout: type={}   reason={}   (System-Timeout)", startId, fgsType);

        // With force_finish false the watchdog registration is kept. Notifications, device
        // connections, the sytaVik binding and pending messages are still released, and the
        // service stops itself.
        finish(false);
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        /*  nun wird die Action des Intent ausgewertet   */
        if (intent == null) {
            // A null intent arrives when the system restarts the service after killing it under
            // START_STICKY; nothing is done and the sticky mode is kept.
            return START_STICKY;
        }

        final String action = intent.getAction();

        if (action == null) {
            // START_REDELIVER_INTENT asks the system to deliver the last intent again if the
            // process is killed before the start completes.
            return START_REDELIVER_INTENT;
        }

        // Only this action is compared case-insensitively; the other actions must match exactly.
        if (action.equalsIgnoreCase("com.sytavik.sytavik_framework.action.startforeground") ) {
            build_notification();
        } else if (action.equals("com.sytavik.sytavik_framework.action.stopforeground")) {
            MainApplication.logger.info("stop service.");
            // Below Android N only stopForeground(boolean) exists; both forms also remove the
            // notification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                stopForeground(true);
            } else {
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
        } else if ("StopService".equals(action)) {
            // START_NOT_STICKY keeps the system from restarting the service after this stop
            // request. onDestroy follows and runs finish(false) if finish has not run yet.
            stopSelf();
            return START_NOT_STICKY;
        } else if (action.equals("com.sytavik.sytavik_framework.action.copyLoggerFiles")) {
            // The action label switches to the OK text before any file is touched. Copy errors
            // below are only logged and do not change the label.
            final String title = getString(R.string.notification_text_copy_Logger_Files_OK);
            updateNotificationText( ContextHelper.getColor( this, R.color.colorFileTansferPush), title);

            // The log folder comes from a system property whose key is a string resource.
            // folder.listFiles returns null if the path is not a readable directory, and the later
            // null check covers that case.
            final String path = System.getProperty(getString(R.string.key_LogHome));
            File folder = new File(path);
            // target is cast to ContentResolver, so the parser must hold one there; queryLogFiles
            // supplies the cursors for both lookups.
            final DeviceXmlParser files_sytaVik_plugIn = new DeviceXmlParser(getApplicationContext());
            // Everything below needs Android Q, where MediaStore RELATIVE_PATH exists. On older
            // devices this action only updates the notification and queues message 1005.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final File[] files_on_Handy = folder.listFiles();
                final ContentResolver contentResolver = (ContentResolver) files_sytaVik_plugIn.target;
                // erstmal die vorhandenen Files in Documents löschen
                final Cursor cursor = files_sytaVik_plugIn.queryLogFiles(MediaStore.Files.getContentUri("external"), Environment.DIRECTORY_DOCUMENTS);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            final File oldFile = new File(Environment.getExternalStorageDirectory() + File.separator + "_sytaVik/Logger/" + displayName);
                            try {
                                if (oldFile.exists() && !oldFile.delete()) {
                                    MainApplication.logger.error("Files_sytaVik_PlugIn : deleteFileSytavik ");
                                }
                            } catch (Exception e) {
                                MainApplication.logger.error("Files_sytaVik_PlugIn : deleteFileSytavik  e: {}", e.getMessage());
                            }
                            continue;
                        }
                        // Content-Uri passend zur Dateiendung
                        Uri contentUri;
                        try {
                            // The rule dot > 0 means "app.log" gives "log", while ".hidden" and
                            // "README" give an empty extension and fall to the default case.
                            final int dot = displayName.lastIndexOf('.');
                            final String extension = dot > 0 ? displayName.substring(dot + 1) : "";
                            // Matching is case-sensitive: "LOG" does not match "log" and leaves
                            // the content URI null.
                            switch (extension) {
                                case "css":
                                case "csv":
                                    contentUri = MediaStore.Files.getContentUri("external");
                                    break;
                                case "jpg":
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    break;
                                case "mp3":
                                case "mp4":
                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                    break;
                                case "png":
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    break;
                                case "log":
                                case "txt":
                                    contentUri = MediaStore.Files.getContentUri("external");
                                    break;
                                case "wav":
                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                    break;
                                case "xml":
                                case "zip":
                                case "html":
                                    contentUri = MediaStore.Files.getContentUri("external");
                                    break;
                                case "jpeg":
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    break;
                                default:
                                    // For unknown extensions contentUri is null and is still
                                    // handed to queryLogFiles; any exception there is caught
                                    // below, which leaves uri null, so nothing is deleted for that
                                    // name.
                                    contentUri = null;
                                    break;
                            }
                        } catch (Exception e) {
                            MainApplication.logger.error("Files_sytaVik_PlugIn : getMineTypeAndContentUri Filenname:{}   e:{}", displayName, e.getMessage());
                            contentUri = null;
                        }
                        // Eintrag mit gleichem Namen suchen
                        Uri uri = null;
                        // try-with-resources closes this inner cursor even when the lookup throws;
                        // the outer cursor is closed by hand after its loop.
                        try (Cursor fileCursor = files_sytaVik_plugIn.queryLogFiles(contentUri, Environment.DIRECTORY_DOCUMENTS)) {
                            if (fileCursor != null) {
                                while (fileCursor.moveToNext()) {
                                    final String name = fileCursor.getString(fileCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                                    // Both names are lowered with Locale.ROOT, so "App.LOG"
                                    // matches "app.log" whatever the device language.
                                    if (name.toLowerCase(Locale.ROOT).equals(displayName.toLowerCase(Locale.ROOT))) {
                                        // Appending the row's _ID to the collection URI addresses
                                        // that single item; for example, id 42 yields the
                                        // collection URI followed by /42.
                                        uri = ContentUris.withAppendedId(contentUri, fileCursor.getLong(fileCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MainApplication.logger.error("Files_sytaVik_PlugIn : getUri e:{}", e.getMessage());
                            uri = null;
                        }
                        if (uri != null) {
                            // Only the first matching entry per name is deleted. An entry that the
                            // app does not own (after a reinstall) refuses, and the loop goes on.
                            try {
                                contentResolver.delete(uri, null, null);
                            } catch (Exception e) {
                                MainApplication.logger.error("Files_sytaVik_PlugIn : delete Filenname:{}   e:{}", displayName, e.getMessage());
                            }
                        }
                    }
                    cursor.close();
                }
                // danach kommen die Files  auf dem Handy dran !
                if (files_on_Handy != null) {
                            // Second pass: each file in the log folder is copied into
                            // Documents/_sytaVik/Logger/ as a new MediaStore item, one file at a
                            // time, and a failure only skips that file.
                            for (File file_on_Handy : files_on_Handy) {
                                final String filename = file_on_Handy.getName();
                                final int dot = filename.lastIndexOf('.');
                                // Same extension rule as in the first pass. Only log, txt and zip
                                // get a MIME type; any other file is inserted with a null MIME
                                // type.
                                final String extension = dot > 0 ? filename.substring(dot + 1) : "";
                                String mimeType;
                                switch (extension) {
                                case "log":
                                case "txt":
                                    mimeType = "text/plain";
                                    break;
                                case "zip":
                                    mimeType = "application/zip";
                                    break;
                                default:
                                    mimeType = null;
                                    break;
                                }
                                // Datei in Documents/_sytaVik/Logger anlegen und den Inhalt kopieren
                                OutputStream outputStream = null;
                                InputStream inputStream = null;
                                try {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file_on_Handy.getName());
                                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                                    // All copies go into Documents/_sytaVik/Logger/, the same
                                    // folder the deletion above targets by display name.
                                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "_sytaVik/Logger/");
                                    final Uri contentUri = MediaStore.Files.getContentUri("external");
                                    // insert returns null when the row cannot be created.
                                    // requireNonNull turns that into a NullPointerException, which
                                    // the generic catch logs before the loop moves on to the next
                                    // file.
                                    final Uri outputUri = contentResolver.insert(contentUri, contentValues);
                                    Objects.requireNonNull(outputUri);
                                    // Mode "rwt" opens the item for read-write and truncates it,
                                    // so no earlier bytes remain behind the copied content.
                                    outputStream = contentResolver.openOutputStream(outputUri, "rwt");
                                    inputStream = new FileInputStream(file_on_Handy);
                                    byte[] buf = new byte[4096];
                                    int len;
                                    // With a non-empty buffer, read blocks until at least one byte
                                    // is available or returns -1 at the end, so > 0 stops exactly
                                    // at EOF. For example, a 10,000-byte file is copied in chunks
                                    // of 4096, 4096 and 1808 bytes.
                                    while ((len = inputStream.read(buf)) > 0) {
                                        outputStream.write(buf, 0, len);
                                    }
                                }  catch (final FileNotFoundException f) {
                                    MainApplication.logger.error("Files_sytaVik_PlugIn : copyFilesLogger File not found  e:{}", f.getMessage());
                                } catch (final Exception ex) {
                                    MainApplication.logger.error("Files_sytaVik_PlugIn : copyFilesLogger   e:{}", ex.getMessage());
                                } finally {
                                    // Closing in finally releases the streams whether the copy
                                    // succeeded or threw.
                                    try {
                                        if (inputStream != null) inputStream.close();
                                        if (outputStream != null) outputStream.close();
                                    } catch (IOException ex) {
                                        MainApplication.logger.error("Files_sytaVik_PlugIn : copyFilesLogger close Strean Filenname:{}   e:{}", filename, ex.getMessage());
                                    }
                                }
                            }
                        }

                }
            // Queued two seconds later on every copy request, whatever the Android version or copy
            // outcome; finish removes it if it runs first.
            this.handler_Messenger.sendEmptyMessageDelayed(1005, 2_000);
            return START_REDELIVER_INTENT;
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Baut sich im Notificationbereich eine Meldung auf, und macht sich damit zum Vordergrundservice  (Foreground Service)
     *
     */
    private void build_notification() {
        // Fills the NotificationBuilder fields directly, keeps the builder in notificationBuilder
        // for later updates and ends with startForeground under id 206.
        MainApplication.logger.info("start service");

        // Intent für die Notification, BottonMessage des Services
        final Intent  notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity with this action in a fresh task;
        // FLAG_ACTIVITY_CLEAR_TASK clears that task's existing activities first.
        notificationIntent.setAction("com.sytavik.sytavik_framework.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.setPackage(getPackageName());

        final PendingIntent contentIntent;
        // From Android S a PendingIntent must state its mutability, so FLAG_MUTABLE is passed
        // there; older versions take flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE );
        } else {
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,  0);
        }

        // The lists start empty, so the copy action can be added below and updateNotificationText
        // can iterate actions without a null check.
        final NotificationBuilder builder = new NotificationBuilder();
        builder.actions = new ArrayList<>();
        builder.persons = new ArrayList<>();
        builder.invisibleActions = new ArrayList<>();
        builder.showWhen = true;
        builder.color = 0;
        final Notification notification = new Notification();
        builder.notification = notification;
        builder.context = this;
        // The channel id is a literal; on Android 8.0 and later a notification only shows if a
        // channel with this id is registered.
        builder.channelId = "sytaVik Homematic";
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        builder.people = new ArrayList<>();
        builder.allowSystemActions = true;
        // Titel auf höchstens 5120 Zeichen kürzen
        final String title = getString(R.string.app_name) + " V" + appVersion;
        // The title is capped at 5120 characters; a 6000-character title would keep characters 0
        // to 5119.
        builder.contentTitle = title.length() > 5120 ? title.subSequence(0, 5120) : title;
        // Notification ohne Ton
        notification.sound = null;
        notification.audioStreamType = -1;
        notification.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        builder.silent = true;
        builder.color = ContextHelper.getColor(this, R.color.colorknXpressoGruen);
        builder.contentIntent = contentIntent;
        this.notificationBuilder = builder;
        try {
                // decodeResource returns null for a resource it cannot decode. createScaledBitmap
                // then throws, and the catch skips the small icon and the copy action, while
                // startForeground below still runs.
                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notication_big);
             notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(largeIcon, 128, 128, false));
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                notificationBuilder.notification.icon = R.drawable.ic_logo_sytavik_schwarz_weiss;
             }
            // The copy action appears only from Android 8.0. It starts this service with the
            // copyLoggerFiles action, which onStartCommand handles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Intent intent_copyLoggerFiles = new Intent(this,  ServiceFramework.class);
                intent_copyLoggerFiles.setAction("com.sytavik.sytavik_framework.action.copyLoggerFiles");
                intent_copyLoggerFiles.setPackage(getPackageName());
                final PendingIntent pendingIntent_copyLoggerFiles ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Request code 0 is also used for the content intent, but that one targets an
                    // activity and this one a service, so the two PendingIntents stay distinct.
                    pendingIntent_copyLoggerFiles = PendingIntent.getService(this, 0, intent_copyLoggerFiles, PendingIntent.FLAG_MUTABLE );
                } else {
                    pendingIntent_copyLoggerFiles = PendingIntent.getService(this, 0, intent_copyLoggerFiles, 0);
                }
                String actionTitle = getString(R.string.notification_text_copy_Logger_Files);
                NotificationAction notificationAction = new NotificationAction(
                            actionTitle,
                            pendingIntent_copyLoggerFiles
                    );
                    notificationBuilder.actions.add(notificationAction);
            }
        } catch (Exception e) {
            MainApplication.logger.error("bei setLageIcon beim Notification bilder  e:{}", String.valueOf(e));
        }

        // updateNotificationText posts under the same id 206, so its notify replaces this
        // notification instead of adding a second one.
        startForeground( 206, notificationBuilder.build());
    }

    // AktualisiereStatusmeldung in der Notification
    public final void updateNotificationText(final int color, final String title) {
        // notificationBuilder is assigned only in build_notification; an instance that has not
        // built it (a copy intent redelivered to a new one) has no notification to update. The
        // fields are changed even if the notify below is skipped.
        if (notificationBuilder == null) {
            return;
        }
        notificationBuilder.color = color;
        // Only action labels that currently read one of the two copy texts are renamed. After
        // showNotificationText has set some other title, later calls no longer find that action
        // and leave its label as it is.
        for (NotificationAction notificationAction : notificationBuilder.actions) {
            if (notificationAction.title.toString().equals(getString(R.string.notification_text_copy_Logger_Files)) ||
                    notificationAction.title.toString().equals(getString(R.string.notification_text_copy_Logger_Files_OK))) {
                notificationAction.title = title;
            }
        }
        final Context context = getApplicationContext();
        // notification bearbeiten
        final NotificationHelper notificationHelper = new NotificationHelper(context);
        // Without the permission the visible notification is not updated.
        if (ContextHelper.checkNotificationPermission(this) == PackageManager.PERMISSION_GRANTED) {
            notificationHelper.notify(206, notificationBuilder.build());
        }
    }

    // oeffnet die MainActivity
    public final void openMainActivity(final String status) {
        // holt die MainActivity in den Vordergrund.
        // der Status sagt was in der MainActivity passieren soll. D.h. die MainActivity muss nun in den Status gehen
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("Framework", status);
        // With request code 0 and FLAG_UPDATE_CURRENT every call reuses one PendingIntent and
        // replaces its "Framework" extra, so each send delivers the latest status. A cancelled
        // PendingIntent makes send throw, which is only logged.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            MainApplication.logger.warn("PendingIntent.CanceledException {}", e.toString());
        }
    }

    /**
     * These extras go into the bind intent in onCreate and identify this plug-in to sytaVik.
     */
    public final Bundle build_Service_Info() {
        // The keys APP_Name, Package_Name and Service_Name are fixed strings that the receiving
        // side has to read under exactly these names.
        String package_Name = getPackageName();
        String app_name = getResources().getString(R.string.app_name);
        String service_Name = myServiceClassName;

        final Bundle info = new Bundle();
        info.putString("APP_Name",       app_name);
        info.putString("Package_Name",   package_Name);
        info.putString("Service_Name",   service_Name);

        return info;
    }

    /**
     * Übergibt Status ans sytaVik
     *
     */
    public final void sendStatus(Integer status)     {
        // Message what 119 carries the status in arg1. status is unboxed, so a null argument
        // throws a NullPointerException before anything is sent.
        Message msg = Message.obtain(null, 119, status, 0);
        send_to_sytaVik(msg);
    }

    /**
     * Übergibt ans sytaVik
     */
    public final void sendParameters(int elementID, String[] names, int[] types, int[] pasive)     {
        try {
            // Keys are exact strings, and the name key is "Objekt_NAME " with a trailing space.
            // The three arrays are put in unchanged.
            Bundle parameterBundle = new Bundle();
            parameterBundle.putStringArray("Objekt_NAME " , names);
            parameterBundle.putIntArray("Objekt_Type" ,    types);
            parameterBundle.putIntArray("Objekt_Flag" ,    pasive);

            // Message what 107 carries elementID in arg1 and the bundle in obj.
            Message msg = Message.obtain(null, 107, elementID, 0, parameterBundle);
            // prüfen ob es eine Message ist
            if (msg != null) {
                send_to_sytaVik(msg);
            }
        } catch (Exception e) {
            MainApplication.logger.error("Fehler be end_to_sytaVik_get_Parameter e:{}", String.valueOf(e));
        }
    }

    /**
     * sendet eine Meldung an sytaVik
     *
     * @param msg Message
     */
    public final void send_to_sytaVik(Message msg) {
        // Messenger direkt auffüllen, wenn er schon Verbunden ist und nicht null
        try {
            // replyTo is set on every outgoing message so that sytaVik answers to
            // handler_Messenger.
            msg.replyTo = replyTo_Messenger;
            // While messengerSytaVik is null, the message is dropped with only a log entry; there
            // is no queue or retry. A RemoteException, raised for example when the remote process
            // has died, is likewise only logged.
            if (messengerSytaVik != null) {
                messengerSytaVik.send(msg);
            } else {
                MainApplication.logger.error( "could not send to sytaVik, what:{} messenger_sytaVik == null", msg.what);
            }
        } catch (RemoteException e) {
           MainApplication.logger.error( "exception sending to sytaVik, what:{}  e:{}", msg.what, e.toString());
        }
    }

    /**
     * Bekommt eine Liste mit Parametern von einem Element aus knx press und erzeugt z.B. daraus eine oder mehrere Listener
     */
    public final void handleParameterMessage(Message msg) {
        // These defaults mark the case without a bundle: the name stays "-x-", the ID -1 and
        // parameter null, which leads to the error log at the end.
        String element_geraet = "-x-";
        String[]  parameter = null;
        int element_ID = -1;
        if (msg.obj != null) {
            // msg.obj has to be a Bundle; any other object throws a ClassCastException here.
            final Bundle geraete_bundle = (Bundle) msg.obj;
            // The level falls back to WARN when the key is absent; logback's Level.toLevel maps an
            // unrecognised name to DEBUG.
            final String log_level =  geraete_bundle.getString("Logger_Level",  "WARN");
            if (MainApplication.rootLogger != null) MainApplication.rootLogger.setLevel(Level.toLevel(log_level));
            parameter = geraete_bundle.getStringArray("Parameter");
            // hole und speicher die Parameterlist
            if (parameter != null) {
                listParameterLists.add(Arrays.asList(parameter));
            }
            // Bundle.getInt returns 0 for a missing key, so element_ID is -1 only when no bundle
            // arrived.
            element_ID = geraete_bundle.getInt("Element_ID");
            listElementIDs.add(element_ID);
            element_geraet = geraete_bundle.getString("Geraet");
            // getString can return null; that null is then stored as the device name and sent as
            // Info.
            listDeviceNames.add(element_geraet);
            elementNameID = geraete_bundle.getInt("Element_Name_ID");
        }
        // wenn das Geraet eine Parameterliste besitzt
        if (parameter != null) {
            // The reply with what 103 carries the element ID in arg1 and the device name as Info;
            // for example, ID 12 and device "Fenster" give arg1 12 and Info "Fenster".
            if (element_ID != -1) {
                // Objektname an sytaVik senden
                final Bundle bundle = new Bundle();
                bundle.putString("Info", element_geraet);

                final Message msg_ObjektName = Message.obtain(null, 103, element_ID, 0, bundle);
                send_to_sytaVik(msg_ObjektName);
                 final StringBuilder info = new StringBuilder("Message WHAT__sytaVik_____nach_EXTERN_set_Objekte_Parameter received ");
                    for (String name : parameter) {
                        info.append("   ").append(name);
                    }

                    MainApplication.logger.info(info.toString());
            }

        } else {
            // Logged whenever the bundle is missing or has no Parameter array; in the second case
            // the ID and the name have already been appended to their lists.
            MainApplication.logger.error( "Message WHAT__sytaVik_____nach_EXTERN_set_Objekte_Parameter received without ID:{}", element_ID);
        }
    }

    /**
     * beendet sich selber so, dass der Watchdog es merkt
     */
    public final void finish(final boolean force_finish) {
        // The order is fixed: notifications first, then the watchdog (only with force_finish),
        // then devices, the sytaVik binding, pending handler messages and the stop request. The
        // handler field is nulled so onDestroy does not run finish a second time.
        MainApplication.logger.info("finish service");
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.notificationManager.cancelAll();
        // registrierung am Watchdog lösen
        if (watchDog != null && force_finish) {
            final WatchDogConnection watchDogConnection = watchDog.connection;
            final Context watchDogContext = watchDog.context;
            MainApplication.logger.info("WatchDog : abmelden entry");
            // watchDog.bound is cleared before the farewell message and the unbind, so a second
            // finish(true) takes the not-registered branch.
            if (!watchDog.bound) {
                MainApplication.logger.info("WatchDog : abmelden war nicht angemeldet");
            } else {
                watchDog.bound = false;
                // Message what 1001 carries the app name as obj, read from the watchdog context's
                // resources.
                watchDog.sendMessage(Message.obtain(null, 1001, watchDogContext.getResources().getString(R.string.app_name)));
                if (watchDogConnection != null) {
                    try {
                        MainApplication.logger.info("WatchDog : unbind service");
                        watchDogContext.unbindService(watchDogConnection);
                    } catch (Exception e) {
                        MainApplication.logger.error("WatchDog : cannot unbind service  Error:f1048+   e:{}", String.valueOf(e));
                    }
                }
                try {
                    // The watchdog handler is emptied and then nulled, so none of its queued
                    // callbacks run after this point.
                    watchDog.handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    MainApplication.logger.warn("WatchDog : Ende WatchDog e:{}", String.valueOf(e));
                }
                watchDog.handler = null;
                // Watchdog-App mitteilen, dass die App beendet wird
                final Intent launchIntent = watchDogContext.getPackageManager().getLaunchIntentForPackage("com.sytavik.sytavik_watchdog");
                // getLaunchIntentForPackage returns null when the watchdog app is not installed,
                // and then nothing is launched. FLAG_ACTIVITY_NEW_TASK is needed to start an
                // activity from a non-activity context, and the "Finish"="APP" extra signals that
                // this app is ending.
                if (launchIntent != null) {
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    launchIntent.putExtra("Finish", "APP");
                    watchDogContext.startActivity(launchIntent);
                }
            }
        }
        // schliese die connections der Devices
        for (HomematicDevice listener : listeners) {
            // Every registered device is closed, whether or not the sytaVik connection exists.
            listener.close();
        }
        // Verbindung zu sytaVik lösen
        if (connection != null) {
            try {
                // Unbinding a connection that is not bound throws IllegalArgumentException, so it
                // is only attempted while the binding made in onCreate stands, connected or not.
                if (bound) {
                    MainApplication.logger.info("1. unbind service");
                    unbindService(connection);
                    bound = false;
                }
            } catch (Exception e) {
                MainApplication.logger.error("1.cannot unbind service, e:{}", String.valueOf(e));
            }
        }
        // ausstehende Nachrichten verwerfen
        if (handler_Messenger != null)  {
            try {
                // removeCallbacksAndMessages(null) drops every queued message and callback,
                // including the delayed 1000, 1002, 1005 and 1023 timers.
                handler_Messenger.removeCallbacksAndMessages(null);
                handler_Messenger = null;
            } catch (Exception e) {
                MainApplication.logger.error("error at finish, e:{}", String.valueOf(e));
            }
        }
        stopSelf();
        // After this, send_to_sytaVik sets a null replyTo, so messages sent later give sytaVik no
        // reply target.
        replyTo_Messenger = null;
    }
}
