// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtList (intermediary class_2499): NBT list of one element type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Equality comes from AbstractList here, so this list also equals any java.util.List with equal
 * elements. Minecraft's list equals only another NBT list.
 */
public class class_2499 extends class_2483<class_2520> {
    private final List<class_2520> values;
    private byte type;

    public class_2499() { this(new ArrayList<>(), (byte) 0); }
    class_2499(List<class_2520> values, byte type) { this.values = values; this.type = type; }

    @Override public byte method_10711() { return 9; }
    // the type id of the elements (0 while empty and untyped)
    public int method_10601() { return type; }

    private boolean accepts(class_2520 e) {
        if (e.method_10711() == 0) return false;
        if (type == 0) { type = e.method_10711(); return true; }
        return type == e.method_10711();
    }

    @Override public int size() { return values.size(); }
    @Override public class_2520 get(int i) { return values.get(i); }
    @Override public class_2520 set(int i, class_2520 e) {
        if (!accepts(e)) throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + type);
        return values.set(i, e);
    }
    @Override public void add(int i, class_2520 e) {
        if (!accepts(e)) throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + type);
        values.add(i, e);
    }
    @Override public class_2520 remove(int i) {
        class_2520 e = values.remove(i);
        if (values.isEmpty()) type = 0;
        return e;
    }
    @Override public class_2520 method_10536(int i) { return remove(i); }

    public class_2487 method_10602(int i) { return i >= 0 && i < size() && values.get(i) instanceof class_2487 c ? c : new class_2487(); }
    public int method_10600(int i) { return i >= 0 && i < size() && values.get(i) instanceof class_2497 n ? n.method_10701() : 0; }

    public class_2499 method_10612() { return method_10707(); }
    @Override public class_2499 method_10707() {
        List<class_2520> copy = new ArrayList<>();
        for (class_2520 e : values) copy.add(e.method_10707());
        return new class_2499(copy, type);
    }
    @Override public void method_10713(DataOutput out) throws IOException {
        out.writeByte(values.isEmpty() ? 0 : type);
        out.writeInt(values.size());
        for (class_2520 e : values) e.method_10713(out);
    }
    /**
     * Prints the Java list form with spaces, such as [1, 2], where Minecraft's SNBT writer gives
     * [1,2].
     */
    @Override public String toString() { return values.toString(); }
}
