package com.zenvovan.flashlight.item;

import com.zenvovan.flashlight.menu.FlashlightMenu;
import com.zenvovan.flashlight.network.ServerFlashlightHandler;
import com.zenvovan.flashlight.registry.ModDataComponents;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * The carryable flashlight. Right-clicking opens the {@link FlashlightMenu} (lamp + two batteries), or toggles the beam
 * when the controls are swapped. It is {@link Equipable} in the
 * {@link net.minecraft.world.entity.EquipmentSlot#HEAD} slot.
 *
 * <p>Inserted items live in the {@code FLASHLIGHT_CONTENTS} data component; see {@link FlashlightContents}.
 */
public class FlashlightItem extends Item implements Equipable {

	public FlashlightItem(Properties properties) {
		super(properties);
	}

	@Override
	public net.minecraft.world.entity.EquipmentSlot getEquipmentSlot() {
		return net.minecraft.world.entity.EquipmentSlot.HEAD;
	}

	/** Opens the flashlight container for the given (server) player, bound to the main hand. */
	public static void openMenu(ServerPlayer player) {
		// The hand is written to the open-menu buffer so the client builds its menu against the
		// same main-hand stack.
		player.openMenu(new net.minecraft.world.SimpleMenuProvider(
						(containerId, playerInv, p) -> new FlashlightMenu(containerId, playerInv, InteractionHand.MAIN_HAND),
						Component.translatable("container.omegaflashlight.flashlight")),
				buf -> buf.writeEnum(InteractionHand.MAIN_HAND));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// Only a main-hand use with the flashlight in the main hand acts; everything else passes.
		if (hand != InteractionHand.MAIN_HAND) {
			return InteractionResultHolder.pass(player.getItemInHand(hand));
		}
		if (!(player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof FlashlightItem)) {
			return InteractionResultHolder.pass(player.getItemInHand(hand));
		}
		// The server does the real toggle or menu open. The client only plays the click, and only
		// when controls are swapped.
		if (!level.isClientSide) {
			if (player instanceof ServerPlayer sp) {
				// Swapped controls: right-click toggles the beam; otherwise it opens the menu.
				if (com.zenvovan.flashlight.Config.swapFlashlightControls) {
					ServerFlashlightHandler.toggleFlashlight(sp);
				} else {
					openMenu(sp);
				}
			}
		} else if (com.zenvovan.flashlight.Config.swapFlashlightControls) {
			// Local client toggle: play the click for instant feedback.
			com.zenvovan.flashlight.client.FlashlightClientSounds.playToggleClick();
		}
		return InteractionResultHolder.success(player.getItemInHand(hand));
	}

	/**
	 * Server-side: while the flashlight is ON and held or worn on the head, drains
	 * {@link com.zenvovan.flashlight.Config#batteryDrainPerTick} charge per tick from the batteries (first battery first)
	 * and turns the flashlight off once no charge is left.
	 */
	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		if (level.isClientSide) return;
		Boolean on = stack.get(ModDataComponents.FLASHLIGHT_ON.get());
		// A missing FLASHLIGHT_ON component (null) counts as off.
		if (!Boolean.TRUE.equals(on)) return;
		if (!(entity instanceof Player player)) return;
		// Only drain when held or worn on the head.
		if (stack != player.getMainHandItem() && stack != player.getOffhandItem()
				&& stack != player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD)) return;
		// This fails when there is no lamp or no charge. The beam is switched off only when the
		// charge is gone, so with charge but no lamp it stays on without draining.
		if (!FlashlightContents.hasWorkingSetup(stack)) {
			// Out of charge — turn the beam off.
			if (FlashlightContents.totalCharge(stack) <= 0) {
				stack.set(ModDataComponents.FLASHLIGHT_ON.get(), false);
			}
			return;
		}
		int drain = com.zenvovan.flashlight.Config.batteryDrainPerTick;
		// A drain of zero or less disables draining entirely.
		if (drain <= 0) return;
		// Pull the contents, take the drain from the batteries (battery 1 first), write back.
		ItemContainerContents c = stack.getOrDefault(ModDataComponents.FLASHLIGHT_CONTENTS.get(), ItemContainerContents.EMPTY);
		NonNullList<ItemStack> items = NonNullList.withSize(FlashlightContents.SIZE, ItemStack.EMPTY);
		c.copyInto(items);
		int remaining = drain;
		boolean changed = false;
		// Battery 1 is emptied before battery 2 is touched. With drain 5 and charges 3 and 10,
		// take 3 then 2, leaving 0 and 8.
		for (int idx = FlashlightContents.SLOT_BATTERY_1; idx <= FlashlightContents.SLOT_BATTERY_2 && remaining > 0; idx++) {
			ItemStack battery = items.get(idx);
			int chg = BatteryItem.charge(battery);
			if (chg <= 0) continue;
			int take = Math.min(remaining, chg);
			BatteryItem.setCharge(battery, chg - take);
			remaining -= take;
			changed = true;
		}
		// Nothing was drained, so nothing is written.
		if (!changed) return;
		// If everything is drained, also turn the flashlight off.
		int total = BatteryItem.charge(items.get(FlashlightContents.SLOT_BATTERY_1)) + BatteryItem.charge(items.get(FlashlightContents.SLOT_BATTERY_2));
		stack.set(ModDataComponents.FLASHLIGHT_CONTENTS.get(), ItemContainerContents.fromItems(items));
		// Switched off in the same tick the last charge is taken.
		if (total <= 0) stack.set(ModDataComponents.FLASHLIGHT_ON.get(), false);
	}

	/** Reequip animation only on a slot change or a different item. */
	@Override
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		// The contents and on-state components change every tick while lit, so a plain stack
		// comparison would replay the animation each tick.
		return slotChanged || oldStack.getItem() != newStack.getItem();
	}

	/** Resets block breaking only when the new stack is a different item. */
	@Override
	public boolean shouldCauseBlockBreakReset(ItemStack oldStack, ItemStack newStack) {
		// Keeps mining progress from resetting on the per-tick component changes.
		return !newStack.is(oldStack.getItem());
	}
}
