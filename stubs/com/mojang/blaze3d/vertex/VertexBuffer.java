// Stand-in for Minecraft's VertexBuffer (com.mojang.blaze3d.vertex): a vertex array + buffer that uploads a
// MeshData and draws it (quads through a generated index buffer).
package com.mojang.blaze3d.vertex;

import java.nio.IntBuffer;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class VertexBuffer implements AutoCloseable {
    private final Usage usage;
    private int vao;
    private int vbo;
    private int ebo;
    private VertexFormat format;
    private VertexFormat.Mode mode = VertexFormat.Mode.TRIANGLES;
    private int indexCount;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
        this.vao = GL30.glGenVertexArrays();
        this.vbo = GL15.glGenBuffers();
    }

    public void bind() {
        GL30.glBindVertexArray(vao);
    }

    public static void unbind() {
        GL30.glBindVertexArray(0);
    }

    /** Uploads the mesh into this (bound) buffer and closes the mesh. */
    public void upload(MeshData mesh) {
        try (mesh) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, mesh.vertexBuffer(), usage.glUsage);
            if (format != mesh.format()) {
                if (format != null) {
                    for (int i = 0; i < format.getElements().size(); i++) GL20.glDisableVertexAttribArray(i);
                }
                format = mesh.format();
                format.setupAttributes();
            }
            mode = mesh.mode();
            int n = mesh.vertexCount();
            // Quads get an index buffer of this object's own, rebuilt on each upload (n / 4 * 6
            // entries, so 8 vertices give 12, and vertices past the last full quad are dropped),
            // whereas the game draws quads through RenderSystem's shared quad index buffer.
            if (mode == VertexFormat.Mode.QUADS) {
                IntBuffer idx = BufferUtils.createIntBuffer(n / 4 * 6);
                for (int q = 0; q + 3 < n; q += 4) {
                    idx.put(q).put(q + 1).put(q + 2).put(q + 2).put(q + 3).put(q);
                }
                idx.flip();
                if (ebo == 0) ebo = GL15.glGenBuffers();
                GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ebo);
                GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, idx, usage.glUsage);
                indexCount = idx.limit();
            } else {
                indexCount = n;
            }
        }
    }

    /** Draws with whatever program is in use. */
    public void draw() {
        if (indexCount == 0) return;
        if (mode == VertexFormat.Mode.QUADS) {
            GL11.glDrawElements(GL11.GL_TRIANGLES, indexCount, GL11.GL_UNSIGNED_INT, 0L);
        } else {
            // Other modes draw straight from the vertex array here, whereas the game draws every
            // mode through an index buffer.
            GL11.glDrawArrays(mode.asGLMode, 0, indexCount);
        }
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        shader.setDefaultUniforms(mode, modelView, projection);
        shader.apply();
        draw();
        shader.clear();
    }

    @Override
    public void close() {
        if (vao != 0) GL30.glDeleteVertexArrays(vao);
        if (vbo != 0) GL15.glDeleteBuffers(vbo);
        if (ebo != 0) GL15.glDeleteBuffers(ebo);
        vao = vbo = ebo = 0;
    }

    public enum Usage {
        STATIC(GL15.GL_STATIC_DRAW),
        DYNAMIC(GL15.GL_DYNAMIC_DRAW);

        final int glUsage;

        Usage(int glUsage) {
            this.glUsage = glUsage;
        }
    }
}
