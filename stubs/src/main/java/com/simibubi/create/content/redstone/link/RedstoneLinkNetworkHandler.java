// Stand-in for Create 6 com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler: per world, the links grouped by their frequency pair; every listening link receives the strongest signal of the links of its pair within range.
package com.simibubi.create.content.redstone.link;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.class_1799;
import net.minecraft.class_1936;

public class RedstoneLinkNetworkHandler {
    /** Links further apart than this (in blocks) do not hear each other. */
    public static final int RANGE = 256;

    private final Map<class_1936, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> connections = new WeakHashMap<>();

    public void addToNetwork(class_1936 world, IRedstoneLinkable actor) {
        networkOf(world, actor.getNetworkKey()).add(actor);
        updateNetworkOf(world, actor);
    }

    public void removeFromNetwork(class_1936 world, IRedstoneLinkable actor) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> networks = connections.get(world);
        if (networks == null) {
            return;
        }
        Set<IRedstoneLinkable> network = networks.get(actor.getNetworkKey());
        if (network == null) {
            return;
        }
        network.remove(actor);
        if (network.isEmpty()) {
            networks.remove(actor.getNetworkKey());
        }
        updateNetworkOf(world, actor);
    }

    /** Drops dead links from the actor's network and gives each listener the strongest signal in its range. */
    public void updateNetworkOf(class_1936 world, IRedstoneLinkable actor) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> networks = connections.get(world);
        Set<IRedstoneLinkable> network = networks == null ? null : networks.get(actor.getNetworkKey());
        if (network == null) {
            return;
        }
        for (Iterator<IRedstoneLinkable> it = network.iterator(); it.hasNext();) {
            if (!it.next().isAlive()) {
                it.remove();
            }
        }
        for (IRedstoneLinkable receiver : network) {
            if (!receiver.isListening()) {
                continue;
            }
            int power = 0;
            for (IRedstoneLinkable transmitter : network) {
                if (transmitter != receiver && inRange(receiver, transmitter)) {
                    power = Math.max(power, transmitter.getTransmittedStrength());
                }
            }
            receiver.setReceivedStrength(power);
        }
    }

    private static boolean inRange(IRedstoneLinkable a, IRedstoneLinkable b) {
        return a.getLocation().method_10262(b.getLocation()) < (double) RANGE * RANGE;
    }

    private Set<IRedstoneLinkable> networkOf(class_1936 world, Couple<Frequency> key) {
        return connections.computeIfAbsent(world, w -> new HashMap<>()).computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    /** One half of a link's key: an item and its NBT, or EMPTY for no item. */
    public static final class Frequency {
        public static final Frequency EMPTY = new Frequency(class_1799.field_8037);

        private final class_1799 stack;

        private Frequency(class_1799 stack) {
            this.stack = stack;
        }

        public static Frequency of(class_1799 stack) {
            return stack.method_7960() ? EMPTY : new Frequency(stack.method_46651(1));
        }

        public class_1799 getStack() {
            return stack;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Frequency f && class_1799.method_31577(stack, f.stack)
                    && stack.method_7960() == f.stack.method_7960();
        }

        @Override
        public int hashCode() {
            return stack.method_7960() ? 0 : stack.method_7909().hashCode();
        }
    }
}
