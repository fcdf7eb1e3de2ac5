package com.zenvovan.flashlight.item;

import com.zenvovan.flashlight.registry.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A flashlight lamp with a {@link #tier}. An optional {@link ModDataComponents#LAMP_COLOR} (a packed
 *  {@code 0xRRGGBB}) tints it and is shown in the tooltip. */
public class LampItem extends Item {

	public final int tier;

	public LampItem(int tier) {
		// Stacks only combine when their components match, so lamps of different LAMP_COLOR don't
		// merge.
		super(new Properties().stacksTo(16));
		this.tier = tier;
	}

	/** Tier of the lamp in a stack, or 0 if it isn't a lamp. */
	public static int tierOf(ItemStack s) {
		// Returns 0 for anything that is not a lamp, so a lamp whose tier is 0 looks the same as
		// no lamp.
		if (s == null || s.isEmpty() || !(s.getItem() instanceof LampItem l)) return 0;
		return l.tier;
	}

	/** {@link ModDataComponents#LAMP_DYES} mask with every colour set. */
	public static final int RAINBOW_MASK = 0xFFFF;

	/** True when the stack is a rainbow lamp — full every-colour ({@link ModDataComponents#LAMP_DYES} mask == {@link #RAINBOW_MASK}). */
	public static boolean isRainbow(ItemStack s) {
		if (s == null || s.isEmpty()) return false;
		Integer mask = s.get(ModDataComponents.LAMP_DYES.get());
		// Only the low 16 bits are compared. Higher bits are ignored, so 0x1FFFF also counts as
		// rainbow.
		return mask != null && (mask & 0xFFFF) == RAINBOW_MASK;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		Integer color = stack.get(ModDataComponents.LAMP_COLOR.get());
		if (color != null) {
			// The top byte is dropped before display. For example, 0xFF00FF00 shows as #00FF00.
			int rgb = color & 0xFFFFFF;
			tooltipComponents.add(Component.literal(String.format("#%06X", rgb)).withStyle(Style.EMPTY.withColor(TextColor.fromRgb(rgb))));
		}
	}
}
