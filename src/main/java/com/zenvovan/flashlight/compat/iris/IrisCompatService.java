/*
 * Iris provider found by FlashlightCompat: it offers no terrain backend and hands pipeline state
 * and uniform uploads to IrisCompat and IrisUniformUpload.
 */
package com.zenvovan.flashlight.compat.iris;

import com.zenvovan.flashlight.client.terrain.TerrainShadowBackend;
import com.zenvovan.flashlight.compat.FlashlightCompatService;

public final class IrisCompatService implements FlashlightCompatService {

    @Override
    public TerrainShadowBackend terrainBackend() {
        return null;
    }

    @Override
    public boolean externalShaderPipelineActive() {
        return IrisCompat.isActive();
    }

    @Override
    public void onTerrainProgramBound(int programId) {
        // Program id 0 means no program is bound, so nothing could receive the uniforms.
        if (programId == 0) return;
        if (!IrisCompat.isActive()) return;
        IrisUniformUpload.uploadTo(programId);
    }

    @Override
    public void onClientInit() {
    }
}
