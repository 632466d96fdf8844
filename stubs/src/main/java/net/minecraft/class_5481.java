// Stand-in for Minecraft 1.20.1 net.minecraft.text.OrderedText (intermediary class_5481): styled characters fed one by one to a visitor.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
