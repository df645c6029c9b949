/*
 * Holds its activity and is called by CompatActivity before super.onCreate; its callback is empty,
 * so registering it changes nothing at start-up.
 */
package app.ui;

import android.content.Context;

import com.sytavik.sytavik_homematic.MainActivity;

/**
 * Registered by MainActivity; the start screen needs no set-up before onCreate.
 */
public final class DelegateContextListener implements CompatActivity.ContextAvailableListener {
    public final MainActivity activity;

    public DelegateContextListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
    }
}
