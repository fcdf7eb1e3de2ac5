package com.zenvovan.flashlight.item;

import com.zenvovan.flashlight.registry.ModDataComponents;

import java.util.function.BooleanSupplier;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * The items carried inside a flashlight — lamp + 2 batteries — stored as the {@code FLASHLIGHT_CONTENTS} data
 * component on the flashlight stack. Use the static helpers ({@link #getLamp}, {@link #totalCharge}, …) for one-shot
 * reads; an instance is a live container view that writes back to the stack on {@link #setChanged()}.
 */
public class FlashlightContents implements Container {

	public static final int SIZE = 3;
	/**
	 * The battery slots must stay adjacent and come first: FlashlightItem.inventoryTick loops from
	 * SLOT_BATTERY_1 to SLOT_BATTERY_2 by index.
	 */
	public static final int SLOT_BATTERY_1 = 0, SLOT_BATTERY_2 = 1, SLOT_LAMP = 2;
	public static final int BATTERY_SLOTS = 2;

	private final ItemStack flashlightStack;
	private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
	/**
	 * Checked on every setChanged. While it returns false, edits stay in the live list only and
	 * are not written to the stack.
	 */
	private final BooleanSupplier writeGuard;

	/** Live view bound to {@code flashlightStack}; reads the component eagerly and writes it back on {@link #setChanged}. */
	public FlashlightContents(ItemStack flashlightStack) {
		this(flashlightStack, () -> true);
	}

	/** As {@link #FlashlightContents(ItemStack)} but skips component write-back whenever {@code writeGuard} returns
	 *  false. */
	public FlashlightContents(ItemStack flashlightStack, BooleanSupplier writeGuard) {
		this.flashlightStack = flashlightStack;
		this.writeGuard = writeGuard;
		ItemContainerContents c = flashlightStack.getOrDefault(ModDataComponents.FLASHLIGHT_CONTENTS.get(), ItemContainerContents.EMPTY);
		// This is a snapshot. Later changes to the stack's component are not seen until
		// refreshFromStack.
		c.copyInto(this.items);
	}

	/** Re-reads {@code FLASHLIGHT_CONTENTS} from {@code flashlightStack} into the live slots. */
	public void refreshFromStack() {
		ItemContainerContents c = flashlightStack.getOrDefault(ModDataComponents.FLASHLIGHT_CONTENTS.get(), ItemContainerContents.EMPTY);
		// Overwrites the live slots, so edits that were held back by writeGuard are lost.
		c.copyInto(this.items);
	}

	@Override
	public int getContainerSize() {
		return SIZE;
	}

	@Override
	public int getMaxStackSize() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		for (ItemStack s : items) {
			if (!s.isEmpty()) return false;
		}
		return true;
	}

	@Override
	public ItemStack getItem(int index) {
		if (index < 0 || index >= SIZE) return ItemStack.EMPTY;
		return items.get(index);
	}

	@Override
	public ItemStack removeItem(int index, int count) {
		ItemStack split = ContainerHelper.removeItem(items, index, count);
		// Nothing is written back when the split is empty.
		if (!split.isEmpty()) setChanged();
		return split;
	}

	@Override
	public ItemStack removeItemNoUpdate(int index) {
		ItemStack s = ContainerHelper.takeItem(items, index);
		// Writes back even if the slot was already empty.
		setChanged();
		return s;
	}

	/** Sets a slot; out-of-range indices are ignored. */
	@Override
	public void setItem(int index, ItemStack stack) {
		if (index < 0 || index >= SIZE) return;
		items.set(index, stack);
		setChanged();
	}

	@Override
	public void setChanged() {
		if (!writeGuard.getAsBoolean()) return;
		// Replaces the whole component with a value built from all three slots.
		flashlightStack.set(ModDataComponents.FLASHLIGHT_CONTENTS.get(), ItemContainerContents.fromItems(items));
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public void clearContent() {
		// NonNullList.clear resets every slot to EMPTY and keeps the size at SIZE, so slot indices
		// remain valid.
		items.clear();
		setChanged();
	}

	private static NonNullList<ItemStack> read(ItemStack flashlight) {
		NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
		// A null or empty flashlight reads as three empty slots, so the helpers return EMPTY or 0
		// instead of failing.
		if (flashlight == null || flashlight.isEmpty()) return list;
		ItemContainerContents c = flashlight.getOrDefault(ModDataComponents.FLASHLIGHT_CONTENTS.get(), ItemContainerContents.EMPTY);
		c.copyInto(list);
		return list;
	}

	/** The lamp stack held inside the given flashlight, or {@link ItemStack#EMPTY}. */
	public static ItemStack getLamp(ItemStack flashlight) {
		return read(flashlight).get(SLOT_LAMP);
	}

	/** Total charge across the flashlight's two battery slots. */
	public static int totalCharge(ItemStack flashlight) {
		NonNullList<ItemStack> slots = read(flashlight);
		// For example, batteries holding 300 and 200 give 500. An empty or non-battery slot counts
		// as 0.
		return BatteryItem.charge(slots.get(SLOT_BATTERY_1)) + BatteryItem.charge(slots.get(SLOT_BATTERY_2));
	}

	/** Combined battery capacity (max charge). */
	public static int maxCharge(ItemStack flashlight) {
		NonNullList<ItemStack> slots = read(flashlight);
		return BatteryItem.capacityOf(slots.get(SLOT_BATTERY_1)) + BatteryItem.capacityOf(slots.get(SLOT_BATTERY_2));
	}

	/** True when the flashlight has a lamp in the lamp slot AND battery charge left to burn. */
	public static boolean hasWorkingSetup(ItemStack flashlight) {
		if (flashlight == null || flashlight.isEmpty()) return false;
		NonNullList<ItemStack> slots = read(flashlight);
		// Only the item type counts; the lamp's tier and colour do not matter here.
		boolean hasLamp = slots.get(SLOT_LAMP).getItem() instanceof LampItem;
		if (!hasLamp) return false;
		int charge = BatteryItem.charge(slots.get(SLOT_BATTERY_1)) + BatteryItem.charge(slots.get(SLOT_BATTERY_2));
		return charge > 0;
	}

	/** Tier of the installed lamp. */
	public static int lampTier(ItemStack flashlight) {
		return LampItem.tierOf(getLamp(flashlight)); // 0 = no lamp
	}
}
