// Stand-in for Minecraft's LevelRenderer (net.minecraft.client.renderer): renders a level frame by posting the
// RenderLevelStageEvent stages in the game's order, rebuilding the dirty sections near the camera, drawing each
// section layer with its core shader (ChunkOffset set per section; Sodium's renderer draws the layers instead when
// Sodium is loaded) and drawing the entities through the EntityRenderDispatcher.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;
import java.util.function.BiConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

public class LevelRenderer {
    /** Runs last in each level render, with its model-view and projection: where a shader pipeline finishes the frame. */
    public static BiConsumer<Matrix4f, Matrix4f> endOfLevel;
    /** Dirty sections within this many sections of the camera's are rebuilt each frame, before drawing. */
    private static final int COMPILE_RADIUS = 2;

    private final Minecraft minecraft;
    private ClientLevel level;
    private ViewArea viewArea;
    private SectionRenderDispatcher sectionRenderDispatcher;
    private final ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections = new ObjectArrayList<>();
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 16));
    /** Sodium's renderer when Sodium is loaded: it then draws the terrain layers instead of the sections here. */
    public TerrainRenderer terrainRenderer;

    public interface TerrainRenderer {
        void setupTerrain(ClientLevel level, Camera camera);

        void drawLayer(RenderType type, Matrix4f modelView, Matrix4f projection, double camX, double camY, double camZ);
    }

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Makes the sections around the new level's camera (built on their first frame near it); null drops them. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        visibleSections.clear();
        if (level == null) {
            viewArea = null;
            sectionRenderDispatcher = null;
        } else {
            sectionRenderDispatcher = new SectionRenderDispatcher(level);
            viewArea = new ViewArea(level, minecraft.options.getEffectiveRenderDistance());
        }
    }

    public SectionRenderDispatcher getSectionRenderDispatcher() {
        return sectionRenderDispatcher;
    }

    /** Packed light coordinates of the level's light at that position, as block vertices carry them. */
    public static int getLightColor(Level level, BlockPos pos) {
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }

    /**
     * A block changed: its section needs a new mesh, and so do the sections below it and beside it in its column,
     * whose faces' sky light may have changed.
     */
    public void setBlockDirty(BlockPos pos) {
        if (viewArea == null) return;
        for (int x = pos.getX() - 1; x <= pos.getX() + 1; x++) {
            for (int z = pos.getZ() - 1; z <= pos.getZ() + 1; z++) {
                for (int sy = (pos.getY() + 1) >> 4; sy >= level.getMinBuildHeight() >> 4; sy--) {
                    viewArea.setDirty(x >> 4, sy, z >> 4);
                }
            }
        }
    }

    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera,
                            GameRenderer gameRenderer, LightTexture lightTexture,
                            Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        if (minecraft.level != level) setLevel(minecraft.level);
        if (level == null) return;
        float pt = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        PoseStack poseStack = new PoseStack();

        // Sky: the stand-in draws none, it clears to a night-sky colour.
        RenderSystem.clearColor(0.02F, 0.03F, 0.06F, 1F);
        RenderSystem.clearDepth(1.0);
        RenderSystem.depthMask(true);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        viewArea.repositionCamera(cam.x, cam.z);
        visibleSections.clear();
        visibleSections.addAll(Arrays.asList(viewArea.sections));
        if (terrainRenderer != null) terrainRenderer.setupTerrain(level, camera);
        else compileSections(cam);
        post(RenderLevelStageEvent.Stage.AFTER_SKY, frustumMatrix, projectionMatrix, camera);

        renderSectionLayer(RenderType.solid(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        post(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, frustumMatrix, projectionMatrix, camera);
        renderSectionLayer(RenderType.cutoutMipped(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        post(RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, frustumMatrix, projectionMatrix, camera);
        renderSectionLayer(RenderType.cutout(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        post(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, frustumMatrix, projectionMatrix, camera);

        // Entities are drawn in camera-relative positions under the camera rotation.
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.mul(frustumMatrix);
        RenderSystem.applyModelViewMatrix();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        for (Entity e : level.entitiesForRendering()) {
            // The viewed entity is not drawn from its own eyes.
            if (e == minecraft.player && !camera.isDetached()) continue;
            double x = Mth.lerp(pt, e.xOld, e.getX());
            double y = Mth.lerp(pt, e.yOld, e.getY());
            double z = Mth.lerp(pt, e.zOld, e.getZ());
            dispatcher.render(e, x - cam.x, y - cam.y, z - cam.z, Mth.lerp(pt, e.yRotO, e.getYRot()), pt,
                    poseStack, bufferSource, dispatcher.getPackedLightCoords(e, pt));
        }
        bufferSource.endBatch();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        post(RenderLevelStageEvent.Stage.AFTER_ENTITIES, frustumMatrix, projectionMatrix, camera);
        post(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, frustumMatrix, projectionMatrix, camera);

        renderSectionLayer(RenderType.translucent(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        post(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, frustumMatrix, projectionMatrix, camera);
        post(RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, frustumMatrix, projectionMatrix, camera);
        post(RenderLevelStageEvent.Stage.AFTER_PARTICLES, frustumMatrix, projectionMatrix, camera);
        post(RenderLevelStageEvent.Stage.AFTER_WEATHER, frustumMatrix, projectionMatrix, camera);
        post(RenderLevelStageEvent.Stage.AFTER_LEVEL, frustumMatrix, projectionMatrix, camera);
        if (endOfLevel != null) endOfLevel.accept(frustumMatrix, projectionMatrix);
    }

    /** Rebuilds, now, each dirty section within COMPILE_RADIUS sections of the camera's. */
    private void compileSections(Vec3 cam) {
        RenderRegionCache cache = new RenderRegionCache();
        int cx = Mth.floor(cam.x) >> 4, cy = Mth.floor(cam.y) >> 4, cz = Mth.floor(cam.z) >> 4;
        for (SectionRenderDispatcher.RenderSection s : viewArea.sections) {
            BlockPos o = s.getOrigin();
            if (s.isDirty() && Math.abs((o.getX() >> 4) - cx) <= COMPILE_RADIUS && Math.abs((o.getY() >> 4) - cy) <= COMPILE_RADIUS
                    && Math.abs((o.getZ() >> 4) - cz) <= COMPILE_RADIUS) {
                sectionRenderDispatcher.rebuildSectionSync(s, cache);
            }
        }
    }

    private void post(RenderLevelStageEvent.Stage stage, Matrix4f modelView, Matrix4f projection, Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, modelView, projection, camera));
    }

    /**
     * Applies the layer's core shader with the frame's matrices and the layer's render state, then draws each
     * visible section's buffer of the layer with ChunkOffset set to the section's origin relative to the camera.
     */
    public void renderSectionLayer(RenderType type, double camX, double camY, double camZ,
                                   Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        if (terrainRenderer != null) {
            terrainRenderer.drawLayer(type, frustumMatrix, projectionMatrix, camX, camY, camZ);
            return;
        }
        ShaderInstance shader = type.shader();
        if (shader == null) return;
        type.setupRenderState();
        shader.setDefaultUniforms(VertexFormat.Mode.QUADS, frustumMatrix, projectionMatrix);
        shader.apply();
        Uniform chunkOffset = shader.getUniform("ChunkOffset");
        for (SectionRenderDispatcher.RenderSection s : visibleSections) {
            if (s.getCompiled().isEmpty(type)) continue;
            BlockPos o = s.getOrigin();
            if (chunkOffset != null) {
                chunkOffset.set((float) (o.getX() - camX), (float) (o.getY() - camY), (float) (o.getZ() - camZ));
                chunkOffset.upload();
            }
            VertexBuffer buffer = s.getBuffer(type);
            buffer.bind();
            buffer.draw();
        }
        VertexBuffer.unbind();
        shader.clear();
        type.clearRenderState();
    }
}
