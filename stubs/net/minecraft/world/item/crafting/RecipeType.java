// Stand-in for Minecraft's RecipeType (net.minecraft.world.item.crafting): the kind of station a recipe is for.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, "minecraft:" + name, new RecipeType<T>() {
            @Override
            public String toString() {
                return name;
            }
        });
    }
}
