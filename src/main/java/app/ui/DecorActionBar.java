/*
 * Wraps one ActionBar; updateVisibility maps true to show and false to hide.
 */
package app.ui;

import android.app.ActionBar;

public final class DecorActionBar {
    public final ActionBar actionBar;
    /**
     * Set by the app once it has hidden the bar itself.
     */
    public boolean hiddenByApp;

    public DecorActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public final void updateVisibility(boolean visible) {
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }
}
