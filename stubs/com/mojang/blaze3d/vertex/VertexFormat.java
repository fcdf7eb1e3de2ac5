// Stand-in for Minecraft's VertexFormat (com.mojang.blaze3d.vertex): named attributes with their GL layout.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class VertexFormat {
    /** One attribute: its GLSL name, GL component type, component count and whether it is read as integers. */
    public record Element(String name, int glType, int count, boolean normalized, boolean integer) {
        int byteSize() {
            int bytes = glType == GL11.GL_FLOAT ? 4 : glType == GL11.GL_SHORT ? 2 : 1;
            return bytes * count;
        }
    }

    private final List<Element> elements;
    private final int[] offsets;
    private final int vertexSize;

    VertexFormat(Element... elements) {
        this.elements = List.of(elements);
        this.offsets = new int[elements.length];
        int off = 0;
        for (int i = 0; i < elements.length; i++) {
            offsets[i] = off;
            // Every attribute starts on a 4-byte boundary, as GL prefers.
            off += (elements[i].byteSize() + 3) & ~3;
        }
        this.vertexSize = off;
    }

    public List<Element> getElements() {
        return elements;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    /** Byte offset of the named attribute inside a vertex, or -1 when the format lacks it. */
    int offsetOf(String name) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).name().equals(name)) return offsets[i];
        }
        return -1;
    }

    /** Points attribute i of the bound vertex array at element i of this format in the bound buffer. */
    void setupAttributes() {
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            GL20.glEnableVertexAttribArray(i);
            if (e.integer()) {
                GL30.glVertexAttribIPointer(i, e.count(), e.glType(), vertexSize, offsets[i]);
            } else {
                GL20.glVertexAttribPointer(i, e.count(), e.glType(), e.normalized(), vertexSize, offsets[i]);
            }
        }
    }

    /** Primitive modes; quads are drawn as two triangles each through an index buffer. */
    public enum Mode {
        DEBUG_LINES(GL11.GL_LINES),
        TRIANGLES(GL11.GL_TRIANGLES),
        QUADS(GL11.GL_TRIANGLES);

        public final int asGLMode;

        Mode(int asGLMode) {
            this.asGLMode = asGLMode;
        }
    }
}
