package com.zenvovan.flashlight.network;

import com.zenvovan.flashlight.menu.DyeTableMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: a color was picked in the dye table. The server resolves the
 * open {@link com.zenvovan.flashlight.menu.DyeTableMenu} and applies the color to it.
 */
public final class C2SDyeTableColor {

    private final int containerId;
    private final int rgb;

    public C2SDyeTableColor(int containerId, int rgb) {
        this.containerId = containerId;
        this.rgb = rgb;
    }

    public C2SDyeTableColor(FriendlyByteBuf buf) {
        // The read order must match encode: containerId first, then rgb.
        this.containerId = buf.m_130242_();
        this.rgb = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        buf.writeInt(rgb);
    }

    public static C2SDyeTableColor decode(FriendlyByteBuf buf) {
        return new C2SDyeTableColor(buf);
    }

    public static void handle(C2SDyeTableColor msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            if (!(sp.f_36096_ instanceof DyeTableMenu menu)) return;
            // This drops a color sent for a menu that was closed and replaced after the packet
            // left the client.
            if (menu.f_38840_ != msg.containerId) return;
            // The mask keeps only the low 24 RGB bits, so 0xFF123456 becomes 0x123456.
            menu.applyColor(msg.rgb & 0x00FFFFFF);
        });
        context.setPacketHandled(true);
    }
}
