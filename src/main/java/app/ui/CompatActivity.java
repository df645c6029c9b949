/*
 * Extends Activity with three things each instance owns: a StateHolder with its registry,
 * listeners that run at the start of onCreate, and a DecorActionBar that getCompatActionBar
 * creates on its first call.
 */
package app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import app.state.StateRegistry;

/**
 * Activity base with a saved-state registry, listeners that run once the context is available,
 * and the window's action bar wrapped as a DecorActionBar.
 */
public class CompatActivity extends Activity {

    public interface ContextAvailableListener {
        void onContextAvailable(Context context);
    }

    /**
     * Holds the activity's StateRegistry; the savedState field gives each activity its own.
     */
    public static final class StateHolder {
        public final StateRegistry registry = new StateRegistry();
    }

    public final StateHolder savedState = new StateHolder();
    public final ArrayList<ContextAvailableListener> contextListeners = new ArrayList<>();
    public DecorActionBar decorActionBar;

    public final void addOnContextAvailableListener(ContextAvailableListener listener) {
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners run in the order they were added and before super.onCreate, so only those
        // added before onCreate are ever called; a listener added later never runs.
        for (ContextAvailableListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Null while the window has no action bar.
     */
    public final DecorActionBar getCompatActionBar() {
        // The wrapper is made once and then reused; while getActionBar returns null, each call
        // asks again.
        if (decorActionBar == null) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                decorActionBar = new DecorActionBar(actionBar);
            }
        }
        return decorActionBar;
    }
}
