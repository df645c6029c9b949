package androidx.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.UserHandle;

/**
 * Calls that exist from API 33 on; callers check the level first.
 */
public abstract class n_2 {

    /**
     * The flags object for a package lookup without extra flags.
     */
    public static PackageManager.PackageInfoFlags b() {
        return PackageManager.PackageInfoFlags.of(0);
    }

    /**
     * The "profile" extra as a UserHandle, or null when it holds none.
     */
    public static Object h(Intent intent) {
        return intent.getParcelableExtra("profile", UserHandle.class);
    }
}
