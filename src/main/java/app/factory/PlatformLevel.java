/*
 * Holds the running platform's API level, read once when the class initializes.
 */
package app.factory;

import android.os.Build;

public abstract class PlatformLevel {

    /**
     * The platform's API level; null when it is not known.
     */
    public static Integer level = Build.VERSION.SDK_INT;
}
