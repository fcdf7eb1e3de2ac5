// Stand-in for Minecraft's MeshData (com.mojang.blaze3d.vertex): built vertices ready for upload.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final ByteBuffer vertices;
    private final int vertexCount;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    MeshData(ByteBuffer vertices, int vertexCount, VertexFormat format, VertexFormat.Mode mode) {
        this.vertices = vertices;
        this.vertexCount = vertexCount;
        this.format = format;
        this.mode = mode;
    }

    ByteBuffer vertexBuffer() {
        return vertices;
    }

    int vertexCount() {
        return vertexCount;
    }

    VertexFormat format() {
        return format;
    }

    VertexFormat.Mode mode() {
        return mode;
    }

    /** The vertex bytes are garbage-collected; nothing to free. */
    @Override
    public void close() {
    }
}
