// Stand-in for FML's ModConfigEvent (net.neoforged.fml.event.config): a config was loaded or reloaded (the mod has
// one config, so the event does not say which).
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class ModConfigEvent extends Event implements IModBusEvent {
    public static class Loading extends ModConfigEvent {
    }

    public static class Reloading extends ModConfigEvent {
    }
}
