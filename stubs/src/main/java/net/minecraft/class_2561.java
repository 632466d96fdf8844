// Stand-in for Minecraft 1.20.1 net.minecraft.text.Text (intermediary class_2561): chat/UI text with style and siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    // the plain string of this text and its siblings
    String getString();
    class_2583 method_10866();
    List<class_2561> method_10855();
    class_5250 method_27661();
    class_5481 method_30937();

    static class_5250 method_43470(String literal) { return new class_5250(class_5250.Kind.LITERAL, literal, new Object[0]); }
    static class_5250 method_43471(String key) { return new class_5250(class_5250.Kind.TRANSLATABLE, key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(class_5250.Kind.TRANSLATABLE, key, args); }
    static class_5250 method_43472(String key) { return new class_5250(class_5250.Kind.KEYBIND, key, new Object[0]); }
    static class_5250 method_43473() { return new class_5250(class_5250.Kind.LITERAL, "", new Object[0]); }
}
