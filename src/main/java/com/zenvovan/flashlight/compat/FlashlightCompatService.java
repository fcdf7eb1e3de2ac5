/*
 * Contract that FlashlightCompat loads through ServiceLoader and sends its terrain, shader and
 * startup calls to.
 */
package com.zenvovan.flashlight.compat;

import com.zenvovan.flashlight.client.terrain.TerrainShadowBackend;

public interface FlashlightCompatService {

    TerrainShadowBackend terrainBackend();

    boolean externalShaderPipelineActive();

    void onTerrainProgramBound(int programId);

    void onClientInit();
}
