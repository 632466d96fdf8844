// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelInfo (intermediary class_1940):
// a new world's name, game mode, hardcore flag, difficulty, cheats, game rules and data packs.
package net.minecraft;

public record class_1940(String name, class_1934 gameMode, boolean hardcore, class_1267 difficulty,
        boolean allowCommands, class_1928 gameRules, class_7712 dataConfiguration) {}
