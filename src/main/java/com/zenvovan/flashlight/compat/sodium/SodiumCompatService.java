package com.zenvovan.flashlight.compat.sodium;

import com.zenvovan.flashlight.client.terrain.TerrainShadowBackend;
import com.zenvovan.flashlight.compat.FlashlightCompatService;

import net.neoforged.neoforge.common.NeoForge;

/**
 * The Sodium compat service: provides the Sodium terrain-shadow backend (see
 * {@link TerrainShadowBackend}) and registers the shadow-pass trigger.
 */
public final class SodiumCompatService implements FlashlightCompatService {

    private volatile TerrainShadowBackend backend;

    @Override
    public TerrainShadowBackend terrainBackend() {
        // Checked on every call, so this returns null until Sodium is reported present, and a
        // backend is created only after that.
        if (!SodiumCompat.isPresent()) {
            return null; // Sodium not loaded
        }
        TerrainShadowBackend b = backend;
        // Created lazily on first use. The field is volatile, so other threads see the backend
        // once it is stored.
        if (b == null) {
            b = new SodiumTerrainShadowBackend();
            backend = b;
        }
        return b;
    }

    @Override
    public boolean externalShaderPipelineActive() {
        // Always false for this service.
        return false;
    }

    @Override
    public void onTerrainProgramBound(final int programId) {
    }

    @Override
    public void onClientInit() {
        // The shadow pass is driven from a level-render stage event; see ShadowPassTrigger.
        NeoForge.EVENT_BUS.addListener(ShadowPassTrigger::onRenderLevel);
    }
}
