/*
 * Robolectric tests for MainActivity's start screen and for where the app puts its log. The first
 * test launches the activity as the launcher would and checks the screen texts and the
 * notification permission request with code 201. It then checks that granting that request is what
 * starts ServiceFramework with the startforeground action and opens the battery-optimisation
 * dialog. The second test swaps in an application whose getExternalFilesDir returns null and reads
 * the log-home system property. MainActivity keeps static fields that outlive one test in the same
 * JVM, so an @After method resets them.
 */
package com.sytavik.sytavik_homematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void resetStatics() {
        // batteryDialogShown, pendingRunnable and handler are static on MainActivity. A true flag
        // or a leftover handler from one test would change what the next launch does, for example
        // by suppressing the battery dialog.
        MainActivity.batteryDialogShown = false;
        MainActivity.pendingRunnable = null;
        MainActivity.handler = null;
    }

    @Test
    public void startScreenAsksForPermissionThenStartsTheForegroundService() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent gives the activity the launcher's action and category with
        // no extras, so no start command is passed in.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the work of onCreate and onResume is done before any assert.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        TextView status = activity.findViewById(R.id.textViewStartScreen);
        assertEquals(app.getString(R.string.Meldung_auf_Startbildschirm_warten_auf_sytavik), status.getText().toString());
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString());
        assertFalse(activity.getActionBar().isShowing());

        // Only the request has happened at this point, not its answer. The peek below shows that
        // no service starts before the user answers.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // peekNextStartedService looks without consuming, so the later getNextStartedService still
        // sees the first real start.
        assertEquals(null, shadowOf(app).peekNextStartedService());

        // The callback is called directly with PERMISSION_GRANTED. This grant is the step that
        // starts the service and shows the dialog.
        activity.onRequestPermissionsResult(201, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceFramework.class.getName(), started.getComponent().getClassName());
        assertEquals("com.sytavik.sytavik_framework.action.startforeground", started.getAction());
        assertEquals("1.0", started.getStringExtra("VERSION"));

        // getLatestAlertDialog returns the most recent dialog shown in this test, here the
        // battery-optimisation prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.Meldung_Dialog_BatterieoptiemierungTitle), shadowOf(dialog).getTitle().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        // The static flag is left true here, which is why resetStatics must run after this test.
        assertTrue(MainActivity.batteryDialogShown);
    }

    /** The application of a device whose external storage is unavailable. */
    public static class WithoutExternalStorage extends MainApplication {
        @Override
        public File getExternalFilesDir(String type) {
            return null;
        }
    }

    @Test
    @Config(application = WithoutExternalStorage.class)
    public void withoutExternalStorageTheLogGoesToTheAppsOwnFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // The property key comes from a string resource. The expected value is the internal files
        // folder plus a trailing File.separator, e.g. ".../files/".
        assertEquals(app.getFilesDir() + File.separator, System.getProperty(app.getString(R.string.key_LogHome)));
    }
}
