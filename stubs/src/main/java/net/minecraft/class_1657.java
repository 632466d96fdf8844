// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.PlayerEntity (intermediary class_1657): a player with
// profile, inventory, abilities, item cooldowns, an attack with the attack cooldown, and the messages sent to it.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

public class class_1657 extends class_1309 {
    private static final int KEPT_MESSAGES = 100;

    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1796 itemCooldownManager = new class_1796();
    /** The last messages sent to this player (chat and action bar), oldest first. */
    public final List<class_2561> messages = new ArrayList<>();
    public class_1703 field_7512; // currentScreenHandler, null while no screen is open
    protected int lastAttackedTicks;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.gameProfile = profile;
        this.uuid = profile.getId() != null ? profile.getId()
                : java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + profile.getName()).getBytes(StandardCharsets.UTF_8));
        this.standingEyeHeight = 1.62F;
        addAttribute(class_5134.field_23721, 1.0);
        addAttribute(class_5134.field_23723, 4.0);
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
    }

    public GameProfile method_7334() { return gameProfile; }
    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public class_1796 method_7357() { return itemCooldownManager; }

    public boolean method_7337() { return abilities.field_7477; }
    @Override public boolean method_7325() { return false; }
    public boolean method_7340() { return false; }
    @Override public class_3419 method_5634() { return class_3419.field_15248; }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
        if (messages.size() > KEPT_MESSAGES) messages.remove(0);
    }

    /** Tells the player's client of its abilities; a server player does (there is no client to tell here). */
    public void method_7355() { }

    public void method_23670() { fallFlying = false; }

    // ---- equipment comes from the inventory ----
    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.field_7544.get(0);
            default -> inventory.field_7548.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6173 -> inventory.method_5447(inventory.field_7545, stack);
            case field_6171 -> inventory.field_7544.set(0, stack);
            default -> inventory.field_7548.set(slot.ordinal() - 2, stack);
        }
    }

    // ---- screens ----
    public OptionalInt method_17355(class_3908 factory) { return OptionalInt.empty(); }

    public void method_7346() {
        if (field_7512 != null) field_7512.method_7595(this);
        field_7512 = null;
    }

    // ---- attack ----
    /** Progress of the attack cooldown, 0 right after an attack and 1 once recharged. */
    public float method_7261(float baseTime) {
        float cooldown = (float) (20.0 / method_26825(class_5134.field_23723));
        return Math.max(0, Math.min(1, (lastAttackedTicks + baseTime) / cooldown));
    }

    public void method_7324(class_1297 target) {
        float charge = method_7261(0.5F);
        float damage = (float) method_26825(class_5134.field_23721) * (0.2F + charge * charge * 0.8F);
        lastAttackedTicks = 0;
        if (damage > 0) target.method_5643(method_48923().method_48802(this), damage);
    }

    /** Drops the stack in front of the player as an item entity. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6988();
        class_243 look = method_5720();
        item.method_18800(look.field_1352 * 0.3, look.field_1351 * 0.3 + 0.1, look.field_1350 * 0.3);
        method_37908().method_8649(item);
        return item;
    }

    /** A dead player stays in the world until it respawns. */
    @Override
    protected void updatePostDeath() { deathTime++; }

    @Override
    public void method_5773() {
        // A sneaking player gets off its vehicle; the server decides.
        if (!method_37908().field_9236 && method_5715() && method_5765()) {
            method_5848();
            method_5660(false);
        }
        super.method_5773();
        lastAttackedTicks++;
        itemCooldownManager.method_7903();
    }
}
