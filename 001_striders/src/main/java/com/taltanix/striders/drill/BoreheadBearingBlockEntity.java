/*
 * Mechanical bearing block entity that scales the inherited angular speed by SPEED_FACTOR and
 * exposes the mounted contraption's item storage and its interpolated angle. headStorage keeps its
 * wrapper in two fields and rebuilds it only when the contraption hands back a different storage
 * object.
 */
package com.taltanix.striders.drill;

import com.taltanix.striders.liw.LiwContent;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedSlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

/**
 * Bearing that turns its borehead at a quarter of the input speed, in the opposite direction.
 */
public class BoreheadBearingBlockEntity extends MechanicalBearingBlockEntity {

    /**
     * Example: an inherited angular speed of 8 becomes 8 × -0.25 = -2.
     */
    public static final float SPEED_FACTOR = -1F / 4;
    @Nullable
    private Storage<ItemVariant> wrapped;
    /**
     * The storage instance the current wrapper was built around. It is compared by identity, so a
     * new contraption or a replaced storage forces a fresh wrapper.
     */
    @Nullable
    private Storage<ItemVariant> wrappedOf;

    public BoreheadBearingBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.BOREHEAD_BEARING_BE, pos, state);
    }

    @Override
    public float getAngularSpeed() {
        return super.getAngularSpeed() * SPEED_FACTOR;
    }

    /** Item storage of the mounted contraption, wrapped once per storage instance. */
    public @Nullable Storage<ItemVariant> headStorage() {
        if (movedContraption == null || movedContraption.getContraption() == null) {
            return null;
        }

        CombinedSlottedStorage<ItemVariant, ?> storage = movedContraption.getContraption().getStorage().getAllItems();
        if (storage == null) {
            return null;
        }
        if (wrappedOf != storage) {
            wrappedOf = storage;
            wrapped = new FilteringStorage<>(storage) {

            };
        }

        return wrapped;
    }

    /**
     * Public access to the inherited getInterpolatedAngle for the given partial tick.
     */
    public float interpolatedAngle(float partial) {
        return getInterpolatedAngle(partial);
    }
}
