package com.zenvovan.flashlight.client;

/**
 * One-shot local feedback sounds for flashlight actions (e.g. the on/off toggle).
 */
public final class FlashlightClientSounds {

    private FlashlightClientSounds() {}

    /**
     * Click for toggling the flashlight. Volume 1.0, pitch 0.7. Centered UI sound (not
     * positional), so it is equally audible for hand and head-mounted flashlights.
     */
    public static void playToggleClick() {
        // Volume 1.0 leaves the sound unscaled, and pitch 0.7 plays it lower and slower than
        // recorded.
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
            net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                com.zenvovan.flashlight.registry.ModSounds.FLASHLIGHT_SWITCH.get(), 1.0f, 0.7f));
    }
}
