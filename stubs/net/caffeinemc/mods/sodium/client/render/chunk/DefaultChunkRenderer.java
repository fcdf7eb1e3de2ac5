// Stand-in for Sodium's DefaultChunkRenderer (net.caffeinemc.mods.sodium.client.render.chunk): draws each region's
// listed sections of a pass with one draw command per section. Holds the current members and their 0.6 forms.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.List;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.gl.tessellation.GlTessellation;
import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.data.SectionRenderDataStorage;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

public class DefaultChunkRenderer extends ShaderChunkRenderer {
    private final SharedQuadIndexBuffer sharedIndexBuffer = new SharedQuadIndexBuffer();
    private final MultiDrawBatch batch = new MultiDrawBatch(ModelQuadFacing.COUNT * RenderRegion.REGION_SIZE + 1);

    @Override
    public void render(ChunkRenderMatrices matrices, CommandList commandList, List<ChunkRenderList> lists,
                       TerrainRenderPass pass, CameraTransform camera) {
        begin(pass);
        ChunkShaderInterface shader = activeProgram.getInterface();
        shader.setProjectionMatrix(matrices.projection());
        shader.setModelViewMatrix(matrices.modelView());
        boolean indexed = pass.isTranslucent();
        for (ChunkRenderList list : lists) {
            RenderRegion region = list.getRegion();
            SectionRenderDataStorage storage = region.getStorage(pass);
            if (storage == null) continue;
            batch.clear();
            fillCommandBuffer(batch, region, storage, list, camera, pass, true, indexed);
            if (batch.isEmpty()) continue;
            if (!indexed) sharedIndexBuffer.ensureCapacity(commandList, batch.getIndexBufferSize());
            GlTessellation tess = indexed ? prepareIndexedTessellation(commandList, region.getResources())
                    : prepareTessellation(commandList, region.getResources());
            setModelMatrixUniforms(shader, region, camera);
            executeDrawBatch(commandList, tess, batch);
        }
        end(pass);
    }

    /**
     * One command per listed section with vertices in this pass: from the shared quad indices at its first vertex,
     * or, indexed, from the region's own indices. The stand-in culls no block faces.
     */
    private static void fillCommandBuffer(MultiDrawBatch batch, RenderRegion region, SectionRenderDataStorage storage,
                                          ChunkRenderList list, CameraTransform camera, TerrainRenderPass pass,
                                          boolean useBlockFaceCulling, boolean useIndexedTessellation) {
        for (int i = 0; i < list.size(); i++) {
            int section = list.getSectionIndex(i);
            int first = storage.getVertexOffset(section), count = storage.getVertexCount(section);
            if (count == 0) continue;
            if (useIndexedTessellation) batch.add(first / 4 * 6 * 4L, count / 4 * 6, 0);
            else batch.add(0, count / 4 * 6, first);
        }
    }

    /** The 0.6 form: the pass tells whether the region's own indices are used. */
    private static void fillCommandBuffer(MultiDrawBatch batch, RenderRegion region, SectionRenderDataStorage storage,
                                          ChunkRenderList list, CameraTransform camera, TerrainRenderPass pass,
                                          boolean useBlockFaceCulling) {
        fillCommandBuffer(batch, region, storage, list, camera, pass, useBlockFaceCulling, pass.isTranslucent());
    }

    private GlTessellation prepareTessellation(CommandList commandList, RenderRegion.DeviceResources resources) {
        if (resources.tessellation == null) {
            resources.tessellation = new GlTessellation(resources.vertexBuffer, sharedIndexBuffer.buffer());
        }
        return resources.tessellation;
    }

    private GlTessellation prepareIndexedTessellation(CommandList commandList, RenderRegion.DeviceResources resources) {
        if (resources.indexedTessellation == null) {
            resources.indexedTessellation = new GlTessellation(resources.vertexBuffer, resources.indexBuffer);
        }
        return resources.indexedTessellation;
    }

    private GlTessellation prepareTessellation(CommandList commandList, RenderRegion region) {
        return prepareTessellation(commandList, region.getResources());
    }

    private GlTessellation prepareIndexedTessellation(CommandList commandList, RenderRegion region) {
        return prepareIndexedTessellation(commandList, region.getResources());
    }

    /** The region's origin relative to the camera. */
    private static void setModelMatrixUniforms(ChunkShaderInterface shader, RenderRegion region, CameraTransform camera) {
        shader.setRegionOffset((float) (region.getOriginX() - camera.x), (float) (region.getOriginY() - camera.y),
                (float) (region.getOriginZ() - camera.z));
    }

    private static void executeDrawBatch(CommandList commandList, GlTessellation tessellation, MultiDrawBatch batch) {
        tessellation.bind();
        for (int i = 0; i < batch.size; i++) {
            GL32.glDrawElementsBaseVertex(GL11.GL_TRIANGLES, batch.indexCounts[i], GL11.GL_UNSIGNED_INT,
                    batch.indexOffsets[i], batch.baseVertices[i]);
        }
        tessellation.unbind();
    }
}
