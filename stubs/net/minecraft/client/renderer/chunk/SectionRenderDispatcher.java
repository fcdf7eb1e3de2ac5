// Stand-in for Minecraft's SectionRenderDispatcher (net.minecraft.client.renderer.chunk): 16^3 render sections
// with no meshes; a rebuild compiles a section to empty, as the stand-in world has no block geometry to mesh.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;

public class SectionRenderDispatcher {

    public void rebuildSectionSync(RenderSection section, RenderRegionCache cache) {
        section.compiled = new CompiledSection(Set.of());
    }

    public static class RenderSection {
        private final BlockPos.MutableBlockPos origin = new BlockPos.MutableBlockPos();
        private CompiledSection compiled = CompiledSection.UNCOMPILED;
        private final Map<RenderType, VertexBuffer> buffers = new HashMap<>();

        public RenderSection(int x, int y, int z) {
            origin.set(x, y, z);
        }

        /** Moves the section; its old mesh no longer applies. */
        public void setOrigin(int x, int y, int z) {
            if (origin.getX() == x && origin.getY() == y && origin.getZ() == z) return;
            origin.set(x, y, z);
            compiled = CompiledSection.UNCOMPILED;
        }

        public BlockPos getOrigin() {
            return origin;
        }

        public CompiledSection getCompiled() {
            return compiled;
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
