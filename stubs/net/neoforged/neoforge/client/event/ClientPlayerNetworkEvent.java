// Stand-in for NeoForge's ClientPlayerNetworkEvent (net.neoforged.neoforge.client.event): the local player logs in, out, or is recreated.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }

    /** Respawn or dimension change: the new player replaces the old one. */
    public static class Clone extends ClientPlayerNetworkEvent {
    }
}
