/*
 * A crafting recipe that colours a lamp or clears its colour. The grid must hold exactly one lamp
 * and only dyes besides it. matches checks that shape, and assemble scans the grid again to build
 * the result. It blends every dye colour, plus any existing lamp colour, into a
 * brightness-corrected average. It also ORs each dye's bit into a mask stored on the lamp. A lamp
 * placed with no dyes has both components removed.
 */
package com.zenvovan.flashlight.recipe;

import com.zenvovan.flashlight.item.LampItem;
import com.zenvovan.flashlight.registry.ModDataComponents;
import com.zenvovan.flashlight.registry.ModRecipeSerializers;

import net.minecraft.core.HolderLookup;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class LampDyeRecipe extends CustomRecipe {

    public LampDyeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        ItemStack lamp = ItemStack.EMPTY;
        int lampCount = 0;
        int dyeCount = 0;

        // Any item that is neither a lamp nor a dye rejects the grid at once. So does a second
        // lamp.
        for (int i = 0, size = input.size(); i < size; i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            if (s.getItem() instanceof LampItem) {
                if (++lampCount > 1) return false;
                lamp = s;
            } else if (s.getItem() instanceof DyeItem) {
                dyeCount++;
            } else {
                return false;
            }
        }

        if (lampCount != 1) return false;
        // With no dyes, the grid matches only if there is colour data to clear. This keeps a bare
        // lamp from turning into a copy of itself.
        if (dyeCount >= 1) return true;
        // Clear mode: 0 dyes but lamp has color data to remove
        return lamp.has(ModDataComponents.LAMP_COLOR.get())
                || lamp.has(ModDataComponents.LAMP_DYES.get());
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack lamp = ItemStack.EMPTY;
        int sumR = 0, sumG = 0, sumB = 0, sumMax = 0, colorCount = 0;
        int usedDyeMask = 0;
        boolean lampHadColor = false;

        for (int i = 0, size = input.size(); i < size; i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            if (s.getItem() instanceof LampItem) {
                lamp = s;
            } else if (s.getItem() instanceof DyeItem dyeItem) {
                DyeColor dyeColor = dyeItem.getDyeColor();
                // Each dye sets the bit at its colour id, so a repeated dye adds nothing to the
                // mask.
                usedDyeMask |= (1 << dyeColor.getId());

                int rgb = dyeColor.getTextureDiffuseColor() & 0x00FFFFFF;
                int r = FastColor.ARGB32.red(rgb);
                int g = FastColor.ARGB32.green(rgb);
                int b = FastColor.ARGB32.blue(rgb);

                sumR += r; sumG += g; sumB += b;
                // sumMax collects each colour's brightest channel. It is used later to restore the
                // brightness that plain averaging loses.
                sumMax += Math.max(r, Math.max(g, b));
                colorCount++;
            }
        }

        // assemble does not check the lamp count again and relies on matches having done so. It
        // still returns EMPTY if no lamp is present.
        if (lamp.isEmpty()) return ItemStack.EMPTY;

        // The result is a single copy, so the input lamp's components are not changed.
        ItemStack result = lamp.copyWithCount(1);

        Integer current = lamp.get(ModDataComponents.LAMP_COLOR.get());
        lampHadColor = (current != null);
        boolean lampHadDyes = lamp.has(ModDataComponents.LAMP_DYES.get());

        if (colorCount == 0) {
            // Clear mode — remove color and dye tracking.
            if (!lampHadColor && !lampHadDyes) return ItemStack.EMPTY;
            result.remove(ModDataComponents.LAMP_COLOR.get());
            result.remove(ModDataComponents.LAMP_DYES.get());
            return result;
        }

        // The lamp's current colour counts as one more colour in the blend, so dyeing again mixes
        // with it instead of replacing it.
        if (lampHadColor) {
            int rgb = current & 0x00FFFFFF;
            int r = FastColor.ARGB32.red(rgb);
            int g = FastColor.ARGB32.green(rgb);
            int b = FastColor.ARGB32.blue(rgb);
            sumR += r; sumG += g; sumB += b;
            sumMax += Math.max(r, Math.max(g, b));
            colorCount++;
        }

        // colorCount is at least 1 here, because the no-dye case has already returned.
        int avgR = sumR / colorCount;
        int avgG = sumG / colorCount;
        int avgB = sumB / colorCount;

        // Preserve average intensity as a brightness scale on the result color.
        float avgMax = (float) sumMax / colorCount;
        float maxAvg = Math.max(avgR, Math.max(avgG, avgB));
        if (maxAvg > 0) {
            // Example: a dye (200,100,0) and a lamp colour (0,0,100) average to (100,50,50).
            // avgMax is (200+100)/2 = 150 and maxAvg is 100, so the colour is scaled by 1.5 to
            // (150,75,75).
            avgR = (int) (avgR * avgMax / maxAvg);
            avgG = (int) (avgG * avgMax / maxAvg);
            avgB = (int) (avgB * avgMax / maxAvg);
        }

        // Alpha is stored as 0, so only the RGB bits are kept.
        int combined = FastColor.ARGB32.color(0, avgR, avgG, avgB) & 0x00FFFFFF;
        result.set(ModDataComponents.LAMP_COLOR.get(), combined);

        Integer existingMask = lamp.get(ModDataComponents.LAMP_DYES.get());
        // The existing mask is merged with the new one, so the record of dyes used grows over
        // repeated crafts.
        int newMask = (existingMask == null ? 0 : existingMask) | usedDyeMask;
        result.set(ModDataComponents.LAMP_DYES.get(), newMask);

        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // The recipe fits any grid with at least one slot.
        return width * height >= 1;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.LAMP_DYE.get();
    }
}
