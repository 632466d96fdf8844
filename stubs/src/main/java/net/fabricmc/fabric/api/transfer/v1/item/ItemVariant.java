// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.item.ItemVariant: an item kind; the
// blank variant has no item.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.class_1792;

public final class ItemVariant implements TransferVariant<class_1792> {
    private static final ItemVariant BLANK = new ItemVariant(null);

    private final class_1792 item;

    private ItemVariant(class_1792 item) {
        this.item = item;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    public static ItemVariant of(class_1792 item) {
        // A null item gives the blank variant here, where Fabric API throws; this stub also keeps
        // no NBT.
        return item == null ? BLANK : new ItemVariant(item);
    }

    public boolean isOf(class_1792 item) {
        return this.item != null && this.item == item;
    }

    @Override
    public boolean isBlank() {
        return item == null;
    }

    @Override
    public class_1792 getObject() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant v && v.item == item;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(item);
    }
}
