package com.zenvovan.flashlight.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-to-server flashlight action packet.
 * Covers all keybind actions (on/off, mode cycle, open menu)
 * so only one packet type needs to be registered and handled.
 */
public record C2SFlashlightAction(Action action) implements CustomPacketPayload {

    /**
     * Constants travel as their ordinal, so client and server must declare them in the same order.
     * Append new actions at the end; reordering or inserting changes what each number means.
     */
    public enum Action {
        /** Toggle the flashlight on or off (held or worn). */
        TOGGLE,
        /** Cycle to the next flashlight mode. */
        CYCLE_MODE,
        /** Open the flashlight configuration menu. */
        OPEN_MENU
    }

    /**
     * This id must match the one the payload is registered under on both sides.
     */
    public static final Type<C2SFlashlightAction> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("omegaflashlight", "c2s_flashlight_action"));

    // The action is sent as its ordinal.
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SFlashlightAction> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT.map(i -> Action.values()[i], Enum::ordinal),
                    C2SFlashlightAction::action,
                    C2SFlashlightAction::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
