// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext: an
// open transaction that participants can ask to be told about when it closes.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    /** {@code callback} runs once when the transaction closes, after it is no longer open. */
    void addCloseCallback(CloseCallback callback);

    @FunctionalInterface
    interface CloseCallback {
        void onClose(boolean committed);
    }
}
