package com.taltanix.striders.liw;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/** A leg's foot block, in a plain, jet or climbing kind. */
public class LegFootBlock extends class_2248 implements class_2343 {
    /** What the foot does beyond standing: nothing, a jet, or a spike. */
    public enum Kind { NORMAL, JET, CLIMB }

    public final Kind kind;

    /**
     * The kind defaults to NORMAL.
     */
    public LegFootBlock(class_4970.class_2251 properties) {
        this(properties, Kind.NORMAL);
    }

    public LegFootBlock(class_4970.class_2251 properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Outline from the shared shape table. Collision stays a full cube.
        return BlockShapes.get("leg_foot", 0, 0);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1077(); // full-block collision
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new LegFootBlockEntity(pos, state);
    }

    /** Client-side tickers for the jet and climb kinds, ramping the flame and the spike. */
    @Override
    public @Nullable <T extends class_2586> class_5558<T> method_31645(
            class_1937 level, class_2680 state, class_2591<T> type) {
        // Tickers run only on the client. NORMAL has nothing to ramp.
        if (!level.field_9236 || kind == Kind.NORMAL) return null;
        if (kind == Kind.CLIMB) {
            // the spike follows the block's ARMED state
            return (lvl, pos, st, be) -> {
                if (be instanceof LegFootBlockEntity foot) {
                    foot.spikeTimeOld = foot.spikeTime;
                    // A state without ARMED counts as false, so the spike retracts.
                    boolean dig = Boolean.TRUE.equals(st.method_28500(SpikedFootBlock.ARMED).orElse(false));
                    // 0.05 per tick: out or in over 10 ticks, clamped to 0..0.5.
                    foot.spikeTime = Math.max(0, Math.min(0.5f, foot.spikeTime + (dig ? 0.05f : -0.05f)));
                }
            };
        }
        return (lvl, pos, st, be) -> {
            if (be instanceof LegFootBlockEntity foot) {
                foot.jetPowerOld = foot.jetPower;
                boolean lit = Boolean.TRUE.equals(st.method_28500(JetFootBlock.LIT).orElse(false));
                // 30 ticks from dark to full flame and back
                foot.jetPower = Math.max(0, Math.min(1, foot.jetPower + (lit ? 1 / 30f : -1 / 30f)));
            }
        };
    }

    /** Per-foot state shared between the leg logic and the renderer. */
    public static class LegFootBlockEntity extends class_2586 implements JetSource {
        /** Sole orientation; identity until first set. */
        public final Quaternionf sole = new Quaternionf();
        /** Normal of the ground under the sole; null until probed. */
        @Nullable public class_243 groundNormal;
        /** Distance from the sole to the ground, in blocks. */
        public double groundDistance = Double.MAX_VALUE;
        /** Game time of the last ground probe. */
        public long probedAt = Long.MIN_VALUE;
        public long lastFrameNanos;
        /** Length of the flame, in blocks. */
        public double flameLength = 12;
        public boolean flameHitsGround;
        /** Game time of the last flame probe. */
        public long flameProbedAt = Long.MIN_VALUE;
        /** Flame strength 0..1, ramped on the client. */
        public float jetPower, jetPowerOld;
        /** Spike extension, 0 retracted to 0.5 fully out, ramped on the client. */
        public float spikeTime, spikeTimeOld;

        public LegFootBlockEntity(class_2338 pos, class_2680 state) {
            super(LiwContent.LEG_FOOT_BE, pos, state);
        }

        /** The centre of the block's bottom face. */
        @Override
        public class_243 nozzlePos() {
            // Example: a foot at (3, 64, 7) gives (3.5, 64, 7.5).
            return class_243.method_24954(method_11016()).method_1031(0.5, 0, 0.5);
        }

        @Override
        public float jetPower(float partialTick) {
            return jetPowerOld + (jetPower - jetPowerOld) * partialTick;
        }

        public float spikeTime(float partialTick) {
            return spikeTimeOld + (spikeTime - spikeTimeOld) * partialTick;
        }
    }
}
