/*
 * Thin static wrappers that forward to platform calls: fetching the NotificationManager service
 * from a ServiceFramework, setting a StaticLayout builder's text direction, and asking
 * MainActivity for permissions under request code 201, which onRequestPermissionsResult checks.
 */
package app.platform;

import android.app.NotificationManager;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

import com.sytavik.sytavik_homematic.MainActivity;
import com.sytavik.sytavik_homematic.ServiceFramework;

public abstract class ComponentHelper {

    public static Object getNotificationManager(ServiceFramework serviceFramework) {
        return serviceFramework.getSystemService(NotificationManager.class);

    }

    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        builder.setTextDirection(textDirectionHeuristic);
    }

    public static void requestAppPermissions(MainActivity mainActivity, String[] hasPermission) {
        mainActivity.requestPermissions(
                hasPermission, 201);
    }

}
