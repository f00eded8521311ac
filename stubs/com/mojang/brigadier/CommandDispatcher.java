// Stand-in for Mojang's brigadier CommandDispatcher: a tree of literal and argument nodes, one word each.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Real brigadier merges same-named roots; here a duplicate is appended and never matched.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    // A line that matches no complete command still parses, with no command to run.
    public ParseResults<S> parse(String command, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : command.split(" ", -1)) {
            node = children.stream().filter(child -> child.parse(word, context)).findFirst().orElse(null);
            if (node == null) {
                break;
            }
            children = node.getArguments();
        }
        context.setCommand(node == null ? null : node.getCommand());
        return new ParseResults<>(context, new StringReader(command));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            // Unlike brigadier's built-in unknown-command error, this message holds the whole
            // typed line.
            throw new CommandSyntaxException("Unknown or incomplete command: " + parse.getReader().getString());
        }
        return context.getCommand().run(context);
    }
}
