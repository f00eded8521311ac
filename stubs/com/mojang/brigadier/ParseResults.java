// Stand-in for Mojang's brigadier ParseResults: the parsed context and the line it came from.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;

    public ParseResults(CommandContext<S> context, StringReader reader) {
        this.context = context;
        this.reader = reader;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }
}
