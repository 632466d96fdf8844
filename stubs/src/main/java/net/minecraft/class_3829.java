// Stand-in for Minecraft 1.20.1 net.minecraft.util.Clearable (intermediary class_3829): something whose contents can be emptied.
package net.minecraft;

public interface class_3829 {
    void method_5448();
}
