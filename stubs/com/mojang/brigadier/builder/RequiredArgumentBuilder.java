// Stand-in for Mojang's brigadier RequiredArgumentBuilder: a named argument node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
    private final String name;
    private final StringArgumentType type;

    /**
     * Takes only a StringArgumentType; brigadier's takes any ArgumentType.
     */
    public RequiredArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean parse(String word, CommandContext<S> context) {
        if (!type.accepts(word)) {
            return false;
        }
        context.putArgument(name, word);
        return true;
    }
}
