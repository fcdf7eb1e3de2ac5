/*
 * Draws live single-quad particles into whatever framebuffer and viewport are bound when it is
 * called, as flat textured quads that face along a light's direction, so they can cast shadows
 * from that light. castInto builds a basis perpendicular to the light direction and drops
 * particles that are dead, faint, tiny, too far from the light origin or outside its cone. It
 * batches the rest by render type into one shared dynamic vertex buffer and draws each batch with
 * the caller's view, projection and the static shader, against that type's texture atlas. A single
 * quad cap applies across all batches of one call, and any error sets a flag that turns the
 * feature off.
 */
package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.mixin.ParticleAccessor;
import com.zenvovan.flashlight.mixin.ParticleEngineParticlesAccessor;
import com.zenvovan.flashlight.mixin.SingleQuadParticleUVInvoker;

import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws sheet-textured particles as quads facing the light into the current shadow pass,
 * so that particles can cast shadows from a light source.
 */
public final class ParticleShadowCaster {
    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");
    /**
     * Assigned from outside; while it is null castInto draws nothing.
     */
    public static ShaderInstance shader;
    /**
     * Set by the catch in castInto and never cleared in this class, so one error disables particle
     * shadows for the rest of the process.
     */
    private static volatile boolean failed = false;

    /**
     * The limit is shared by all render-type groups in one call because `quads` is not reset per
     * group.
     */
    private static final int MAX_PARTICLES_PER_SOURCE = 384;
    /**
     * Outside debug mode, particles with alpha below this are counted as gated and skipped.
     */
    private static final float MIN_ALPHA = 0.30f;
    private static final float MIN_SIZE = 0.02f;
    /**
     * A half-extent floor for drawn quads: a particle of half size 0.03 is drawn at 0.05.
     */
    private static final float MIN_HALF_EXTENT = 0.05f;

    /**
     * In debug mode h is at least 0.45, so each quad is at least 0.90 blocks across.
     */
    private static final float DEBUG_QUAD_EDGE = 0.90f;

    /**
     * Created on first use and reused for every group and call; each upload replaces its contents.
     */
    private static VertexBuffer buffer;

    private ParticleShadowCaster() {}

    /**
     * Time of the last debug log line, shared by all sources, so that at most one line is written
     * per second.
     */
    private static long lastLogNanos = 0L;

    public static void castInto(Minecraft mc, Matrix4f view, Matrix4f proj,
                                Vec3 origin, Vec3 dir, float far, float fovDeg, int sourceIdx,
                                double camX, double camY, double camZ, float pt) {
        if (failed || shader == null || !Config.particleShadows) return;
        if (mc == null || mc.level == null || mc.particleEngine == null) return;
        // The GL queries and draws below must run on the render thread; other callers return
        // without doing anything.
        if (!RenderSystem.isOnRenderThread()) return;
        boolean debug = Config.debugParticleShadows;
        // Diagnostic counters, logged only in debug mode.
        int read = 0, culled = 0, gated = 0, quads = 0;
        try {
            Map<ParticleRenderType, Queue<Particle>> byType =
                ((ParticleEngineParticlesAccessor) mc.particleEngine).omegaflashlight$getParticles();
            // An empty particle map still logs its zero counts, so debug output shows that the
            // pass ran.
            if (byType == null || byType.isEmpty()) {
                maybeLog(debug, sourceIdx, 0, 0, 0, 0);
                return;
            }

            float dx = (float) dir.x, dy = (float) dir.y, dz = (float) dir.z;
            float dl = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            // A zero-length light direction cannot be normalized, so the call returns before any
            // GL state changes and without logging.
            if (dl < 1.0e-4f) return;
            dx /= dl;
            dy /= dl;
            dz /= dl;

            float ux, uy, uz;
            // When the light points almost straight up or down, world up is nearly parallel to it
            // and the cross product would collapse, so Z is used instead. For a direction of
            // (0,-1,0), u is (0,0,1) and r works out to (1,0,0).
            if (Math.abs(dy) > 0.95f) {
                ux = 0.0f;
                uy = 0.0f;
                uz = 1.0f;
            } else {
                ux = 0.0f;
                uy = 1.0f;
                uz = 0.0f;
            }
            // r = cross(u, f)
            float rx = uy * dz - uz * dy;
            float ry = uz * dx - ux * dz;
            float rz = ux * dy - uy * dx;
            float rl = Mth.sqrt(rx * rx + ry * ry + rz * rz);
            if (rl < 1.0e-4f) return;
            rx /= rl;
            ry /= rl;
            rz /= rl;
            // vv = cross(f, r)
            float vvx = dy * rz - dz * ry;
            float vvy = dz * rx - dx * rz;
            float vvz = dx * ry - dy * rx;

            // The distance cull allows 8 blocks past the far plane. For example far = 32 gives
            // reach2 = 40² = 1600.
            double reach2 = (far + 8.0) * (far + 8.0);
            // The cone is capped at 120 degrees. A 60-degree fov gives cos 30° ≈ 0.866, and the
            // test at 139 allows 0.15 of slack, which rejects dot values below about 0.716.
            float cosHalf = (float) Math.cos(Math.toRadians(Math.min(120.0, fovDeg) * 0.5));

            // The shader texture and cull state are saved so they can be restored after the draws,
            // including when a draw throws.
            int prevTex0 = RenderSystem.getShaderTexture(0);
            boolean cullWasOn = GL11.glIsEnabled(GL11.GL_CULL_FACE);
            try {
                for (Map.Entry<ParticleRenderType, Queue<Particle>> entry : byType.entrySet()) {
                    ParticleRenderType type = entry.getKey();
                    Queue<Particle> queue = entry.getValue();
                    if (queue == null || queue.isEmpty()) continue;

                    // Only the sheet render types have a known atlas; particles of any other type
                    // are skipped.
                    ResourceLocation atlas = atlasFor(type);
                    if (atlas == null) continue;

                    // A new builder is started for each group and is built or closed even when no
                    // quad was added.
                    BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
                    int groupQuads = 0;
                    for (Particle p : queue) {
                        if (quads >= MAX_PARTICLES_PER_SOURCE) break;
                        if (p == null || !p.isAlive()) continue;
                        // Only SingleQuadParticle provides the quad size and UVs that are needed
                        // here.
                        if (!(p instanceof SingleQuadParticle sqp)) continue;
                        read++;

                        ParticleAccessor pa = (ParticleAccessor) p;
                        // Debug mode skips both the alpha gate and the size gate, so every
                        // particle in range is drawn.
                        if (!debug && pa.omegaflashlight$getAlpha() < MIN_ALPHA) { gated++; continue; }

                        // Interpolates between the previous-tick and current-tick positions by the
                        // partial tick.
                        double wx = Mth.lerp(pt, pa.omegaflashlight$getXO(), pa.omegaflashlight$getX());
                        double wy = Mth.lerp(pt, pa.omegaflashlight$getYO(), pa.omegaflashlight$getY());
                        double wz = Mth.lerp(pt, pa.omegaflashlight$getZO(), pa.omegaflashlight$getZ());
                        double cx = wx - origin.x, cy = wy - origin.y, cz = wz - origin.z;
                        double d2 = cx * cx + cy * cy + cz * cz;
                        if (d2 > reach2) { culled++; continue; }
                        double dlen = Math.sqrt(d2);
                        // A particle sitting on the light origin has no direction, so it skips the
                        // cone test instead of dividing by a near-zero length.
                        if (dlen > 1.0e-3) {
                            double dot = (cx * dx + cy * dy + cz * dz) / dlen;
                            if (dot < cosHalf - 0.15) { culled++; continue; }
                        }

                        // getQuadSize is used as a half extent: the corners at 155 lie ±h along r
                        // and vv.
                        float renderHalf = sqp.getQuadSize(pt);
                        if (!debug && renderHalf < MIN_SIZE) { gated++; continue; }
                        // Debug mode enlarges quads so they are easy to see; otherwise keep a minimum half-extent.
                        float h = debug
                            ? Math.max(DEBUG_QUAD_EDGE * 0.5f, renderHalf)
                            : Math.max(MIN_HALF_EXTENT, renderHalf);

                        var uv = (SingleQuadParticleUVInvoker) p;
                        float u0 = uv.omegaflashlight$getU0(), u1 = uv.omegaflashlight$getU1();
                        float v0 = uv.omegaflashlight$getV0(), v1 = uv.omegaflashlight$getV1();

                        // Vertices are made relative to the camera position, and the caller's view
                        // matrix is applied to these coordinates.
                        float ex = (float) (wx - camX), ey = (float) (wy - camY), ez = (float) (wz - camZ);

                        float axx = ex - rx * h - vvx * h;
                        float axy = ey - ry * h - vvy * h;
                        float axz = ez - rz * h - vvz * h;
                        float bxx = ex + rx * h - vvx * h;
                        float bxy = ey + ry * h - vvy * h;
                        float bxz = ez + rz * h - vvz * h;
                        float cxx = ex + rx * h + vvx * h;
                        float cxy = ey + ry * h + vvy * h;
                        float cxz = ez + rz * h + vvz * h;
                        float dxx = ex - rx * h + vvx * h;
                        float dxy = ey - ry * h + vvy * h;
                        float dxz = ez - rz * h + vvz * h;

                        // Corners go a(-r,-vv), b(+r,-vv), c(+r,+vv), d(-r,+vv); v1 maps to the
                        // -vv edge and v0 to the +vv edge.
                        bb.addVertex(axx, axy, axz).setUv(u0, v1);
                        bb.addVertex(bxx, bxy, bxz).setUv(u1, v1);
                        bb.addVertex(cxx, cxy, cxz).setUv(u1, v0);
                        bb.addVertex(dxx, dxy, dxz).setUv(u0, v0);
                        quads++;
                        groupQuads++;
                    }

                    // build() may return null for an empty builder, so the mesh is closed only
                    // when one was built; the cap check still ends the outer loop.
                    if (groupQuads == 0) {
                        MeshData empty = bb.build();
                        if (empty != null) empty.close();
                        if (quads >= MAX_PARTICLES_PER_SOURCE) break;
                        continue;
                    }

                    MeshData mesh = bb.buildOrThrow();
                    if (buffer == null) buffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
                    buffer.bind();
                    buffer.upload(mesh);

                    RenderSystem.setShaderTexture(0, atlas);
                    // Culling is turned off so the quads draw whichever way they face, and it is
                    // turned back on only if it was on before.
                    RenderSystem.disableCull();
                    try {
                        buffer.drawWithShader(view, proj, shader);
                    } finally {
                        if (cullWasOn) RenderSystem.enableCull();
                    }

                    VertexBuffer.unbind();
                    if (quads >= MAX_PARTICLES_PER_SOURCE) break;
                }
            } finally {
                // Runs even if a draw throws, so the previous texture unit 0 binding is always
                // restored.
                RenderSystem.setShaderTexture(0, prevTex0);
            }
            maybeLog(debug, sourceIdx, read, culled, gated, quads);
        } catch (Throwable t) {
            failed = true;
            LOGGER.error("[OmegaFlashlight] Particle shadow casting disabled after error (shadows/entities unaffected)", t);
            // Unbinds the vertex buffer in case the error happened while it was bound; any error
            // during the unbind is swallowed.
            try { VertexBuffer.unbind(); } catch (Throwable ignored) {}
        }
    }

    /**
     * The three particle sheet types use the particle atlas and the terrain sheet uses the block
     * atlas; any other type gives null and is skipped.
     */
    private static ResourceLocation atlasFor(ParticleRenderType type) {
        if (type == ParticleRenderType.PARTICLE_SHEET_OPAQUE
            || type == ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT
            || type == ParticleRenderType.PARTICLE_SHEET_LIT) {
            return TextureAtlas.LOCATION_PARTICLES;
        }
        if (type == ParticleRenderType.TERRAIN_SHEET) {
            return TextureAtlas.LOCATION_BLOCKS;
        }
        return null;
    }

    private static void maybeLog(boolean debug, int sourceIdx, int read, int culled, int gated, int quads) {
        if (!debug) return;
        long now = System.nanoTime();
        if (now - lastLogNanos < 1_000_000_000L) return; // throttle to 1 Hz
        lastLogNanos = now;
        // Reads the bound draw framebuffer and viewport so the log shows which target the quads
        // went into.
        int boundFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int[] vp = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);
        LOGGER.info("[OmegaFlashlight][particleShadow] src={} read(alive)={} culled(dist/cone)={} gated(alpha/size)={} drawn(quads)={} boundDrawFBO={} viewport=[{},{} {}x{}] shaderNull={} particleShadows={}",
            sourceIdx, read, culled, gated, quads, boundFbo, vp[0], vp[1], vp[2], vp[3], shader == null, Config.particleShadows);
    }
}
