// Stand-in for Minecraft 1.20.1 net.minecraft.block.AbstractBlock (intermediary class_4970): the block base with its
// overridable callbacks (plain defaults), its Settings record and the per-state view AbstractBlockState.
package net.minecraft;

import java.util.Map;
import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_2251 settings;

    public class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public abstract class_1792 method_8389();

    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : class_259.method_1073();
    }

    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
    }

    // Removes the block entity when the block itself changes (not just its state).
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.method_26204() instanceof class_2343 && !state.method_27852(newState.method_26204())) {
            world.method_8544(pos);
        }
    }

    public void method_9612(class_2680 state, class_1937 world, class_2338 pos, class_2248 sourceBlock, class_2338 sourcePos, boolean notify) {
    }

    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        return true;
    }

    public boolean method_9498(class_2680 state) {
        return false;
    }

    public int method_9572(class_2680 state, class_1937 world, class_2338 pos) {
        return 0;
    }

    public boolean method_9506(class_2680 state) {
        return false;
    }

    public int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) {
        return 0;
    }

    public void method_9548(class_2680 state, class_1937 world, class_2338 pos, class_1297 entity) {
    }

    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }

    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    public class_3610 method_9545(class_2680 state) {
        return class_3612.field_15906.method_15785();
    }

    // Plain settings record filled by the builder methods.
    public static class class_2251 {
        class_3620 mapColor = class_3620.field_16008;
        float hardness;
        float resistance;
        class_2498 soundGroup = class_2498.field_11544;
        boolean opaque = true;
        boolean collidable = true;
        boolean toolRequired;
        boolean air;
        boolean replaceable;
        float slipperiness = 0.6f;
        ToIntFunction<class_2680> luminance = s -> 0;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        public class_2251 method_9634() {
            collidable = false;
            opaque = false;
            return this;
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0f, resistance);
            return this;
        }

        public class_2251 method_9632(float strength) {
            return method_9629(strength, strength);
        }

        public class_2251 method_31710(class_3620 color) {
            mapColor = color;
            return this;
        }

        public class_2251 method_9626(class_2498 group) {
            soundGroup = group;
            return this;
        }

        public class_2251 method_29292() {
            toolRequired = true;
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        /**
         * Minecraft's air() only sets the air flag; this one also makes the settings replaceable,
         * not collidable and not opaque.
         */
        class_2251 air() {
            air = true;
            replaceable = true;
            collidable = false;
            opaque = false;
            return this;
        }

        class_2251 replaceable() {
            replaceable = true;
            return this;
        }
    }

    // What every block state answers; the answers come from its block and the block's settings.
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        protected abstract class_2680 asBlockState();

        public class_2248 method_26204() {
            return field_24739;
        }

        public boolean method_27852(class_2248 block) {
            return field_24739 == block;
        }

        public boolean method_26215() {
            return field_24739.settings.air;
        }

        public boolean method_45474() {
            return field_24739.settings.replaceable;
        }

        public float method_26214(class_1922 world, class_2338 pos) {
            return field_24739.settings.hardness;
        }

        public class_2498 method_26231() {
            return field_24739.settings.soundGroup;
        }

        // The light this state gives, as the light engine reads it.
        public int method_26213() {
            // Minecraft computes this once when the state is made and returns the stored value;
            // this stub calls the luminance function on every read.
            return field_24739.settings.luminance.applyAsInt(asBlockState());
        }

        public class_2464 method_26217() {
            return field_24739.method_9604(asBlockState());
        }

        public class_3610 method_26227() {
            return field_24739.method_9545(asBlockState());
        }

        public class_2680 method_26186(class_2470 rotation) {
            return field_24739.method_9598(asBlockState(), rotation);
        }

        public class_265 method_26220(class_1922 world, class_2338 pos) {
            return field_24739.method_9549(asBlockState(), world, pos, class_3726.method_16194());
        }

        public boolean method_26164(class_6862<class_2248> tag) {
            return class_2248.isInTag(field_24739, tag);
        }

        public void method_30101(class_1936 world, class_2338 pos, int flags) {
            method_30102(world, pos, flags, 512);
        }

        // Lets each neighbour re-check its state against this one (getStateForNeighborUpdate); a neighbour
        // that turns into air is broken, any other change is written back.
        public void method_30102(class_1936 world, class_2338 pos, int flags, int depth) {
            if (depth <= 0) return;
            for (class_2350 dir : class_2350.values()) {
                class_2338 at = pos.method_10093(dir);
                class_2680 there = world.method_8320(at);
                class_2680 updated = there.method_26204().method_9559(there, dir.method_10153(), asBlockState(), world, at, pos);
                if (updated == there) continue;
                // Minecraft breaks the neighbour only when the world is not a client world; this
                // stub breaks it on any world.
                if (updated.method_26215()) world.method_22352(at, (flags & 32) == 0);
                else world.method_30092(at, updated, flags & ~32, depth - 1);
            }
        }
    }
}
