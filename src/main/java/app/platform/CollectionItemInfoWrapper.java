package app.platform;

/**
 * What NodeInfoHelper.createCollectionItemInfo returns.
 */
public final class CollectionItemInfoWrapper {
}
