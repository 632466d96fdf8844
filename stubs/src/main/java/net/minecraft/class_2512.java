// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtHelper (intermediary class_2512): NBT forms of block positions and block states.
package net.minecraft;

import java.util.Map;

public final class class_2512 {
    private class_2512() {}

    public static class_2487 method_10692(class_2338 pos) {
        class_2487 nbt = new class_2487();
        nbt.method_10569("X", pos.method_10263());
        nbt.method_10569("Y", pos.method_10264());
        nbt.method_10569("Z", pos.method_10260());
        return nbt;
    }
    public static class_2338 method_10691(class_2487 nbt) {
        return new class_2338(nbt.method_10550("X"), nbt.method_10550("Y"), nbt.method_10550("Z"));
    }

    // {Name: block id, Properties: {property name: value name}}
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        Map<class_2769<?>, Comparable<?>> entries = state.method_11656();
        if (!entries.isEmpty()) {
            class_2487 props = new class_2487();
            entries.forEach((p, v) -> props.method_10582(p.method_11899(), ((class_2769) p).method_11901((Comparable) v)));
            nbt.method_10566("Properties", props);
        }
        return nbt;
    }

    // unknown blocks read as air; unknown properties or values are left at the block's default
    public static class_2680 method_10681(class_7871<class_2248> blocks, class_2487 nbt) {
        if (!nbt.method_10573("Name", 8)) return class_2246.field_10124.method_9564();
        class_2960 id = new class_2960(nbt.method_10558("Name"));
        var entry = blocks.method_46746(class_5321.method_29179(class_7924.field_41254, id));
        if (entry.isEmpty()) return class_2246.field_10124.method_9564();
        class_2248 block = entry.get().comp_349();
        class_2680 state = block.method_9564();
        if (nbt.method_10573("Properties", 10)) {
            class_2487 props = nbt.method_10562("Properties");
            class_2689<class_2248, class_2680> manager = block.method_9595();
            for (String name : props.method_10541()) {
                class_2769<?> p = manager.method_11663(name);
                if (p != null) state = withParsed(state, p, props.method_10558(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 withParsed(class_2680 state, class_2769<T> p, String value) {
        // A value that fails to parse leaves the state unchanged with no logged warning, where
        // Minecraft logs one.
        return p.method_11900(value).map(v -> state.method_11657(p, v)).orElse(state);
    }
}
