// Stand-in for Fabric Loader net.fabricmc.loader.api.FabricLoader: the loaded mod ids, the run
// directory and the side, all filled in by the launcher.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = ConcurrentHashMap.newKeySet();
    private volatile Path gameDir = Path.of("").toAbsolutePath();
    private volatile EnvType environment = EnvType.CLIENT;

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    /** Launcher: a mod with this id was found and loaded. */
    public void addMod(String id) {
        mods.add(id);
    }

    /** Launcher: the run directory. */
    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    /** Launcher: the physical side it runs as. */
    public void setEnvironmentType(EnvType type) {
        environment = type;
    }
}
