// Stand-in for Minecraft's ItemRenderer (net.minecraft.client.renderer.entity): picks an item's model (with its
// property overrides) and draws it as a flat quad per texture layer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ignores the display context and hand and draws each texture layer as one flat 1x1 quad centred
 * on the pose, where Minecraft's renders the model's baked quads with its display transforms and
 * glint.
 */
public class ItemRenderer {
    private final ModelManager modelManager;

    public ItemRenderer(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return modelManager.getItemModel(stack, level instanceof ClientLevel cl ? cl : null, entity, seed);
    }

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource bufferSource, int combinedLight, int combinedOverlay, BakedModel model) {
        if (stack.isEmpty()) return;
        PoseStack.Pose pose = poseStack.last();
        for (ResourceLocation texture : model.getTextures()) {
            VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutout(texture));
            quadVertex(vc, pose, -0.5F, -0.5F, 0F, 1F, combinedLight, combinedOverlay);
            quadVertex(vc, pose, 0.5F, -0.5F, 1F, 1F, combinedLight, combinedOverlay);
            quadVertex(vc, pose, 0.5F, 0.5F, 1F, 0F, combinedLight, combinedOverlay);
            quadVertex(vc, pose, -0.5F, 0.5F, 0F, 0F, combinedLight, combinedOverlay);
        }
    }

    private static void quadVertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float u, float v,
                                   int light, int overlay) {
        vc.addVertex(pose, x, y, 0F).setColor(255, 255, 255, 255).setUv(u, v).setOverlay(overlay).setLight(light)
                .setNormal(pose, 0F, 0F, 1F);
    }
}
