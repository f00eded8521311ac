// Stand-in for Minecraft's Commands: the server's dispatcher, and how a typed command line is run.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.CommandEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final IEventBus eventBus;

    public Commands(IEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public static RequiredArgumentBuilder<CommandSourceStack> argument(String name, StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    // One leading slash is dropped; a cancelled CommandEvent stops the command.
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        CommandEvent event = eventBus.post(new CommandEvent(dispatcher.parse(line, source)));
        if (event.isCanceled()) {
            return;
        }
        // Only CommandSyntaxException is caught here; Minecraft also catches other exceptions and
        // reports them as a failed command.
        try {
            dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
    }
}
