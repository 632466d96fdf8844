// Stand-in for Minecraft 1.20.1 net.minecraft.server.command.ServerCommandSource (intermediary class_2168): who runs a
// command, where, with which permission level, and where its feedback goes.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final class_2165 output;
    private final class_243 position;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final class_2561 displayName;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final boolean silent;

    public class_2168(class_2165 output, class_243 position, class_3218 world, int level, String name,
                      class_2561 displayName, MinecraftServer server, class_1297 entity) {
        this(output, position, world, level, name, displayName, server, entity, false);
    }

    private class_2168(class_2165 output, class_243 position, class_3218 world, int level, String name,
                       class_2561 displayName, MinecraftServer server, class_1297 entity, boolean silent) {
        this.output = output;
        this.position = position;
        this.world = world;
        this.level = level;
        this.name = name;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public class_2168 method_9217() {
        return silent ? this : new class_2168(output, position, world, level, name, displayName, server, entity, true);
    }

    @Override public boolean method_9259(int level) { return this.level >= level; }

    public String method_9214() { return name; }
    public class_3218 method_9225() { return world; }
    public MinecraftServer method_9211() { return server; }
    public class_243 method_9222() { return position; }

    /**
     * The broadcastToOps argument is ignored in this stub; in Minecraft a true value also relays
     * the feedback to other operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) output.method_43496(feedback.get());
    }

    public void method_9213(class_2561 message) {
        if (!silent) output.method_43496(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
