// Stand-in for Mojang's brigadier CommandContext: the source, the parsed arguments and the command.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();
    private Command<S> command;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        // A missing argument gives null here, unlike brigadier, which throws
        // IllegalArgumentException.
        return type.cast(arguments.get(name));
    }

    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public Command<S> getCommand() {
        return command;
    }

    public void setCommand(Command<S> command) {
        this.command = command;
    }
}
