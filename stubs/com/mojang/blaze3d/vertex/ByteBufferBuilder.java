// Stand-in for Minecraft's ByteBufferBuilder (com.mojang.blaze3d.vertex): a growable direct byte buffer.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;
    private int size;

    public ByteBufferBuilder(int capacity) {
        buffer = ByteBuffer.allocateDirect(Math.max(16, capacity)).order(ByteOrder.nativeOrder());
    }

    /** Reserves {@code bytes} zeroed bytes at the end and returns their offset. */
    int reserve(int bytes) {
        if (size + bytes > buffer.capacity()) {
            ByteBuffer bigger = ByteBuffer.allocateDirect(Math.max(buffer.capacity() * 2, size + bytes))
                    .order(ByteOrder.nativeOrder());
            bigger.put(0, buffer, 0, size);
            buffer = bigger;
        }
        int off = size;
        for (int i = 0; i < bytes; i++) buffer.put(off + i, (byte) 0);
        size += bytes;
        return off;
    }

    ByteBuffer buffer() {
        return buffer;
    }

    int size() {
        return size;
    }

    /** Copies [from, size) out into a new buffer and drops it from this builder. */
    ByteBuffer take(int from) {
        ByteBuffer out = ByteBuffer.allocateDirect(size - from).order(ByteOrder.nativeOrder());
        out.put(0, buffer, from, size - from);
        size = from;
        return out;
    }

    @Override
    public void close() {
        size = 0;
    }
}
