// Stand-in for Sodium's GlTessellation (net.caffeinemc.mods.sodium.client.gl.tessellation): a vertex array over a
// region's chunk vertices (position, colour, texture and light coordinates) and an index buffer.
package net.caffeinemc.mods.sodium.client.gl.tessellation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class GlTessellation {
    /** Floats per chunk vertex: position 3, colour 4, texture 2, light 2. */
    public static final int VERTEX_FLOATS = 11;
    private final int vao;

    public GlTessellation(int vertexBuffer, int indexBuffer) {
        vao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
        int[] sizes = {3, 4, 2, 2};
        for (int i = 0, offset = 0; i < sizes.length; offset += sizes[i++] * 4) {
            GL20.glEnableVertexAttribArray(i);
            GL20.glVertexAttribPointer(i, sizes[i], GL11.GL_FLOAT, false, VERTEX_FLOATS * 4, offset);
        }
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        GL30.glBindVertexArray(0);
    }

    public void bind() {
        GL30.glBindVertexArray(vao);
    }

    public void unbind() {
        GL30.glBindVertexArray(0);
    }
}
