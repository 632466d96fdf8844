// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerPlayerInteractionManager (intermediary class_3225):
// a server player's game mode and its right clicks: item use (after Fabric's UseItemCallback) and use on a block
// (the block's use, then the held item's use-on, which for a block item places it).
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseItemCallback;

public class class_3225 {
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) { }

    public class_1934 method_14257() { return gameMode; }

    public boolean method_30118(class_1934 gameMode) {
        if (gameMode == this.gameMode) return false;
        this.gameMode = gameMode;
        return true;
    }

    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        if (gameMode == class_1934.field_9219) return class_1269.field_5811;
        if (player.method_7357().method_7904(stack.method_7909())) return class_1269.field_5811;
        class_1271<class_1799> hook = UseItemCallback.EVENT.invoker().interact(player, world, hand);
        if (hook.method_5467() != class_1269.field_5811) return hook.method_5467();
        int count = stack.method_7947();
        int damage = stack.method_7919();
        class_1271<class_1799> result = stack.method_7913(world, player, hand);
        class_1799 out = result.method_5466();
        if (out == stack && out.method_7947() == count && out.method_7935() <= 0 && out.method_7919() == damage) {
            return result.method_5467();
        }
        if (result.method_5467() == class_1269.field_5814 && out.method_7935() > 0 && !player.method_6115()) {
            return result.method_5467();
        }
        if (stack != out) player.method_6122(hand, out);
        // Only the count is put back for a creative player, unlike Minecraft, which also restores
        // a damageable stack's damage.
        if (player.method_7337() && out != class_1799.field_8037) out.method_7939(count);
        if (out.method_7960()) player.method_6122(hand, class_1799.field_8037);
        return result.method_5467();
    }

    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        // A spectator always gets PASS here; in Minecraft a spectator can open the block's screen
        // and then gets SUCCESS.
        if (gameMode == class_1934.field_9219) return class_1269.field_5811;
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        boolean holding = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (!(player.method_5715() && holding)) {
            class_1269 used = state.method_26204().method_9534(state, world, pos, player, hand, hit);
            if (used.method_23665()) return used;
        }
        if (stack.method_7960() || player.method_7357().method_7904(stack.method_7909())) return class_1269.field_5811;
        class_1838 context = new class_1838(player, hand, hit);
        int count = stack.method_7947();
        class_1269 result = stack.method_7981(context);
        if (player.method_7337()) stack.method_7939(count);
        return result;
    }
}
