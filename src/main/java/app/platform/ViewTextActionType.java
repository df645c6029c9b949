/*
 * Empty abstract ContextHelper subtype, given to AccessibilityActionCompat for action ids 1024 and
 * 2048.
 */
package app.platform;

import app.common.ContextHelper;

public abstract class ViewTextActionType extends ContextHelper {
}
