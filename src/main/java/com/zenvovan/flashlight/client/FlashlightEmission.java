package com.zenvovan.flashlight.client;

/**
 * The "E" emission model of the flashlight, loaded as a standalone model.
 */
public final class FlashlightEmission {
    /** Location of the standalone emission model. */
    public static final net.minecraft.client.resources.model.ModelResourceLocation MODEL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "omegaflashlight", "item/flashlight_e"));

    private FlashlightEmission() {}

    /** The baked emission model. */
    public static net.minecraft.client.resources.model.BakedModel getModel() {
        // Looked up on every call instead of cached, so a model rebaked by a resource reload is
        // picked up.
        return net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(MODEL);
    }
}
