// Stand-in for Minecraft 1.20.1 net.minecraft.server.integrated.IntegratedServerLoader (intermediary class_7196):
// starts a new singleplayer world for the client. Worlds here are flat maps with one overworld, so the generator
// options and dimensions are not used; the level name and settings go to the starter the host installs.
package net.minecraft;

import java.util.function.Function;

public class class_7196 {
    /** Installed by the host: starts the integrated server for the level and connects the client to it. */
    public static Starter starter = (client, levelName, levelInfo) -> {
        throw new IllegalStateException("No integrated server starter installed");
    };

    private final class_310 client;

    public class_7196(class_310 client) { this.client = client; }

    public void method_41895(String levelName, class_1940 levelInfo, class_5285 generatorOptions,
                             Function<class_5455, ?> dimensionsGetter) {
        starter.start(client, levelName, levelInfo);
    }

    @FunctionalInterface
    public interface Starter {
        void start(class_310 client, String levelName, class_1940 levelInfo);
    }
}
