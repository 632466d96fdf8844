// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtByte (intermediary class_2481): NBT byte value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * toString prints 5 here, where Minecraft's SNBT form is 5b.
 */
public class class_2481 extends class_2514 {
    private final byte value;
    private class_2481(byte value) { this.value = value; }
    public static class_2481 method_23233(byte value) { return new class_2481(value); }
    @Override public byte method_10711() { return 1; }
    @Override public Number method_10702() { return value; }
    @Override public void method_10713(DataOutput out) throws IOException { out.writeByte(value); }
}
