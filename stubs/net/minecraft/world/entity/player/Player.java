// Stand-in for Minecraft's Player: an entity with a name.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final String name;

    protected Player(UUID uuid, String name) {
        super(uuid);
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }
}
