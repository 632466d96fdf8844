// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerPlayerEntity (intermediary class_3222): a player
// on the server, with its connection, its interaction manager (game mode) and teleporting between worlds. Its
// movement comes from its client, so the server applies no physics to it: it is only on the ground while the
// block below its feet is solid.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995; // server
    public final class_3225 field_13974;      // interactionManager
    public class_3244 field_13987;            // networkHandler, set when the player connects
    private int screenHandlerSyncId;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, world.method_43126(), 0.0F, profile);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    @Override protected void move() {
        method_24830(solid(class_2338.method_49637(method_23317(), method_23318() - 0.2, method_23321())));
    }

    @Override public boolean method_7337() { return field_13974.method_14257() == class_1934.field_9220; }
    @Override public boolean method_7325() { return field_13974.method_14257() == class_1934.field_9219; }

    public boolean method_7336(class_1934 gameMode) {
        if (!field_13974.method_30118(gameMode)) return false;
        class_1656 a = method_31549();
        a.field_7477 = gameMode == class_1934.field_9220;
        a.field_7480 = a.field_7478 = gameMode == class_1934.field_9220 || gameMode == class_1934.field_9219;
        a.field_7479 = gameMode == class_1934.field_9219 || (a.field_7479 && a.field_7478);
        a.field_7476 = gameMode == class_1934.field_9215 || gameMode == class_1934.field_9220;
        method_7355();
        return true;
    }

    /** The abilities update: the host delivers this player's abilities and game mode to its client. */
    @Override public void method_7355() { abilitiesChanged = true; }

    public boolean abilitiesChanged;

    @Override public void method_43496(class_2561 message) { method_7353(message, false); }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_31549().field_7480 && !source.method_49708(class_8111.field_42347)) return false;
        return super.method_5643(source, amount);
    }

    /** Moves the player to the position in the target world, leaving its vehicle first. */
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        method_5848();
        if (target != method_37908()) {
            method_51469().removePlayer(this);
            method_51502(target);
            target.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    @Override
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        if (field_7512 != null) method_7346();
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenHandlerSyncId, method_31548(), this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        // What the open-screen packet tells the client; Fabric's extended factories add their opening data.
        class_2540 data = new class_2540(io.netty.buffer.Unpooled.buffer());
        if (factory instanceof net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory extended) {
            extended.writeScreenOpeningData(this, data);
        }
        openedScreen = new OpenScreen(screenHandlerSyncId, handler.method_17358(), factory.method_5476(), data);
        return OptionalInt.of(screenHandlerSyncId);
    }

    /** A screen the server opened for this player, waiting for the host to deliver it to the client. */
    public record OpenScreen(int syncId, class_3917<?> type, class_2561 title, class_2540 data) {}

    public OpenScreen openedScreen;
}
