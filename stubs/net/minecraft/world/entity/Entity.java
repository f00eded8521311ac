// Stand-in for Minecraft's Entity: an identity, a position, a motion and the distance fallen.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public float fallDistance;
    private final UUID uuid;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    /**
     * Only stores the point, where Minecraft's setPos also moves the bounding box and tracks chunk
     * changes.
     */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }
}
