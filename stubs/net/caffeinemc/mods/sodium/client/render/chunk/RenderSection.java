// Stand-in for Sodium's RenderSection (net.caffeinemc.mods.sodium.client.render.chunk): a 16^3 section built from the
// level's blocks, one white cube per block (glass in the translucent pass, other blocks in the solid pass).
package net.caffeinemc.mods.sodium.client.render.chunk;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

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
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    BlockState state = level.getBlockState(pos.set(originX + x, originY + y, originZ + z));
                    if (state.isAir()) continue;
                    TerrainRenderPass pass = state.is(Blocks.GLASS) || state.is(Blocks.RED_STAINED_GLASS)
                            ? DefaultTerrainRenderPasses.TRANSLUCENT : DefaultTerrainRenderPasses.SOLID;
                    cube(meshes.computeIfAbsent(pass, p -> new FloatArrayList()), originX + x - rx, originY + y - ry, originZ + z - rz);
                }
            }
        }
        flags = meshes.isEmpty() ? 0 : HAS_BLOCK_GEOMETRY;
        built = true;
    }

    /** Six quads, counter-clockwise seen from outside: position, white colour, texture coordinates. */
    private static void cube(FloatArrayList out, int x, int y, int z) {
        for (int face = 0; face < 6; face++) {
            int axis = face >> 1, side = face & 1;
            for (int corner = 0; corner < 4; corner++) {
                int u = corner == 1 || corner == 2 ? 1 : 0, v = corner >= 2 ? 1 : 0;
                if (side == 0) {
                    int t = u;
                    u = v;
                    v = t;
                }
                float[] p = new float[3];
                p[axis] = side;
                p[(axis + 1) % 3] = u;
                p[(axis + 2) % 3] = v;
                out.addElements(out.size(), new float[] {x + p[0], y + p[1], z + p[2], 1, 1, 1, 1, u, v});
            }
        }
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
