// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage: a
// storage that passes every insert and extract on to the storage it wraps.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public abstract class FilteringStorage<T> implements Storage<T> {
    protected final Storage<T> backingStorage;

    public FilteringStorage(Storage<T> backingStorage) {
        this.backingStorage = backingStorage;
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        return backingStorage.insert(resource, maxAmount, transaction);
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        return backingStorage.extract(resource, maxAmount, transaction);
    }
}
