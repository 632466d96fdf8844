// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.world.WorldCreator (intermediary class_8100):
// the choices on the create-world screen.
package net.minecraft;

public class class_8100 {
    String worldName = "New World";
    class_4539 gameMode = class_4539.field_20624;
    boolean cheatsEnabled;

    public void method_48710(String name) { this.worldName = name; }

    public void method_48704(class_4539 mode) { this.gameMode = mode; }

    public void method_48713(boolean cheats) { this.cheatsEnabled = cheats; }

    /**
     * Two modes only; Minecraft's world creator also has hardcore and debug.
     */
    public enum class_4539 {
        field_20624(class_1934.field_9215), // survival
        field_20626(class_1934.field_9220); // creative

        final class_1934 defaultGameMode;

        class_4539(class_1934 defaultGameMode) { this.defaultGameMode = defaultGameMode; }
    }
}
