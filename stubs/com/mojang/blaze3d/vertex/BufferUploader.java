// Stand-in for Minecraft's BufferUploader (com.mojang.blaze3d.vertex): draws a mesh once with RenderSystem's
// current shader and matrices.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public final class BufferUploader {
    private static VertexBuffer buffer;

    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {
        if (buffer == null) buffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        buffer.bind();
        buffer.upload(mesh);
        buffer.drawWithShader(RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
        VertexBuffer.unbind();
    }
}
