/*
 * Empty abstract ContextHelper subtype, given to AccessibilityActionCompat for the set-progress
 * action.
 */
package app.platform;

import app.common.ContextHelper;

public abstract class SetProgressActionType extends ContextHelper {
}
