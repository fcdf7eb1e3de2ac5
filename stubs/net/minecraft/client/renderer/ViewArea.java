// Stand-in for Minecraft's ViewArea (net.minecraft.client.renderer): the grid of render sections around the
// camera (render distance horizontally, the level's full height), re-centred as the camera moves.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ViewArea {
    private final int sizeXZ;
    private final int sizeY;
    private final int minSectionY;
    public final SectionRenderDispatcher.RenderSection[] sections;

    public ViewArea(Level level, int viewDistance) {
        this.sizeXZ = viewDistance * 2 + 1;
        this.minSectionY = Math.floorDiv(level.getMinBuildHeight(), 16);
        this.sizeY = Math.max(1, Math.floorDiv(level.getMaxBuildHeight() - 1, 16) + 1 - minSectionY);
        this.sections = new SectionRenderDispatcher.RenderSection[sizeXZ * sizeY * sizeXZ];
        for (int x = 0; x < sizeXZ; x++) {
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeXZ; z++) {
                    sections[index(x, y, z)] = new SectionRenderDispatcher.RenderSection(
                            x * 16, (minSectionY + y) * 16, z * 16);
                }
            }
        }
    }

    private int index(int x, int y, int z) {
        return (z * sizeY + y) * sizeXZ + x;
    }

    /** Gives each grid slot the section nearest the camera that maps to it. */
    public void repositionCamera(double camX, double camZ) {
        int half = sizeXZ / 2;
        int firstX = Math.floorDiv((int) Math.floor(camX), 16) - half;
        int firstZ = Math.floorDiv((int) Math.floor(camZ), 16) - half;
        for (int x = 0; x < sizeXZ; x++) {
            int sx = firstX + Math.floorMod(x - firstX, sizeXZ);
            for (int z = 0; z < sizeXZ; z++) {
                int sz = firstZ + Math.floorMod(z - firstZ, sizeXZ);
                for (int y = 0; y < sizeY; y++) {
                    sections[index(x, y, z)].setOrigin(sx * 16, (minSectionY + y) * 16, sz * 16);
                }
            }
        }
    }

    /** Marks the section at those section coordinates dirty, when it lies inside the area. */
    public void setDirty(int sectionX, int sectionY, int sectionZ) {
        SectionRenderDispatcher.RenderSection s = getRenderSectionAt(new BlockPos(sectionX * 16, sectionY * 16, sectionZ * 16));
        if (s != null) s.setDirty();
    }

    /** The section holding that block, or null when it lies outside the area. */
    protected SectionRenderDispatcher.RenderSection getRenderSectionAt(BlockPos pos) {
        int sx = Math.floorDiv(pos.getX(), 16);
        int sy = Math.floorDiv(pos.getY(), 16) - minSectionY;
        int sz = Math.floorDiv(pos.getZ(), 16);
        if (sy < 0 || sy >= sizeY) return null;
        SectionRenderDispatcher.RenderSection s =
                sections[index(Math.floorMod(sx, sizeXZ), sy, Math.floorMod(sz, sizeXZ))];
        BlockPos o = s.getOrigin();
        return o.getX() == sx * 16 && o.getZ() == sz * 16 ? s : null;
    }
}
