/*
 * Handles flashlight actions that clients send and applies them on the server to the flashlight
 * stack the player holds or wears. onFlashlightAction queues each payload as work on the server
 * thread and then dispatches on its action. Toggling and mode cycling both go through
 * findFlashlight, which picks the stack and then writes a data component on it. Opening the menu
 * instead checks only the main hand.
 */
package com.zenvovan.flashlight.network;

import com.zenvovan.flashlight.client.Flashlight;
import com.zenvovan.flashlight.item.FlashlightItem;
import com.zenvovan.flashlight.registry.ModDataComponents;
import com.zenvovan.flashlight.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handling of flashlight actions sent by the client.
 */
public final class ServerFlashlightHandler {

    private ServerFlashlightHandler() {}

    public static void onFlashlightAction(C2SFlashlightAction payload, IPayloadContext ctx) {
        // The work is queued, not run on the network thread, so that player and item state are
        // only touched on the server thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player == null) return;

            switch (payload.action()) {
                case TOGGLE -> toggleFlashlight(player);
                case CYCLE_MODE -> {
                    ItemStack fl = findFlashlight(player);
                    if (fl.isEmpty()) return;
                    // A stack with no mode component counts as mode 0, so the first cycle moves it
                    // to mode 1.
                    Integer mode = fl.get(ModDataComponents.FLASHLIGHT_MODE.get());
                    int m = (mode == null) ? 0 : mode;
                    // The mode wraps back to 0 after the last one. For example, if MODE_COUNT were
                    // 3, mode 2 would go to (2 + 1) % 3 = 0.
                    fl.set(ModDataComponents.FLASHLIGHT_MODE.get(), (m + 1) % Flashlight.MODE_COUNT);
                }
                case OPEN_MENU -> {
                    // The menu opens only for a flashlight in the main hand, even though the other
                    // actions also accept the off hand or head slot.
                    if (player.getMainHandItem().is(ModItems.FLASHLIGHT.get())
                            && player instanceof ServerPlayer sp) {
                        FlashlightItem.openMenu(sp);
                    }
                }
            }
        });
    }

    public static void toggleFlashlight(Player player) {
        ItemStack fl = findFlashlight(player);
        if (fl.isEmpty()) return;
        // A missing component counts as off, so the first toggle turns the light on.
        boolean on = Boolean.TRUE.equals(fl.get(ModDataComponents.FLASHLIGHT_ON.get()));
        fl.set(ModDataComponents.FLASHLIGHT_ON.get(), !on);
    }

    /**
     * The search order is main hand, then off hand, then head slot. If flashlights are in several
     * slots, the first one found wins. Returns EMPTY when none is found, and callers check for
     * that.
     */
    private static ItemStack findFlashlight(Player player) {
        ItemStack main = player.getMainHandItem();
        if (main.is(ModItems.FLASHLIGHT.get())) return main;
        ItemStack off = player.getOffhandItem();
        if (off.is(ModItems.FLASHLIGHT.get())) return off;
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        if (head.is(ModItems.FLASHLIGHT.get())) return head;
        return ItemStack.EMPTY;
    }
}
