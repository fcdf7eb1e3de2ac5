// Stand-in for Minecraft's Tesselator (com.mojang.blaze3d.vertex): hands out BufferBuilders; each gets its own
// storage, so several may be filled at once.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(new ByteBufferBuilder(format.getVertexSize() * 64), mode, format);
    }
}
