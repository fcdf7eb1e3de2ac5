// Stand-in for Minecraft's CustomRecipe (net.minecraft.world.item.crafting): a code-defined crafting recipe with no
// fixed result; the recipe book, and with it the category, is not part of the stand-ins.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements CraftingRecipe {
    public CustomRecipe(CraftingBookCategory category) {
    }
}
