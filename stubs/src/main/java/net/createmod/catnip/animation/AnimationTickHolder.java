// Stand-in for Catnip net.createmod.catnip.animation.AnimationTickHolder: counts client ticks for animations.
package net.createmod.catnip.animation;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class AnimationTickHolder {
    private static int ticks;

    static {
        // Counting starts when the first animation asks for the time.
        ClientTickEvents.END_CLIENT_TICK.register(client -> ticks++);
    }

    private AnimationTickHolder() {}

    /** Client ticks counted so far (the stand-in has no frame-level partial tick). */
    public static float getRenderTime() {
        return ticks;
    }
}
