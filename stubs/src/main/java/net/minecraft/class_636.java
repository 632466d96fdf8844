// Stand-in for Minecraft 1.20.1 net.minecraft.client.network.ClientPlayerInteractionManager (intermediary class_636):
// the player's block/item interactions: run on the client side as the game does, then sent to the server.
package net.minecraft;

public class class_636 {
    private final class_310 client;
    private final class_634 networkHandler;
    private final class_1934 gameMode;

    public class_636(class_310 client, class_634 networkHandler, class_1934 gameMode) {
        this.client = client;
        this.networkHandler = networkHandler;
        this.gameMode = gameMode;
    }

    public float method_2904() { return gameMode == class_1934.field_9220 ? 5.0F : 4.5F; }

    /** Right click on a block: the block's use (unless sneaking with something in hand), then the held item's use-on. */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_1799 stack = player.method_5998(hand);
        boolean handsFull = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        class_1269 result = class_1269.field_5811;
        if (!(player.method_5715() && handsFull)) {
            class_2680 state = client.field_1687.method_8320(hit.method_17777());
            result = state.method_26204().method_9534(state, client.field_1687, hit.method_17777(), player, hand, hit);
        }
        if (!result.method_23665() && !stack.method_7960()) {
            result = stack.method_7981(new class_1838(player, hand, hit));
        }
        networkHandler.server().interactBlock(hand, hit);
        return result;
    }

    /** Right click with an item in the air. */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        class_1269 result = player.method_5998(hand).method_7913(client.field_1687, player, hand).method_5467();
        networkHandler.server().interactItem(hand);
        return result;
    }

    public boolean method_2910(class_2338 pos, class_2350 side) { return networkHandler.server().attackBlock(pos, side); }

    public void method_2909(class_1799 stack, int slot) { networkHandler.server().clickCreativeStack(stack, slot); }
}
