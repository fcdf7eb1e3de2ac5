// Stand-in for Minecraft's RenderType (net.minecraft.client.renderer): a vertex format, its core shader, texture
// and blend/cull state; draws a batch of vertices with them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * Fixed block layers and per-texture entity types, each drawn with its core shader, texture, the
 * lightmap and its blend and cull flags.
 */
public class RenderType {
    private static final RenderType SOLID = new RenderType("solid", DefaultVertexFormat.BLOCK,
            GameRenderer::getRendertypeSolidShader, TextureAtlas.LOCATION_BLOCKS, false, true);
    /**
     * Uses the same block atlas state as cutout here, while Minecraft's cutout-mipped layer
     * samples the atlas with mipmapping and its cutout layer does not.
     */
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", DefaultVertexFormat.BLOCK,
            GameRenderer::getRendertypeCutoutMippedShader, TextureAtlas.LOCATION_BLOCKS, false, true);
    private static final RenderType CUTOUT = new RenderType("cutout", DefaultVertexFormat.BLOCK,
            GameRenderer::getRendertypeCutoutShader, TextureAtlas.LOCATION_BLOCKS, false, true);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", DefaultVertexFormat.BLOCK,
            GameRenderer::getRendertypeTranslucentShader, TextureAtlas.LOCATION_BLOCKS, true, true);
    private static final Map<ResourceLocation, RenderType> ENTITY_SOLID = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT = new HashMap<>();

    private final String name;
    private final VertexFormat format;
    private final Supplier<ShaderInstance> shader;
    private final ResourceLocation texture;
    private final boolean blend;
    private final boolean cull;

    private RenderType(String name, VertexFormat format, Supplier<ShaderInstance> shader, ResourceLocation texture,
                       boolean blend, boolean cull) {
        this.name = name;
        this.format = format;
        this.shader = shader;
        this.texture = texture;
        this.blend = blend;
        this.cull = cull;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return ENTITY_SOLID.computeIfAbsent(texture, t -> new RenderType("entity_solid", DefaultVertexFormat.NEW_ENTITY,
                GameRenderer::getRendertypeEntitySolidShader, t, false, true));
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, t -> new RenderType("entity_cutout", DefaultVertexFormat.NEW_ENTITY,
                GameRenderer::getRendertypeEntityCutoutShader, t, false, true));
    }

    @Override
    public String toString() {
        return name;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        // Always QUADS in this stub, while Minecraft's line render types draw in line modes.
        return VertexFormat.Mode.QUADS;
    }

    /** The core shader drawing this type (null until the game renderer loaded its shaders). */
    public ShaderInstance shader() {
        return shader.get();
    }

    /** Binds the texture (unit 0) and the lightmap (unit 2), and sets blend, cull and depth test. */
    public void setupRenderState() {
        RenderSystem.setShaderTexture(0, texture);
        Minecraft.getInstance().gameRenderer.lightTexture().turnOnLightLayer();
        if (blend) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        } else {
            RenderSystem.disableBlend();
        }
        if (cull) RenderSystem.enableCull();
        else RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
    }

    /**
     * Resets only blend and cull, leaving textures, lightmap and depth test as set, while
     * Minecraft's RenderType clears each of its state shards.
     */
    public void clearRenderState() {
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
    }

    /** Draws the mesh with this type's state and shader, under RenderSystem's model-view and projection. */
    public void draw(MeshData mesh) {
        ShaderInstance s = shader();
        if (s == null) {
            mesh.close();
            return;
        }
        setupRenderState();
        RenderSystem.setShader(() -> s);
        BufferUploader.drawWithShader(mesh);
        clearRenderState();
    }
}
