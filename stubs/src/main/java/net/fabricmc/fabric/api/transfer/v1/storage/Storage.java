// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.storage.Storage: moves amounts of a
// resource in and out, inside a transaction. Both return how much was actually moved.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> {
    long insert(T resource, long maxAmount, TransactionContext transaction);

    long extract(T resource, long maxAmount, TransactionContext transaction);
}
