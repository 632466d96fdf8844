// Stand-in for Minecraft 1.20.1 net.minecraft.sound.BlockSoundGroup (intermediary class_2498): the sounds a kind of block makes.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11544 = of("stone");
    public static final class_2498 field_11547 = of("wood");
    public static final class_2498 field_11533 = of("metal");
    public static final class_2498 field_11543 = of("wool");
    public static final class_2498 field_22150 = of("netherite_block");
    public static final class_2498 field_27204 = of("copper");
    public static final class_2498 field_27197 = of("amethyst_block");

    /**
     * Only break and place sounds are kept, while Minecraft's group also holds step, hit and fall
     * sounds plus volume and pitch.
     */
    private final class_3414 breakSound, placeSound;

    private class_2498(class_3414 breakSound, class_3414 placeSound) { this.breakSound = breakSound; this.placeSound = placeSound; }

    // vanilla sound ids: block.<material>.break / .place
    private static class_2498 of(String material) {
        return new class_2498(class_3414.method_47908(new class_2960("minecraft", "block." + material + ".break")),
                class_3414.method_47908(new class_2960("minecraft", "block." + material + ".place")));
    }

    public class_3414 method_10595() { return breakSound; }
    public class_3414 method_10598() { return placeSound; }
}
