// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.InventoryScreen (intermediary class_490):
// the survival inventory over the player's own screen handler.
package net.minecraft;

public class class_490 extends class_465<class_1723> {
    private static final class_2960 BACKGROUND = new class_2960("minecraft", "textures/gui/container/inventory.png");

    public class_490(class_1657 player) {
        super(new class_1723(), player.method_31548(), class_2561.method_43471("container.crafting"));
    }

    @Override protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        context.method_25302(BACKGROUND, field_2776, field_2800, 0, 0, field_2792, field_2779);
    }
}
