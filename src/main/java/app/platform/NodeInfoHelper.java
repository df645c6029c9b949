/*
 * Static helpers around AccessibilityNodeInfo. Child and parent lookups wrap a found node in
 * NodeInfoCompat and return null when the platform returns none, so callers must check for null.
 * The collection-item factory assembles a platform CollectionItemInfo through its builder and
 * wraps it. The title getters accept that platform object as a plain Object and cast it back. The
 * remaining methods forward single getters and setters unchanged.
 */
package app.platform;

import android.view.accessibility.AccessibilityNodeInfo;

public abstract class NodeInfoHelper {

    /**
     * All eight values go into one builder chain before build(), so the wrapper receives a
     * CollectionItemInfo with every field set.
     */
    public static CollectionItemInfoWrapper createCollectionItemInfo(boolean isHeading, int columnIndex, int rowIndex, int columnSpan, int rowSpan, boolean isSelected, String rowTitle, String columnTitle) {
        AccessibilityNodeInfo.CollectionItemInfo.Builder builder = new AccessibilityNodeInfo.CollectionItemInfo.Builder()
                .setHeading(isHeading)
                .setColumnIndex(columnIndex)
                .setRowIndex(rowIndex)
                .setColumnSpan(columnSpan)
                .setRowSpan(rowSpan)
                .setSelected(isSelected)
                .setRowTitle(rowTitle)
                .setColumnTitle(columnTitle);
        AccessibilityNodeInfo.CollectionItemInfo build = builder.build();
        return new CollectionItemInfoWrapper(build);
    }

    public static NodeInfoCompat getChildCompat(AccessibilityNodeInfo accessibilityNodeInfo, int index, int isImprtantForAccessibility) {
        // Both int arguments go unchanged to the platform's two-argument getChild.
        AccessibilityNodeInfo child = accessibilityNodeInfo.getChild(index, isImprtantForAccessibility);
        if (child != null) {
            return new NodeInfoCompat(child);
        }
        return null;
    }

    /**
     * The argument must be a platform CollectionItemInfo, or the cast throws ClassCastException.
     * Same for getRowTitle.
     */
    public static String getColumnTitle(Object collectionItemInfo) {
        return ((AccessibilityNodeInfo.CollectionItemInfo) collectionItemInfo).getColumnTitle();
    }

    public static String getRowTitle(Object platformCollectionItemInfo) {
        return ((AccessibilityNodeInfo.CollectionItemInfo) platformCollectionItemInfo).getRowTitle();
    }

    public static AccessibilityNodeInfo.ExtraRenderingInfo getExtraRenderingInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getExtraRenderingInfo();
    }

    public static NodeInfoCompat getParent(AccessibilityNodeInfo node, int ettInt) {
        // Follows the same pattern as getChildCompat: the int goes unchanged to the platform's
        // getParent, and a missing parent yields null.
        final AccessibilityNodeInfo parent = node.getParent(ettInt);
        if (parent != null) {
            return new NodeInfoCompat(parent);
        }
        return null;
    }

    public static String getUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getUniqueId();
    }

    public static boolean isTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isTextSelectable();//(Build.VERSION.SDK_INT >= 33) have to controlled before call
    }

    public static void setTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo, boolean value) {
        accessibilityNodeInfo.setTextSelectable(value);
    }

    public static void setUniqueId(AccessibilityNodeInfo accessibilityNodeInfo, String str) {
        accessibilityNodeInfo.setUniqueId(str);
    }

}
