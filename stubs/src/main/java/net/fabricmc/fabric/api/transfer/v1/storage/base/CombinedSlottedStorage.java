// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedSlottedStorage:
// several storages (slots) seen as one; inserts and extracts go through the parts in order.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * Unlike Fabric API's class, this stub has no slot count or slot accessors; the parts are
 * reachable only through the list.
 */
public class CombinedSlottedStorage<T, S extends Storage<T>> implements Storage<T> {
    public final List<S> parts;

    public CombinedSlottedStorage(List<S> parts) {
        this.parts = parts;
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        long moved = 0;
        for (S part : parts) {
            if (moved >= maxAmount) break;
            moved += part.insert(resource, maxAmount - moved, transaction);
        }
        return moved;
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        long moved = 0;
        for (S part : parts) {
            if (moved >= maxAmount) break;
            moved += part.extract(resource, maxAmount - moved, transaction);
        }
        return moved;
    }
}
