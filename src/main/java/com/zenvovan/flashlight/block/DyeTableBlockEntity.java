/*
 * Stores a four-slot dye table inventory and a packed 0xRRGGBB color choice, and saves both in the
 * block's tag. The color reaches the menu as three 0..255 channel values through a ContainerData
 * view, so the menu can read and write red, green and blue separately while the block entity keeps
 * a single int. Writes through that view mark the block entity changed, so the new color gets
 * persisted.
 */
package com.zenvovan.flashlight.block;

import com.zenvovan.flashlight.menu.DyeTableMenu;
import com.zenvovan.flashlight.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DyeTableBlockEntity extends BaseContainerBlockEntity {

    /**
     * Four slots. loadAdditional rebuilds this list at getContainerSize(), so the two sizes must
     * stay equal.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
    // Current 0xRRGGBB selection.
    private int selectedColor = 0xFF0000;

    // Exposed to the menu. Indices: 0 = R, 1 = G, 2 = B of selectedColor.
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            // Unpacks one channel. For 0xFF8040, index 0 gives 0xFF, index 1 gives 0x80, and any
            // other index gives 0x40.
            return switch (index) {
                case 0 -> (selectedColor >> 16) & 0xFF;
                case 1 -> (selectedColor >> 8) & 0xFF;
                default -> selectedColor & 0xFF;
            };
        }

        @Override
        public void set(int index, int value) {
            // Masking keeps only the low byte, so 300 becomes 44 and cannot spill into a
            // neighbouring channel.
            value &= 0xFF;
            DyeTableBlockEntity.this.selectedColor =
                    switch (index) {
                        // Each case clears only the target channel, then ORs in the new byte.
                        // Setting G to 0x10 on 0xFF8040 yields 0xFF1040.
                        case 0 -> (selectedColor & 0x00FFFF) | (value << 16);
                        case 1 -> (selectedColor & 0xFF00FF) | (value << 8);
                        default -> (selectedColor & 0xFFFF00) | value;
                    };
            // Marking the entity changed is what lets a color picked in the menu survive saving.
            DyeTableBlockEntity.this.setChanged();
        }

        @Override
        public int getCount() {
            // Three entries, matching the R, G and B indices handled by get and set.
            return 3;
        }
    };

    public DyeTableBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.DYE_TABLE.get(), pos, blockState);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.omegaflashlight.dye_table");
    }

    @Override
    public int getContainerSize() {
        return 4;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The menu receives this entity as its container and the live dataAccess, so channel edits
        // made in the menu land directly in selectedColor.
        return new DyeTableMenu(containerId, inventory, this, dataAccess);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("SelectedColor", selectedColor);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh empty list comes first, so slots missing from the tag end up empty rather than
        // keeping old stacks.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        // The saved value is masked to 24 bits. A missing key falls back to red, the same default
        // the field starts with.
        selectedColor = tag.contains("SelectedColor") ? tag.getInt("SelectedColor") & 0xFFFFFF : 0xFF0000;
    }
}
