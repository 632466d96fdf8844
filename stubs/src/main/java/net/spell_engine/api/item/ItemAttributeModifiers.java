// Stand-in for Spell Engine net.spell_engine.api.item.ItemAttributeModifiers: a list of attribute
// modifiers, each for an equipment slot.
package net.spell_engine.api.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;

public final class ItemAttributeModifiers {
    public final List<Entry> entries;

    private ItemAttributeModifiers(List<Entry> entries) {
        this.entries = List.copyOf(entries);
    }

    public static Builder builder() {
        return new Builder();
    }

    public record Entry(class_1320 attribute, class_1322 modifier, Slot slot) {}

    public enum Slot {
        MAINHAND(class_1304.field_6173);

        public final class_1304 equipmentSlot;

        Slot(class_1304 equipmentSlot) {
            this.equipmentSlot = equipmentSlot;
        }
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        private Builder() {}

        public Builder add(class_1320 attribute, class_1322 modifier, Slot slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(entries);
        }
    }
}
