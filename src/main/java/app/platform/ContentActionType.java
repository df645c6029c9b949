/*
 * Empty abstract ContextHelper subtype, given to AccessibilityActionCompat for action id 2097152.
 */
package app.platform;

import app.common.ContextHelper;

public abstract class ContentActionType extends ContextHelper {
}
