/*
 * Keeps one provider per key in a HashMap; registering a key again replaces the earlier provider.
 */
package app.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Providers of an activity's saved state, by key.
 */
public final class StateRegistry {
    public final Map<String, Object> providers = new HashMap<>();

    public final void registerProvider(String key, Object provider) {
        providers.put(key, provider);
    }
}
