// Stand-in for Minecraft 1.20.1 net.minecraft.server.command.CommandManager (intermediary class_2170): the server's
// brigadier dispatcher with the vanilla commands the code issues (setblock, fill, gamerule, time, weather, kill), then
// whatever Fabric's CommandRegistrationCallback adds; runs command strings through the dispatcher.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment, class_7157 registryAccess) {
        vanilla("setblock", class_2170::setblock);
        vanilla("fill", class_2170::fill);
        vanilla("gamerule", class_2170::gamerule);
        vanilla("time", class_2170::time);
        vanilla("weather", class_2170::weather);
        vanilla("kill", class_2170::kill);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs the command (a leading '/' is dropped); errors go to the source and give 0. */
    public int method_44252(class_2168 source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    public enum class_5364 {
        field_25419, // ALL
        field_25420, // DEDICATED
        field_25421  // INTEGRATED
    }

    // ---- the vanilla commands ----

    private interface Body {
        int run(class_2168 source, String[] args) throws CommandSyntaxException;
    }

    private void vanilla(String name, Body body) {
        // These commands take one greedy string that is split by hand, not Minecraft's typed
        // arguments, so nothing is suggested and a command typed with no arguments fails as a
        // syntax error.
        dispatcher.register(method_9247(name).requires(s -> s.method_9259(2)).then(
                method_9244("arguments", StringArgumentType.greedyString()).executes(c -> run(c, body))));
    }

    private static int run(CommandContext<class_2168> c, Body body) throws CommandSyntaxException {
        return body.run(c.getSource(), splitArguments(StringArgumentType.getString(c, "arguments")));
    }

    /** Splits at spaces outside brackets, braces and quotes, so block states with data stay one word. */
    private static String[] splitArguments(String s) {
        java.util.List<String> out = new java.util.ArrayList<>();
        int depth = 0;
        char quote = 0;
        StringBuilder word = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (quote != 0) {
                if (ch == quote) quote = 0;
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if (ch == '[' || ch == '{') {
                depth++;
            } else if (ch == ']' || ch == '}') {
                depth--;
            } else if (ch == ' ' && depth == 0) {
                if (word.length() > 0) out.add(word.toString());
                word.setLength(0);
                continue;
            }
            word.append(ch);
        }
        if (word.length() > 0) out.add(word.toString());
        return out.toArray(new String[0]);
    }

    private static int setblock(class_2168 source, String[] a) throws CommandSyntaxException {
        if (a.length < 4) throw new CommandSyntaxException("Usage: setblock <pos> <block>");
        class_2338 pos = pos(source, a, 0);
        BlockInput block = BlockInput.parse(a[3]);
        class_3218 world = source.method_9225();
        if (!world.method_8477(pos)) throw new CommandSyntaxException("That position is out of this world!");
        // Only keep is read here; destroy, which in Minecraft first breaks the old block with
        // drops, acts like the default replace.
        if (a.length > 4 && a[4].equals("keep") && !world.method_8320(pos).method_26215()) {
            throw new CommandSyntaxException("Could not set the block");
        }
        block.place(world, pos);
        source.method_9226(() -> class_2561.method_43470("Changed the block at " + pos.method_23854()), true);
        return 1;
    }

    private static int fill(class_2168 source, String[] a) throws CommandSyntaxException {
        if (a.length < 7) throw new CommandSyntaxException("Usage: fill <from> <to> <block>");
        class_2338 from = pos(source, a, 0), to = pos(source, a, 3);
        BlockInput block = BlockInput.parse(a[6]);
        class_3218 world = source.method_9225();
        int count = 0;
        // Minecraft refuses volumes over its block limit and counts only blocks that changed; here
        // there is no limit, no mode word is read, and every position counts, e.g. 27 for a 3×3×3
        // box.
        for (class_2338 p : class_2338.method_10097(from, to)) {
            block.place(world, p.method_10062());
            count++;
        }
        int filled = count;
        source.method_9226(() -> class_2561.method_43470("Successfully filled " + filled + " block(s)"), true);
        return count;
    }

    private static int gamerule(class_2168 source, String[] a) throws CommandSyntaxException {
        // Minecraft's gamerule with only a rule name queries that rule; here that case is a usage
        // error.
        if (a.length < 2) throw new CommandSyntaxException("Usage: gamerule <rule> <value>");
        class_1928.class_4315<?> rule = source.method_9225().method_8450().byName(a[0]);
        if (rule == null) throw new CommandSyntaxException("Unknown game rule: " + a[0]);
        rule.parse(a[1], source.method_9211());
        source.method_9226(() -> class_2561.method_43470("Gamerule " + a[0] + " is now set to: " + a[1]), true);
        return 1;
    }

    private static int time(class_2168 source, String[] a) throws CommandSyntaxException {
        if (a.length < 2 || !a[0].equals("set")) throw new CommandSyntaxException("Usage: time set <time>");
        // The named times match Minecraft's, but suffixed forms such as 1d or 20s, which Minecraft
        // reads, fail here as invalid.
        long time = switch (a[1]) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> {
                try {
                    yield Long.parseLong(a[1]);
                } catch (NumberFormatException e) {
                    throw new CommandSyntaxException("Invalid time: " + a[1]);
                }
            }
        };
        for (class_3218 world : source.method_9211().method_3738()) world.method_29199(time);
        source.method_9226(() -> class_2561.method_43470("Set the time to " + time), true);
        return (int) time;
    }

    /** The stand-in worlds have no weather, so only clearing it is meaningful (and already true). */
    private static int weather(class_2168 source, String[] a) throws CommandSyntaxException {
        if (a.length < 1 || !a[0].equals("clear")) throw new CommandSyntaxException("Only 'weather clear' is known here");
        source.method_9226(() -> class_2561.method_43470("Set the weather to clear"), true);
        return 1;
    }

    /** Kills the players named (@a: every player): each takes the kill damage, more than any health. */
    private static int kill(class_2168 source, String[] a) throws CommandSyntaxException {
        java.util.List<class_3222> targets = new java.util.ArrayList<>();
        for (class_3222 p : source.method_9211().method_3760().method_14571()) {
            // Only players are matched, by exact name or @a; Minecraft's other selectors and
            // non-player entities give No entity was found here.
            if (a[0].equals("@a") || p.method_7334().getName().equals(a[0])) targets.add(p);
        }
        if (targets.isEmpty()) throw new CommandSyntaxException("No entity was found");
        for (class_3222 p : targets) p.method_5643(p.method_48923().method_51847(), Float.MAX_VALUE);
        source.method_9226(() -> class_2561.method_43470("Killed " + targets.size() + " entities"), true);
        return targets.size();
    }

    private static class_2338 pos(class_2168 source, String[] a, int i) throws CommandSyntaxException {
        class_243 at = source.method_9222();
        return class_2338.method_49637(coordinate(a[i], at.field_1352), coordinate(a[i + 1], at.field_1351), coordinate(a[i + 2], at.field_1350));
    }

    private static double coordinate(String s, double origin) throws CommandSyntaxException {
        try {
            // The offset is added to the floored origin, while Minecraft floors after adding: from
            // x = 10.7, ~0.5 gives block 10 here but 11 in Minecraft. Local ^ coordinates fail as
            // invalid.
            if (s.startsWith("~")) return Math.floor(origin) + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid coordinate: " + s);
        }
    }

    /** A block argument: id, optional [property=value,...] and optional {block entity data}. */
    private record BlockInput(class_2680 state, class_2487 data) {
        static BlockInput parse(String s) throws CommandSyntaxException {
            int props = s.indexOf('['), nbt = s.indexOf('{');
            int idEnd = props >= 0 ? props : nbt >= 0 ? nbt : s.length();
            class_2960 id = new class_2960(s.substring(0, idEnd));
            if (!class_7923.field_41175.method_10250(id)) throw new CommandSyntaxException("Unknown block type '" + id + "'");
            class_2248 block = class_7923.field_41175.method_10223(id);
            class_2680 state = block.method_9564();
            if (props >= 0) {
                int close = s.indexOf(']', props);
                if (close < 0) throw new CommandSyntaxException("Expected end of properties");
                // A property given twice keeps its last value here; Minecraft rejects a repeated
                // property.
                for (String pair : s.substring(props + 1, close).split(",")) {
                    if (pair.isBlank()) continue;
                    String[] kv = pair.split("=", 2);
                    if (kv.length != 2) throw new CommandSyntaxException("Expected value for property '" + kv[0] + "'");
                    state = with(block, state, kv[0].trim(), kv[1].trim());
                }
            }
            class_2487 data = nbt >= 0 ? (class_2487) new Snbt(s.substring(nbt)).value() : null;
            return new BlockInput(state, data);
        }

        private static <T extends Comparable<T>> class_2680 with(class_2248 block, class_2680 state, String name, String value)
                throws CommandSyntaxException {
            @SuppressWarnings("unchecked")
            class_2769<T> property = (class_2769<T>) block.field_10647.method_11663(name);
            if (property == null) throw new CommandSyntaxException("Block " + block + " does not have property '" + name + "'");
            T parsed = property.method_11900(value).orElse(null);
            if (parsed == null) throw new CommandSyntaxException("Invalid value '" + value + "' for property '" + name + "'");
            return state.method_11657(property, parsed);
        }

        void place(class_3218 world, class_2338 pos) {
            world.method_8652(pos, state, 2);
            class_2586 be = data == null ? null : world.method_8321(pos);
            if (be != null) {
                class_2487 merged = be.method_38244();
                for (String key : data.method_10541()) merged.method_10566(key, data.method_10580(key).method_10707());
                be.method_11014(merged);
                be.method_5431();
            }
            world.method_8408(pos, state.method_26204());
        }
    }

    /** Reads the text form of NBT (compounds, lists, int arrays, quoted or bare strings, suffixed numbers). */
    private static final class Snbt {
        private final String s;
        private int i;

        Snbt(String s) { this.s = s; }

        class_2520 value() throws CommandSyntaxException {
            skip();
            if (i >= s.length()) throw error("Expected value");
            char c = s.charAt(i);
            if (c == '{') return compound();
            if (c == '[') return list();
            if (c == '"' || c == '\'') return class_2519.method_23256(quoted());
            return scalar(bare());
        }

        private class_2487 compound() throws CommandSyntaxException {
            class_2487 out = new class_2487();
            i++;
            skip();
            while (peek() != '}') {
                skip();
                String key = peek() == '"' || peek() == '\'' ? quoted() : bare();
                skip();
                expect(':');
                out.method_10566(key, value());
                skip();
                if (peek() == ',') i++;
                else if (peek() != '}') throw error("Expected '}'");
                skip();
            }
            i++;
            return out;
        }

        private class_2520 list() throws CommandSyntaxException {
            i++;
            // Byte [B;] and long [L;] arrays, which Minecraft reads, fail here with Expected ']'.
            if (s.startsWith("I;", i)) {
                i += 2;
                java.util.List<Integer> ints = new java.util.ArrayList<>();
                skip();
                while (peek() != ']') {
                    skip();
                    ints.add(Integer.parseInt(bare()));
                    skip();
                    if (peek() == ',') i++;
                    skip();
                }
                i++;
                return new class_2495(ints.stream().mapToInt(Integer::intValue).toArray());
            }
            class_2499 out = new class_2499();
            skip();
            while (peek() != ']') {
                // Elements of differing tag types can share one list here; Minecraft rejects such
                // a list.
                out.add(value());
                skip();
                if (peek() == ',') i++;
                else if (peek() != ']') throw error("Expected ']'");
                skip();
            }
            i++;
            return out;
        }

        private class_2520 scalar(String t) throws CommandSyntaxException {
            if (t.isEmpty()) throw error("Expected value");
            if (t.equals("true")) return class_2481.method_23233((byte) 1);
            if (t.equals("false")) return class_2481.method_23233((byte) 0);
            char suffix = Character.toLowerCase(t.charAt(t.length() - 1));
            String body = t.substring(0, t.length() - 1);
            try {
                switch (suffix) {
                    case 'b': return class_2481.method_23233(Byte.parseByte(body));
                    case 's': return class_2516.method_23254(Short.parseShort(body));
                    case 'l': return class_2503.method_23251(Long.parseLong(body));
                    case 'f': return class_2494.method_23244(Float.parseFloat(body));
                    case 'd': return class_2489.method_23241(Double.parseDouble(body));
                    default:
                }
                if (t.matches("[-+]?\\d+")) return class_2497.method_23247(Integer.parseInt(t));
                if (t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return class_2489.method_23241(Double.parseDouble(t));
            } catch (NumberFormatException e) {
                // not a number after all: a bare string
            }
            return class_2519.method_23256(t);
        }

        private String quoted() throws CommandSyntaxException {
            char q = s.charAt(i++);
            StringBuilder out = new StringBuilder();
            while (i < s.length() && s.charAt(i) != q) {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) c = s.charAt(i++);
                out.append(c);
            }
            if (i >= s.length()) throw error("Unclosed quoted string");
            i++;
            return out.toString();
        }

        private String bare() {
            int start = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.+".indexOf(s.charAt(i)) >= 0)) i++;
            return s.substring(start, i);
        }

        private char peek() throws CommandSyntaxException {
            if (i >= s.length()) throw error("Unexpected end of data");
            return s.charAt(i);
        }

        private void expect(char c) throws CommandSyntaxException {
            if (peek() != c) throw error("Expected '" + c + "'");
            i++;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private CommandSyntaxException error(String message) {
            return new CommandSyntaxException(message + " at position " + i + ": " + s);
        }
    }
}
