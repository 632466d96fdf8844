// Stand-in for Minecraft 1.20.1 net.minecraft.fluid.Fluid (intermediary class_3611): a fluid kind with its default
// fluid state and the fluid tags it belongs to.
package net.minecraft;

import java.util.Set;

public class class_3611 {
    private final String tag;
    private final class_3610 defaultState;

    // tag: id path of the vanilla fluid tag it is in ("water", "lava"), or null for none
    class_3611(String tag, boolean still) {
        this.tag = tag;
        this.defaultState = new class_3610(this, still);
    }

    public class_3610 method_15785() {
        return defaultState;
    }

    boolean isInTag(class_6862<class_3611> tagKey) {
        return tag != null && tagKey.id().equals(new class_2960(tag));
    }

    class_2680 blockState() {
        return class_2246.field_10124.method_9564();
    }

    Set<class_3611> kin() {
        return Set.of(this);
    }
}
