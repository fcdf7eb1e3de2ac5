// Stand-in for Sodium's RenderRegion (net.caffeinemc.mods.sodium.client.render.chunk.region): 8x4x8 sections sharing
// one vertex buffer (every pass's vertices, pass by pass) and one quad index buffer.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.tessellation.GlTessellation;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.SharedQuadIndexBuffer;
import net.caffeinemc.mods.sodium.client.render.chunk.data.SectionRenderDataStorage;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;

import org.lwjgl.opengl.GL15;

public class RenderRegion {
    public static final int REGION_WIDTH = 8, REGION_HEIGHT = 4, REGION_LENGTH = 8;
    public static final int REGION_SIZE = REGION_WIDTH * REGION_HEIGHT * REGION_LENGTH;

    private final int x, y, z;
    private final RenderSection[] sections = new RenderSection[REGION_SIZE];
    private final Map<TerrainRenderPass, SectionRenderDataStorage> storage = new HashMap<>();
    private DeviceResources resources;

    /** A region by its coordinates in regions. */
    public RenderRegion(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static int sectionIndex(int sectionX, int sectionY, int sectionZ) {
        return (Math.floorMod(sectionX, REGION_WIDTH) * REGION_HEIGHT + Math.floorMod(sectionY, REGION_HEIGHT)) * REGION_LENGTH
                + Math.floorMod(sectionZ, REGION_LENGTH);
    }

    public int getOriginX() {
        return x * REGION_WIDTH * 16;
    }

    public int getOriginY() {
        return y * REGION_HEIGHT * 16;
    }

    public int getOriginZ() {
        return z * REGION_LENGTH * 16;
    }

    public boolean isEmpty() {
        for (RenderSection s : sections) if (s != null) return false;
        return true;
    }

    public RenderSection getSection(int index) {
        return sections[index];
    }

    public void setSection(int index, RenderSection section) {
        sections[index] = section;
    }

    public SectionRenderDataStorage getStorage(TerrainRenderPass pass) {
        return storage.get(pass);
    }

    public DeviceResources getResources() {
        return resources;
    }

    /** Drops the sections; upload then empties the storage. */
    public void clear() {
        Arrays.fill(sections, null);
    }

    /** Uploads the sections' meshes, pass by pass, and records where each section's vertices lie. */
    public void upload(CommandList commandList) {
        storage.clear();
        FloatArrayList vertices = new FloatArrayList();
        for (TerrainRenderPass pass : DefaultTerrainRenderPasses.ALL) {
            for (int i = 0; i < REGION_SIZE; i++) {
                FloatArrayList mesh = sections[i] == null ? null : sections[i].getMesh(pass);
                if (mesh == null) continue;
                storage.computeIfAbsent(pass, p -> new SectionRenderDataStorage())
                        .setVertices(i, vertices.size() / GlTessellation.VERTEX_FLOATS, mesh.size() / GlTessellation.VERTEX_FLOATS);
                vertices.addAll(mesh);
            }
        }
        if (vertices.isEmpty()) return;
        if (resources == null) resources = new DeviceResources();
        commandList.uploadData(resources.vertexBuffer, vertices.toFloatArray());
        // Each region in this stub gets its own quad index buffer covering vertices / 4 quads,
        // while Sodium keeps one SharedQuadIndexBuffer for all regions.
        commandList.uploadData(resources.indexBuffer, SharedQuadIndexBuffer.quadIndices(vertices.size() / GlTessellation.VERTEX_FLOATS / 4));
    }

    /** The region's GL buffers and the vertex arrays made over them. */
    public static final class DeviceResources {
        public final int vertexBuffer = GL15.glGenBuffers();
        public final int indexBuffer = GL15.glGenBuffers();
        public GlTessellation tessellation;
        public GlTessellation indexedTessellation;
    }
}
