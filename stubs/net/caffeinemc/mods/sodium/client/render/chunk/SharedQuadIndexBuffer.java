// Stand-in for Sodium's SharedQuadIndexBuffer (net.caffeinemc.mods.sodium.client.render.chunk): the two triangles of
// each quad (0 1 2, 2 3 0), grown on demand.
package net.caffeinemc.mods.sodium.client.render.chunk;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;

import org.lwjgl.opengl.GL15;

public final class SharedQuadIndexBuffer {
    private final int buffer = GL15.glGenBuffers();
    private int quads;

    public void ensureCapacity(CommandList commandList, int indexCount) {
        int needed = (indexCount + 5) / 6;
        if (needed <= quads) return;
        quads = needed;
        commandList.uploadData(buffer, quadIndices(needed));
    }

    public int buffer() {
        return buffer;
    }

    /**
     * Sodium can store these indices as smaller integer types; this stub always builds 32-bit
     * ints.
     */
    public static int[] quadIndices(int quads) {
        int[] indices = new int[quads * 6];
        for (int q = 0, v = 0; q < quads * 6; q += 6, v += 4) {
            indices[q] = v;
            indices[q + 1] = v + 1;
            indices[q + 2] = v + 2;
            indices[q + 3] = v + 2;
            indices[q + 4] = v + 3;
            indices[q + 5] = v;
        }
        return indices;
    }
}
