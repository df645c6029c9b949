/*
 * Checks that LazyValue calls its supplier once on success but again after a throw, and that Tuple
 * compares and hashes its two parts in order, nulls included.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class UtilTest {

    @Test
    public void lazyValueComputesOnceAndRetriesAfterAThrow() {
        AtomicInteger calls = new AtomicInteger();
        // The supplier throws on its first call and afterwards returns "wert" plus the call count.
        LazyValue lazy = new LazyValue(() -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("first call fails");
            }
            return "wert" + calls.get();
        });
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        // The exception reaches the caller and nothing is cached, so the next getValue calls the
        // supplier again and gets wert2; later calls return it without a third call.
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("wert2", lazy.getValue());
        assertEquals("wert2", lazy.getValue());
        assertEquals("wert2", lazy.toString());
        assertEquals(2, calls.get());
    }

    @Test
    public void tupleComparesBothPartsInOrder() {
        assertEquals(new Tuple("a", null), new Tuple("a", null));
        assertEquals(new Tuple("a", null).hashCode(), new Tuple("a", null).hashCode());
        assertNotEquals(new Tuple("a", "b"), new Tuple("b", "a"));
        // Swapped parts differ in hash as well, and a Tuple never equals a string of its own text.
        assertNotEquals(new Tuple("a", "b").hashCode(), new Tuple("b", "a").hashCode());
        assertNotEquals(new Tuple(null, "b"), new Tuple("a", "b"));
        assertNotEquals(new Tuple("a", "b"), "(a, b)");
        assertEquals("(a, null)", new Tuple("a", null).toString());
    }
}
