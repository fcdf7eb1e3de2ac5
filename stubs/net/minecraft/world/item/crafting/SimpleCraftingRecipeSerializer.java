// Stand-in for Minecraft's SimpleCraftingRecipeSerializer (net.minecraft.world.item.crafting): a serializer that only
// reads "category" (default misc).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

/**
 * Has no network stream codec, unlike Minecraft's serializer, which also sends the category.
 */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
        this.constructor = constructor;
    }

    @Override
    public T fromJson(JsonObject json) {
        return constructor.create(json.has("category") ? CraftingBookCategory.byName(json.get("category").getAsString()) : CraftingBookCategory.MISC);
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
