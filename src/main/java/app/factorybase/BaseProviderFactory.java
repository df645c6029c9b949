/*
 * Base for factories that each hand out one Provider.
 */
package app.factorybase;

import app.provider.Provider;

public abstract class BaseProviderFactory {

    public abstract Provider createProvider();
}
