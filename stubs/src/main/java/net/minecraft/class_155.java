// Stand-in for Minecraft 1.20.1 net.minecraft.SharedConstants (intermediary class_155): text sanitising rule.
package net.minecraft;

public final class class_155 {
    private class_155() {}

    // control characters, DEL and the section sign are not allowed in typed text
    public static boolean method_643(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    public static String method_644(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) if (method_643(c)) b.append(c);
        return b.toString();
    }
}
