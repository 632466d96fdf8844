// Stand-in for Minecraft 1.20.1 net.minecraft.item.ItemStack (intermediary class_1799): an item with a count and an
// optional NBT tag (enchantments, damage, sub tags), read from and written to NBT as the game does.
package net.minecraft;

import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null); // EMPTY

    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    private class_1799(class_2487 nbt) {
        this(class_7923.field_41178.method_10223(new class_2960(nbt.method_10558("id"))), nbt.method_10571("Count"));
        if (nbt.method_10573("tag", 10)) this.nbt = nbt.method_10562("tag").method_10553();
    }

    public static class_1799 method_7915(class_2487 nbt) {
        try {
            return new class_1799(nbt);
        } catch (RuntimeException e) {
            return field_8037;
        }
    }

    public class_2487 method_7953(class_2487 out) {
        out.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        out.method_10567("Count", (byte) count);
        if (nbt != null) out.method_10566("tag", nbt.method_10553());
        return out;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_31574(class_1792 other) { return method_7909() == other; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { this.count = count; }
    public void method_7933(int amount) { count += amount; }
    public void method_7934(int amount) { count -= amount; }
    public int method_7914() { return method_7909().method_7882(); }
    public boolean method_7946() { return method_7914() > 1 && !method_7963(); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        if (nbt != null) copy.nbt = nbt.method_10553();
        return copy;
    }

    public class_1799 method_46651(int count) {
        class_1799 copy = method_7972();
        if (!copy.method_7960()) copy.count = count;
        return copy;
    }

    /** Same item, count and tag (two empty stacks are equal). */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7960() ? b.method_7960() : a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_31574(b.method_7909()) && Objects.equals(a.nbt, b.nbt);
    }

    // ---- NBT ----
    public boolean method_7985() { return !method_7960() && nbt != null && !nbt.method_33133(); }
    public class_2487 method_7969() { return nbt; }
    public void method_7980(class_2487 nbt) { this.nbt = nbt; }

    public class_2487 method_7948() {
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }

    public class_2487 method_7941(String key) {
        return nbt != null && nbt.method_10573(key, 10) ? nbt.method_10562(key) : null;
    }

    public class_2487 method_7911(String key) {
        if (nbt != null && nbt.method_10573(key, 10)) return nbt.method_10562(key);
        class_2487 sub = new class_2487();
        method_7948().method_10566(key, sub);
        return sub;
    }

    public void method_7983(String key) {
        if (nbt == null || !nbt.method_10545(key)) return;
        nbt.method_10551(key);
        if (nbt.method_33133()) nbt = null;
    }

    // ---- enchantments ----
    public class_2499 method_7921() {
        return nbt != null ? nbt.method_10554("Enchantments", 10) : new class_2499();
    }

    public boolean method_7942() {
        return nbt != null && nbt.method_10573("Enchantments", 9) && !nbt.method_10554("Enchantments", 10).isEmpty();
    }

    // ---- damage ----
    public boolean method_7963() {
        return !method_7960() && method_7909().method_7846() && (nbt == null || !nbt.method_10577("Unbreakable"));
    }

    public int method_7919() { return nbt == null ? 0 : nbt.method_10550("Damage"); }
    public void method_7974(int damage) { method_7948().method_10569("Damage", Math.max(0, damage)); }

    /** Wears the stack by the amount; a broken stack shrinks by one and the callback runs. */
    public <T extends class_1309> void method_7956(int amount, T entity, Consumer<T> breakCallback) {
        if (entity.method_37908().field_9236 || !method_7963()) return;
        if (entity instanceof class_1657 player && player.method_31549().field_7477) return;
        // The game first lets each Unbreaking level spare some damage points by chance and then
        // counts the broken-item statistic after a break; this stub adds the whole amount and
        // counts nothing.
        int damage = method_7919() + amount;
        method_7974(damage);
        if (damage >= method_7909().method_7841()) {
            breakCallback.accept(entity);
            method_7934(1);
            method_7974(0);
        }
    }

    // ---- use ----
    public class_1271<class_1799> method_7913(class_1937 world, class_1657 user, class_1268 hand) {
        return method_7909().method_7836(world, user, hand);
    }

    /**
     * The game also returns PASS for a player who may not modify the world unless the stack's
     * CanPlaceOn tag allows the block, and it counts the used-item statistic; this stub only asks
     * the item.
     */
    public class_1269 method_7981(class_1838 context) { return method_7909().method_7884(context); }

    /** Takes up to the amount off this stack into a new stack. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    /** The name line, then the item's own lines. */
    public List<class_2561> method_7950(class_1657 player, class_1836 context) {
        List<class_2561> lines = new ArrayList<>();
        // The game colours this name by rarity and adds enchantment, attribute, unbreakable,
        // durability and advanced lines. This stub has only the name and the item's own lines
        // before the Fabric hook.
        lines.add(method_7964());
        method_7909().method_7851(this, player == null ? null : player.method_37908(), lines, context);
        // Fabric's hook: tooltip listeners may edit the finished lines.
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, lines);
        return lines;
    }

    // ---- other ----
    public Multimap<class_1320, class_1322> method_7926(class_1304 slot) { return method_7909().method_7844(slot); }
    public int method_7935() { return method_7909().method_7881(this); }
    /**
     * The game first shows a custom name from the display tag; this stub always asks the item.
     */
    public class_2561 method_7964() { return method_7909().method_7864(this); }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
