// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtCompound (intermediary class_2487): string-keyed NBT map.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries;

    /**
     * Entries keep insertion order here (LinkedHashMap), so key iteration, binary output and
     * toString follow put order. Minecraft's compound uses a HashMap, whose order is unspecified.
     */
    public class_2487() { this(new LinkedHashMap<>()); }
    private class_2487(Map<String, class_2520> entries) { this.entries = entries; }

    @Override public byte method_10711() { return 10; }

    public Set<String> method_10541() { return entries.keySet(); }
    public boolean method_33133() { return entries.isEmpty(); }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    public class_2520 method_10580(String key) { return entries.get(key); }
    public byte method_10540(String key) { class_2520 e = entries.get(key); return e == null ? 0 : e.method_10711(); }
    // contains with a type; 99 means any number
    public boolean method_10573(String key, int type) {
        int t = method_10540(key);
        return t == type || (type == 99 && t >= 1 && t <= 6);
    }
    public void method_10551(String key) { entries.remove(key); }

    public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }
    public void method_10567(String key, byte v) { entries.put(key, class_2481.method_23233(v)); }
    public void method_10569(String key, int v) { entries.put(key, class_2497.method_23247(v)); }
    public void method_10544(String key, long v) { entries.put(key, class_2503.method_23251(v)); }
    public void method_10548(String key, float v) { entries.put(key, class_2494.method_23244(v)); }
    public void method_10549(String key, double v) { entries.put(key, class_2489.method_23241(v)); }
    public void method_10582(String key, String v) { entries.put(key, class_2519.method_23256(v)); }
    public void method_10556(String key, boolean v) { method_10567(key, (byte) (v ? 1 : 0)); }
    public void method_10539(String key, int[] v) { entries.put(key, new class_2495(v)); }
    public void method_25927(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        method_10539(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    private class_2514 number(String key) { return entries.get(key) instanceof class_2514 n ? n : null; }
    public byte method_10571(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10698(); }
    public int method_10550(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10701(); }
    public long method_10537(String key) { class_2514 n = number(key); return n == null ? 0L : n.method_10699(); }
    public float method_10583(String key) { class_2514 n = number(key); return n == null ? 0f : n.method_10700(); }
    public double method_10574(String key) { class_2514 n = number(key); return n == null ? 0.0 : n.method_10697(); }
    public boolean method_10577(String key) { return method_10571(key) != 0; }
    public String method_10558(String key) { return entries.get(key) instanceof class_2519 s ? s.method_10714() : ""; }
    public int[] method_10561(String key) { return entries.get(key) instanceof class_2495 a ? a.method_10588() : new int[0]; }
    public boolean method_25928(String key) { return entries.get(key) instanceof class_2495 a && a.method_10588().length == 4; }
    public UUID method_25926(String key) {
        // A missing key or a value that is not an int array reports length 0 here. Minecraft
        // throws a type-mismatch IllegalArgumentException for a wrong type, and fails on a missing
        // key.
        int[] a = method_10561(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
    public class_2487 method_10562(String key) { return entries.get(key) instanceof class_2487 c ? c : new class_2487(); }
    // a list whose elements are of the given type (an empty list also matches); a fresh empty list otherwise
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == type)) return l;
        return new class_2499();
    }

    public class_2487 method_10553() { return method_10707(); }
    @Override public class_2487 method_10707() {
        Map<String, class_2520> copy = new LinkedHashMap<>();
        entries.forEach((k, v) -> copy.put(k, v.method_10707()));
        return new class_2487(copy);
    }
    @Override public void method_10713(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().method_10713(out);
        }
        out.writeByte(0);
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
    @Override public int hashCode() { return entries.hashCode(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
