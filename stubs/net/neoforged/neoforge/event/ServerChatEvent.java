// Stand-in for NeoForge's ServerChatEvent: posted before a player's chat line is sent; cancelling stops it.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ServerChatEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;

    public ServerChatEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
