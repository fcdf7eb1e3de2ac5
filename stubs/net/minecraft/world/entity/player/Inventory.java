// Stand-in for Minecraft's Inventory (net.minecraft.world.entity.player): 36 main slots (0-8 the hotbar),
// 4 armour slots (feet..head) and the offhand, as one 41-slot container; ticks its stacks.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public Component getDisplayName() {
        return Component.translatable("container.inventory");
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    /** Adds the stack: first onto matching stacks (selected, offhand, then main), then into free main slots.
     *  The stack keeps what did not fit; true when all of it went in. */
    public boolean add(ItemStack stack) {
        // Unlike the real Inventory, a damaged item gets no separate handling and no stack is
        // given a pickup animation time; stacks are only merged or placed.
        if (stack.isEmpty()) return false;
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) slot = getFreeSlot();
            if (slot < 0) break;
            ItemStack target = getItem(slot);
            if (target.isEmpty()) {
                target = stack.copyWithCount(0);
                setItem(slot, target);
            }
            int moved = Math.min(getMaxStackSize(target) - target.getCount(), stack.getCount());
            if (moved <= 0) break;
            target.grow(moved);
            stack.shrink(moved);
        }
        return stack.isEmpty();
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable()
                && dest.getCount() < getMaxStackSize(dest);
    }

    private int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /** Runs every stack's inventoryTick (slot = index in its compartment; selected = the held hotbar slot). */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i && list == items);
            }
        }
    }

    /** Writes the stacks as {Slot, item}: main 0-35, armour 100-103, offhand 150. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < 41; i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag e = (CompoundTag) s.save(RegistryAccess.EMPTY);
            e.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
            list.add(e);
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            int slot = e.getByte("Slot") & 255;
            ItemStack s = ItemStack.parseOptional(RegistryAccess.EMPTY, e);
            if (slot < 36) items.set(slot, s);
            else if (slot >= 100 && slot < 104) armor.set(slot - 100, s);
            else if (slot == 150) offhand.set(0, s);
        }
    }

    // ---- Container: 0-35 main, 36-39 armour, 40 offhand ----

    private NonNullList<ItemStack> listFor(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private static int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) if (!s.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < 41 ? listFor(slot).get(indexIn(slot)) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return slot >= 0 && slot < 41 ? ContainerHelper.removeItem(listFor(slot), indexIn(slot), amount) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return slot >= 0 && slot < 41 ? ContainerHelper.takeItem(listFor(slot), indexIn(slot)) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < 41) listFor(slot).set(indexIn(slot), stack);
    }

    /**
     * Empty in this stub; the real Inventory counts its changes here.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Unlike the real Inventory, there is no distance check: the real one also requires the
     * viewing player to be within reach of this inventory's player.
     */
    @Override
    public boolean stillValid(Player player) {
        return !player.isRemoved();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }
}
