// Stand-in for NeoForge's PayloadRegistrar (net.neoforged.neoforge.network.registration): records payload types
// with their codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;
    private final List<Registration<?>> registrations;

    public PayloadRegistrar(String version, List<Registration<?>> registrations) {
        this.version = version;
        this.registrations = registrations;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (registrations.stream().anyMatch(r -> r.type().id().equals(type.id()))) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        // The version is only stored with each registration; NeoForge also negotiates payload
        // versions with the other side on connection.
        registrations.add(new Registration<>(type, codec, handler, version));
        return this;
    }

    /** One client-to-server payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }
}
