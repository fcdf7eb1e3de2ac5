/*
 * Bundles all twenty per-light-source inputs that a terrain-shadow backend needs into one object
 * of public final fields, so renderSourceTerrain takes a single argument; the constructor takes
 * them in field order and only assigns them.
 */
package com.zenvovan.flashlight.client.terrain;

import com.zenvovan.flashlight.mixin.ViewAreaInvoker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Immutable per-source snapshot handed to {@link TerrainShadowBackend#renderSourceTerrain}.
 */
public final class TerrainSourceView {
    public final Minecraft mc;
    public final ViewAreaInvoker vai;
    public final int idx;
    public final int vx, vy;
    public final RenderType[] layers;
    public final boolean coloredGlass;
    public final boolean useCache;
    public final long currentGameTick;
    /**
     * The layers array and the JOML matrices and vector are stored by reference, not copied, so
     * final only fixes which object is held; a caller that mutates them after construction changes
     * what the backend reads.
     */
    public final Matrix4f view;
    public final Matrix4f proj;
    public final Vector3f nd;
    public final Vec3 origin;
    public final int mode;
    public final float lampMul;
    public final float far;
    public final float fovDeg;
    public final double camX, camY, camZ;

    public TerrainSourceView(Minecraft mc, ViewAreaInvoker vai, int idx, int vx, int vy,
                      RenderType[] layers, boolean coloredGlass, boolean useCache,
                      long currentGameTick, Matrix4f view, Matrix4f proj, Vector3f nd, Vec3 origin,
                      int mode, float lampMul, float far, float fovDeg,
                      double camX, double camY, double camZ) {
        // Plain assignments with no validation: a null argument is stored as is and fails only
        // where a backend dereferences it.
        this.mc = mc; this.vai = vai; this.idx = idx; this.vx = vx; this.vy = vy;
        this.layers = layers; this.coloredGlass = coloredGlass; this.useCache = useCache;
        this.currentGameTick = currentGameTick;
        this.view = view; this.proj = proj; this.nd = nd; this.origin = origin;
        this.mode = mode; this.lampMul = lampMul; this.far = far; this.fovDeg = fovDeg;
        this.camX = camX; this.camY = camY; this.camZ = camZ;
    }
}
