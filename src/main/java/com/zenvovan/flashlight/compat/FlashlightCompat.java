/*
 * Discovers FlashlightCompatService providers once through ServiceLoader and routes the client's
 * compat queries and callbacks through them. The provider list is built lazily under the class
 * lock and then reused. terrainBackend is chosen once from that list and cached, including a null
 * result, while the shader-pipeline query and the program-bind callback go to the providers again
 * on each call.
 */
package com.zenvovan.flashlight.compat;

import com.zenvovan.flashlight.client.terrain.TerrainShadowBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class FlashlightCompat {

    private FlashlightCompat() {
    }

    private static volatile List<FlashlightCompatService> services;

    /**
     * Double-checked: the list is filled completely before it is published through the volatile
     * field, so no thread sees a partial list.
     */
    private static List<FlashlightCompatService> services() {
        List<FlashlightCompatService> s = services;
        if (s == null) {
            synchronized (FlashlightCompat.class) {
                if ((s = services) == null) {
                    s = new ArrayList<>();
                    for (FlashlightCompatService svc : ServiceLoader.load(FlashlightCompatService.class,
                            FlashlightCompat.class.getClassLoader())) {
                        s.add(svc);
                    }
                    services = s;
                }
            }
        }
        return s;
    }

    private static volatile TerrainShadowBackend terrainBackend;

    private static volatile boolean terrainResolved;

    /**
     * Takes the first provider, in ServiceLoader order, that returns a non-null backend.
     * terrainBackend is written before terrainResolved, so the unlocked fast path that sees the
     * flag also sees the choice.
     */
    public static TerrainShadowBackend terrainBackend() {
        if (terrainResolved) return terrainBackend;
        synchronized (FlashlightCompat.class) {
            if (terrainResolved) return terrainBackend;
            TerrainShadowBackend chosen = null;
            for (FlashlightCompatService svc : services()) {
                TerrainShadowBackend b = svc.terrainBackend();
                if (b != null) {
                    chosen = b;
                    break;
                }
            }
            terrainBackend = chosen;
            terrainResolved = true;
            return chosen;
        }
    }

    public static boolean terrainPipelineOwned() {
        return terrainBackend() != null;
    }

    /**
     * Returns true as soon as any provider reports true; providers after it are not asked.
     */
    public static boolean externalShaderPipelineActive() {
        List<FlashlightCompatService> s = services();
        for (int i = 0, n = s.size(); i < n; i++) {
            if (s.get(i).externalShaderPipelineActive()) return true;
        }
        return false;
    }

    public static void onTerrainProgramBound(int programId) {
        List<FlashlightCompatService> s = services();
        for (int i = 0, n = s.size(); i < n; i++) {
            s.get(i).onTerrainProgramBound(programId);
        }
    }

    public static void initClient() {
        for (FlashlightCompatService svc : services()) {
            svc.onClientInit();
        }
    }
}
