/*
 * A singleton marker; the private constructor keeps INSTANCE the only instance, so identity checks
 * against it are reliable.
 */
package app.util;

/**
 * Marks a LazyValue whose value has not been computed yet.
 */
public final class Uninitialized {
    public static final Uninitialized INSTANCE = new Uninitialized();

    private Uninitialized() {
    }
}
