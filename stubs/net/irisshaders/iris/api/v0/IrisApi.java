// Stand-in for Iris's API (net.irisshaders.iris.api.v0): whether a shader pack is in use. The host loads the pack
// (--iris-pack); from then on its pipeline finishes every level render.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.minecraft.client.renderer.LevelRenderer;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private IrisRenderingPipeline pipeline;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return pipeline != null;
    }

    /** The host's part: builds the pack's pipeline (its programs compile and link here) and hooks it into the level render. */
    public void loadShaderPack() {
        pipeline = new IrisRenderingPipeline();
        LevelRenderer.endOfLevel = pipeline::renderLevelEnd;
    }
}
