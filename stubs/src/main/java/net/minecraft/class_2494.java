// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtFloat (intermediary class_2494): NBT float value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * toString prints 1.5 here, where Minecraft prints 1.5f.
 */
public class class_2494 extends class_2514 {
    private final float value;
    private class_2494(float value) { this.value = value; }
    public static class_2494 method_23244(float value) { return new class_2494(value); }
    @Override public byte method_10711() { return 5; }
    @Override public Number method_10702() { return value; }
    @Override public void method_10713(DataOutput out) throws IOException { out.writeFloat(value); }
}
