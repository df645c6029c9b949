/*
 * Behaves exactly as InsetsControllerApi20 and passes both arguments through to it.
 */
package app.insets;

import android.view.View;
import android.view.Window;

public class InsetsControllerApi23 extends InsetsControllerApi20 {

    public InsetsControllerApi23(Window window, View decorView) {
        super(window, decorView);
    }
}
