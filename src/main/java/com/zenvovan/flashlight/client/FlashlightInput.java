/*
 * Client-side cycling of the flashlight's focus mode. The scroll handler acts only when a player
 * exists, no screen is open, the switch-focus key is held, a flashlight is in the main hand, off
 * hand or head slot, and the scroll delta is nonzero. It then cancels the event so the scroll goes
 * no further and calls cycleMode. That sends the change to the server, plays a UI click and shows
 * the predicted next mode on the action bar.
 */
package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.network.C2SFlashlightAction;
import com.zenvovan.flashlight.registry.ModItems;
import com.zenvovan.flashlight.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FlashlightInput {

    private static final String[] NAME_KEYS = {
        "omegaflashlight.flashlight.focus.narrow",
        "omegaflashlight.flashlight.focus.wide",
        "omegaflashlight.flashlight.focus.wider"
    };

    private FlashlightInput() {}

    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;
        if (!FlashlightKeys.SWITCH_FOCUS_KEY.isDown()) return;
        if (!isHoldingFlashlight(mc.player)) return;
        double dy = event.getScrollDeltaY();
        // Any nonzero delta, up or down, advances the mode one step forward.
        if (dy == 0.0) return;
        event.setCanceled(true);
        cycleMode(mc);
    }

    public static void cycleMode(Minecraft mc) {
        if (mc.player == null) return;
        PacketDistributor.sendToServer(new C2SFlashlightAction(C2SFlashlightAction.Action.CYCLE_MODE));
        mc.getSoundManager().play(
            SimpleSoundInstance.forUI(ModSounds.FLASHLIGHT_MODE.get(), 1.0F, 0.25F)
        );
        // Predict the next mode locally for the action-bar message.
        int m = (Flashlight.mode(mc.player) + 1) % Flashlight.MODE_COUNT;
        if (m < 0) m = 0;
        // Covers a mode count larger than the name table, e.g. a predicted mode of 3 shows the
        // last name.
        if (m >= NAME_KEYS.length) m = NAME_KEYS.length - 1;
        // The true flag puts the message on the action bar instead of in chat.
        mc.player.displayClientMessage(
            Component.translatable("omegaflashlight.flashlight.focus",
                Component.translatable(NAME_KEYS[m])),
            true
        );
    }

    private static boolean isHoldingFlashlight(Player player) {
        if (player == null) return false;
        Item flashlight = ModItems.FLASHLIGHT.get();
        return player.getMainHandItem().getItem() == flashlight
            || player.getOffhandItem().getItem() == flashlight
            || player.getItemBySlot(EquipmentSlot.HEAD).getItem() == flashlight;
    }
}
