// Stand-in for Minecraft's NBT Tag: a value the world stores; kept here with Java serialization.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
