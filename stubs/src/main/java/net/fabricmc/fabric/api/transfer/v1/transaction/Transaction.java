// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.transaction.Transaction: one outer
// transaction per thread. Changes made in it are kept by commit(); closing it without commit
// aborts them. Participants hear the outcome through their close callbacks.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> OPEN = new ThreadLocal<>();

    private final List<CloseCallback> callbacks = new ArrayList<>();
    private boolean open = true;

    private Transaction() {}

    public static Transaction openOuter() {
        if (OPEN.get() != null) throw new IllegalStateException("An outer transaction is already open on this thread");
        Transaction t = new Transaction();
        OPEN.set(t);
        return t;
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        if (!open) throw new IllegalStateException("Transaction is closed");
        callbacks.add(callback);
    }

    public void commit() {
        finish(true);
    }

    public void abort() {
        finish(false);
    }

    @Override
    public void close() {
        if (open) finish(false);
    }

    private void finish(boolean committed) {
        if (!open) throw new IllegalStateException("Transaction is already closed");
        open = false;
        OPEN.remove();
        for (CloseCallback c : callbacks) c.onClose(committed);
        callbacks.clear();
    }
}
