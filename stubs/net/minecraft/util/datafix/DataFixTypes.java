// Stand-in for Minecraft's DataFixTypes: the kinds of data that upgrades apply to; the mod names none.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
