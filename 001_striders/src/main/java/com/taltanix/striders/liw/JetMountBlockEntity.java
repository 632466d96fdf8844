package com.taltanix.striders.liw;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The jet mount's block entity. Holds the mounted attachment (an engine, a spike or a
 * held block), the engine's aim and its firing state, and eases the aim, flame and spike
 * on the client for rendering.
 */
public class JetMountBlockEntity extends class_2586 implements JetSource {
    /** Degrees turned per aim step. */
    public static final int STEP = 15;
    /** Block-local point the engine turns about. */
    private static final Vector3f ANCHOR = new Vector3f(0.5F, 0.5F, 0.1875F);

    /**
     * Saved by name(), and an unknown name loads as NONE, so renaming a constant empties every
     * mount saved with the old name.
     */
    public enum Attachment { NONE, JET, SPIKE, BLOCK }

    private Attachment attachment = Attachment.NONE;
    /** The block shown on the mount while the attachment is BLOCK. */
    @Nullable
    private class_2680 held;
    /** Releases the spike's current grip; null when nothing is gripped. */
    @Nullable
    public Runnable grab;
    /**
     * Saved and synced, but grab is not, so after a reload gripping can be true while grab is
     * null. letGo then only clears the flag.
     */
    private boolean gripping;
    /** Spike extension 0..0.5, eased on the client while gripping. */
    public float spikeTime;
    public float spikeTimeOld;
    /** Engine yaw in degrees, kept in (-180, 180]. */
    private int yaw;
    /** Engine pitch in degrees, clamped to [-90, 90]. */
    private int pitch;
    /** Game time until which the engine counts as firing. */
    private long firingUntil = Long.MIN_VALUE;
    /** Flame strength 0..1, ramped on the client. */
    public float jetPower, jetPowerOld;

    /** The aim as shown on the client, eased toward {@link #yaw}/{@link #pitch}. */
    private float shownYaw, shownPitch, shownYawOld, shownPitchOld;
    /**
     * False until the first client tick, which snaps the shown aim to the real aim so a freshly
     * loaded mount doesn't swing in from 0.
     */
    private boolean shownSet;

    public JetMountBlockEntity(class_2338 pos, class_2680 state) {
        super(LiwContent.JET_MOUNT_BE, pos, state);
    }

    public boolean hasEngine() { return attachment == Attachment.JET; }
    public boolean hasSpike() { return attachment == Attachment.SPIKE; }

    public Attachment attachment() {
        return attachment;
    }

    /** Switches the attachment; anything but the spike releases the grip, anything but a block drops the held block. */
    public void setAttachment(Attachment next) {
        // Release before switching so the grip's release runs while the spike is still the
        // attachment.
        if (next != Attachment.SPIKE) letGo();
        attachment = next;
        if (next != Attachment.BLOCK) held = null;
        changed();
    }

    /** Mounts a block in place of the previous attachment. */
    public void hold(class_2680 state) {
        letGo();
        attachment = Attachment.BLOCK;
        held = state;
        changed();
    }

    public @Nullable class_2680 held() {
        return attachment == Attachment.BLOCK ? held : null;
    }

    public boolean gripping() {
        return gripping;
    }

    /** Take a grip: whatever was held before lets go first. */
    public void holdWith(Runnable release) {
        letGo();
        grab = release;
        gripping = true;
        changed();
    }

    /** Releases the grip, if any. */
    public void letGo() {
        // grab is cleared after running so a second letGo can't release twice. changed() fires
        // only if the flag actually flips.
        if (grab != null) grab.run();
        grab = null;
        if (gripping) {
            gripping = false;
            changed();
        }
    }

    /** Releases the grip on the server when the block entity is removed. */
    @Override
    public void method_11012() {
        // Runs grab directly instead of letGo, so the removed entity calls no changed() and sends
        // no block update. Only the server holds grips.
        if (field_11863 != null && !field_11863.field_9236 && grab != null) grab.run();
        super.method_11012();
    }

    public int yaw() {
        return yaw;
    }

    public int pitch() {
        return pitch;
    }

    /** Turns the engine by whole steps; yaw wraps around, pitch is clamped. */
    public void aim(int yawClicks, int pitchClicks) {
        // Example: yaw 180 plus one click gives 195, which wraps to -165. Yaw -165 minus one click
        // gives -180, which wraps to 180.
        int y = yaw + yawClicks * STEP;
        while (y > 180) y -= 360;
        while (y <= -180) y += 360;
        yaw = y;
        // Example: pitch 90 plus one click clamps to 90, so extra clicks are lost rather than
        // wrapping.
        pitch = Math.max(-90, Math.min(90, pitch + pitchClicks * STEP));
        changed();
    }

    /** Keeps the engine firing until this game time. */
    public void fire(long until) {
        firingUntil = until;
        changed();
    }

    public boolean firing() {
        // False with no level. The default Long.MIN_VALUE means never firing.
        return field_11863 != null && field_11863.method_8510() < firingUntil;
    }

    /** Engine model space to block space for the current aim. */
    public Matrix4f engineTransform(class_2680 state) {
        return engineTransform(state, yaw, pitch);
    }

    /** Like {@link #engineTransform(class_2680)} but with the eased aim, blended the short way round. */
    public Matrix4f shownTransform(class_2680 state, float partialTick) {
        // Blends the short way across ±180. Example: old 170 and new -175 give dy = -345,
        // corrected to +15.
        float dy = shownYaw - shownYawOld;
        if (dy > 180) dy -= 360;
        if (dy < -180) dy += 360;
        return engineTransform(state, shownYawOld + dy * partialTick,
                shownPitchOld + (shownPitch - shownPitchOld) * partialTick);
    }

    /**
     * JOML post-multiplies, so a model point meets these steps from the bottom up: model (0.5, 1,
     * 0.5) goes to the origin, is laid along the aim, then moved to ANCHOR and the mount's
     * rotation.
     */
    public static Matrix4f engineTransform(class_2680 state, float yaw, float pitch) {
        return new Matrix4f()
                // the mount's own rotation, about the block centre
                .translate(0.5f, 0.5f, 0.5f)
                .rotateY((float) Math.toRadians(-JetMountBlock.rotY(state)))
                .rotateX((float) Math.toRadians(-JetMountBlock.rotX(state)))
                .translate(-0.5f, -0.5f, -0.5f)
                .translate(ANCHOR)
                // the aim, then the engine model laid along it
                .rotateY((float) Math.toRadians(yaw))
                .rotateX((float) Math.toRadians(pitch))
                .rotateX((float) Math.toRadians(-90))
                .translate(-0.5f, -1f, -0.5f);
    }

    /** The nozzle's direction in block space. */
    public class_243 nozzleAxis() {
        // The nozzle points along the model's -Y.
        Vector3f d = engineTransform(method_11010()).transformDirection(new Vector3f(0, -1, 0)).normalize();
        return new class_243(d.x, d.y, d.z);
    }

    /** The nozzle's mouth (model-local y=0 through the engine transform), in world space. */
    @Override
    public class_243 nozzlePos() {
        Vector3f p = engineTransform(method_11010()).transformPosition(new Vector3f(0.5f, 0, 0.5f));
        return class_243.method_24954(field_11867).method_1031(p.x, p.y, p.z);
    }

    /** Flame strength, blended from last tick toward now. */
    @Override
    public float jetPower(float partialTick) {
        return jetPowerOld + (jetPower - jetPowerOld) * partialTick;
    }

    /** Client tick: eases the shown aim and ramps the flame and the spike. */
    void clientTick() {
        if (!shownSet) {
            shownYaw = shownYawOld = yaw;
            shownPitch = shownPitchOld = pitch;
            shownSet = true;
        }
        // Each tick covers 30% of the remaining gap to the real aim.
        shownYawOld = shownYaw;
        shownPitchOld = shownPitch;
        float dy = yaw - shownYaw;
        while (dy > 180) dy -= 360;
        while (dy < -180) dy += 360;
        shownYaw += dy * 0.3f;
        // When shownYaw wraps, shownYawOld is shifted by the same 360 so the blend delta stays
        // small. Example: 178 eases to 183, which becomes -177 with old -182, so dy = 5.
        if (shownYaw > 180) { shownYaw -= 360; shownYawOld -= 360; }
        else if (shownYaw <= -180) { shownYaw += 360; shownYawOld += 360; }
        shownPitch += (pitch - shownPitch) * 0.3f;
        // the flame rises fast and fades slowly
        jetPowerOld = jetPower;
        // Full flame in 3 ticks (0.34 per tick). Fading from full takes 13 ticks (0.08 per tick).
        jetPower = firing() ? Math.min(1.0f, jetPower + 0.34f) : Math.max(0.0f, jetPower - 0.08f);
        spikeTimeOld = spikeTime;
        // 0.05 per tick, so fully out or back in 10 ticks.
        spikeTime = gripping ? Math.min(0.5f, spikeTime + 0.05f) : Math.max(0.0f, spikeTime - 0.05f);
    }

    private void changed() {
        method_5431();
        // push the new data to clients
        if (field_11863 != null && !field_11863.field_9236) {
            // Flag 3 notifies neighbours and sends the block to clients, which then fetch the
            // update packet.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10582("attachment", attachment.name());
        tag.method_10556("gripping", gripping);
        tag.method_10569("yaw", yaw);
        tag.method_10569("pitch", pitch);
        tag.method_10544("firing", firingUntil);
        if (held != null) tag.method_10566("held", class_2512.method_10686(held));
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        Attachment a = Attachment.NONE;
        if (tag.method_10545("attachment")) {
            // An unknown name keeps NONE instead of failing the load.
            try { a = Attachment.valueOf(tag.method_10558("attachment")); }
            catch (IllegalArgumentException ignored) {}
        }
        attachment = a;
        gripping = tag.method_10577("gripping");
        yaw = tag.method_10550("yaw");
        pitch = tag.method_10550("pitch");
        // With no saved value the engine is never firing.
        firingUntil = tag.method_10545("firing") ? tag.method_10537("firing") : Long.MIN_VALUE;
        held = tag.method_10545("held")
                ? class_2512.method_10681(class_7923.field_41175.method_46771(), tag.method_10562("held"))
                : null;
        // a missing or air held block leaves the mount empty
        if (attachment == Attachment.BLOCK && (held == null || held.method_26215())) attachment = Attachment.NONE;
    }

    @Override
    public class_2487 method_16887() {
        // The update tag is the full saved data, so clients get the attachment, aim, grip and
        // firing time.
        return this.method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
