// Stand-in for FancyModLoader's ModConfig: the kinds of config a mod can register.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
