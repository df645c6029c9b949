/*
 * Behaves exactly as InsetsControllerApi23, and so as InsetsControllerApi20.
 */
package app.insets;

import android.view.View;
import android.view.Window;

public class InsetsControllerApi26 extends InsetsControllerApi23 {

    public InsetsControllerApi26(Window window, View decorView) {
        super(window, decorView);
    }
}
