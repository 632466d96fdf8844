// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant: an
// immutable resource kind (what, not how much); the blank variant stands for "nothing".
package net.fabricmc.fabric.api.transfer.v1.storage;

public interface TransferVariant<O> {
    boolean isBlank();

    O getObject();
}
