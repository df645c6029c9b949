/*
 * Implements the system-bar hooks on newer platforms through the window's WindowInsetsController.
 * The controller is fetched once in the constructor and reused by both hooks, so hiding the bars
 * and setting how they return are separate calls that may come in either order.
 */
package app.insets;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import app.common.ContextHelper;

/**
 * Hides the system bars through the window's WindowInsetsController; a swipe shows them for a
 * while.
 */
public class InsetsControllerApi30 extends ContextHelper {
    public final WindowInsetsController controller;

    public InsetsControllerApi30(Window window, View decorView) {
        this.controller = window.getInsetsController();
    }

    @Override
    public void hideSystemBars() {
        controller.hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void applySystemBarsBehavior() {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
