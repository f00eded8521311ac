// Stand-in for NeoForge's PlayerInteractEvent: posted before a player uses a block or an item or interacts with an entity; cancelling stops it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
    public PlayerInteractEvent(Player player) {
        super(player);
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player) {
            super(player);
        }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) {
            super(player);
        }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player) {
            super(player);
        }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Player player) {
            super(player);
        }
    }
}
