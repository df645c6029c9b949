/*
 * Empty abstract ContextHelper subtype, given to AccessibilityActionCompat for action id 131072.
 */
package app.platform;

import app.common.ContextHelper;

public abstract class SelectionActionType extends ContextHelper {
}
