// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtShort (intermediary class_2516): NBT short value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * toString prints 5 here, where Minecraft prints 5s.
 */
public class class_2516 extends class_2514 {
    private final short value;
    private class_2516(short value) { this.value = value; }
    public static class_2516 method_23254(short value) { return new class_2516(value); }
    @Override public byte method_10711() { return 2; }
    @Override public Number method_10702() { return value; }
    @Override public void method_10713(DataOutput out) throws IOException { out.writeShort(value); }
}
