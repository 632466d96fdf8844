// Stand-in for Mojang brigadier com.mojang.brigadier.CommandDispatcher: keeps the command tree and
// runs a command string by walking it: words separated by single spaces, literals tried before
// arguments, nodes the source may not use skipped; the last matched node's command runs.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Match<S> match = parse(root, input, 0, source, new HashMap<>());
        if (match == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return match.node.getCommand().run(new CommandContext<>(source, input, match.arguments));
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {}

    /**
     * Real brigadier parses every candidate branch, picks the best result and reports where the
     * input failed; this stub returns the first full match in child order, and execute gives one
     * fixed message.
     */
    private Match<S> parse(CommandNode<S> parent, String input, int start, S source, Map<String, Object> arguments) {
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            int end;
            Map<String, Object> args = arguments;
            if (child.isLiteral()) {
                if (!input.startsWith(child.getName(), start)) continue;
                end = start + child.getName().length();
            } else {
                StringReader reader = new StringReader(input);
                reader.setCursor(start);
                Object value;
                try {
                    value = child.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    continue;
                }
                end = reader.getCursor();
                if (end == start) continue;
                args = new HashMap<>(arguments);
                args.put(child.getName(), value);
            }
            if (end == input.length()) {
                if (child.getCommand() != null) return new Match<>(child, args);
                continue;
            }
            if (input.charAt(end) != ' ') continue;
            Match<S> deeper = parse(child, input, end + 1, source, args);
            if (deeper != null) return deeper;
        }
        return null;
    }
}
