// Stand-in for Minecraft 1.20.1 net.minecraft.text.Style (intermediary class_2583): immutable text colour and decorations.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, false, false, false, false, false);

    private final Integer color;
    /**
     * Decorations are plain booleans here, so a style cannot leave one unset to inherit it from
     * its parent, unlike Minecraft's nullable ones; click and hover events, insertion text and
     * font are not kept either.
     */
    private final boolean bold, italic, underlined, strikethrough, obfuscated;

    private class_2583(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.obfuscated = obfuscated;
    }


    public class_2583 method_36139(int rgb) { return new class_2583(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, obfuscated); }


    public class_2583 method_27706(class_124 f) {
        return switch (f) {
            case field_1051 -> new class_2583(color, bold, italic, underlined, strikethrough, true);
            case field_1067 -> new class_2583(color, true, italic, underlined, strikethrough, obfuscated);
            case field_1055 -> new class_2583(color, bold, italic, underlined, true, obfuscated);
            case field_1073 -> new class_2583(color, bold, italic, true, strikethrough, obfuscated);
            case field_1056 -> new class_2583(color, bold, true, underlined, strikethrough, obfuscated);
            case field_1070 -> field_24360;
            default -> new class_2583(f.method_532(), bold, italic, underlined, strikethrough, obfuscated);
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(s.color, color) && s.bold == bold && s.italic == italic
                && s.underlined == underlined && s.strikethrough == strikethrough && s.obfuscated == obfuscated;
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated); }
    @Override public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", bold=" + bold + ", italic=" + italic
                + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
