// Stand-in for Minecraft 1.20.1 net.minecraft.text.MutableText (intermediary class_5250): text whose style and siblings can be changed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    // literal text, translation key (no language files are loaded, so the key is its own text), or key-binding id
    enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    private final String content;
    private final Object[] args;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(Kind kind, String content, Object[] args) { this(kind, content, args, new ArrayList<>(), class_2583.field_24360); }
    private class_5250(Kind kind, String content, Object[] args, List<class_2561> siblings, class_2583 style) {
        this.kind = kind; this.content = content; this.args = args; this.siblings = siblings; this.style = style;
    }

    public class_5250 method_27692(class_124 f) { style = style.method_27706(f); return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> op) { style = op.apply(style); return this; }
    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }

    @Override public class_2583 method_10866() { return style; }
    @Override public List<class_2561> method_10855() { return siblings; }
    @Override public class_5250 method_27661() { return new class_5250(kind, content, args, new ArrayList<>(siblings), style); }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(content);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    // characters of this text in its style, then of each sibling in the sibling's style
    @Override public class_5481 method_30937() {
        // Unlike Minecraft, which reads § formatting codes as style changes and passes each
        // character's char offset within its own part, this emits every code point, § included,
        // with one running count across siblings.
        return visitor -> {
            int[] index = {0};
            String own = content;
            for (int i = 0; i < own.length(); ) {
                int cp = own.codePointAt(i);
                if (!visitor.accept(index[0]++, style, cp)) return false;
                i += Character.charCount(cp);
            }
            for (class_2561 s : siblings) {
                if (!s.method_30937().accept((i, st, cp) -> visitor.accept(index[0]++, st, cp))) return false;
            }
            return true;
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && t.kind == kind && t.content.equals(content) && java.util.Arrays.equals(t.args, args)
                && t.siblings.equals(siblings) && t.style.equals(style);
    }
    @Override public int hashCode() { return java.util.Objects.hash(kind, content, siblings, style); }
    @Override public String toString() {
        return kind.name().toLowerCase() + "{" + content + (args.length > 0 ? ", args=" + java.util.Arrays.toString(args) : "")
                + ", siblings=" + siblings + ", style=" + style + "}";
    }
}
