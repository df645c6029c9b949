/*
 * Checks that ProviderFactory returns a LegacyProvider while PlatformLevel.level is below 34, and
 * a CurrentProvider at 34 or when the level is null. The static level is captured when the test
 * instance is built and put back after each test, so later tests see the original value.
 */
package app.factory;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.currentprovider.CurrentProvider;
import app.provider.LegacyProvider;

@RunWith(RobolectricTestRunner.class)
public class ProviderFactoryTest {
    private final Integer platformLevel = PlatformLevel.level;

    @After
    public void restoreLevel() {
        PlatformLevel.level = platformLevel;
    }

    @Test
    public void legacyBelow34CurrentFrom34AndWhenUnknown() {
        PlatformLevel.level = 33;
        assertTrue(new ProviderFactory().createProvider() instanceof LegacyProvider);
        PlatformLevel.level = 34;
        assertTrue(new ProviderFactory().createProvider() instanceof CurrentProvider);
        PlatformLevel.level = null;
        assertTrue(new ProviderFactory().createProvider() instanceof CurrentProvider);
    }
}
