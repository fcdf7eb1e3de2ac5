// Stand-in for Minecraft's MultiBufferSource (net.minecraft.client.renderer): vertex consumers per RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Vertex consumers per RenderType in one shared buffer; this stub has only the no-argument
 * endBatch, while Minecraft's BufferSource can also end one given type's batch.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    /** Batches one RenderType at a time in a shared buffer; asking for another type draws the current batch. */
    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder buffer;
        private RenderType current;
        private BufferBuilder builder;

        BufferSource(ByteBufferBuilder buffer) {
            this.buffer = buffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (type != current) {
                endBatch();
                current = type;
                builder = new BufferBuilder(buffer, type.mode(), type.format());
            }
            return builder;
        }

        public void endBatch() {
            if (builder == null) return;
            RenderType type = current;
            MeshData mesh = builder.build();
            current = null;
            builder = null;
            if (mesh != null) type.draw(mesh);
        }
    }
}
