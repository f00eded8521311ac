// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection and its address.
package net.minecraft.server.network;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final SocketAddress address;

    public ServerGamePacketListenerImpl(ServerPlayer player, SocketAddress address) {
        this.player = player;
        this.address = address;
    }

    public SocketAddress getRemoteAddress() {
        return address;
    }

    public void disconnect(Component reason) {
        player.show("disconnected", reason);
        // Removes the player at once, where Minecraft removes it once the connection has closed.
        player.server.getPlayerList().remove(player);
    }
}
