// Stand-in for Create 6 com.simibubi.create.content.redstone.link.controller.LinkedControllerServerHandler: pressed controller buttons become full-strength transmitters on their frequency pair until released.
package com.simibubi.create.content.redstone.link.controller;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.class_1936;
import net.minecraft.class_2338;

/**
 * A held button's transmitter stays on the network until a release for its frequency pair arrives.
 * Create instead gives each held entry a short timeout that the client's repeated press packets
 * renew, and a server tick drops entries that expire; this stub has no such timer or tick, so a
 * release packet that never comes leaves the signal on.
 */
public final class LinkedControllerServerHandler {
    /** Per world and player, the transmitters of the buttons held now. */
    private static final Map<class_1936, Map<UUID, Map<Couple<RedstoneLinkNetworkHandler.Frequency>, Transmitter>>> HELD =
            new WeakHashMap<>();

    private LinkedControllerServerHandler() {}

    public static void receivePressed(class_1936 world, class_2338 pos, UUID player,
            List<Couple<RedstoneLinkNetworkHandler.Frequency>> frequencies, boolean pressed) {
        Map<Couple<RedstoneLinkNetworkHandler.Frequency>, Transmitter> held =
                HELD.computeIfAbsent(world, w -> new HashMap<>()).computeIfAbsent(player, p -> new HashMap<>());
        for (Couple<RedstoneLinkNetworkHandler.Frequency> key : frequencies) {
            Transmitter existing = held.get(key);
            if (pressed) {
                if (existing != null) {
                    // Still held: the transmitter follows the controller.
                    existing.pos = pos;
                    continue;
                }
                Transmitter transmitter = new Transmitter(pos, key);
                held.put(key, transmitter);
                Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(world, transmitter);
            } else if (existing != null) {
                held.remove(key);
                existing.alive = false;
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(world, existing);
            }
        }
    }

    private static final class Transmitter implements IRedstoneLinkable {
        private final Couple<RedstoneLinkNetworkHandler.Frequency> key;
        private class_2338 pos;
        private boolean alive = true;

        Transmitter(class_2338 pos, Couple<RedstoneLinkNetworkHandler.Frequency> key) {
            this.pos = pos;
            this.key = key;
        }

        @Override
        public int getTransmittedStrength() {
            return alive ? 15 : 0;
        }

        @Override
        public void setReceivedStrength(int power) {
        }

        @Override
        public boolean isListening() {
            return false;
        }

        @Override
        public boolean isAlive() {
            return alive;
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return key;
        }

        @Override
        public class_2338 getLocation() {
            return pos;
        }
    }
}
