// Stand-in for Minecraft 1.20.1 net.minecraft.client.network.ClientPlayNetworkHandler (intermediary class_634):
// the client's connection to the in-process server. What vanilla would send as packets goes straight to
// the Server the host supplies, which acts for the player on the server side.
package net.minecraft;

public class class_634 {
    private final class_310 client;
    private final Server server;

    /** The server side of the connection, implemented by the host. */
    public interface Server {
        void interactBlock(class_1268 hand, class_3965 hit);

        void interactItem(class_1268 hand);

        /** The hotbar slot the player picked. */
        void selectSlot(int slot);

        /** The player's look, as the move packet gives it. */
        void look(float yaw, float pitch);

        void attackEntity(int entityId);

        boolean attackBlock(class_2338 pos, class_2350 side);

        void clickCreativeStack(class_1799 stack, int slot);

        void closeHandledScreen();

        /** The player-command packet's press (true) or release (false) of the shift key. */
        void shiftKey(boolean pressed);
    }

    public class_634(class_310 client, Server server) {
        this.client = client;
        this.server = server;
    }

    public Server server() { return server; }

    @Override public String toString() { return "ClientPlayNetworkHandler[" + client.field_1724 + "]"; }
}
