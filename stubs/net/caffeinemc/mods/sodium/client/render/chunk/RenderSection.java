// Stand-in for Sodium's RenderSection (net.caffeinemc.mods.sodium.client.render.chunk): a 16^3 section built from the
// level's blocks, one cube per block as the game's BlockRenderDispatcher draws it, in the pass of the block's layer.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.gl.tessellation.GlTessellation;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class RenderSection {
    /** Flag bit: the section has block geometry. */
    public static final int HAS_BLOCK_GEOMETRY = 1;

    private final int sectionIndex;
    private final int originX, originY, originZ;
    private final Map<TerrainRenderPass, FloatArrayList> meshes = new HashMap<>();
    private int flags;
    private boolean built;

    public RenderSection(int sectionIndex, int originX, int originY, int originZ) {
        this.sectionIndex = sectionIndex;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    /** Meshes the section's blocks with positions relative to the region origin (rx, ry, rz). */
    public void build(Level level, int rx, int ry, int rz) {
        Minecraft.getInstance().getBlockRenderer().renderSection(level, new BlockPos(originX, originY, originZ), new BlockPos(rx, ry, rz),
                layer -> chunkVertices(meshes.computeIfAbsent(layer == RenderType.translucent() ? DefaultTerrainRenderPasses.TRANSLUCENT
                        : DefaultTerrainRenderPasses.SOLID, p -> new FloatArrayList())));
        flags = meshes.isEmpty() ? 0 : HAS_BLOCK_GEOMETRY;
        built = true;
    }

    /**
     * Writes the dispatcher's vertices as chunk vertices: position, colour, texture coordinates and light
     * coordinates (block, sky), as floats.
     */
    private static VertexConsumer chunkVertices(FloatArrayList out) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                out.addElements(out.size(), new float[GlTessellation.VERTEX_FLOATS]);
                return put(0, x, y, z);
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                return put(3, r / 255f, g / 255f, b / 255f, a / 255f);
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return put(7, u, v);
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                return put(9, u, v);
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }

            private VertexConsumer put(int offset, float... values) {
                for (int i = 0; i < values.length; i++) out.set(out.size() - GlTessellation.VERTEX_FLOATS + offset + i, values[i]);
                return this;
            }
        };
    }

    /** This pass's vertices (null when none). */
    public FloatArrayList getMesh(TerrainRenderPass pass) {
        return meshes.get(pass);
    }

    public boolean isBuilt() {
        return built;
    }

    public int getFlags() {
        return flags;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    /** Squared distance from the section's centre to the point. */
    public float getSquaredDistance(float x, float y, float z) {
        float dx = originX + 8 - x, dy = originY + 8 - y, dz = originZ + 8 - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
