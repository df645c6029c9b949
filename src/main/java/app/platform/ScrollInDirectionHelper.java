/*
 * Returns the platform's scroll-in-direction accessibility action, keeping the reference to that
 * API 34 field inside this class.
 */
package app.platform;

import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

/**
 * Needs API 34.
 */
public abstract class ScrollInDirectionHelper {

    public static AccessibilityAction getAction() {
        return AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }
}
