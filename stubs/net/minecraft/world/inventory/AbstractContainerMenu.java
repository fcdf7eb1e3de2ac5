// Stand-in for Minecraft's AbstractContainerMenu (net.minecraft.world.inventory): slots, data slots, the carried
// stack, pickup and shift clicks, the shift-click merge, and broadcastChanges, which copies what changed to the
// client's copy of the menu (the "remote" menu the host attaches).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** Slot id of a click outside the menu window. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract boolean stillValid(Player player);

    /** Moves the stack of one slot elsewhere (shift-click); returns what was moved, or EMPTY to stop. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    protected static void checkContainerSize(Container container, int minSize) {
        int size = container.getContainerSize();
        if (size < minSize) throw new IllegalArgumentException("Container size " + size + " is smaller than expected " + minSize);
    }

    protected static void checkContainerDataCount(ContainerData data, int minCount) {
        int count = data.getCount();
        if (count < minCount) throw new IllegalArgumentException("Container data count " + count + " is smaller than expected " + minCount);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Attaches the client's copy of this menu; broadcastChanges keeps it in step. */
    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
    }

    /** Copies slot stacks, data slots and the carried stack that differ to the remote menu. */
    public void broadcastChanges() {
        // Without a remote menu nothing is sent; the real menu reports changes through its
        // synchronizer and listeners instead of copying into another menu object.
        if (remote == null) return;
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) {
            ItemStack here = slots.get(i).getItem();
            if (!ItemStack.matches(remote.slots.get(i).getItem(), here)) remote.slots.get(i).set(here.copy());
        }
        for (int i = 0; i < dataSlots.size() && i < remote.dataSlots.size(); i++) {
            int v = dataSlots.get(i).get();
            if (remote.dataSlots.get(i).get() != v) remote.setData(i, v);
        }
        if (!ItemStack.matches(remote.carried, carried)) remote.setCarried(carried.copy());
    }

    /** The menu closes: a carried stack goes back into the inventory, or is dropped if it does not fit. */
    public void removed(Player player) {
        // Unlike the real menu, this runs for any player, not only a server player, and does not
        // check whether the player is alive or has disconnected before returning the stack.
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click on a slot: PICKUP with button 0 (left) or 1 (right), or QUICK_MOVE (shift-click). */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Unlike the real menu, a shift-click here is handled for any button, and a shift-click
        // outside the window drops nothing.
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // Every click type other than QUICK_MOVE is treated as PICKUP here; the real menu's swap,
        // clone, throw, pickup-all and drag handling is absent.
        if (button != 0 && button != 1) return;
        boolean left = button == 0;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(left ? carried : carried.split(1), true);
                if (left) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        // The real menu first lets the carried or slot item take over the click (as bundles do);
        // this stub has no such override.
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, left ? carried.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int n = left ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(n, Integer.MAX_VALUE, player);
                taken.ifPresent(s -> {
                    setCarried(s);
                    slot.onTake(player, s);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    setCarried(slot.safeInsert(carried, left ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.setByPlayer(carried);
                    setCarried(old);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                Optional<ItemStack> taken = slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                taken.ifPresent(s -> {
                    carried.grow(s.getCount());
                    slot.onTake(player, s);
                });
            }
        }
        slot.setChanged();
    }

    /** Moves the stack into slots [start, end): first onto matching stacks, then into the first empty slot that
     *  accepts it; from the end when {@code reverse}. True when anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int total = here.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(here);
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
