// Stand-in for Minecraft 1.20.1 net.minecraft.entity.LivingEntity (intermediary class_1309): health, damage with
// the game's invulnerability frames, attributes with item modifiers, status effects, equipment, hand swing,
// the item in use.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    /**
     * A fixed swing length; Minecraft shortens it with haste and lengthens it with mining fatigue.
     */
    private static final int SWING_DURATION = 6;

    private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_1291, class_1293> effects = new HashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    /** The stacks whose attribute modifiers are currently applied, per slot. */
    private final Map<class_1304, class_1799> appliedEquipment = new EnumMap<>(class_1304.class);
    private float health;
    protected float lastDamageTaken;
    protected int deathTime;
    public boolean field_6252;    // handSwinging
    public int field_6279;        // handSwingTicks
    public class_1268 field_6266; // preferredHand
    protected boolean fallFlying;
    protected class_1799 field_6277 = class_1799.field_8037; // activeItemStack
    protected int field_6222;                                 // itemUseTimeLeft
    private class_1268 activeHand = class_1268.field_5808;
    private final class_5819 random = class_5819.method_43047();

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        addAttribute(class_5134.field_23716, 20.0);
        health = (float) attributes.get(class_5134.field_23716).method_6194();
    }

    protected void addAttribute(class_1320 attribute, double base) {
        class_1324 instance = new class_1324(attribute);
        instance.method_6192(base);
        attributes.put(attribute, instance);
    }

    @Override protected boolean hasGravity() { return true; }

    public class_5819 method_6051() { return random; }

    // ---- health ----
    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0, Math.min(health, method_6063())); }
    public float method_6063() { return (float) method_26825(class_5134.field_23716); }
    public boolean method_29504() { return health <= 0; }
    @Override public boolean method_5805() { return !method_31481() && health > 0; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().field_9236 || method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (field_6008 > 10) {
            // Still in the invulnerability frames of the last hit: only the part above that hit counts.
            if (amount <= lastDamageTaken) return false;
            applyDamage(amount - lastDamageTaken);
            lastDamageTaken = amount;
        } else {
            lastDamageTaken = amount;
            field_6008 = 20;
            applyDamage(amount);
        }
        // Knockback follows every hit that gets through, even the extra part taken during
        // invulnerability frames, where Minecraft gives none; an attacker on the same spot pushes
        // along a fixed z here instead of a random direction.
        class_1297 attacker = source.method_5529();
        if (attacker != null) {
            double dx = attacker.method_23317() - method_23317(), dz = attacker.method_23321() - method_23321();
            if (dx * dx + dz * dz < 1.0e-4) { dx = 0; dz = 0.01; }
            takeKnockback(0.4, dx, dz);
        }
        return true;
    }

    protected void applyDamage(float amount) {
        // Takes the whole amount off health; Minecraft first reduces it by armor, resistance and
        // absorption.
        method_6033(health - amount);
    }

    protected void takeKnockback(double strength, double x, double z) {
        // No knockback resistance is applied; Minecraft scales the strength by one minus that
        // attribute.
        double len = Math.sqrt(x * x + z * z);
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2 - x / len * strength, method_24828() ? Math.min(0.4, v.field_1351 / 2 + strength) : v.field_1351,
                v.field_1350 / 2 - z / len * strength);
        field_6037 = true;
    }

    /** Attacks the target with this entity's attack damage, as a mob does. */
    public boolean method_6121(class_1297 target) {
        // Here any living entity swings and deals its attack damage; in Minecraft this
        // living-entity version only records the target and returns false.
        method_6104(class_1268.field_5808);
        return target.method_5643(method_48923().method_48812(this), (float) method_26825(class_5134.field_23721));
    }

    // ---- attributes ----
    public class_1324 method_5996(class_1320 attribute) {
        syncEquipmentModifiers();
        return attributes.get(attribute);
    }

    public double method_26825(class_1320 attribute) {
        class_1324 instance = method_5996(attribute);
        return instance != null ? instance.method_6194() : attribute.method_6169();
    }

    /** Applies the attribute modifiers of the equipped stacks whenever the equipment changed. */
    private void syncEquipmentModifiers() {
        for (class_1304 slot : class_1304.values()) {
            class_1799 now = method_6118(slot);
            class_1799 before = appliedEquipment.getOrDefault(slot, class_1799.field_8037);
            if (now == before) continue;
            before.method_7926(slot).forEach((attr, mod) -> {
                class_1324 i = attributes.get(attr);
                if (i != null) i.method_6202(mod);
            });
            now.method_7926(slot).forEach((attr, mod) -> {
                class_1324 i = attributes.get(attr);
                if (i != null) { i.method_6202(mod); i.method_26835(mod); }
            });
            appliedEquipment.put(slot, now);
        }
    }

    // ---- status effects ----
    public Map<class_1291, class_1293> method_6088() { return java.util.Collections.unmodifiableMap(effects); }

    public boolean method_6092(class_1293 effect) {
        class_1293 old = effects.get(effect.method_5579());
        // A weaker effect is dropped; Minecraft keeps a lower-amplifier, longer one hidden under
        // the stronger, to resume when that ends.
        if (old != null && old.method_5578() > effect.method_5578()) return false;
        if (old != null && old.method_5578() == effect.method_5578() && old.method_5584() >= effect.method_5584()) return false;
        effects.put(effect.method_5579(), effect);
        return true;
    }

    // ---- equipment and hands ----
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    @Override public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public boolean method_24518(class_1792 item) { return method_6047().method_31574(item) || method_6079().method_31574(item); }
    public class_1306 method_6068() { return class_1306.field_6183; }

    public void method_6104(class_1268 hand) {
        if (!field_6252 || field_6279 >= SWING_DURATION / 2 || field_6279 < 0) {
            field_6279 = -1;
            field_6252 = true;
            field_6266 = hand;
        }
    }

    /** Tool-break feedback is client rendering and sound; nothing to keep here. */
    public void method_20236(class_1268 hand) { }

    // ---- item use ----
    /** Starts using the stack in the hand for its use time, as an item with a timed use (food, a bow) does. */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        field_6277 = stack;
        field_6222 = stack.method_7935();
        activeHand = hand;
    }

    public boolean method_6115() { return !field_6277.method_7960(); }

    public void method_6021() {
        field_6277 = class_1799.field_8037;
        field_6222 = 0;
    }

    public boolean method_6101() {
        return !method_7325() && method_37908().method_8320(method_24515()).method_26164(class_3481.field_22414);
    }

    public boolean method_6128() { return fallFlying; }

    // ---- riding ----
    @Override
    public void method_5848() {
        class_1297 vehicle = method_5854();
        super.method_5848();
        if (vehicle != null && vehicle != method_5854() && !method_37908().field_9236) method_6038(vehicle);
    }

    /** Puts this entity down after it left the vehicle: on top of the vehicle's box. */
    public void method_6038(class_1297 vehicle) {
        method_33567(vehicle.method_23317(), vehicle.method_5829().field_1325, vehicle.method_23321());
    }

    @Override protected void tickInVoid() { method_5643(method_48923().method_48829(), 4.0F); }

    // ---- ticking ----
    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6008 > 0) field_6008--;
        if (field_6252) {
            if (++field_6279 >= SWING_DURATION) { field_6279 = 0; field_6252 = false; }
        } else {
            field_6279 = 0;
        }
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
        syncEquipmentModifiers();
        // The use goes on while its item stays in the hand, until its time is up.
        if (method_6115() && (method_5998(activeHand).method_7909() != field_6277.method_7909() || --field_6222 <= 0)) method_6021();
        if (method_29504()) updatePostDeath();
    }

    /** A dead entity is removed once its death has lasted a second. */
    protected void updatePostDeath() {
        if (++deathTime >= 20) method_31472();
    }
}
