/*
 * Implements the system-bar hooks of ContextHelper for older platforms by OR-ing flags into the
 * decor view's current system UI visibility. Flags that were set earlier are kept, so the two
 * hooks can run in either order and together add up to hidden, sticky-immersive bars.
 */
package app.insets;

import android.view.View;
import android.view.Window;

import app.common.ContextHelper;

/**
 * Hides the system bars through the decor view's system UI flags; a swipe shows them for a while.
 */
public class InsetsControllerApi20 extends ContextHelper {
    public final Window window;
    public final View decorView;

    public InsetsControllerApi20(Window window, View decorView) {
        this.window = window;
        this.decorView = decorView;
    }

    @Override
    public void hideSystemBars() {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void applySystemBarsBehavior() {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
