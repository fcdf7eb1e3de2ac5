// Stand-in for NeoForge's PacketDistributor (net.neoforged.neoforge.network): sends payloads; client-to-server
// payloads go to the hook the host installs (it encodes, decodes and runs the registered handler).
package net.neoforged.neoforge.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PacketDistributor {
    /** Set by the host: receives every payload the client sends to the server. */
    public static Consumer<CustomPacketPayload> toServerHook;

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        if (toServerHook == null) throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: no connection");
        toServerHook.accept(payload);
    }
}
