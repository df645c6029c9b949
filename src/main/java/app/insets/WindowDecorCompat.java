/*
 * Forwards to the platform call; passing false lets the window's content draw behind the system
 * bars.
 */
package app.insets;

import android.view.Window;

/**
 * Needs API 30.
 */
public abstract class WindowDecorCompat {

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
