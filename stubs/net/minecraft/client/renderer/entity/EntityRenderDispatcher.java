// Stand-in for Minecraft's EntityRenderDispatcher (net.minecraft.client.renderer.entity): renders an entity with
// the renderer registered for its type; a type without one is drawn as its bounding box.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

/**
 * Renders each entity with a renderer made on first use of its type and then cached, unlike
 * Minecraft, which builds all renderers when resources reload; render only translates to the
 * position and calls that renderer, while Minecraft's also adds the renderer's offset and draws
 * fire, the shadow and debug hitboxes.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // A provider registered after a type was first rendered is never used, because the
        // renderer cached for that type stays.
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(), type -> {
            EntityRendererProvider<?> provider = EntityRenderers.get(type);
            EntityRendererProvider.Context context = new EntityRendererProvider.Context();
            return provider != null ? provider.create(context) : new BoxRenderer(context);
        });
    }

    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        getRenderer(entity).render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }

    /** Blob shadows under entities; the stand-in draws none, so the switch does nothing. */
    public void setRenderShadow(boolean renderShadow) {
    }

    /** The stand-in level has no light engine: entities stand in full sky light. */
    public <T extends Entity> int getPackedLightCoords(T entity, float partialTick) {
        return LightTexture.pack(0, 15);
    }

    /** Draws an entity as its bounding box, a white solid cuboid. */
    private static final class BoxRenderer extends EntityRenderer<Entity> {
        private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

        BoxRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(Entity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                           int packedLight) {
            AABB box = entity.getBoundingBox();
            float x0 = (float) (box.minX - entity.getX()), x1 = (float) (box.maxX - entity.getX());
            float y0 = (float) (box.minY - entity.getY()), y1 = (float) (box.maxY - entity.getY());
            float z0 = (float) (box.minZ - entity.getZ()), z1 = (float) (box.maxZ - entity.getZ());
            VertexConsumer vc = buffer.getBuffer(RenderType.entitySolid(getTextureLocation(entity)));
            PoseStack.Pose pose = poseStack.last();
            float[][] faces = {
                    {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1},
                    {x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1},
                    {x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0},
                    {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0},
                    {x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0},
                    {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0}};
            float[] us = {0, 1, 1, 0};
            float[] vs = {1, 1, 0, 0};
            for (float[] f : faces) {
                for (int i = 0; i < 4; i++) {
                    vc.addVertex(pose, f[i * 3], f[i * 3 + 1], f[i * 3 + 2]).setColor(255, 255, 255, 255)
                            .setUv(us[i], vs[i]).setOverlay(0).setLight(packedLight)
                            .setNormal(pose, f[12], f[13], f[14]);
                }
            }
        }

        @Override
        public ResourceLocation getTextureLocation(Entity entity) {
            return TEXTURE;
        }
    }
}
