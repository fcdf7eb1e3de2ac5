/*
 * Declares the mod's key mappings and polls them on each client tick. Once a player exists, each
 * tick first advances the flicker and shadow-map state. It then drains the queued clicks of each
 * key in a fixed order: flashlight, settings screen, beam-under-Iris switch, shadow atlas switch
 * and profiler. Flashlight presses become C2SFlashlightAction packets for the server. The switches
 * flip static flags on other client classes and report the new state in the log and on the
 * overlay.
 */
package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.network.C2SFlashlightAction;
import com.zenvovan.flashlight.registry.ModItems;
import com.zenvovan.flashlight.registry.ModSounds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FlashlightKeys {

    public static final KeyMapping FLASHLIGHT_KEY = new KeyMapping(
        "key.omegaflashlight.flashlight",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.omegaflashlight"
    );
    public static final KeyMapping OPEN_SETTINGS_KEY = new KeyMapping(
        "key.omegaflashlight.open_settings",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, "key.categories.omegaflashlight"
    );
    public static final KeyMapping PROFILE_KEY = new KeyMapping(
        "key.omegaflashlight.profile",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P, "key.categories.omegaflashlight"
    );
    /**
     * Read only through isDown by the scroll handler in FlashlightInput, as a modifier held while
     * scrolling. Its clicks are not consumed here.
     */
    public static final KeyMapping SWITCH_FOCUS_KEY = new KeyMapping(
        "key.omegaflashlight.switch_focus",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.omegaflashlight"
    );
    // Toggles forcing the volumetric beam on even under Iris, where it is otherwise gated off.
    public static final KeyMapping BEAM_FORCE_KEY = new KeyMapping(
        "key.omegaflashlight.beam_force",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT_BRACKET, "key.categories.omegaflashlight"
    );
    // Debug switch for the depth-atlas shadow pass (toggles ShadowMapRenderer.enabled).
    public static final KeyMapping SHADOW_KILL_KEY = new KeyMapping(
        "key.omegaflashlight.shadow_kill",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_APOSTROPHE, "key.categories.omegaflashlight"
    );

    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    private FlashlightKeys() {}

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, nothing below runs, including the flicker and shadow updates, and every
        // queued click is left unconsumed.
        if (mc.player == null) return;
        FlashlightFlicker.tick();
        ShadowMapRenderer.update();
        // The while loop drains every press since the last tick, so two quick presses toggle
        // twice.
        while (FLASHLIGHT_KEY.consumeClick()) {
            boolean mainHandFlashlight = mc.player.getMainHandItem().is(ModItems.FLASHLIGHT.get());
            // With swapped controls and a flashlight in the main hand, the key opens the menu and
            // never toggles. A flashlight held elsewhere still takes the toggle path.
            if (Config.swapFlashlightControls && mainHandFlashlight) {
                PacketDistributor.sendToServer(new C2SFlashlightAction(C2SFlashlightAction.Action.OPEN_MENU));
                continue;
            }
            // If Flashlight.held reports nothing held, the press is dropped with no packet and no
            // sound.
            if (Flashlight.held(mc.player).isEmpty()) continue;
            PacketDistributor.sendToServer(new C2SFlashlightAction(C2SFlashlightAction.Action.TOGGLE));
            // The click plays locally as soon as the packet is sent, without waiting for the
            // server.
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.FLASHLIGHT_SWITCH.get(), 1.0F, 0.7F));
        }
        while (OPEN_SETTINGS_KEY.consumeClick()) {
            // Opens only when no other screen is showing, with a null parent screen.
            if (mc.screen == null) mc.setScreen(new OmegaFlashlightConfigScreen(null));
        }
        // Force the volumetric beam on under Iris; the new state is logged and shown on the overlay.
        while (BEAM_FORCE_KEY.consumeClick()) {
            // The flag lives on VolumetricBeamRenderer; each press inverts it.
            boolean forced = !VolumetricBeamRenderer.forceEnableUnderIris;
            VolumetricBeamRenderer.forceEnableUnderIris = forced;
            LOGGER.info("[OmegaFlashlight] Volumetric beam under Iris -> {}", forced ? "FORCED ON" : "gated OFF");
            // gui can be null, so the overlay message is skipped then, while the log line is still
            // written.
            if (mc.gui != null) {
                mc.gui.setOverlayMessage(Component.literal("Beam under Iris: " + (forced ? "FORCED ON" : "gated OFF")), false);
            }
        }
        // Shadow atlas pass switch; the new state is logged and shown on the overlay.
        while (SHADOW_KILL_KEY.consumeClick()) {
            boolean on = !ShadowMapRenderer.enabled;
            ShadowMapRenderer.enabled = on;
            LOGGER.info("[OmegaFlashlight] Shadow atlas pass -> {}", on ? "ON" : "OFF");
            if (mc.gui != null) {
                mc.gui.setOverlayMessage(Component.literal("Shadow atlas pass: " + (on ? "ON" : "OFF")), false);
            }
        }
        // Live flashlight profiler toggle; the new state is shown on the overlay.
        while (PROFILE_KEY.consumeClick()) {
            // toggle returns the new state, and turning the profiler on resets all of its
            // accumulators.
            boolean on = FlashlightProfiler.toggle();
            if (mc.gui != null) {
                mc.gui.setOverlayMessage(Component.literal("Flashlight profiler " + (on ? "ON" : "OFF")), false);
            }
        }
    }
}
