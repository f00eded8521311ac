// Stand-in for Minecraft's ServerPlayer: a connected player; what it receives is printed to the console.
package net.minecraft.server.level;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private boolean containerOpen;

    // The UUID comes from the name, as on a server in offline mode.
    public ServerPlayer(MinecraftServer server, String name, InetSocketAddress address) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this, address);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this::sendSystemMessage);
    }

    public void sendSystemMessage(Component message) {
        show("chat", message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        show(overlay ? "actionbar" : "chat", message);
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        show("teleport", Component.literal(position().toString()));
    }

    public boolean hasContainerOpen() {
        return containerOpen;
    }

    /**
     * Takes no menu and only sets the flag that closeContainer clears, where Minecraft's openMenu
     * opens the menu it is given.
     */
    public void openMenu() {
        containerOpen = true;
    }

    public void closeContainer() {
        containerOpen = false;
        show("container closed", Component.empty());
    }

    /**
     * Everything a player receives goes to the console, tagged with the player's name and where it
     * would appear.
     */
    public void show(String where, Component message) {
        server.sendSystemMessage(Component.literal(getScoreboardName() + " [" + where + "] ").append(message));
    }
}
