// Stand-in for NeoForge's ModConfigEvent, posted on the mod bus once a config is loaded. Concrete, since the bus refuses listeners on abstract events.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;

public class ModConfigEvent extends Event {
}
