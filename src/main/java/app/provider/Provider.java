package app.provider;

/**
 * What a ProviderFactory hands out.
 */
public interface Provider {
}
