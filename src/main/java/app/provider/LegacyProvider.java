package app.provider;

/**
 * The provider for platform levels below 34.
 */
public final class LegacyProvider implements Provider {
}
