package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvovan.flashlight.entity.PlacedFlashlightEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for a {@link PlacedFlashlightEntity}.
 * Renders nothing: the placed flashlight has no visual of its own.
 */
public final class VerityPlacedFlashlightRenderer extends EntityRenderer<PlacedFlashlightEntity> {

    // Never drawn; the supertype requires a texture location.
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("omegaflashlight", "textures/entity/placed_flashlight.png");

    /**
     * The context goes straight to the supertype, and no model or layer is built.
     */
    public VerityPlacedFlashlightRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Overriding without calling super draws nothing, including the name tag the supertype's
     * render would otherwise draw.
     */
    @Override
    public void render(
            PlacedFlashlightEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        // Render nothing.
    }

    @Override
    public ResourceLocation getTextureLocation(PlacedFlashlightEntity entity) {
        return TEXTURE;
    }
}
