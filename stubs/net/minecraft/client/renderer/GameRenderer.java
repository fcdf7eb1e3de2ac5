// Stand-in for Minecraft's GameRenderer (net.minecraft.client.renderer): loads the core shaders the renderer uses
// from the resources, keeps the main camera, and renders a frame's level and held item.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

public class GameRenderer {
    /**
     * The field of view is fixed here; Minecraft takes it from the options and changes it with
     * effects such as sprinting.
     */
    private static final float FOV = 70F;
    private static ShaderInstance positionShader;
    private static ShaderInstance positionColorShader;
    private static ShaderInstance rendertypeSolidShader;
    private static ShaderInstance rendertypeCutoutMippedShader;
    private static ShaderInstance rendertypeCutoutShader;
    private static ShaderInstance rendertypeTranslucentShader;
    private static ShaderInstance rendertypeEntitySolidShader;
    private static ShaderInstance rendertypeEntityCutoutShader;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final Map<String, ShaderInstance> shaders = new LinkedHashMap<>();
    private final MultiBufferSource.BufferSource handBuffers = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 12));
    private LightTexture lightTexture;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * (Re)loads the core shaders through these resources (the host calls it before posting RegisterShadersEvent):
     * position, position_color, the four terrain layers and the entity types, which the mod's resources may override.
     */
    public void loadShaders(ResourceProvider provider) throws IOException {
        shaders.values().forEach(ShaderInstance::close);
        shaders.clear();
        positionShader = load(provider, "position", DefaultVertexFormat.POSITION);
        positionColorShader = load(provider, "position_color", DefaultVertexFormat.POSITION_COLOR);
        rendertypeSolidShader = load(provider, "rendertype_solid", DefaultVertexFormat.BLOCK);
        rendertypeCutoutMippedShader = load(provider, "rendertype_cutout_mipped", DefaultVertexFormat.BLOCK);
        rendertypeCutoutShader = load(provider, "rendertype_cutout", DefaultVertexFormat.BLOCK);
        rendertypeTranslucentShader = load(provider, "rendertype_translucent", DefaultVertexFormat.BLOCK);
        rendertypeEntitySolidShader = load(provider, "rendertype_entity_solid", DefaultVertexFormat.NEW_ENTITY);
        rendertypeEntityCutoutShader = load(provider, "rendertype_entity_cutout", DefaultVertexFormat.NEW_ENTITY);
        load(provider, "rendertype_entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY);
        load(provider, "rendertype_entity_translucent", DefaultVertexFormat.NEW_ENTITY);
    }

    private ShaderInstance load(ResourceProvider provider, String name, VertexFormat format) throws IOException {
        ShaderInstance shader = new ShaderInstance(provider, ResourceLocation.withDefaultNamespace(name), format);
        shaders.put(name, shader);
        return shader;
    }

    public static ShaderInstance getPositionShader() {
        return positionShader;
    }

    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }

    public static ShaderInstance getRendertypeSolidShader() {
        return rendertypeSolidShader;
    }

    public static ShaderInstance getRendertypeCutoutMippedShader() {
        return rendertypeCutoutMippedShader;
    }

    public static ShaderInstance getRendertypeCutoutShader() {
        return rendertypeCutoutShader;
    }

    public static ShaderInstance getRendertypeTranslucentShader() {
        return rendertypeTranslucentShader;
    }

    public static ShaderInstance getRendertypeEntitySolidShader() {
        return rendertypeEntitySolidShader;
    }

    public static ShaderInstance getRendertypeEntityCutoutShader() {
        return rendertypeEntityCutoutShader;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        if (lightTexture == null) lightTexture = new LightTexture();
        return lightTexture;
    }

    public Matrix4f getProjectionMatrix(double fov) {
        var target = minecraft.getMainRenderTarget();
        float far = Math.max(32F, minecraft.options.getEffectiveRenderDistance() * 16F * 4F);
        return new Matrix4f().perspective((float) Math.toRadians(fov), (float) target.width / target.height, 0.05F, far);
    }

    /** Draws the frame into the main render target: the level (when there is one to view). */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        minecraft.getMainRenderTarget().bindWrite(true);
        // Only the level is drawn here; Minecraft's render also draws the HUD and the open screen
        // after it.
        if (renderLevel && minecraft.level != null && minecraft.player != null) renderLevel(deltaTracker);
    }

    /** Sets up the camera from the player's eyes, renders the level, then the held item. */
    public void renderLevel(DeltaTracker deltaTracker) {
        float pt = deltaTracker.getGameTimeDeltaPartialTick(true);
        // The camera is always set up in first person here; Minecraft passes whether the options'
        // camera type is third person.
        mainCamera.setup(minecraft.player, false, pt);
        // Minecraft also tilts the view for the hurt shake and the walking bob; this projection
        // applies neither.
        Matrix4f projection = getProjectionMatrix(FOV);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        minecraft.levelRenderer.renderLevel(deltaTracker, true, mainCamera, this, lightTexture(),
                mainCamera.rotationMatrix(), projection);
        renderItemInHand(pt);
    }

    /** The main-hand item, drawn as its model in front of the camera over a cleared depth buffer. */
    private void renderItemInHand(float pt) {
        // Only the main-hand item is drawn, at a fixed offset; Minecraft also draws the arm and
        // the off-hand item and applies the swing and bob.
        ItemStack stack = minecraft.player.getMainHandItem();
        if (stack.isEmpty() || mainCamera.isDetached()) return;
        RenderSystem.depthMask(true);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity();
        RenderSystem.applyModelViewMatrix();
        PoseStack pose = new PoseStack();
        pose.translate(0.56F, -0.52F, -0.72F);
        pose.scale(0.5F, 0.5F, 0.5F);
        ItemRenderer items = minecraft.getItemRenderer();
        int light = minecraft.getEntityRenderDispatcher().getPackedLightCoords(minecraft.player, pt);
        items.render(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, pose, handBuffers, light, 0,
                items.getModel(stack, minecraft.level, minecraft.player, 0));
        handBuffers.endBatch();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }
}
