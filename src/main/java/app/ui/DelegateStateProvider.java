/*
 * Keeps a reference to its MainActivity and has no behavior of its own.
 */
package app.ui;

import com.sytavik.sytavik_homematic.MainActivity;

/**
 * MainActivity's entry in its StateRegistry.
 */
public final class DelegateStateProvider {
    public final MainActivity activity;

    public DelegateStateProvider(MainActivity activity) {
        this.activity = activity;
    }
}
