// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtLong (intermediary class_2503): NBT long value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * toString prints 5 here, where Minecraft prints 5L.
 */
public class class_2503 extends class_2514 {
    private final long value;
    private class_2503(long value) { this.value = value; }
    public static class_2503 method_23251(long value) { return new class_2503(value); }
    @Override public byte method_10711() { return 4; }
    @Override public Number method_10702() { return value; }
    @Override public void method_10713(DataOutput out) throws IOException { out.writeLong(value); }
}
