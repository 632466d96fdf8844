// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.HandledScreen (intermediary class_465):
// a screen over a screen handler, centred as a background of backgroundWidth x backgroundHeight at (x, y);
// focusedSlot is the slot under the mouse when something sets it.
package net.minecraft;

import java.util.List;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;             // handler
    protected final class_1661 field_29347;    // playerInventory
    protected int field_2792 = 176;           // backgroundWidth
    protected int field_2779 = 166;           // backgroundHeight
    protected int field_2776;                 // x (Mojang leftPos)
    protected int field_2800;                 // y (Mojang topPos)
    protected class_1735 field_2787;          // focusedSlot

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_29347 = inventory;
    }

    @Override protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        method_2380(context, mouseX, mouseY);
    }

    protected void method_2380(class_332 context, int x, int y) {
        if (field_2797.method_34255().method_7960() && field_2787 != null && field_2787.method_7681()) {
            context.method_51434(field_22793, method_51454(field_2787.method_7677()), x, y);
        }
    }

    protected List<class_2561> method_51454(class_1799 stack) {
        return stack.method_7950(field_22787.field_1724, class_1836.field_41070);
    }

    protected void method_37432() {}

    @Override public void method_25393() {
        class_746 player = field_22787.field_1724;
        if (player == null) return;
        if (player.method_5805()) method_37432();
        else player.method_7346();
    }

    @Override public boolean method_25421() { return false; }

    @Override public void method_25419() {
        if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
        super.method_25419();
    }
}
