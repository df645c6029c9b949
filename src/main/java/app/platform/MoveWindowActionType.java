/*
 * Empty abstract ContextHelper subtype, given to AccessibilityActionCompat for the move-window
 * action.
 */
package app.platform;

import app.common.ContextHelper;

public abstract class MoveWindowActionType extends ContextHelper {
}
