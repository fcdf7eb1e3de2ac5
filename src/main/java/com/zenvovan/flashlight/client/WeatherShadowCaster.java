/*
 * Draws shadow-pass quads for falling rain and snow around a light source's apex, so precipitation
 * inside the beam can cast shadows. castInto checks its preconditions, scans a square of world
 * columns around the apex, and skips columns that have no precipitation or lie outside a widened
 * cone. For each remaining column it writes one vertical textured quad into a rain or a snow
 * builder. drawGroup then uploads each builder to the shared static VBO and draws it with
 * ParticleShadowCaster.shader. Static state shared across calls includes the VBO, the snow byte
 * buffer, the log timer and a failure flag.
 */
package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zenvovan.flashlight.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shadows for falling weather (rain and snow) from the flashlight's POV.
 *
 * Walks a small grid of world columns around the flashlight's apex. For each
 * precipitating column inside the cone, a vertical textured quad is drawn
 * over a band around the beam's height at that column, using the particle
 * shadow shader.
 */
public final class WeatherShadowCaster {

    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");
    /**
     * Set once any exception escapes castInto; after that, every later call returns at the first
     * check, and nothing in this class clears it.
     */
    private static volatile boolean failed = false;

    private static final ResourceLocation RAIN_LOCATION = ResourceLocation.withDefaultNamespace("textures/environment/rain.png");
    private static final ResourceLocation SNOW_LOCATION = ResourceLocation.withDefaultNamespace("textures/environment/snow.png");

    /** Hard cap on horizon-radius (in blocks) we scan around the apex. */
    private static final int MAX_RADIUS = 12;
    /** Hard cap on the number of (column, quad) tiles per call. */
    private static final int MAX_COLUMNS = 512;

    // Cached, reused VBO. Re-uploaded for each drawn group.
    private static VertexBuffer buffer;

    // Snow is built while rain is, so it takes its own bytes rather than the Tesselator's.
    private static final ByteBufferBuilder SNOW_BYTES =
            new ByteBufferBuilder(DefaultVertexFormat.POSITION_TEX.getVertexSize() * 4 * MAX_COLUMNS);

    /** Debug: log at most about once per second. */
    private static long lastLogNanos = 0L;

    private WeatherShadowCaster() {}

    /**
     * Vertex positions are emitted relative to (camX, camY, camZ), so view must be a
     * camera-relative matrix; origin, dir and far describe the beam in world coordinates, and
     * gameTime plus the partial tick pt animate the texture scrolling.
     */
    public static void castInto(Minecraft mc,
                                Matrix4f view, Matrix4f proj,
                                Vec3 origin, Vec3 dir, float far, float fovDeg,
                                int sourceIdx, double camX, double camY, double camZ,
                                float pt, long gameTime) {
        if (failed) return;
        if (ParticleShadowCaster.shader == null) return;
        if (!Config.weatherShadows) return;
        if (mc == null || mc.level == null) return;
        // Block and heightmap sampling below must happen on the render thread.
        if (!RenderSystem.isOnRenderThread()) return;

        ClientLevel level = mc.level;
        float rain = level.getRainLevel(pt);
        // With no rain there is nothing to draw, but the debug log still runs with zero counts.
        if (rain <= 0f) {
            maybeLog(sourceIdx, 0, 0, 0f, origin, dir);
            return;
        }
        int scanned = 0;
        int columns = 0;

        try {
            float vx = (float) dir.x, vy = (float) dir.y, vz = (float) dir.z;
            float vl = Mth.sqrt(vx * vx + vy * vy + vz * vz);
            // A zero-length direction returns before any builder is begun, so no GL state is
            // touched.
            if (vl < 1e-4f) return;
            vx /= vl; vy /= vl; vz /= vl;

            // Horizontal "right" axis (perpendicular to dir projected on XZ).
            float dhBeam = Mth.sqrt(vx * vx + vz * vz);
            float rx, rz;
            // For a beam pointing straight up or down there is no horizontal heading, so the quads
            // fall back to facing along the X axis.
            if (dhBeam < 1e-3f) {
                rx = 1f; rz = 0f;
            } else {
                rx = -vz / dhBeam;
                rz = vx / dhBeam;
            }
            final float halfW = 0.9f;
            // Scaling the right axis by halfW makes each quad 1.8 blocks wide.
            rx *= halfW; rz *= halfW;

            // ---- Iterate horizon cells around the apex bounding cylinder.
            int radius = (int) Math.min(MAX_RADIUS, Math.ceil(far));
            // The scan radius is ceil(far) capped at MAX_RADIUS and at least 1, e.g. far = 30
            // gives 12, and far = 0 gives 1.
            if (radius < 1) radius = 1;
            int ox = Mth.floor(origin.x);
            int oy = Mth.floor(origin.y);
            int oz = Mth.floor(origin.z);

            // Uses far plus an 8-block margin, e.g. far = 20 gives reach2 = 784; the same value
            // bounds both the horizontal test and the band-centre distance test.
            double reach2 = (far + 8.0) * (far + 8.0);
            // The field of view is clamped to 120°, e.g. fovDeg = 70 gives cosHalf ≈ 0.819, and
            // the test below loosens this by 0.2.
            float cosHalf = (float) Math.cos(Math.toRadians(Math.min(120f, fovDeg) * 0.5));

            BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
            RandomSource random = RandomSource.create();
            // Masks the tick count to 0..131071 before it is used in float arithmetic.
            int rainTicksMasked = (int) (gameTime & 0x1FFFFL);
            // The snow scroll cycles through [0, 1) every 512 ticks.
            float snowScrollV = ((gameTime & 0x1FF) + pt) / 512.0f;
            float timeTicks = gameTime + pt;

            // The builders are created only when a column of that kind is found, so a builder left
            // null tells drawGroup there is nothing of that kind to draw.
            BufferBuilder rainBB = null;
            BufferBuilder snowBB = null;

            // MAX_COLUMNS counts rain and snow quads together, which keeps the snow quads within
            // the 4 × MAX_COLUMNS vertices that SNOW_BYTES was sized for.
            for (int z = oz - radius; z <= oz + radius && columns < MAX_COLUMNS; z++) {
                for (int x = ox - radius; x <= ox + radius && columns < MAX_COLUMNS; x++) {
                    double cx = (x + 0.5) - origin.x;
                    double cz = (z + 0.5) - origin.z;
                    double horiz2 = cx * cx + cz * cz;
                    if (horiz2 > reach2) continue;

                    // Biome check at the apex height (rough but cheap).
                    mut.set(x, oy, z);
                    // The biome is sampled at the apex's block height, not at the column's
                    // terrain.
                    Biome biome = level.getBiome(mut).value();
                    if (!biome.hasPrecipitation()) continue;

                    // ---- Terrain top from MOTION_BLOCKING. The quad spans a
                    // vertical band centred on the beam's height at this
                    // column's horizontal distance, kept above the terrain.
                    int terrainTop = level.getHeight(
                            Heightmap.Types.MOTION_BLOCKING, x, z);
                    double dhCol = Math.sqrt(cx * cx + cz * cz);
                    double beamCenterY;
                    if (dhBeam > 0.05f) {
                        // Follows the beam's slope out to this column, e.g. with dir = (0.6, -0.8,
                        // 0), dhBeam is 0.6 and a column 3 blocks away gets beamCenterY = origin.y
                        // - 4.
                        beamCenterY = origin.y + dir.y * (dhCol / dhBeam);
                    } else {
                        // A near-vertical beam has no usable slope, so the band is centred midway
                        // between the apex and the terrain.
                        beamCenterY = (origin.y + terrainTop) * 0.5;
                    }
                    // ±4 blocks around the beam centre, clamped so the band
                    // starts no lower than terrainTop.
                    final int HALF_SPAN = 4;
                    int center = Mth.floor(beamCenterY);
                    int y0 = center - HALF_SPAN;
                    int y1 = center + HALF_SPAN;
                    // Example: a center of 60 over terrainTop 68 gives y0 = 68 and y1 = 69, a
                    // one-block band resting on the terrain.
                    if (y0 < terrainTop) y0 = terrainTop;
                    if (y1 < terrainTop + 1) y1 = terrainTop + 1;
                    if (y1 - y0 < 1) continue;

                    mut.set(x, y0, z);
                    // Precipitation type is evaluated at the band's bottom.
                    Biome.Precipitation precip = biome.getPrecipitationAt(mut);
                    if (precip == Biome.Precipitation.NONE) continue;
                    // scanned counts precipitating columns before the cone test, so the logged
                    // scanned is never below drawn.
                    scanned++;

                    // Cheap cone test using the centre of the band.
                    double cy = ((y0 + y1) * 0.5) - origin.y;
                    double d2 = cx * cx + cy * cy + cz * cz;
                    if (d2 > reach2) continue;
                    double dl = Math.sqrt(d2);
                    // When the band centre sits on the apex, the angle is undefined and the column
                    // is kept.
                    if (dl > 0.001) {
                        double dot = (cx * vx + cy * vy + cz * vz) / dl;
                        if (dot < cosHalf - 0.2) continue;
                    }

                    boolean snow = (precip == Biome.Precipitation.SNOW);
                    BufferBuilder bb;
                    if (snow) {
                        if (snowBB == null) snowBB = new BufferBuilder(SNOW_BYTES,
                                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
                        bb = snowBB;
                    } else {
                        if (rainBB == null) rainBB = Tesselator.getInstance().begin(
                                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
                        bb = rainBB;
                    }

                    // Positions are camera-relative for the view matrix, while topY and botY stay
                    // absolute so the texture lines up with world height.
                    float ex = (float) ((x + 0.5) - camX);
                    float ez = (float) ((z + 0.5) - camZ);
                    float eyTop = (float) (y1 - camY);
                    float eyBot = (float) (y0 - camY);
                    float topY = y1;
                    float botY = y0;

                    // Reseeding from the column coordinates gives each column the same random
                    // values every frame, so its jitter and rain speed stay stable.
                    int seed = ((x * x) * 3121 + x * 45238971) ^ ((z * z) * 418711 + z * 13761);
                    random.setSeed(seed);

                    float u0, u1, v0, v1;
                    if (snow) {
                        float jitterU = (float) (random.nextDouble() + timeTicks * 0.01 * (float) random.nextGaussian());
                        float jitterV = (float) (random.nextDouble() + timeTicks * (float) random.nextGaussian() * 0.001D);
                        u0 = 0f + jitterU;
                        u1 = 1f + jitterU;
                        // V advances 0.25 per block, so a full 8-block band spans two texture
                        // lengths.
                        v0 = (topY * 0.25f) + snowScrollV + jitterV;
                        v1 = (botY * 0.25f) + snowScrollV + jitterV;
                    } else {
                        int seedOffset = ((x * x) * 3121 + x * 45238971
                                + z * z * 418711 + z * 13761) & 0xff;
                        float rainSpeed = 3f + random.nextFloat();
                        // rainSpeed lies in [3, 4); e.g. ticks 1000, seedOffset 24, pt 0 and speed
                        // 3.5 give 112, and 112 % 32 leaves rainFrac = 16.
                        float rainOffset = (rainTicksMasked + seedOffset + pt) / 32.0f * rainSpeed;
                        float rainFrac = (rainOffset % 32.0f);
                        u0 = 0f; u1 = 1f;
                        v0 = (topY * 0.25f) + rainFrac;
                        v1 = (botY * 0.25f) + rainFrac;
                    }

                    // Vertical quad spanning ±halfW along the horizontal
                    // right axis (rx, rz).
                    bb.addVertex(ex - rx, eyTop, ez - rz).setUv(u0, v0);
                    bb.addVertex(ex + rx, eyTop, ez + rz).setUv(u1, v0);
                    bb.addVertex(ex + rx, eyBot, ez + rz).setUv(u1, v1);
                    bb.addVertex(ex - rx, eyBot, ez - rz).setUv(u0, v1);
                    columns++;
                }
            }

            // ---- Draw rain (and then snow) in one VBO upload each.
            int prevTex0 = RenderSystem.getShaderTexture(0);
            // The cull state is captured before drawing so drawGroup re-enables culling only if it
            // was on before.
            boolean cullWasOn = GL11.glIsEnabled(GL11.GL_CULL_FACE);
            try {
                drawGroup(rainBB, RAIN_LOCATION, view, proj, cullWasOn);
                drawGroup(snowBB, SNOW_LOCATION, view, proj, cullWasOn);
            } finally {
                // Restores the caller's texture even if a draw throws.
                RenderSystem.setShaderTexture(0, prevTex0);
            }
            maybeLog(sourceIdx, scanned, columns, rain, origin, dir);
        } catch (Throwable t) {
            failed = true;
            LOGGER.error("[OmegaFlashlight] Weather shadow casting disabled after error "
                    + "(shadows/entities/particles unaffected)", t);
            // Unbinds in case the error struck while the VBO was bound.
            try { VertexBuffer.unbind(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Builds the mesh, creates the dynamic VBO on first use, uploads it, binds the texture and
     * draws with culling off; a null builder or empty mesh returns before any GL change.
     */
    private static void drawGroup(BufferBuilder bb, ResourceLocation atlas,
                                  Matrix4f view, Matrix4f proj, boolean cullWasOn) {
        if (bb == null) return;
        MeshData mesh = bb.build();
        if (mesh == null) return;
        if (buffer == null) buffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        buffer.bind();
        buffer.upload(mesh);
        RenderSystem.setShaderTexture(0, atlas);
        RenderSystem.disableCull();
        try {
            buffer.drawWithShader(view, proj, ParticleShadowCaster.shader);
        } finally {
            if (cullWasOn) RenderSystem.enableCull();
        }
        VertexBuffer.unbind();
    }

    private static void maybeLog(int sourceIdx, int scanned, int columns,
                                 float rain, Vec3 origin, Vec3 dir) {
        if (!Config.debugParticleShadows) return;
        long now = System.nanoTime();
        // Throttles output to at most one line per second across all sources.
        if (now - lastLogNanos < 1_000_000_000L) return;
        lastLogNanos = now;
        double dl = Math.sqrt(dir.x * dir.x + dir.y * dir.y + dir.z * dir.z);
        // Pitch is positive when the beam points down, e.g. dir (0, -1, 0) gives 90°.
        double pitchDeg = dl > 1e-6
                ? Math.toDegrees(Math.asin(-dir.y / dl))
                : 0;
        LOGGER.info("[OmegaFlashlight][weatherShadow] src={} rainLevel={} scanned(cols)={} drawn(cols)={} "
                        + "origin=({},{},{}) dir=({},{},{}) pitchDeg(+down)={} weatherShadows={}",
                sourceIdx, rain,
                scanned, columns,
                String.format("%.1f", origin.x), String.format("%.1f", origin.y), String.format("%.1f", origin.z),
                String.format("%.3f", dir.x), String.format("%.3f", dir.y), String.format("%.3f", dir.z),
                String.format("%.1f", pitchDeg),
                Config.weatherShadows);
    }
}
