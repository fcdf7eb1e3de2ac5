// Stand-in for Minecraft's RecipeSerializer (net.minecraft.world.item.crafting): builds a recipe from its data JSON
// (the real one works through a codec; here the JSON object is read directly).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public interface RecipeSerializer<T extends Recipe<?>> {
    T fromJson(JsonObject json);
}
