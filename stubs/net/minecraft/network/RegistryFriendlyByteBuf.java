// Stand-in for Minecraft's RegistryFriendlyByteBuf (net.minecraft.network): a FriendlyByteBuf that would also carry
// the registries (payloads and menu-open data are written to it); nothing here reads them.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}
