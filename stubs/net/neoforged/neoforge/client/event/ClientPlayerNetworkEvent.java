// Stand-in for NeoForge's ClientPlayerNetworkEvent (net.neoforged.neoforge.client.event): the local player logs in, out, or is recreated.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(LocalPlayer player) {
        this.player = player;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) {
            super(player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) {
            super(player);
        }
    }

    /** Respawn or dimension change: the new player replaces the old one. */
    public static class Clone extends ClientPlayerNetworkEvent {
        public Clone(LocalPlayer newPlayer) {
            super(newPlayer);
        }
    }
}
