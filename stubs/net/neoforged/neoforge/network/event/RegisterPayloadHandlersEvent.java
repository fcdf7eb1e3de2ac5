// Stand-in for NeoForge's RegisterPayloadHandlersEvent (net.neoforged.neoforge.network.event): mods register their
// payloads; the registrations are kept for the in-process hand-over.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    private final List<PayloadRegistrar.Registration<?>> registrations = new ArrayList<>();

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version, registrations);
    }

    public List<PayloadRegistrar.Registration<?>> getRegistrations() {
        return registrations;
    }
}
