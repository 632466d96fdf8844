// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerPlayNetworkHandler (intermediary class_3244): a
// connected player's server-side connection; it counts the ticks the player spends in the air without flying.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 implements class_5629 {
    public final class_3222 field_14140; // player
    private int field_14138;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.field_14140 = player;
        player.field_13987 = this;
    }

    @Override public class_3222 method_32311() { return field_14140; }

    public void method_18784() {
        class_3222 p = field_14140;
        boolean floating = !p.method_24828() && !p.method_5765() && !p.method_31549().field_7478 && !p.method_5799() && !p.method_6101();
        field_14138 = floating ? field_14138 + 1 : 0;
    }
}
