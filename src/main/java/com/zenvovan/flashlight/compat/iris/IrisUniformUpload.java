/*
 * Writes the flashlight uniforms declared by IrisShaderInjector into a bound shader program: the
 * spot count, the packed spot and colour arrays from SoftLightUniforms, and the main render target
 * size used to rebuild fragment positions. Uniform locations are looked up once per program id and
 * reused until invalidate clears them.
 */
package com.zenvovan.flashlight.compat.iris;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zenvovan.flashlight.client.SoftLightUniforms;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IrisUniformUpload {

    private IrisUniformUpload() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

    private static final String[] NAMES = {
            "VeritySpotCount", "VeritySpotData", "VerityFlashColor", "VerityScreenSize"};

    // Uniform locations cached per shader program id, indexed like NAMES; emptied by invalidate()
    private static final Map<Integer, int[]> LOC = new HashMap<>();

    private static boolean loggedFailure = false;

    /** Drops the cached locations: the programs they belong to are gone. */
    public static void invalidate() {
        LOC.clear();
    }

    public static void uploadTo(int programId) {
        try {
            // Returns without writing anything when called off the render thread or with no level
            // or player, so the program keeps its previous values.
            if (!RenderSystem.isOnRenderThread()) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;

            Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
            SoftLightUniforms.ensureGathered(cam.x, cam.y, cam.z);

            // A name the program lacks gets location -1, which the glUniform calls ignore, so a
            // missing uniform is simply not written.
            int[] loc = LOC.get(programId);
            if (loc == null) {
                loc = new int[NAMES.length];
                for (int i = 0; i < NAMES.length; i++) {
                    loc[i] = GL20.glGetUniformLocation(programId, NAMES[i]);
                }
                LOC.put(programId, loc);
            }

            // glUniform calls write to the program currently in use, so this assumes programId is
            // the bound program.
            GL20.glUniform1i(loc[0], SoftLightUniforms.spotCount());
            // The arrays are copied into stack memory that is released when the block ends, after
            // GL has read them.
            try (var stack = MemoryStack.stackPush()) {
                FloatBuffer spotData = stack.floats(SoftLightUniforms.spotData());
                GL20.glUniform1fv(loc[1], spotData);
                FloatBuffer flashColor = stack.floats(SoftLightUniforms.flashColorArray());
                GL20.glUniform1fv(loc[2], flashColor);
            }
            RenderTarget rt = mc.getMainRenderTarget();
            GL20.glUniform2f(loc[3], rt.width, rt.height);
        } catch (Throwable t) {
            // Only the first failure is logged; later ones return without logging.
            if (!loggedFailure) {
                loggedFailure = true;
                LOGGER.warn("[iris-inject] flashlight uniform upload failed (further failures suppressed)", t);
            }
        }
    }
}
