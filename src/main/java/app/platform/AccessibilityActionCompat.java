/*
 * Wraps platform accessibility actions so that each one carries an int id and a platform action
 * object. The static block builds one instance per known action id, and four of them are kept in
 * the public constants. When no platform action is supplied, the constructor builds one from the
 * id, so equality, hashing and toString all work from that platform object. Entries from API 23
 * onward reuse the platform's predefined action when the running SDK is new enough, and otherwise
 * build one from the android.R.id value.
 */
package app.platform;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

public final class AccessibilityActionCompat {

    /**
     * Forward and backward use the single-bit ids 4096 and 8192 with a freshly built platform
     * action. Up and down use android.R.id ids, with the platform's predefined actions from API
     * 23.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;

    /**
     * The id given to the constructor; toString maps it to a name, but equals and hashCode ignore
     * it.
     */
    public final int actionId;
    /**
     * Never null after construction, because the constructor substitutes a built action for a null
     * one; equals and hashCode depend only on this field.
     */
    public final Object platformAction;

    static {
        // The first 22 ids are successive powers of two, from 1 (1 << 0) to 2097152 (1 << 21).
        // Each doubles the one before, so every action occupies its own bit.
        new AccessibilityActionCompat(null, 1, null);
        new AccessibilityActionCompat(null, 2, null);
        new AccessibilityActionCompat(null, 4, null);
        new AccessibilityActionCompat(null, 8, null);
        new AccessibilityActionCompat(null, 16, null);
        new AccessibilityActionCompat(null, 32, null);
        new AccessibilityActionCompat(null, 64, null);
        new AccessibilityActionCompat(null, 128, null);
        new AccessibilityActionCompat(null, 256, ViewScrollActionType.class);
        new AccessibilityActionCompat(null, 512, ViewScrollActionType.class);
        new AccessibilityActionCompat(null, 1024, ViewTextActionType.class);
        new AccessibilityActionCompat(null, 2048, ViewTextActionType.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(null, 4096, null);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(null, 8192, null);
        new AccessibilityActionCompat(null, 16384, null);
        new AccessibilityActionCompat(null, 32768, null);
        new AccessibilityActionCompat(null, 65536, null);
        new AccessibilityActionCompat(null, 131072, SelectionActionType.class);
        new AccessibilityActionCompat(null, 262144, null);
        new AccessibilityActionCompat(null, 524288, null);
        new AccessibilityActionCompat(null, 1048576, null);
        new AccessibilityActionCompat(null, 2097152, ContentActionType.class);
        // Each later entry passes the predefined platform action only when the SDK is at least the
        // level in its test (23, 24, 26, 28, 29, 30, 32, 33 or 34). On older SDKs it passes null,
        // so the constructor builds an action from the android.R.id value instead.
        int sdkInt = Build.VERSION.SDK_INT;
        new AccessibilityActionCompat(sdkInt >= 23 ? AccessibilityAction.ACTION_SHOW_ON_SCREEN : null,
                android.R.id.accessibilityActionShowOnScreen, null);
        new AccessibilityActionCompat(sdkInt >= 23 ? AccessibilityAction.ACTION_SCROLL_TO_POSITION : null,
                android.R.id.accessibilityActionScrollToPosition, ScrollToPositionActionType.class);
        ACTION_SCROLL_UP = new AccessibilityActionCompat(sdkInt >= 23 ? AccessibilityAction.ACTION_SCROLL_UP : null,
                android.R.id.accessibilityActionScrollUp, null);
        new AccessibilityActionCompat(sdkInt >= 23 ? AccessibilityAction.ACTION_SCROLL_LEFT : null,
                android.R.id.accessibilityActionScrollLeft, null);
        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(sdkInt >= 23 ? AccessibilityAction.ACTION_SCROLL_DOWN : null,
                android.R.id.accessibilityActionScrollDown, null);
        new AccessibilityActionCompat(sdkInt >= 23 ? AccessibilityAction.ACTION_SCROLL_RIGHT : null,
                android.R.id.accessibilityActionScrollRight, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityAction.ACTION_PAGE_UP : null,
                android.R.id.accessibilityActionPageUp, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityAction.ACTION_PAGE_DOWN : null,
                android.R.id.accessibilityActionPageDown, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityAction.ACTION_PAGE_LEFT : null,
                android.R.id.accessibilityActionPageLeft, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityAction.ACTION_PAGE_RIGHT : null,
                android.R.id.accessibilityActionPageRight, null);
        new AccessibilityActionCompat(sdkInt >= 23 ? AccessibilityAction.ACTION_CONTEXT_CLICK : null,
                android.R.id.accessibilityActionContextClick, null);
        new AccessibilityActionCompat(sdkInt >= 24 ? AccessibilityAction.ACTION_SET_PROGRESS : null,
                android.R.id.accessibilityActionSetProgress, SetProgressActionType.class);
        new AccessibilityActionCompat(sdkInt >= 26 ? AccessibilityAction.ACTION_MOVE_WINDOW : null,
                android.R.id.accessibilityActionMoveWindow, MoveWindowActionType.class);
        new AccessibilityActionCompat(sdkInt >= 28 ? AccessibilityAction.ACTION_SHOW_TOOLTIP : null,
                android.R.id.accessibilityActionShowTooltip, null);
        new AccessibilityActionCompat(sdkInt >= 28 ? AccessibilityAction.ACTION_HIDE_TOOLTIP : null,
                android.R.id.accessibilityActionHideTooltip, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel, null);
        new AccessibilityActionCompat(sdkInt >= 33 ? AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions, null);
        // From API 34 the action comes from ScrollInDirectionHelper.getAction() rather than from a
        // platform constant.
        new AccessibilityActionCompat(sdkInt >= 34 ? ScrollInDirectionHelper.getAction() : null,
                android.R.id.accessibilityActionScrollInDirection, null);
    }

    /**
     * For example, (null, 4096, null) stores actionId 4096 and wraps new AccessibilityAction(4096,
     * null), an action with no label; a non-null action is stored as given.
     */
    public AccessibilityActionCompat(Object action, int actionId, Class argumentsClass) {
        this.actionId = actionId;
        if (action == null) {
            action = new AccessibilityAction(actionId, null);
        }
        this.platformAction = action;
    }

    /**
     * Two wrappers are equal when their platform actions are equal by the platform object's own
     * equals, or when both are null. actionId is not compared, and any object that is not a
     * wrapper, including null, is unequal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object own = this.platformAction;
        Object other = ((AccessibilityActionCompat) obj).platformAction;
        if (own == null) {
            if (other != null) {
                return false;
            }
        } else if (!own.equals(other)) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors equals by returning the platform action's hash, or 0 when it is null, so equal
     * wrappers hash alike.
     */
    @Override
    public final int hashCode() {
        Object obj = this.platformAction;
        return obj != null ? obj.hashCode() : 0;
    }

    /**
     * Produces "AccessibilityActionCompat: " followed by the name NodeInfoCompat gives for
     * actionId.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AccessibilityActionCompat: ");
        String name = NodeInfoCompat.getActionName(this.actionId);
        // For an id with no known name, a label on the platform action replaces ACTION_UNKNOWN;
        // without a label the text stays ACTION_UNKNOWN.
        if (name.equals("ACTION_UNKNOWN")) {
            // The cast holds for every instance built from a null action, since the constructor
            // then creates an AccessibilityAction.
            AccessibilityAction action = (AccessibilityAction) this.platformAction;
            if (action.getLabel() != null) {
                name = action.getLabel().toString();
            }
        }
        sb.append(name);
        return sb.toString();
    }
}
