// Stand-in for Minecraft's SectionRenderDispatcher (net.minecraft.client.renderer.chunk): 16^3 render sections, each
// meshed from the level's blocks (one cube per block, through the BlockRenderDispatcher) into a vertex buffer per
// layer, with positions relative to the section's origin; a section is dirty until it is rebuilt.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;

public class SectionRenderDispatcher {
    private final ClientLevel level;

    public SectionRenderDispatcher(ClientLevel level) {
        this.level = level;
    }

    /** Meshes the section's blocks now, each into its layer's vertex buffer, and marks the section clean. */
    public void rebuildSectionSync(RenderSection section, RenderRegionCache cache) {
        Map<RenderType, BufferBuilder> builders = new HashMap<>();
        Minecraft.getInstance().getBlockRenderer().renderSection(level, section.getOrigin(), section.getOrigin(), layer ->
                builders.computeIfAbsent(layer, l -> Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, l.format())));
        for (Map.Entry<RenderType, BufferBuilder> e : builders.entrySet()) {
            VertexBuffer buffer = section.getBuffer(e.getKey());
            buffer.bind();
            buffer.upload(e.getValue().buildOrThrow());
        }
        VertexBuffer.unbind();
        section.compiled = new CompiledSection(Set.copyOf(builders.keySet()));
        section.dirty = false;
    }

    public static class RenderSection {
        private final BlockPos.MutableBlockPos origin = new BlockPos.MutableBlockPos();
        private CompiledSection compiled = CompiledSection.UNCOMPILED;
        private boolean dirty = true;
        private final Map<RenderType, VertexBuffer> buffers = new HashMap<>();

        public RenderSection(int x, int y, int z) {
            origin.set(x, y, z);
        }

        /** Moves the section; its old mesh no longer applies. */
        public void setOrigin(int x, int y, int z) {
            if (origin.getX() == x && origin.getY() == y && origin.getZ() == z) return;
            origin.set(x, y, z);
            compiled = CompiledSection.UNCOMPILED;
            dirty = true;
        }

        public BlockPos getOrigin() {
            return origin;
        }

        public CompiledSection getCompiled() {
            return compiled;
        }

        /** Its blocks changed: the mesh is kept until the section is rebuilt. */
        public void setDirty() {
            dirty = true;
        }

        public boolean isDirty() {
            return dirty;
        }

        public VertexBuffer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new VertexBuffer(VertexBuffer.Usage.STATIC));
        }
    }

    /** The layers a section has geometry in. */
    public static class CompiledSection {
        public static final CompiledSection UNCOMPILED = new CompiledSection(Set.of());
        private final Set<RenderType> layers;

        CompiledSection(Set<RenderType> layers) {
            this.layers = layers;
        }

        public boolean isEmpty(RenderType type) {
            return !layers.contains(type);
        }
    }
}
