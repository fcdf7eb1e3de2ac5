// Stand-in for Minecraft's BufferBuilder (com.mojang.blaze3d.vertex): writes vertices of one format into a
// ByteBufferBuilder; elements left unset keep their defaults (white colour, zeros elsewhere).
package com.mojang.blaze3d.vertex;

/**
 * Each setter writes into the vertex last started by addVertex, and an element of the format that
 * is never set keeps its zero or white default here, whereas Minecraft's BufferBuilder throws an
 * IllegalStateException when a vertex misses an element.
 */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder buffer;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int start;
    private final int colorOff, uv0Off, uv1Off, uv2Off, normalOff;
    private int vertex = -1;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
        this.start = buffer.size();
        this.colorOff = format.offsetOf("Color");
        this.uv0Off = format.offsetOf("UV0");
        this.uv1Off = format.offsetOf("UV1");
        this.uv2Off = format.offsetOf("UV2");
        this.normalOff = format.offsetOf("Normal");
    }

    @Override
    public BufferBuilder addVertex(float x, float y, float z) {
        vertex = buffer.reserve(format.getVertexSize());
        vertices++;
        buffer.buffer().putFloat(vertex, x).putFloat(vertex + 4, y).putFloat(vertex + 8, z);
        if (colorOff >= 0) buffer.buffer().putInt(vertex + colorOff, -1);
        return this;
    }

    @Override
    public BufferBuilder setColor(int r, int g, int b, int a) {
        if (colorOff >= 0) {
            int o = vertex + colorOff;
            buffer.buffer().put(o, (byte) r).put(o + 1, (byte) g).put(o + 2, (byte) b).put(o + 3, (byte) a);
        }
        return this;
    }

    @Override
    public BufferBuilder setUv(float u, float v) {
        if (uv0Off >= 0) buffer.buffer().putFloat(vertex + uv0Off, u).putFloat(vertex + uv0Off + 4, v);
        return this;
    }

    @Override
    public BufferBuilder setUv1(int u, int v) {
        if (uv1Off >= 0) buffer.buffer().putShort(vertex + uv1Off, (short) u).putShort(vertex + uv1Off + 2, (short) v);
        return this;
    }

    @Override
    public BufferBuilder setUv2(int u, int v) {
        if (uv2Off >= 0) buffer.buffer().putShort(vertex + uv2Off, (short) u).putShort(vertex + uv2Off + 2, (short) v);
        return this;
    }

    @Override
    public BufferBuilder setNormal(float x, float y, float z) {
        if (normalOff >= 0) {
            int o = vertex + normalOff;
            buffer.buffer().put(o, (byte) (x * 127)).put(o + 1, (byte) (y * 127)).put(o + 2, (byte) (z * 127));
        }
        return this;
    }

    /** The built mesh, or null when no vertex was added. */
    public MeshData build() {
        if (vertices == 0) return null;
        MeshData mesh = new MeshData(buffer.take(start), vertices, format, mode);
        vertices = 0;
        return mesh;
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
