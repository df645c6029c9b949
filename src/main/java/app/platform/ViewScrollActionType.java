/*
 * Empty abstract ContextHelper subtype, given to AccessibilityActionCompat for action ids 256 and
 * 512.
 */
package app.platform;

import app.common.ContextHelper;

public abstract class ViewScrollActionType extends ContextHelper {
}
