/*
 * Runs the menu for a flashlight held in one hand, showing two battery slots and one lamp slot
 * backed by a FlashlightContents built over the held stack. On the server the menu is tied to that
 * exact ItemStack instance and stays valid only while the same instance is in the hand. The menu
 * built from the network buffer ties to no instance and only checks that some FlashlightItem is
 * held. Before each change broadcast the contents are reread from the stack, and shift-clicks move
 * batteries and lamps into their slots and move contents back to the player inventory.
 */
package com.zenvovan.flashlight.menu;

import com.zenvovan.flashlight.item.BatteryItem;
import com.zenvovan.flashlight.item.FlashlightContents;
import com.zenvovan.flashlight.item.FlashlightItem;
import com.zenvovan.flashlight.item.LampItem;
import com.zenvovan.flashlight.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Əldəki fenerin menyusu: 2 batareya yuvası və 1 LampItem yuvası,
 * hamısı {@link FlashlightContents} konteynerindən oxunur.
 */
public class FlashlightMenu extends AbstractContainerMenu {

    /** Fenerin öz yuvalarının sayı */
    private static final int CONTENT_SLOTS = 3;

    /** Oyunçu inventarının birinci indeksi */
    private static final int PLAYER_INV_START = 3;
    /** Əsas inventar + qısayol zolağı: 27 + 9 = 36 yuva */
    private static final int PLAYER_INV_END = 39;

    private final InteractionHand hand;
    private final Player player;
    private final FlashlightContents contents;
    /**
     * Set to null on the buffer-built menu; otherwise it is the held stack, compared by identity
     * rather than by contents.
     */
    private final ItemStack flashlightStack;

    /**
     * Server tərəfi: menyu əldəki konkret stack-ə bağlanır.
     */
    public FlashlightMenu(int windowId, Inventory playerInv, InteractionHand hand) {
        this(windowId, playerInv, hand, true);
    }

    /**
     * Müştəri tərəfi: əl paketdən oxunur, stack bağlanmır.
     */
    public FlashlightMenu(int windowId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Only the hand enum is read from the buffer; the stack is then looked up in that hand.
        this(windowId, playerInv, buf.readEnum(InteractionHand.class), false);
    }

    private FlashlightMenu(int windowId, Inventory playerInv, InteractionHand hand, boolean bindStack) {
        super(ModMenuTypes.FLASHLIGHT_MENU.get(), windowId);
        this.hand = hand;
        this.player = playerInv.player;
        ItemStack held = player.getItemInHand(hand);
        this.flashlightStack = bindStack ? held : null;
        // The contents get boundStackStillHeld as a callback, so they can check whether the tied
        // stack is still the one in the hand.
        this.contents = new FlashlightContents(held, this::boundStackStillHeld);
        addSlots(playerInv);
    }

    private void addSlots(Inventory playerInv) {
        // Menu slots 0 to 2 line up with the contents slot indices, which quickMoveStack relies on
        // when it uses contents constants as menu ranges.
        addSlot(new FilteredSlot(contents, FlashlightContents.SLOT_BATTERY_1, 31, 24, true));  // Yuva 0 — 1-ci batareya
        addSlot(new FilteredSlot(contents, FlashlightContents.SLOT_BATTERY_2, 52, 24, true));  // Yuva 1 — 2-ci batareya
        addSlot(new FilteredSlot(contents, FlashlightContents.SLOT_LAMP, 141, 24, false)); // Yuva 2 — LampItem

        // Oyunçu inventarı və qısayol zolağı
        for (int j = 0; j < 3; ++j) {
            for (int i = 0; i < 9; ++i) {
                // Main inventory rows become menu slots 3 to 29, and the hotbar below becomes
                // slots 30 to 38, ending before the exclusive PLAYER_INV_END of 39.
                addSlot(new Slot(playerInv, i + j * 9 + 9, 8 + i * 18, 84 + j * 18));
            }
        }
        for (int i = 0; i < 9; ++i) {
            addSlot(new Slot(playerInv, i, 8 + i * 18, 142));
        }
    }

    @Override
    public void broadcastChanges() {
        // Göndərməzdən əvvəl məzmunu fener stack-indən yenidən oxuyuruq
        contents.refreshFromStack();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        if (flashlightStack == null) {
            // Müştəri tərəfi: əldə hər hansı fener olmalıdır
            return player.getItemInHand(hand).getItem() instanceof FlashlightItem;
        }
        // Server tərəfi: bağlanmış stack hələ də əldə olmalıdır
        return player.getItemInHand(hand) == flashlightStack;
    }

    private boolean boundStackStillHeld() {
        // With no tied stack this always reports true; otherwise it uses the same identity test as
        // stillValid.
        return flashlightStack == null || player.getItemInHand(hand) == flashlightStack;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            result = stackInSlot.copy();

            if (index < CONTENT_SLOTS) {
                // Contents go back to the player inventory, filling from the hotbar end.
                if (!this.moveItemStackTo(stackInSlot, PLAYER_INV_START, PLAYER_INV_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (stackInSlot.getItem() instanceof BatteryItem) {
                // The end index is exclusive, so batteries are spread only over the battery slots
                // that start at SLOT_BATTERY_1.
                if (!this.moveItemStackTo(stackInSlot, FlashlightContents.SLOT_BATTERY_1, FlashlightContents.BATTERY_SLOTS, false)) return ItemStack.EMPTY;
            } else if (stackInSlot.getItem() instanceof LampItem) {
                if (!this.moveItemStackTo(stackInSlot, FlashlightContents.SLOT_LAMP, CONTENT_SLOTS, false)) return ItemStack.EMPTY;
            } else {
                // Other items are not moved between the main inventory and the hotbar; the quick
                // move simply does nothing.
                return ItemStack.EMPTY;
            }

            if (stackInSlot.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();

            // An unchanged count means nothing moved, so returning empty ends the repeated quick
            // move.
            if (stackInSlot.getCount() == result.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stackInSlot);
        }
        return result;
    }

    private static final class FilteredSlot extends Slot {
        private final boolean battery;

        FilteredSlot(FlashlightContents container, int index, int x, int y, boolean battery) {
            super(container, index, x, y);
            this.battery = battery;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // One class covers both kinds of slot: the flag picks whether BatteryItem or LampItem
            // is accepted.
            return battery ? stack.getItem() instanceof BatteryItem : stack.getItem() instanceof LampItem;
        }
    }
}
