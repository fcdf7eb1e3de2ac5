package com.zenvovan.flashlight.client;

/**
 * One-shot local feedback sounds for flashlight actions (e.g. the on/off toggle).
 */
public final class FlashlightClientSounds {

    private FlashlightClientSounds() {}

    /**
     * Click for toggling the flashlight. Pitch 1.0, volume 0.7. Centered UI sound (not
     * positional), so it is equally audible for hand and head-mounted flashlights.
     */
    public static void playToggleClick() {
        // The factory takes pitch then volume: the click plays as recorded, at 0.7 volume, like
        // the toggle key's.
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
            net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                com.zenvovan.flashlight.registry.ModSounds.FLASHLIGHT_SWITCH.get(), 1.0f, 0.7f));
    }
}
