/*
 * Registers the serializer for the lamp dye recipe. SimpleCraftingRecipeSerializer stores only the
 * crafting book category and builds LampDyeRecipe from it.
 */
package com.zenvovan.flashlight.registry;

import com.zenvovan.flashlight.recipe.LampDyeRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipeSerializers {

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "omegaflashlight");

    /**
     * The recipe's getSerializer returns this holder, so its name must match the serializer type
     * used in the recipe data.
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<LampDyeRecipe>> LAMP_DYE =
            RECIPE_SERIALIZERS.register("lamp_dye",
                    () -> new SimpleCraftingRecipeSerializer<>(LampDyeRecipe::new));

    private ModRecipeSerializers() {}

    /**
     * This must be given the mod event bus.
     */
    public static void register(IEventBus modEventBus) {
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
