// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtIo (intermediary class_2507): NBT binary format reader/writer.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class class_2507 {
    private class_2507() {}

    public static class_2487 method_30613(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return method_10627(in);
        }
    }

    // a named root compound, as written by method_10628
    public static class_2487 method_10627(DataInput in) throws IOException {
        byte type = in.readByte();
        // A root end tag gives an empty compound here, while Minecraft reads it as an end tag and
        // throws the root-tag IOException.
        if (type == 0) return new class_2487();
        in.readUTF();
        if (read(type, in, 0) instanceof class_2487 c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void method_10628(class_2487 nbt, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        nbt.method_10713(out);
    }

    static class_2520 read(byte type, DataInput in, int depth) throws IOException {
        // Only nesting depth is bounded here, while Minecraft's reader also charges every tag
        // against a size tracker.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case 1: return class_2481.method_23233(in.readByte());
            case 2: return class_2516.method_23254(in.readShort());
            case 3: return class_2497.method_23247(in.readInt());
            case 4: return class_2503.method_23251(in.readLong());
            case 5: return class_2494.method_23244(in.readFloat());
            case 6: return class_2489.method_23241(in.readDouble());
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new class_2479(a); }
            case 8: return class_2519.method_23256(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int n = in.readInt();
                if (elementType == 0 && n > 0) throw new IOException("Missing type on ListTag");
                List<class_2520> values = new ArrayList<>(Math.max(n, 0));
                for (int i = 0; i < n; i++) values.add(read(elementType, in, depth + 1));
                return new class_2499(values, n == 0 ? 0 : elementType);
            }
            case 10: {
                class_2487 c = new class_2487();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    c.method_10566(key, read(t, in, depth + 1));
                }
                return c;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new class_2495(a); }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new class_2501(a); }
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
