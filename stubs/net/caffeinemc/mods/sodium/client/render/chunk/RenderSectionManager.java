// Stand-in for Sodium's RenderSectionManager (net.caffeinemc.mods.sodium.client.render.chunk): each frame it rebuilds
// the sections within one section of the camera's from the level's blocks and lists those with geometry.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Sodium, which compiles section meshes on worker threads and only for sections that
 * changed, this rebuilds every section near the camera synchronously on each update call and
 * uploads them before returning.
 */
public class RenderSectionManager {
    private static final int RADIUS = 1;

    private final Level level;
    private final RenderRegionManager regions = new RenderRegionManager();
    private final ChunkRenderer chunkRenderer = new DefaultChunkRenderer();
    private final List<ChunkRenderList> renderLists = new ArrayList<>();
    /** The frame counter, under its current name and under the name the mod's 0.6 accessor reads. */
    private int frame;
    private int lastUpdatedFrame;

    public RenderSectionManager(Level level) {
        this.level = level;
    }

    public void update(Vec3 camera) {
        lastUpdatedFrame = ++frame;
        for (RenderRegion region : regions.getLoadedRegions()) region.clear();
        int cx = (int) Math.floor(camera.x) >> 4, cy = (int) Math.floor(camera.y) >> 4, cz = (int) Math.floor(camera.z) >> 4;
        for (int sx = cx - RADIUS; sx <= cx + RADIUS; sx++) {
            for (int sy = cy - RADIUS; sy <= cy + RADIUS; sy++) {
                for (int sz = cz - RADIUS; sz <= cz + RADIUS; sz++) {
                    RenderRegion region = regions.forSection(sx, sy, sz);
                    RenderSection section = new RenderSection(RenderRegion.sectionIndex(sx, sy, sz), sx << 4, sy << 4, sz << 4);
                    section.build(level, region.getOriginX(), region.getOriginY(), region.getOriginZ());
                    region.setSection(section.getSectionIndex(), section);
                }
            }
        }
        CommandList commandList = RenderDevice.INSTANCE.createCommandList();
        renderLists.clear();
        for (RenderRegion region : regions.getLoadedRegions()) {
            region.upload(commandList);
            ChunkRenderList list = new ChunkRenderList(region);
            list.reset(frame, true);
            for (int i = 0; i < RenderRegion.REGION_SIZE; i++) {
                if (region.getSection(i) != null) list.add(i, region.getSection(i).getFlags());
            }
            if (list.size() > 0) renderLists.add(list);
        }
        commandList.flush();
    }

    public void renderLayer(ChunkRenderMatrices matrices, TerrainRenderPass pass, double x, double y, double z) {
        CommandList commandList = RenderDevice.INSTANCE.createCommandList();
        chunkRenderer.render(matrices, commandList, renderLists, pass, new CameraTransform(x, y, z));
        commandList.flush();
    }
}
