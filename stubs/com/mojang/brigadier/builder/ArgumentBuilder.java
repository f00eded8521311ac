// Stand-in for Mojang's brigadier ArgumentBuilder: a node with its child nodes and the command it runs.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    @SuppressWarnings("unchecked")
    public T then(ArgumentBuilder<S, ?> argument) {
        // Real brigadier merges same-named children; here both are kept and the first match wins.
        arguments.add(argument);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }

    public Command<S> getCommand() {
        return command;
    }

    public abstract boolean parse(String word, CommandContext<S> context);
}
