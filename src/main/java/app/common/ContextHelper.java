/*
 * Hides platform-level differences behind static helpers for reading a color and checking whether
 * notifications may be posted. It also declares the two system-bar hooks that each insets
 * controller implements, so callers can hold any controller as this type.
 */
package app.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Static context helpers, and the base of the window insets controllers.
 */
public abstract class ContextHelper {

    public static int getColor(Context context, int id) {
        // Context.getColor exists from API 23; older platforms read the color through Resources,
        // without a theme.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }

    /**
     * 0 (PackageManager.PERMISSION_GRANTED) when notifications may be posted. Below API 33 no
     * runtime permission exists, so they always may.
     */
    public static int checkNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < 33) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // Checks the permission for this app's own process and user; a refusal gives
        // PERMISSION_DENIED, which is -1.
        return context.checkPermission(Manifest.permission.POST_NOTIFICATIONS, Process.myPid(), Process.myUid());
    }

    public abstract void hideSystemBars();

    public abstract void applySystemBarsBehavior();
}
