// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.TitleScreen (intermediary class_442):
// the screen shown while no world is open.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }
}
