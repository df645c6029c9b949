/*
 * Empty abstract ContextHelper subtype, given to AccessibilityActionCompat for the
 * scroll-to-position action.
 */
package app.platform;

import app.common.ContextHelper;

public abstract class ScrollToPositionActionType extends ContextHelper {
}
