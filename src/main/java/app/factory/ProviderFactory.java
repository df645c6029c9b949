/*
 * Picks the provider from the platform level: a known level below 34 yields LegacyProvider, while
 * 34 or above, or an unset (null) level, yields CurrentProvider.
 */
package app.factory;

import app.currentprovider.CurrentProvider;
import app.factorybase.BaseProviderFactory;
import app.provider.LegacyProvider;
import app.provider.Provider;

public class ProviderFactory extends BaseProviderFactory {
    @Override
    public final Provider createProvider() {
        final Integer num = PlatformLevel.level;
        if (num != null) {
            int intValue = num.intValue();
            if (intValue < 34) {
                return new LegacyProvider();
            }
        }
        return new CurrentProvider();
    }
}
