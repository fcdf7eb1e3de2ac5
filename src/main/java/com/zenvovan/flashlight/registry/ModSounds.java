/*
 * Registers the flashlight's two sound events, one for switching and one for changing mode, under
 * the mod's namespace. Each event's ID matches its registry name.
 */
package com.zenvovan.flashlight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "omegaflashlight");

    public static final DeferredHolder<SoundEvent, SoundEvent> FLASHLIGHT_SWITCH =
            SOUND_EVENTS.register("flashlight_switch", () ->
                    SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("omegaflashlight", "flashlight_switch")));

    public static final DeferredHolder<SoundEvent, SoundEvent> FLASHLIGHT_MODE =
            SOUND_EVENTS.register("flashlight_mode", () ->
                    SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("omegaflashlight", "flashlight_mode")));

    private ModSounds() {}

    /**
     * This attaches the sound register to the mod event bus so that both holders resolve.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
