// Stand-in for Sodium's MultiDrawBatch (net.caffeinemc.mods.sodium.client.gl.device): the draw commands of one
// region (index offset in bytes, index count, base vertex).
package net.caffeinemc.mods.sodium.client.gl.device;

public final class MultiDrawBatch {
    public final long[] indexOffsets;
    public final int[] indexCounts;
    public final int[] baseVertices;
    public int size;

    public MultiDrawBatch(int capacity) {
        indexOffsets = new long[capacity];
        indexCounts = new int[capacity];
        baseVertices = new int[capacity];
    }

    public void add(long indexOffset, int indexCount, int baseVertex) {
        indexOffsets[size] = indexOffset;
        indexCounts[size] = indexCount;
        baseVertices[size] = baseVertex;
        size++;
    }

    public void clear() {
        size = 0;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** The most indices one command reads from the shared quad index buffer. */
    public int getIndexBufferSize() {
        int max = 0;
        for (int i = 0; i < size; i++) max = Math.max(max, indexCounts[i]);
        return max;
    }

    /** The stand-in's batch holds no native memory: deleting only empties it. */
    public void delete() {
        size = 0;
    }
}
