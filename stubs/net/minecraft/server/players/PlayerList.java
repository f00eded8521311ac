// Stand-in for Minecraft's PlayerList: the connected players, with the join and leave events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final IEventBus eventBus;

    public PlayerList(IEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getScoreboardName().equals(name)).findFirst().orElse(null);
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        eventBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // A player already gone is ignored, so a second disconnect posts no second event.
    public void remove(ServerPlayer player) {
        if (players.remove(player)) {
            eventBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
    }
}
