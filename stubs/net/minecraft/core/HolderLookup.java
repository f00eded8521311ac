// Stand-in for Minecraft's HolderLookup: the game's registries, which nothing here looks into.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
