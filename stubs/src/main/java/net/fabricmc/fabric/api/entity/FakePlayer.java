// Stand-in for Fabric API net.fabricmc.fabric.api.entity.FakePlayer: a server player that no client
// controls, one per world.
package net.fabricmc.fabric.api.entity;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Fabric's FakePlayer overrides tick to do nothing; this stub keeps the normal player tick.
 */
public class FakePlayer extends class_3222 {
    private static final GameProfile DEFAULT_PROFILE = new GameProfile(
            UUID.nameUUIDFromBytes("fabric:fake_player".getBytes(StandardCharsets.UTF_8)), "[Minecraft]");
    private static final Map<class_3218, FakePlayer> BY_WORLD = new WeakHashMap<>();

    protected FakePlayer(class_3218 world, GameProfile profile) {
        super(world.method_8503(), world, profile);
    }

    public static FakePlayer get(class_3218 world) {
        synchronized (BY_WORLD) {
            return BY_WORLD.computeIfAbsent(world, w -> new FakePlayer(w, DEFAULT_PROFILE));
        }
    }
}
