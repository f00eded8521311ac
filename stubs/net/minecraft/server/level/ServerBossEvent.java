// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to the players added to it.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        super.setName(name);
        players.forEach(player -> player.show("bossbar", name));
    }

    public void addPlayer(ServerPlayer player) {
        // Shows the bar at once, where Minecraft sends it only while the bar is visible.
        if (players.add(player)) {
            player.show("bossbar", name);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.show("bossbar removed", Component.empty());
        }
    }
}
