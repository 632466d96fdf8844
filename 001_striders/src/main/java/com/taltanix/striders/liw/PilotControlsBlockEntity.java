/*
 * Holds the state of a placed pilot controls block: frequency item slots, the walker it is linked
 * to, and the last key and walker read-outs its pilot reported. receive is the entry point. It
 * passes the keys and the current redstone mask to WalkerControl.redstone and stores the mask that
 * comes back. Only when the low four key bits or a read-out differ does it copy them in and push a
 * block update. The Station methods give WalkerControl the link, the slots and the mask, and the
 * menu factory opens a ControlsMenu keyed by the block position.
 */
package com.taltanix.striders.liw;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;

import java.util.UUID;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Pilot Controls block entity: receives the pilot's key state and drives the mapped redstone frequencies. */
public class PilotControlsBlockEntity extends class_2586 implements ExtendedScreenHandlerFactory, WalkerControl.Station {
    /**
     * Sized to WalkerControl.SLOTS; every slot change runs method_5431, the same call sync makes
     * before its block update.
     */
    public final ItemStackHandler frequencies = new ItemStackHandler(WalkerControl.SLOTS) {
        @Override protected void onContentsChanged(int slot) { method_5431(); }
    };

    public int keys;                 // movement keys held by the operator
    public boolean walkerFound;      // linked walker resolved
    public boolean walkerPowered;    // linked walker currently has power
    public int walkerRpm;            // machine RPM, for the read-outs
    public boolean walkerJetJump;    // jet jump state of the walker
    public @Nullable UUID linkedWalker;
    /**
     * Neither saved nor put in the update tag; it carries from one receive call to the next, and
     * WalkerControl.redstone gets the previous mask as its last argument.
     */
    private int poweredKeys;         // bitmask: which mapped keys are redstone-held
    // Virtual lever positions.
    public float leftLever;
    public float rightLever;
    public long lastLeverNanos;

    public PilotControlsBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.PILOT_CONTROLS_BE, pos, state);
    }

    /** Updates the redstone outputs from a pilot's keys and syncs the shown seat state when it changes. */
    public void receive(class_3222 player, int keys, boolean walkerFound, boolean walkerPowered,
                        int walkerRpm, boolean walkerJetJump) {
        // Recomputed on every call, before the change check, so the redstone follows the keys even
        // when nothing shown changes.
        poweredKeys = WalkerControl.redstone(
                field_11863, field_11867, player.method_5667(), frequencies::getStackInSlot, keys, poweredKeys);
        // Keeps only the four bits leverTargets reads; e.g. keys 0x15 is stored as 0x05, so a
        // change in higher bits alone never triggers a sync.
        int k = keys & 0x0F;
        if (k != this.keys || walkerFound != this.walkerFound || walkerPowered != this.walkerPowered
                || walkerRpm != this.walkerRpm || walkerJetJump != this.walkerJetJump) {
            this.keys = k;
            this.walkerJetJump = walkerJetJump;
            this.walkerFound = walkerFound;
            this.walkerPowered = walkerPowered;
            this.walkerRpm = walkerRpm;
            // Skipped when nothing changed, so a pilot who keeps sending the same keys causes no
            // block updates.
            sync();
        }
    }

    /** Push the current seat state to nearby clients. */
    private void sync() {
        method_5431();
        // 3: notify neighbours and clients
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    /** Seat keys → {left, right} virtual lever targets, mixing throttle and steering like a differential drive. */
    public static float[] leverTargets(int keys) {
        // Throttle: bit 1 gives +1 and bit 2 gives -1, and both or neither give 0; steering s
        // works the same way with bits 4 and 8.
        float t = ((keys & 1) != 0 ? 1 : 0) - ((keys & 2) != 0 ? 1 : 0);
        float s = ((keys & 4) != 0 ? 1 : 0) - ((keys & 8) != 0 ? 1 : 0);
        // E.g. keys 1|4 gives t=1 and s=1, so left = clamp(1 - 1.5) = -0.5 and right = clamp(2.5)
        // = 1; steering alone (keys 4) gives {-1, 1}, turning in place.
        return new float[] {clamp(t - 1.5f * s), clamp(t + 1.5f * s)};
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    @Override public @Nullable UUID linkedWalker() { return linkedWalker; }

    @Override public class_1799 frequency(int slot) { return frequencies.getStackInSlot(slot); }

    @Override public int poweredKeys() { return poweredKeys; }

    @Override public void setPoweredKeys(int keys) { poweredKeys = keys; }

    @Override
    public class_2561 method_5476() {
        return method_11010().method_26204().method_9518();
    }

    @Override
    public void writeScreenOpeningData(class_3222 player, class_2540 buffer) {
        // The client menu reads this position back to find the block entity in its own level.
        buffer.method_10807(field_11867);
    }

    @Override
    public @Nullable class_1703 createMenu(int windowId, class_1661 inventory, class_1657 player) {
        return new PilotMenus.ControlsMenu(PilotMenus.CONTROLS, windowId, inventory, this);
    }

    public boolean canPlayerUse(class_1657 player) {
        // The block entity must still be the one at its position, and the player must be within 8
        // blocks of the block centre (squared distance 64), measured with Valkyrien Skies'
        // distance that takes ships into account.
        return field_11863 != null && field_11863.method_8321(field_11867) == this
                && VSGameUtilsKt.squaredDistanceBetweenInclShips(field_11863, player.method_23317(), player.method_23318(), player.method_23321(),
                field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5, field_11867.method_10260() + 0.5) <= 64;
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // Written only when a link exists; loading reads it back through WalkerLink.read.
        if (linkedWalker != null) tag.method_25927("linkedWalker", linkedWalker);
        tag.method_10566("frequencies", frequencies.serializeNBT());
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        linkedWalker = WalkerLink.read(tag);
        // With no "frequencies" entry the slots keep their current contents; absent read-out keys
        // load as 0 or false.
        if (tag.method_10545("frequencies")) frequencies.deserializeNBT(tag.method_10562("frequencies"));
        keys = tag.method_10550("keys");
        walkerFound = tag.method_10577("walker");
        walkerPowered = tag.method_10577("powered");
        walkerRpm = tag.method_10550("rpm");
        walkerJetJump = tag.method_10577("jetJump");
    }

    @Override
    public class_2487 method_16887() {
        // Adds the five read-outs that method_11007 does not write, under the same keys
        // method_11014 reads back.
        class_2487 t = method_38244();
        t.method_10569("keys", keys);
        t.method_10556("walker", walkerFound);
        t.method_10556("powered", walkerPowered);
        t.method_10569("rpm", walkerRpm);
        t.method_10556("jetJump", walkerJetJump);
        return t;
    }

    @Override public @Nullable class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
