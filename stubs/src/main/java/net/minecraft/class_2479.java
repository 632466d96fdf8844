// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtByteArray (intermediary class_2479): NBT byte array.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class class_2479 implements class_2520 {
    private final byte[] value;
    public class_2479(byte[] value) { this.value = value; }
    public byte[] method_10521() { return value; }
    @Override public byte method_10711() { return 7; }
    @Override public class_2520 method_10707() { return new class_2479(value.clone()); }
    @Override public void method_10713(DataOutput out) throws IOException { out.writeInt(value.length); out.write(value); }
    @Override public boolean equals(Object o) { return o instanceof class_2479 a && Arrays.equals(a.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    /**
     * Prints [B;[1, 2]] here, where Minecraft's SNBT form is [B;1B,2B].
     */
    @Override public String toString() { return "[B;" + Arrays.toString(value) + "]"; }
}
