// Stand-in for Minecraft 1.20.1 net.minecraft.client.network.ClientPlayerEntity (intermediary class_746):
// the local player: movement input read from the keys each tick (the sneak key makes it sneak), its sneaking and
// its look told to the server when they change, messages shown on the HUD, closing a handled screen told to the server.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private final class_310 client;
    public class_744 field_3913; // input
    private boolean lastSneaking;
    private float lastYaw, lastPitch;

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, class_2338.field_10980, 0, profile);
        this.client = client;
        this.field_3913 = new class_743(client.field_1690);
    }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        super.method_7353(message, overlay);
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.addChatMessage(message);
    }

    @Override public void method_7346() {
        if (client.method_1562() != null) client.method_1562().server().closeHandledScreen();
        super.method_7346();
        client.method_1507(null);
    }

    /** This client's own player is the main player. */
    @Override public boolean method_7340() { return true; }

    @Override public void method_5773() {
        method_6007();
        super.method_5773();
        if (client.method_1562() != null) method_3136();
    }

    /**
     * A change of sneaking goes to the server as the player-command packet (press or release shift), a change of
     * look as the move packet; the position is not sent, as this player does not walk.
     */
    private void method_3136() {
        if (method_5715() != lastSneaking) {
            lastSneaking = method_5715();
            client.method_1562().server().shiftKey(lastSneaking);
        }
        if (method_36454() != lastYaw || method_36455() != lastPitch) {
            lastYaw = method_36454();
            lastPitch = method_36455();
            client.method_1562().server().look(lastYaw, lastPitch);
        }
    }

    /** Each tick the movement input is built from the keys (sneaking slows it); the player sneaks while the sneak key is held. */
    public void method_6007() {
        field_3913.method_3129(method_5715(), 0.3F);
        method_5660(field_3913.field_3903);
    }
}
