package com.zenvovan.flashlight.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A rechargeable battery. Charge is stored as the item's durability damage: {@code charge = max - damage}, so a fresh
 *  battery is full and draining increases damage. */
public class BatteryItem extends Item {

	public final int capacity; // max charge — the durability

	public BatteryItem(int capacity) {
		// Max damage equals capacity, so charge = capacity - damage. With capacity 1000 and damage
		// 250, charge is 750.
		super(new Properties().stacksTo(1).durability(capacity));
		this.capacity = capacity;
	}

	/** Current charge of a battery stack (0 for non-batteries / null). */
	public static int charge(ItemStack s) {
		if (s == null || s.isEmpty() || !(s.getItem() instanceof BatteryItem)) return 0;
		return s.getMaxDamage() - s.getDamageValue();
	}

	/** Battery capacity (max charge) — its durability max. 0 for non-batteries. */
	public static int capacityOf(ItemStack s) {
		if (s == null || s.isEmpty() || !(s.getItem() instanceof BatteryItem)) return 0;
		return s.getMaxDamage();
	}

	/** Sets a battery's charge, clamped to 0..capacity. */
	public static void setCharge(ItemStack s, int charge) {
		if (s == null || s.isEmpty() || !(s.getItem() instanceof BatteryItem)) return;
		int max = s.getMaxDamage();
		if (charge < 0) charge = 0;
		if (charge > max) charge = max;
		// A request above capacity or below 0 is clamped first. For example, charge 1200 on
		// capacity 1000 sets damage 0, and charge -5 sets damage 1000.
		s.setDamageValue(max - charge);
	}
}
