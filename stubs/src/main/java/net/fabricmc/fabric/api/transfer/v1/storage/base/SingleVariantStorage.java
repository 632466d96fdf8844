// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.storage.base.SingleVariantStorage:
// holds an amount of one variant. Changes made in a transaction are undone if it aborts; after a
// commit that changed it, onFinalCommit runs once.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public abstract class SingleVariantStorage<T extends TransferVariant<?>> implements Storage<T> {
    public T variant = getBlankVariant();
    public long amount = 0;

    /** The transaction this storage has a snapshot in, and the state before it. */
    private TransactionContext enlisted;
    private T snapshotVariant;
    private long snapshotAmount;

    protected abstract T getBlankVariant();

    protected abstract long getCapacity(T variant);

    /**
     * This stub has no matching canExtract hook, so extract takes any equal variant.
     */
    protected boolean canInsert(T variant) {
        return true;
    }

    protected void onFinalCommit() {
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        // A blank resource or a negative maxAmount returns 0 in this stub, in both insert and
        // extract, where Fabric API throws.
        if (resource.isBlank() || maxAmount <= 0 || !canInsert(resource)) return 0;
        if (!variant.isBlank() && !variant.equals(resource)) return 0;
        long moved = Math.min(maxAmount, getCapacity(resource) - amount);
        if (moved <= 0) return 0;
        snapshot(transaction);
        variant = resource;
        amount += moved;
        return moved;
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0 || variant.isBlank() || !variant.equals(resource)) return 0;
        long moved = Math.min(maxAmount, amount);
        if (moved <= 0) return 0;
        snapshot(transaction);
        amount -= moved;
        if (amount == 0) variant = getBlankVariant();
        return moved;
    }

    private void snapshot(TransactionContext transaction) {
        if (enlisted == transaction) return;
        enlisted = transaction;
        snapshotVariant = variant;
        snapshotAmount = amount;
        transaction.addCloseCallback(committed -> {
            enlisted = null;
            if (committed) {
                onFinalCommit();
            } else {
                variant = snapshotVariant;
                amount = snapshotAmount;
            }
        });
    }
}
