// Stand-in for Sodium's SectionRenderDataStorage (net.caffeinemc.mods.sodium.client.render.chunk.data): where each
// section's vertices of one pass lie in its region's vertex buffer.
package net.caffeinemc.mods.sodium.client.render.chunk.data;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;

public final class SectionRenderDataStorage {
    private final int[] vertexOffsets = new int[RenderRegion.REGION_SIZE];
    private final int[] vertexCounts = new int[RenderRegion.REGION_SIZE];

    public void setVertices(int section, int offset, int count) {
        vertexOffsets[section] = offset;
        vertexCounts[section] = count;
    }

    public int getVertexOffset(int section) {
        return vertexOffsets[section];
    }

    public int getVertexCount(int section) {
        return vertexCounts[section];
    }
}
