/*
 * Checks equality, hashing and toString of AccessibilityActionCompat against the platform
 * AccessibilityAction, and that NodeInfoHelper carries the row and column titles into a collection
 * item info.
 */
package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityActionCompatTest {

    @Test
    public void equalityFollowsThePlatformActionAndToStringNamesIt() {
        // Without a platform action the id decides, and 4096 is the platform's scroll-forward id.
        assertEquals(AccessibilityActionCompat.ACTION_SCROLL_FORWARD, new AccessibilityActionCompat(null, 4096, null));
        // With a platform action, that action decides, so the id 7 given beside ACTION_SCROLL_UP
        // is ignored and the hash equals the platform action's hash.
        assertEquals(AccessibilityActionCompat.ACTION_SCROLL_UP, new AccessibilityActionCompat(AccessibilityAction.ACTION_SCROLL_UP, 7, null));
        assertEquals(AccessibilityActionCompat.ACTION_SCROLL_UP.hashCode(), AccessibilityAction.ACTION_SCROLL_UP.hashCode());
        assertNotEquals(AccessibilityActionCompat.ACTION_SCROLL_FORWARD, AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
        // A compat action never equals the platform action of the same kind.
        assertNotEquals(AccessibilityActionCompat.ACTION_SCROLL_FORWARD, AccessibilityAction.ACTION_SCROLL_FORWARD);

        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_FORWARD", AccessibilityActionCompat.ACTION_SCROLL_FORWARD.toString());
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_DOWN", AccessibilityActionCompat.ACTION_SCROLL_DOWN.toString());
        // Standard actions print their constant name, a custom action prints its label, and an
        // unknown id without an action prints ACTION_UNKNOWN.
        assertEquals("AccessibilityActionCompat: Rollladen hoch",
                new AccessibilityActionCompat(new AccessibilityAction(0x7f0a0001, "Rollladen hoch"), 0x7f0a0001, null).toString());
        assertEquals("AccessibilityActionCompat: ACTION_UNKNOWN", new AccessibilityActionCompat(null, 0x7f0a0002, null).toString());
    }

    @Test
    public void collectionItemInfoCarriesTheGivenTitles() {
        CollectionItemInfoWrapper item = NodeInfoHelper.createCollectionItemInfo(true, 1, 2, 1, 1, false, "Zeile", "Spalte");
        assertEquals("Zeile", NodeInfoHelper.getRowTitle(item.info));
        assertEquals("Spalte", NodeInfoHelper.getColumnTitle(item.info));
    }
}
