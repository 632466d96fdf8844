// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtIntArray (intermediary class_2495): NBT int array.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class class_2495 implements class_2520 {
    private final int[] value;
    public class_2495(int[] value) { this.value = value; }
    public int[] method_10588() { return value; }
    @Override public byte method_10711() { return 11; }
    @Override public class_2520 method_10707() { return new class_2495(value.clone()); }
    @Override public void method_10713(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }
    @Override public boolean equals(Object o) { return o instanceof class_2495 a && Arrays.equals(a.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    /**
     * Prints [I;[1, 2]] here, where Minecraft's SNBT form is [I;1,2].
     */
    @Override public String toString() { return "[I;" + Arrays.toString(value) + "]"; }
}
