// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console with no entity).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final Consumer<Component> output;

    public CommandSourceStack(Entity entity, Consumer<Component> output) {
        this.entity = entity;
        this.output = output;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * Hands the message on as it is, where Minecraft's sendFailure colours it red and sends
     * nothing for a silent source.
     */
    public void sendFailure(Component message) {
        output.accept(message);
    }
}
