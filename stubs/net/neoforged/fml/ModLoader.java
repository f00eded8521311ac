// Stand-in for FancyModLoader: finds the mod by its annotations, constructs it, registers its subscribers and loads its configs.
package net.neoforged.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModLoader {
    private ModLoader() {
    }

    public static void loadMods(IEventBus gameBus, Path configDirectory) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> classes = modClasses();
        // Only the first @Mod class found is loaded, where FancyModLoader loads every mod it
        // discovers.
        Class<?> modClass = classes.stream().filter(type -> type.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class beside META-INF/neoforge.mods.toml"));
        String modId = modClass.getAnnotation(Mod.class).value();
        ModContainer container = new ModContainer();
        // Requires exactly this constructor, where FancyModLoader also accepts other orders, fewer
        // of these parameters or none.
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
            }
        }
        for (Map.Entry<ModConfig.Type, ModConfigSpec> config : container.configs.entrySet()) {
            String type = config.getKey().name().toLowerCase(Locale.ROOT);
            config.getValue().load(configDirectory.resolve(modId + "-" + type + ".toml"));
            // Posts a bare ModConfigEvent, where NeoForge posts ModConfigEvent.Loading carrying
            // the loaded config.
            modBus.post(new ModConfigEvent());
        }
    }

    // The classes beside META-INF/neoforge.mods.toml, loaded without running their static initialisers.
    private static List<Class<?>> modClasses() throws Exception {
        ClassLoader loader = ModLoader.class.getClassLoader();
        Path root = Path.of(loader.getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        return classes;
    }
}
