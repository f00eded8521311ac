// Stand-in for Minecraft's StringTag: a stored string.
package net.minecraft.nbt;

public record StringTag(String getAsString) implements Tag {
}
