/*
 * Runs a dye table menu that takes one red, one green and one blue dye plus a lamp, and offers a
 * copy of that lamp carrying a chosen RGB colour. The colour sits in three synced data values that
 * are set through menu button clicks, and the preview in the result slot is rebuilt by
 * createResult whenever an input slot changes or a colour is picked. Taking the preview calls
 * consumeInputs, which removes one of each input and rebuilds the preview. Shift-clicks are routed
 * by item type to the matching input slot, or between the main inventory and the hotbar.
 */
package com.zenvovan.flashlight.menu;

import com.zenvovan.flashlight.item.LampItem;
import com.zenvovan.flashlight.registry.ModDataComponents;
import com.zenvovan.flashlight.registry.ModMenuTypes;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DyeTableMenu extends AbstractContainerMenu {

    /**
     * These indices serve both as menu slot indices and, for 0 to 3, as indices into the four-slot
     * container; the result is menu slot 4 but lives at index 0 of resultSlots.
     */
    private static final int SLOT_RED = 0;
    private static final int SLOT_GREEN = 1;
    private static final int SLOT_BLUE = 2;
    private static final int SLOT_LAMP = 3;
    private static final int SLOT_RESULT = 4;

    /** Oyunçu inventarının menyudakı yuva aralığı */
    private static final int INV_START = 5;
    /**
     * The end index is exclusive: the 36 player slots occupy menu slots 5 to 40, so the end is 5 +
     * 36 = 41.
     */
    private static final int INV_END = 41;

    private final Container container;
    private final ContainerData data;
    /**
     * Holds only the computed preview, so it is separate from the input container and is never
     * consumed directly.
     */
    private final ResultContainer resultSlots = new ResultContainer();

    public DyeTableMenu(int windowId, Inventory playerInv) {
        // Builds the menu over an empty four-slot container and a three-value data block, so it
        // can exist without a block supplying them.
        this(windowId, playerInv, new SimpleContainer(4), new SimpleContainerData(3));
    }

    public DyeTableMenu(int windowId, Inventory playerInv, Container container, ContainerData data) {
        super(ModMenuTypes.DYE_TABLE_MENU.get(), windowId);
        checkContainerSize(container, 4);
        checkContainerDataCount(data, 3);
        this.container = container;
        this.data = data;

        // Each dye slot accepts only its own dye, so the three inputs cannot be mixed up.
        addSlot(new DyeSlot(container, SLOT_RED, 12, 17, Items.RED_DYE));
        addSlot(new DyeSlot(container, SLOT_GREEN, 12, 35, Items.GREEN_DYE));
        addSlot(new DyeSlot(container, SLOT_BLUE, 12, 53, Items.BLUE_DYE));
        addSlot(new LampSlot(container, SLOT_LAMP, 86, 17));
        addSlot(new ResultSlot(resultSlots, 0, 86, 53));

        for (int j = 0; j < 3; ++j) {
            for (int i = 0; i < 9; ++i) {
                // Player inventory indices 9 to 35 (the main rows) become menu slots 5 to 31, and
                // the hotbar added below (indices 0 to 8) becomes menu slots 32 to 40.
                addSlot(new Slot(playerInv, i + j * 9 + 9, 8 + i * 18, 84 + j * 18));
            }
        }
        for (int i = 0; i < 9; ++i) {
            addSlot(new Slot(playerInv, i, 8 + i * 18, 142));
        }

        // The data values are registered for syncing before createResult runs, so a container that
        // already holds inputs shows its preview at once.
        addDataSlots(data);
        createResult();
    }

    /**
     * Packs the three byte values into one 0xRRGGBB int; for example data (255, 128, 0) gives
     * 0xFF0000 | 0x8000 | 0x00 = 0xFF8000.
     */
    public int getSelectedColor() {
        return ((data.get(0) & 0xFF) << 16) | ((data.get(1) & 0xFF) << 8) | (data.get(2) & 0xFF);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The button id is read as an RGB value and any bits above 24 are dropped; id 0x01FF8000
        // becomes 0xFF8000, which is stored as 255, 128 and 0.
        int color = id & 0xFFFFFF;
        data.set(0, (color >> 16) & 0xFF);
        data.set(1, (color >> 8) & 0xFF);
        data.set(2, color & 0xFF);
        createResult();
        return true;
    }

    private void createResult() {
        ItemStack red = container.getItem(SLOT_RED);
        ItemStack green = container.getItem(SLOT_GREEN);
        ItemStack blue = container.getItem(SLOT_BLUE);
        ItemStack lamp = container.getItem(SLOT_LAMP);

        // If any dye is missing or the lamp slot does not hold a LampItem, the preview is cleared,
        // so a partial set never yields output.
        if (red.isEmpty() || green.isEmpty() || blue.isEmpty() || !(lamp.getItem() instanceof LampItem)) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        // Only one lamp is copied, which matches consumeInputs taking exactly one of each input
        // per craft.
        ItemStack out = lamp.copyWithCount(1);
        out.set(ModDataComponents.LAMP_COLOR.get(), getSelectedColor());
        out.remove(ModDataComponents.LAMP_DYES.get()); // boyaqxana rənginin üstündə boya tarixçəsi qalmasın
        resultSlots.setItem(0, out);
    }

    private void consumeInputs() {
        container.removeItem(SLOT_RED, 1);
        container.removeItem(SLOT_GREEN, 1);
        container.removeItem(SLOT_BLUE, 1);
        container.removeItem(SLOT_LAMP, 1);
        // Recomputing here means a new preview appears right away when every input slot still has
        // items left.
        createResult();
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            result = stackInSlot.copy();

            if (index == SLOT_RESULT) {
                // Moving to the inventory in reverse fills the hotbar end first; onQuickCraft then
                // reports the crafted amount for the result slot.
                if (!this.moveItemStackTo(stackInSlot, INV_START, INV_END, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stackInSlot, result);
            } else if (index < SLOT_RESULT) {
                if (!this.moveItemStackTo(stackInSlot, INV_START, INV_END, false)) return ItemStack.EMPTY;
            } else {
                Item item = stackInSlot.getItem();
                if (item == Items.RED_DYE) {
                    if (!this.moveItemStackTo(stackInSlot, SLOT_RED, SLOT_RED + 1, false)) return ItemStack.EMPTY;
                } else if (item == Items.GREEN_DYE) {
                    if (!this.moveItemStackTo(stackInSlot, SLOT_GREEN, SLOT_GREEN + 1, false)) return ItemStack.EMPTY;
                } else if (item == Items.BLUE_DYE) {
                    if (!this.moveItemStackTo(stackInSlot, SLOT_BLUE, SLOT_BLUE + 1, false)) return ItemStack.EMPTY;
                } else if (item instanceof LampItem) {
                    if (!this.moveItemStackTo(stackInSlot, SLOT_LAMP, SLOT_LAMP + 1, false)) return ItemStack.EMPTY;
                } else if (index < 32) {
                    if (!this.moveItemStackTo(stackInSlot, 32, INV_END, false)) return ItemStack.EMPTY;
                } else if (!this.moveItemStackTo(stackInSlot, INV_START, 32, false)) {
                    return ItemStack.EMPTY;
                }
            }
            if (stackInSlot.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            // An unchanged count means nothing moved, and returning empty stops the caller from
            // repeating the quick move.
            if (stackInSlot.getCount() == result.getCount()) return ItemStack.EMPTY;
            // For the result slot this runs ResultSlot.onTake, which uses up the inputs.
            slot.onTake(player, stackInSlot);
        }
        return result;
    }

    private final class DyeSlot extends Slot {
        private final Item dye;

        DyeSlot(Container container, int index, int x, int y, Item dye) {
            super(container, index, x, y);
            this.dye = dye;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() == dye;
        }

        /**
         * Any change to a dye slot, such as placing, taking or splitting, rebuilds the preview to
         * match the new contents.
         */
        @Override
        public void setChanged() {
            super.setChanged();
            createResult();
        }
    }

    private final class LampSlot extends Slot {
        LampSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof LampItem;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            createResult();
        }
    }

    private final class ResultSlot extends Slot {
        ResultSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The preview slot only gives items out, so nothing can be inserted into it.
            return false;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            consumeInputs();
        }
    }
}
