/*
 * Holds the object it is given in a final field that is set once.
 */
package app.platform;

/**
 * What NodeInfoHelper.createCollectionItemInfo returns: the platform CollectionItemInfo it built.
 */
public final class CollectionItemInfoWrapper {

    public final Object info;

    public CollectionItemInfoWrapper(Object info) {
        this.info = info;
    }
}
