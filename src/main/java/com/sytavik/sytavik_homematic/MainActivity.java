/*
 * Launch screen that shows whether ServiceFramework is running, asks for permissions and starts
 * that service in the foreground. onCreate prepares a full-screen secure window, then reads the
 * intent extras "profile", "Finish", "Start" and "Framework". Depending on them it stops the
 * service and exits, finishes at once, or schedules a finish after 33 seconds. The service starts
 * only once both permissionsChecked and launchAllowed hold, either at the end of onCreate or in
 * onRequestPermissionsResult. The static handler, pendingRunnable and batteryDialogShown are
 * shared between instances, so a later "beenden" launch can cancel or run the task an earlier one
 * posted.
 */
package com.sytavik.sytavik_homematic;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserHandle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.common.ContextHelper;
import app.device.AppExitTask;
import app.device.BatteryOptimizationClickListener;
import app.device.FinishTask;
import app.insets.InsetsControllerApi20;
import app.insets.InsetsControllerApi23;
import app.insets.InsetsControllerApi26;
import app.insets.InsetsControllerApi30;
import app.insets.WindowDecorCompat;
import app.platform.ComponentHelper;
import app.platform.NotificationServiceHelper;
import app.ui.CompatActivity;
import app.ui.DecorActionBar;
import app.ui.DelegateContextListener;
import app.ui.DelegateStateProvider;

public class MainActivity extends CompatActivity {

    /**
     * The task last posted on handler, either an AppExitTask or a FinishTask. It is static so that
     * a later instance can remove it or run it early.
     */
    public static Runnable pendingRunnable;
    /**
     * Main-looper handler, replaced by a new one each time a task is posted.
     */
    public static Handler handler;
    /**
     * Set when the battery dialog is shown. Because it is static, later instances see it, and it
     * makes the "beenden" path skip running the pending task and call only finish().
     */
    public static boolean batteryDialogShown = false;
    /**
     * True once a permission result has arrived, or at once below API 23, where nothing is
     * requested; a service start needs it.
     */
    public boolean permissionsChecked;
    /**
     * Cleared when a user launch finds the service not running, or when the "Framework" extra is
     * "kein_sytavik"; the service is not started while it is false.
     */
    public boolean launchAllowed;

    /**
     * Reads this app's PackageInfo, using the PackageInfoFlags overload from API 33 and the
     * int-flags overload below. It then writes the version label, so versionName "1.2" shows as
     * "V1.2". A NameNotFoundException is logged and null is returned.
     */
    public static PackageInfo loadPackageInfo(MainActivity activity) {
        PackageInfo packInfo = null;
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.PackageInfoFlags.of(0));
            } else {
                packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            }
            TextView view = activity.findViewById(R.id.textViewVersion);
            if (null != view) {
                view.setText("V" + packInfo.versionName);
            }
            MainApplication.logger.info("Vorlauf Start {} V{}", activity.getResources().getString(R.string.app_name), packInfo.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            MainApplication.logger.error("onCreatePermissions -------------    ", ex);
        }

        return packInfo;
    }

    /**
     * Registers the saved-state provider under "androidx:appcompat" and the context listener
     * during construction, before onCreate runs. A launch starts out allowed, with permissions
     * unchecked.
     */
    public MainActivity() {
        savedState.registry.registerProvider("androidx:appcompat", new DelegateStateProvider(this));

        addOnContextAvailableListener(new DelegateContextListener(this));
        permissionsChecked = false;
        launchAllowed = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.logger.info("onCreate isRun:{}", ServiceFramework.running);
        setContentView(R.layout.activity_main);

        Window window = this.getWindow();
        final int versionCode = Build.VERSION.SDK_INT;
        // From API 30 the decor stops fitting system windows; below that, layout flags let content
        // lay out under the status and navigation bars.
        if (versionCode >= 30) {
            WindowDecorCompat.setDecorFitsSystemWindows(window, false);
        } else {
            final View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        View view = window.getDecorView();
        final ContextHelper insetsController;

        // Picks the insets controller for the newest matching tier (30, 26, 23, otherwise 20),
        // then hides the system bars and sets how they behave.
        if (versionCode >= 30) {
            insetsController = new InsetsControllerApi30(window, view);
        } else if (versionCode >= 26) {
            insetsController = new InsetsControllerApi26(window, view);
        } else if (versionCode >= 23) {
            insetsController = new InsetsControllerApi23(window, view);
        } else {
            insetsController = new InsetsControllerApi20(window, view);
        }
        insetsController.hideSystemBars();
        insetsController.applySystemBarsBehavior();

        DecorActionBar actionBar = getCompatActionBar();
        // Hides the action bar once: the flag is set before updateVisibility, and a bar the app
        // has already hidden is left alone.
        if (actionBar != null && !actionBar.hiddenByApp) {
            actionBar.hiddenByApp = true;
            actionBar.updateVisibility(false);
        }

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView statusText = findViewById(R.id.textViewStartScreen);
        if (ServiceFramework.running) {
            if (null != statusText) {
                statusText.setText(R.string.Meldung_auf_Startbildschirm_Service_laeuft);
            }
        } else {
            if (null != statusText) {
                statusText.setText(R.string.Meldung_auf_Startbildschirm_warten_auf_sytavik);
            }
            // Permissions are requested only while the service is not running, and only from API
            // 23. The list is POST_NOTIFICATIONS from 33, storage read and write below 30, and a
            // single empty string for 30 to 32, which onRequestPermissionsResult does not log. The
            // answer comes back with request code 201.
            if (versionCode > 22) {
                String[] hasPermission;
                if (versionCode >= 33) {
                    hasPermission = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                } else if (versionCode < 30) {
                    hasPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                } else {
                    hasPermission = new String[]{""};
                }
                ComponentHelper.requestAppPermissions(MainActivity.this, hasPermission);
            } else {
                // Nothing to ask below API 23, so the check is done.
                permissionsChecked = true;
            }
        }

        TextView startTextStartSytavik = findViewById(R.id.textViewStartNurSytavik);

        loadPackageInfo(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A "profile" extra equal to this process's user handle marks a launch by the user. It
            // is read with the typed overload from API 33 and the untyped one from 23; below 23 it
            // stays null, which skips the branch.
            if (intent.hasExtra("profile")) {
                UserHandle userHandle = null;
                if (versionCode >= 33) {
                    userHandle = intent.getParcelableExtra("profile", UserHandle.class);
                } else if (versionCode >= 23) {
                    userHandle = intent.hasExtra("profile") ? intent.getParcelableExtra("profile") : null;
                }

                if (userHandle != null && userHandle.equals(android.os.Process.myUserHandle())) {
                    MainApplication.logger.error("von User gestartet");
                    if (ServiceFramework.running) {
                        if (null != statusText) {
                            statusText.setText(R.string.Meldung_auf_Startbildschirm_Service_laeuft);
                        }

                    } else {
                        if (null != statusText) {
                            statusText.setText(R.string.Meldung_auf_Startbildschirm_Service_laeuft_nicht);
                        }
                        launchAllowed = false;
                    }
                    if (!ServiceFramework.running) {
                        startTextStartSytavik.setText(R.string.Meldung_auf_Startbildschirm_Service_sytaVik);
                    }
                }
            }

            // Any non-null "Finish" value asks ServiceFramework to stop, removes the task and
            // posts an AppExitTask 500 ms later. Control then continues to the timed finish below.
            String reason = intent.getStringExtra("Finish");
            if (reason != null) {
                MainApplication.logger.warn("WatchDog APP soll beendet werden von:{}", reason);
                Intent intentForWD = new Intent(this, ServiceFramework.class);
                intentForWD.setAction("StopService");
                this.startService(intentForWD);
                finishAndRemoveTask();
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(pendingRunnable = new AppExitTask(), 500);
            } else {
                reason = intent.getStringExtra("Start");
                // "Start" set to "WatchDog" only logs, then continues to the timed finish.
                if (null != reason && reason.equals("WatchDog")) { //von WatchDog
                    MainApplication.logger.warn("WatchDog APP soll gestartet werden");
                } else {
                    reason = intent.getStringExtra("Framework");
                    if (null != reason && reason.equals("kein_sytavik")) {//Framework-Paket nicht vorhanden
                        MainApplication.logger.info("Activity sytaVik nicht vorhanden");
                        if (null != statusText) {
                            statusText.setText(getString(R.string.Meldung_auf_Startbildschirm_sytavik_nicht_vorhanden));
                        }

                        startTextStartSytavik.setText(R.string.Meldung_auf_Startbildschirm_Service_sytaVik);
                        launchAllowed = false;
                    } else if (null != reason && reason.equals("beenden")) {
                        MainApplication.logger.info("Activity beenden");

                        // "beenden" cancels the pending task and, unless the battery dialog was
                        // shown, runs it at once. Both null checks are needed because the static
                        // fields may still be unset.
                        if (null != pendingRunnable) {
                            if (null != handler) {
                                handler.removeCallbacks(pendingRunnable);
                                if (!batteryDialogShown) {
                                    pendingRunnable.run();
                                }
                                pendingRunnable = null;
                            }
                        }
                        // Without the dialog the whole task stack is finished and removed; with
                        // it, only this activity finishes. Either way, the return skips the timed
                        // finish and the battery check.
                        if (!batteryDialogShown) {
                            this.finishAffinity();
                            this.finishAndRemoveTask();
                            return;
                        } else {
                            this.finish();
                            return;
                        }
                    }
                }
            }
            // Every path that did not return gets a FinishTask posted for 33 000 ms (33 s),
            // replacing handler and pendingRunnable. Below API 23 permissionsChecked is already
            // true, so the service can start here. From API 23 the flag is set by
            // onRequestPermissionsResult, which then starts the service.
            MainApplication.logger.info("Activity nach zeit beenden");
            handler = new Handler(Looper.getMainLooper());
            pendingRunnable = new FinishTask(7, this);
            handler.postDelayed(pendingRunnable, 33_000);
            if (launchAllowed) {
                if (permissionsChecked) {
                    startFrameworkService();
                }
            }
        }

        // Batterieoptimierung

        if (versionCode >= 23) {
            // From API 23, when the app is not exempt from battery optimization, the sticky
            // ACTION_BATTERY_CHANGED intent is read by registering a null receiver. A missing
            // intent or a missing EXTRA_PRESENT counts as a battery being present, so only a
            // device that reports no battery skips the dialog.
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            if (!isIgnoringBatteryOptimizations) {
                final Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (batteryStatus != null ? batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) : true) {
                    batteryDialogShown = true;
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.Meldung_Dialog_BatterieoptiemierungTitle))
                            .setMessage(getString(R.string.Meldung_Dialog_BatterieoptiemierungText))
                            .setPositiveButton("Ok", new BatteryOptimizationClickListener(this))
                            .show();


                    // The message view exists only after show(). The icon edge is twice the
                    // message's original text size in pixels, taken before the size is changed to
                    // 15 sp; for example, 42 px text gives an 84 x 84 icon.
                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    final int logoImageSize = (int) (textView.getTextSize()) * 2;
                    textView.setTextSize(15);
                    Bitmap logoImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notication_big);
                    // Scales without filtering, then wraps the resized bitmap as a Drawable for
                    // the dialog icon.
                    logoImageBitmap = Bitmap.createScaledBitmap(logoImageBitmap, logoImageSize, logoImageSize, false);
                    Drawable logoImage = new BitmapDrawable(getResources(), logoImageBitmap);

                    alertDialog.setIcon(logoImage);
                }
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MainApplication.logger.info("onDestroy");
    }

    /**
     * Only request code 201, the one ComponentHelper.requestAppPermissions uses, is inspected. An
     * empty result is logged as not OK, and each denied permission with a non-empty name is
     * logged. Denials do not block the start below.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (201 == requestCode) {
            if (grantResults.length == 0) {
                MainApplication.logger.warn("Permission nOK");
            } else {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //Permission wurde nicht bestätigt
                        if (!permissions[i].isEmpty()) {
                            MainApplication.logger.warn("Permission: {}  ist nicht garantiert", permissions[i]);
                        }
                    }
                }
            }
        }
        // Runs for any request code: it marks the check as done and starts the service when
        // launchAllowed holds, whatever was granted.
        permissionsChecked = true;
        if (launchAllowed) {
            startFrameworkService();

        }
    }

    public final void startFrameworkService() {

        // Nothing happens while the service is already running.
        if (ServiceFramework.running) {
            return;
        }

        PackageInfo pi = loadPackageInfo(this);

        try {

            // Builds an explicit intent to ServiceFramework carrying the app's versionName as
            // "VERSION" and the startforeground action. From API 26 it is started as a foreground
            // service, and earlier as a plain service. Any exception is logged and not rethrown.
            Intent intentSytavik = new Intent(this, ServiceFramework.class);
            intentSytavik.setPackage(getPackageName());
            intentSytavik.putExtra("VERSION", pi.versionName);
            intentSytavik.setAction("com.sytavik.sytavik_framework.action.startforeground");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationServiceHelper.startForegroundService(MainActivity.this, intentSytavik);
            } else {
                startService(intentSytavik);
            }
        } catch (Exception e) {
            MainApplication.logger.error("starteService Error e:", e);
        }
    }
}
