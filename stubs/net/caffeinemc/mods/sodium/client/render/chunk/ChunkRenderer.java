// Stand-in for Sodium's ChunkRenderer (net.caffeinemc.mods.sodium.client.render.chunk): draws one terrain pass.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.List;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;

public interface ChunkRenderer {
    void render(ChunkRenderMatrices matrices, CommandList commandList, List<ChunkRenderList> lists,
                TerrainRenderPass pass, CameraTransform camera);
}
