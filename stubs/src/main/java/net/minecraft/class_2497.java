// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtInt (intermediary class_2497): NBT int value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Each call makes a new object, while Minecraft hands out cached instances for -128 to 1024.
 */
public class class_2497 extends class_2514 {
    private final int value;
    private class_2497(int value) { this.value = value; }
    public static class_2497 method_23247(int value) { return new class_2497(value); }
    @Override public byte method_10711() { return 3; }
    @Override public Number method_10702() { return value; }
    @Override public void method_10713(DataOutput out) throws IOException { out.writeInt(value); }
}
