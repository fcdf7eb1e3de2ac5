// Stand-in for Minecraft's ModelResourceLocation (net.minecraft.client.resources.model): a model id and variant.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    /** A model file loaded on its own (models/<path>.json), registered through ModelEvent.RegisterAdditional. */
    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, "standalone");
    }

    /** An item's model (models/item/<item path>.json). */
    public static ModelResourceLocation inventory(ResourceLocation itemId) {
        return new ModelResourceLocation(itemId, "inventory");
    }
}
