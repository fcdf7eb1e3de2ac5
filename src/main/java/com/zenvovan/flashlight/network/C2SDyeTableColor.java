/*
 * Carries a dye-table color choice from client to server as a container id and an RGB int, written
 * as a var-int followed by a fixed four-byte int. The handler queues its work through the payload
 * context. It applies the color only when the sender is a server player whose open menu is a
 * dye-table menu with the same container id.
 */
package com.zenvovan.flashlight.network;

import com.zenvovan.flashlight.menu.DyeTableMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: a color was picked in the dye table. The server resolves the
 * open {@link com.zenvovan.flashlight.menu.DyeTableMenu} and applies the color to it.
 */
public final class C2SDyeTableColor implements CustomPacketPayload {

    public static final Type<C2SDyeTableColor> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("omegaflashlight", "c2s_dye_table_color"));

    public static final StreamCodec<FriendlyByteBuf, C2SDyeTableColor> STREAM_CODEC =
            StreamCodec.ofMember(C2SDyeTableColor::encode, C2SDyeTableColor::decode);

    private final int containerId;
    private final int rgb;

    public C2SDyeTableColor(int containerId, int rgb) {
        this.containerId = containerId;
        this.rgb = rgb;
    }

    public C2SDyeTableColor(FriendlyByteBuf buf) {
        this.containerId = buf.readVarInt();
        this.rgb = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeInt(rgb);
    }

    public static C2SDyeTableColor decode(FriendlyByteBuf buf) {
        return new C2SDyeTableColor(buf);
    }

    public static void handle(C2SDyeTableColor msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!(sp.containerMenu instanceof DyeTableMenu menu)) return;
            // Drops a packet that names a different menu instance, for example one sent just
            // before the player closed and reopened the table.
            if (menu.containerId != msg.containerId) return;
            // The color is passed as the menu's button id. The mask keeps only the low 24 bits, so
            // the id is never negative: 0xFF336699 becomes 0x336699.
            menu.clickMenuButton(sp, msg.rgb & 0x00FFFFFF);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
