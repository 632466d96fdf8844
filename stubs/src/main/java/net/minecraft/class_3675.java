// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.InputUtil (intermediary class_3675):
// keys by type and code; "is this key held" is answered from a plain set of held key codes that the host fills.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_3675 {
    /** Key codes (GLFW numbering) currently held down, set by the host in place of a real keyboard. */
    public static final Set<Integer> PRESSED = ConcurrentHashMap.newKeySet();

    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    private class_3675() {}

    /**
     * The window argument is ignored; the real method asks GLFW for that window's key state.
     */
    public static boolean method_15987(long window, int code) { return PRESSED.contains(code); }

    /**
     * The real enum also has a scancode type; this one has none.
     */
    public enum class_307 {
        field_1668("key.keyboard"),
        field_1672("key.mouse");

        private final String prefix;
        private final Map<Integer, class_306> keys = new HashMap<>();

        class_307(String prefix) { this.prefix = prefix; }

        public synchronized class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(this, c, prefix + "." + name(this, c)));
        }

        private static String name(class_307 type, int code) {
            if (code == -1) return "unknown";
            if (type == field_1672) {
                return switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(code + 1);
                };
            }
            if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') return String.valueOf((char) Character.toLowerCase(code));
            if (code >= 290 && code <= 314) return "f" + (code - 289);
            if (code >= 320 && code <= 329) return "keypad." + (code - 320);
            // Codes not listed, such as num lock, print screen, the Windows keys and keypad
            // operators, fall back to the bare number here; the real table names them.
            return switch (code) {
                case 32 -> "space";
                case 39 -> "apostrophe";
                case 44 -> "comma";
                case 45 -> "minus";
                case 46 -> "period";
                case 47 -> "slash";
                case 59 -> "semicolon";
                case 61 -> "equal";
                case 91 -> "left.bracket";
                case 92 -> "backslash";
                case 93 -> "right.bracket";
                case 96 -> "grave.accent";
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 260 -> "insert";
                case 261 -> "delete";
                case 262 -> "right";
                case 263 -> "left";
                case 264 -> "down";
                case 265 -> "up";
                case 266 -> "page.up";
                case 267 -> "page.down";
                case 268 -> "home";
                case 269 -> "end";
                case 280 -> "caps.lock";
                case 335 -> "keypad.enter";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                default -> String.valueOf(code);
            };
        }
    }

    public static final class class_306 {
        private final class_307 type;
        private final int code;
        private final String translationKey;

        class_306(class_307 type, int code, String translationKey) {
            this.type = type;
            this.code = code;
            this.translationKey = translationKey;
        }

        public int method_1444() { return code; }

        public class_307 method_1442() { return type; }

        /** Printable keyboard keys read as their character; the rest by translation key. */
        public class_2561 method_27445() {
            // A fixed code range replaces GLFW's key names, so these never follow the user's
            // keyboard layout.
            if (type == class_307.field_1668 && code > 32 && code <= 96) {
                return class_2561.method_43470(String.valueOf((char) Character.toLowerCase(code)));
            }
            return class_2561.method_43471(translationKey);
        }

        @Override public String toString() { return translationKey; }
    }
}
