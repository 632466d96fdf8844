// Stand-in for Create 6 com.simibubi.create.content.contraptions.MountedStorageManager: the item storages a contraption carries.
package com.simibubi.create.content.contraptions;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedSlottedStorage;

public class MountedStorageManager {
    private CombinedSlottedStorage<ItemVariant, ?> items;

    /** All carried item storages combined; null while the contraption carries none. */
    public CombinedSlottedStorage<ItemVariant, ?> getAllItems() {
        return items;
    }

    public void setAllItems(CombinedSlottedStorage<ItemVariant, ?> items) {
        this.items = items;
    }
}
