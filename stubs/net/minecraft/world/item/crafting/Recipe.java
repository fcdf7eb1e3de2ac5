// Stand-in for Minecraft's Recipe (net.minecraft.world.item.crafting): matches an input and makes a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
