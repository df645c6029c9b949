package app.currentprovider;

import app.provider.Provider;

/**
 * The provider for platform level 34 and later, and for an unknown level.
 */
public final class CurrentProvider implements Provider {
}
