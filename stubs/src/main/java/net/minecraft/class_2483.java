// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.AbstractNbtList (intermediary class_2483): NBT value that is a list.
package net.minecraft;

import java.util.AbstractList;

public abstract class class_2483<T extends class_2520> extends AbstractList<T> implements class_2520 {
    public abstract T method_10536(int index);
}
