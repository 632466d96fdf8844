// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.world.CreateWorldScreen (intermediary class_525):
// "Create New World" starts an integrated server on a new world from the creator's choices.
package net.minecraft;

import java.util.Random;

public class class_525 extends class_437 {
    private final class_437 parent;
    private final class_8100 worldCreator = new class_8100();

    private class_525(class_437 parent) {
        super(class_2561.method_43471("selectWorld.create"));
        this.parent = parent;
    }

    public static void method_31130(class_310 client, class_437 parent) { client.method_1507(new class_525(parent)); }

    public class_8100 method_48657() { return worldCreator; }

    @Override protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Create New World"), b -> createLevel())
                .method_46434(field_22789 / 2 - 155, field_22790 - 28, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 + 5, field_22790 - 28, 150, 20).method_46431());
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }

    private void createLevel() {
        // Minecraft takes seed, hardcore, difficulty, structures, bonus chest and preset from the
        // creator; here the seed is random and the rest are fixed.
        class_1940 info = new class_1940(worldCreator.worldName, worldCreator.gameMode.defaultGameMode, false,
                class_1267.field_5802, worldCreator.cheatsEnabled, new class_1928(), class_7712.field_40260);
        field_22787.method_41735().method_41895(worldCreator.worldName, info,
                new class_5285(new Random().nextLong(), true, false),
                dims -> ((class_7145) dims.method_30530(class_7924.field_41250)
                        .method_40290(class_5317.field_25050).comp_349()).method_45546());
    }
}
