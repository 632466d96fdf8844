// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant: a fluid plus
// optional NBT; the blank variant has no fluid. Saved as {fluid: "<registry id>", tag: {...}}.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3611;
import net.minecraft.class_7923;

public final class FluidVariant implements TransferVariant<class_3611> {
    /**
     * The blank variant holds a null fluid, so getObject gives null here, while in Fabric API
     * blank is the empty fluid and getObject returns that fluid.
     */
    private static final FluidVariant BLANK = new FluidVariant(null, null);

    private final class_3611 fluid;
    private final class_2487 nbt;

    private FluidVariant(class_3611 fluid, class_2487 nbt) {
        this.fluid = fluid;
        this.nbt = nbt;
    }

    public static FluidVariant blank() {
        return BLANK;
    }

    public static FluidVariant of(class_3611 fluid) {
        // A null fluid gives the blank variant in this stub, whereas Fabric API throws on null.
        return fluid == null ? BLANK : new FluidVariant(fluid, null);
    }

    public static FluidVariant fromNbt(class_2487 tag) {
        if (!tag.method_10545("fluid")) return BLANK;
        class_3611 fluid = class_7923.field_41173.method_10223(new class_2960(tag.method_10558("fluid")));
        if (fluid == null) return BLANK;
        return new FluidVariant(fluid, tag.method_10545("tag") ? tag.method_10562("tag") : null);
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        if (fluid == null) return tag;
        tag.method_10582("fluid", class_7923.field_41173.method_10221(fluid).toString());
        if (nbt != null) tag.method_10566("tag", nbt.method_10553());
        return tag;
    }

    public boolean isOf(class_3611 fluid) {
        return this.fluid != null && this.fluid == fluid;
    }

    @Override
    public boolean isBlank() {
        return fluid == null;
    }

    @Override
    public class_3611 getObject() {
        return fluid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidVariant v && v.fluid == fluid && Objects.equals(v.nbt, nbt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fluid, nbt);
    }

    @Override
    public String toString() {
        return fluid == null ? "FluidVariant{blank}" : "FluidVariant{" + class_7923.field_41173.method_10221(fluid) + "}";
    }
}
