/*
 * Mod entry point: registers Config.SPEC with NeoForge when the mod is constructed.
 */
package net.meltenor;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(nullpass.MOD_ID)
public final class nullpass {
    public static final String MOD_ID = "nullpass";
    public static final Logger LOGGER = LogUtils.getLogger();

    public nullpass(IEventBus modEventBus, ModContainer modContainer) {
        // COMMON type, so both the server and the client load this config file.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
