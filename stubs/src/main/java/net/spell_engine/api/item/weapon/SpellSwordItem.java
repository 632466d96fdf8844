// Stand-in for Spell Engine net.spell_engine.api.item.weapon.SpellSwordItem: a sword-like item of a
// tool material whose attribute modifiers per slot are the ones set on it.
package net.spell_engine.api.item.weapon;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1834;
import net.spell_engine.api.item.ItemAttributeModifiers;

public class SpellSwordItem extends class_1792 {
    public final class_1834 material;
    private ItemAttributeModifiers attributes;

    public SpellSwordItem(class_1834 material, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
    }

    public void setAttributes(ItemAttributeModifiers attributes) {
        this.attributes = attributes;
    }

    @Override
    public Multimap<class_1320, class_1322> method_7844(class_1304 slot) {
        if (attributes == null) return super.method_7844(slot);
        ImmutableMultimap.Builder<class_1320, class_1322> map = ImmutableMultimap.builder();
        for (ItemAttributeModifiers.Entry e : attributes.entries) {
            if (e.slot().equipmentSlot == slot) map.put(e.attribute(), e.modifier());
        }
        return map.build();
    }
}
