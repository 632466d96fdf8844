// Stand-in for Minecraft 1.20.1 net.minecraft.text.CharacterVisitor (intermediary class_5224): receives one styled code point; false stops.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
