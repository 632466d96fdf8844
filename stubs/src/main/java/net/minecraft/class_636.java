// Stand-in for Minecraft 1.20.1 net.minecraft.client.network.ClientPlayerInteractionManager (intermediary class_636):
// the player's block/item interactions: run on the client side as the game does, then sent to the server, each
// after the hotbar slot the player picked, which also goes to the server on the tick it changes.
package net.minecraft;

import com.simibubi.create.AllItems;

public class class_636 {
    /** How much further Create's extendo grip, held in either hand, lets the player reach. */
    private static final float GRIP_REACH = 3.0F;

    private final class_310 client;
    private final class_634 networkHandler;
    private class_1934 gameMode;
    private int lastSelectedSlot;

    public class_636(class_310 client, class_634 networkHandler, class_1934 gameMode) {
        this.client = client;
        this.networkHandler = networkHandler;
        this.gameMode = gameMode;
    }

    /** The game mode the server set for this player. */
    public void method_2907(class_1934 gameMode) { this.gameMode = gameMode; }

    public float method_2904() {
        float reach = gameMode == class_1934.field_9220 ? 5.0F : 4.5F;
        class_746 player = client.field_1724;
        boolean grip = player != null && (player.method_6047().method_31574(AllItems.EXTENDO_GRIP) || player.method_6079().method_31574(AllItems.EXTENDO_GRIP));
        return grip ? reach + GRIP_REACH : reach;
    }

    public void method_2927() { method_2911(); }

    /** Tells the server the hotbar slot the player picked, when it changed since last told. */
    private void method_2911() {
        int slot = client.field_1724.method_31548().field_7545;
        if (slot == lastSelectedSlot) return;
        lastSelectedSlot = slot;
        networkHandler.server().selectSlot(slot);
    }

    /** Right click on a block: the block's use (unless sneaking with something in hand), then the held item's use-on. */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        method_2911();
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
        method_2911();
        class_1269 result = player.method_5998(hand).method_7913(client.field_1687, player, hand).method_5467();
        networkHandler.server().interactItem(hand);
        return result;
    }

    /** Left click on an entity: the server's player attacks it. */
    public void method_2918(class_1657 player, class_1297 target) {
        method_2911();
        networkHandler.server().attackEntity(target.method_5628());
    }

    public boolean method_2910(class_2338 pos, class_2350 side) {
        method_2911();
        return networkHandler.server().attackBlock(pos, side);
    }

    public void method_2909(class_1799 stack, int slot) { networkHandler.server().clickCreativeStack(stack, slot); }
}
