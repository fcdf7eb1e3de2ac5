package com.zenvovan.flashlight.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item data the mod stores on stacks. Every type is saved with the stack and synced to clients.
 */
public final class ModDataComponents {

    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "omegaflashlight");

    /** Flashlight beam on/off; a missing value reads as off. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> FLASHLIGHT_ON =
            DATA_COMPONENTS.registerComponentType("flashlight_on",
                    builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    /** Focus mode 0..2 (narrow, wide, wider); a missing value reads as 0. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FLASHLIGHT_MODE =
            DATA_COMPONENTS.registerComponentType("flashlight_mode",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** The two batteries and the lamp inside a flashlight (see FlashlightContents). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> FLASHLIGHT_CONTENTS =
            DATA_COMPONENTS.registerComponentType("flashlight_contents",
                    builder -> builder.persistent(ItemContainerContents.CODEC).networkSynchronized(ItemContainerContents.STREAM_CODEC));

    /** A lamp's colour as 0xRRGGBB. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> LAMP_COLOR =
            DATA_COMPONENTS.registerComponentType("lamp_color",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.INT));

    /** The dyes a lamp was crafted with, one bit per DyeColor id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> LAMP_DYES =
            DATA_COMPONENTS.registerComponentType("lamp_dyes",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    private ModDataComponents() {}

    /**
     * Must be called with the mod event bus during mod construction.
     */
    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }
}
