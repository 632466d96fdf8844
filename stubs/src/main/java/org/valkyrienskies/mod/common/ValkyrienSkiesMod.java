// Stand-in for Valkyrien Skies org.valkyrienskies.mod.common.ValkyrienSkiesMod: the mod object holding the core API, the ship mounting entity type and the block entity physics tickers per dimension.
package org.valkyrienskies.mod.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;
import net.minecraft.class_2338;

import org.valkyrienskies.core.api.VsCoreApi;
import org.valkyrienskies.mod.api.BlockEntityPhysicsListener;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

public final class ValkyrienSkiesMod {
    public static final ValkyrienSkiesMod INSTANCE = new ValkyrienSkiesMod();
    public static final class_1299<ShipMountingEntity> SHIP_MOUNTING_ENTITY_TYPE = ShipMountingEntity.createType();
    private static final VsCoreApi API = new VsCoreApi();

    private final Map<String, Map<class_2338, BlockEntityPhysicsListener>> physTickers = new ConcurrentHashMap<>();

    private ValkyrienSkiesMod() {}

    public static VsCoreApi getApi() {
        return API;
    }

    public void addBlockEntityPhysTicker(String dimension, class_2338 pos, BlockEntityPhysicsListener listener) {
        blockEntityPhysTickers(dimension).put(pos.method_10062(), listener);
    }

    public BlockEntityPhysicsListener getBlockEntityPhysTicker(String dimension, class_2338 pos) {
        return blockEntityPhysTickers(dimension).get(pos);
    }

    /** The live ticker map of a dimension, read by the physics step. */
    public Map<class_2338, BlockEntityPhysicsListener> blockEntityPhysTickers(String dimension) {
        return physTickers.computeIfAbsent(dimension, d -> new ConcurrentHashMap<>());
    }
}
