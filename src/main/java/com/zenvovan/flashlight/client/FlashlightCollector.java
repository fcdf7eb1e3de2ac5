package com.zenvovan.flashlight.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Builds the light list for the CURRENT frame: players with a flashlight on, placed
 * flashlight entities near the camera, and the test light. Candidates are gathered at most
 * once per frameId; further calls in the same frame copy the cached result.
 */
public final class FlashlightCollector {
    private FlashlightCollector() {}

    /** Half-size of the cube around the camera searched for placed flashlights. */
    private static final double GATHER_HALF_EXTENT = 160.0;
    /** Search box, rebuilt only when the camera position changes. */
    private static net.minecraft.world.phys.AABB cachedBox;
    /**
     * NaN never equals any coordinate, and cachedBox starts null, so the first call always builds
     * a box.
     */
    private static double boxCx = Double.NaN, boxCy = Double.NaN, boxCz = Double.NaN;
    private static net.minecraft.world.phys.AABB boxAround(double x, double y, double z) {
        // Exact coordinate match: any camera movement builds a new box, 320 blocks on a side.
        if (cachedBox != null && x == boxCx && y == boxCy && z == boxCz) return cachedBox;
        cachedBox = new net.minecraft.world.phys.AABB(x - GATHER_HALF_EXTENT, y - GATHER_HALF_EXTENT, z - GATHER_HALF_EXTENT,
                x + GATHER_HALF_EXTENT, y + GATHER_HALF_EXTENT, z + GATHER_HALF_EXTENT);
        boxCx = x; boxCy = y; boxCz = z;
        return cachedBox;
    }

    /** immutable per-frame description of one light */
    public static final class Light {
        public final Vec3   origin;
        public final Vec3   dir;
        public final int    mode;        // 0..2 cone selection
        public final boolean test;       // true for the test light
        public final float  lampMul;     // inserted-lamp range multiplier
        public final boolean inWater;    // origin inside water
        public final float  colR, colG, colB; // per-source tint
        public final net.minecraft.world.entity.Entity owner; // player or placed entity, null for the test light

        Light(Vec3 origin, Vec3 dir, int mode, boolean test, float lampMul, boolean inWater,
              float cr, float cg, float cb, net.minecraft.world.entity.Entity owner) {
            this.origin = origin; this.dir = dir; this.mode = mode; this.test = test;
            this.lampMul = lampMul; this.inWater = inWater; this.colR = cr; this.colG = cg; this.colB = cb;
            this.owner = owner;
        }
    }

    // Per-player beam direction smoothing for REMOTE players; the local player's beam is
    // driven by BeamSway instead.
    private static final java.util.HashMap<java.util.UUID, float[]> REMOTE_DIR_SMOOTH = new java.util.HashMap<>();
    private static int smoothFrame = -1;
    // Remote players seen since the last prune; smoothing state of everyone else is dropped.
    private static final java.util.HashSet<java.util.UUID> SMOOTH_SEEN = new java.util.HashSet<>();
    private static final float REMOTE_DIR_BLEND = 0.50f;  // per-frame blend toward the raw direction
    // Turns larger than about 25 degrees snap straight to the raw direction instead of blending.
    private static final float REMOTE_SNAP_COS = 0.906f;

    private static net.minecraft.world.phys.Vec3 smoothRemoteDir(net.minecraft.world.entity.player.Player p,
                                                                 net.minecraft.world.phys.Vec3 raw, boolean isLocal) {
        // The local player and null players get the raw direction unchanged, and no smoothing
        // state is stored for them.
        if (isLocal || p == null) return raw;
        java.util.UUID id = p.getUUID();
        SMOOTH_SEEN.add(id);
        float[] s = REMOTE_DIR_SMOOTH.get(id);
        if (s == null) {
            // The first sighting seeds the state with the raw direction and returns it unsmoothed.
            s = new float[]{(float) raw.x, (float) raw.y, (float) raw.z};
            REMOTE_DIR_SMOOTH.put(id, s);
            return raw;
        }
        // big turn: follow the raw direction instead of lagging behind it.
        double dot = s[0] * raw.x + s[1] * raw.y + s[2] * raw.z;
        if (dot < REMOTE_SNAP_COS) {
            s[0] = (float) raw.x; s[1] = (float) raw.y; s[2] = (float) raw.z;
            return raw;
        }
        // Each call closes half of the remaining gap. After three frames of a steady aim, 1/8 of
        // the original offset remains. Only the returned vector is normalized, not the stored
        // state.
        s[0] += (float) (raw.x - s[0]) * REMOTE_DIR_BLEND;
        s[1] += (float) (raw.y - s[1]) * REMOTE_DIR_BLEND;
        s[2] += (float) (raw.z - s[2]) * REMOTE_DIR_BLEND;
        return new net.minecraft.world.phys.Vec3(s[0], s[1], s[2]).normalize();
    }

    /** Drops smoothing state of players not gathered since the last prune. */
    private static void pruneSmoothState() {
        // Every id in SMOOTH_SEEN was also put into the map, so equal sizes mean there are no
        // stale entries and retainAll can be skipped.
        if (REMOTE_DIR_SMOOTH.size() > SMOOTH_SEEN.size())
            REMOTE_DIR_SMOOTH.keySet().retainAll(SMOOTH_SEEN);
        SMOOTH_SEEN.clear();
    }

    // Candidates gathered for the current frame, reused by later calls in the same frame.
    private static final java.util.ArrayList<Light> CANDIDATES = new java.util.ArrayList<>();
    private static int candFrame = -1;
    // Selected lights published for the current frame.
    private static final java.util.ArrayList<Light> CACHE = new java.util.ArrayList<>();
    private static int cacheFrame = -1;

    /** Collects all candidate sources, unsorted, up to LightCaps.softCap(). Runs once per
     * frameId; later calls in the same frame copy the cached candidates. */
    public static List<Light> gatherCandidates(Minecraft mc, float pt, List<Light> out) {
        final int SOFT_CAP = LightCaps.softCap();
        // When out is CANDIDATES itself, the cache is not reused and the candidates are gathered
        // again. Clearing out first would also empty the cache it copies from.
        if (candFrame == SoftLightUniforms.frameId && out != CANDIDATES) {
            out.clear(); out.addAll(CANDIDATES); return out;
        }
        final long omegaProfT = FlashlightProfiler.begin();
        try {
        out.clear();
        // With no Minecraft instance, candFrame is not updated, so the next call in the same frame
        // gathers again.
        if (mc == null) return out;
        // display-position smoothing: advance only on first candidate call per frame.
        boolean advanceSmooth = smoothFrame != SoftLightUniforms.frameId;
        smoothFrame = SoftLightUniforms.frameId;
        java.util.UUID localId = (mc.player != null) ? mc.player.getUUID() : null;

        // dynamic: EVERY client player that is on
        if (mc.level != null) {
            for (Player p : mc.level.players()) {
                // Players are collected first, so under the soft cap they take slots before placed
                // flashlights and the test light.
                if (out.size() >= SOFT_CAP) break;  // stop at the soft cap
                if (!Flashlight.isOn(p)) continue;
                int m = Flashlight.mode(p);
                net.minecraft.world.phys.Vec3 rawLook = Flashlight.lightDir(p, pt).normalize();
                boolean isLocal = localId != null && localId.equals(p.getUUID());
                net.minecraft.world.phys.Vec3 look; net.minecraft.world.phys.Vec3 eye;
                if (isLocal) {
                    // Local player's beam takes BeamSway's direction and position offset.
                    look = com.zenvovan.flashlight.client.BeamSway.direction(p, pt, rawLook, SoftLightUniforms.frameId);
                    // The origin is derived from the swayed direction, then shifted by BeamSway's
                    // position offset.
                    eye = Flashlight.lightOrigin(p, pt, look).add(com.zenvovan.flashlight.client.BeamSway.positionOffset());
                } else {
                    look = advanceSmooth ? smoothRemoteDir(p, rawLook, false) : rawLook;
                    eye = Flashlight.lightOrigin(p, pt, look);
                }
                // Per-source tint from the inserted lamp; a rainbow lamp makes the beam hue-cycle.
                net.minecraft.world.item.ItemStack held = Flashlight.held(p);
                net.minecraft.world.item.ItemStack heldLamp = com.zenvovan.flashlight.item.FlashlightContents.getLamp(held);
                if (com.zenvovan.flashlight.item.LampItem.isRainbow(heldLamp)) {
                    // SCRATCH_COLOR is one shared scratch buffer. Its three floats are copied into
                    // the Light right away, so the next source can overwrite it.
                    com.zenvovan.flashlight.client.RainbowColor.now(SCRATCH_COLOR);
                } else {
                    Flashlight.beamColor(held, SCRATCH_COLOR);
                }
                out.add(new Light(eye, look, m, false, Flashlight.lampMultiplier(held),
                                  originInWater(mc.level, eye), SCRATCH_COLOR[0], SCRATCH_COLOR[1], SCRATCH_COLOR[2], p));
            }
            // Pruning runs after the player loop. Remote players not reached this frame (light
            // off, or cut by the soft cap) lose their smoothing state.
            if (advanceSmooth) pruneSmoothState();
            if (out.size() < SOFT_CAP) {
            // placed flashlight entities around the camera
            net.minecraft.world.phys.Vec3 camPos = (mc.gameRenderer != null && mc.gameRenderer.getMainCamera() != null)
                    ? mc.gameRenderer.getMainCamera().getPosition()
                    : (mc.player != null ? mc.player.getEyePosition(pt) : net.minecraft.world.phys.Vec3.ZERO);
            List<com.zenvovan.flashlight.entity.PlacedFlashlightEntity> placed =
                    mc.level.getEntitiesOfClass(com.zenvovan.flashlight.entity.PlacedFlashlightEntity.class,
                            boxAround(camPos.x, camPos.y, camPos.z));
            // Stable id order, so the same entities keep their slots from frame to frame.
            placed.sort(java.util.Comparator.comparingInt(net.minecraft.world.entity.Entity::getId));
            for (com.zenvovan.flashlight.entity.PlacedFlashlightEntity e : placed) {
                if (out.size() >= SOFT_CAP) break;  // stop at the soft cap
                if (e.isRemoved()) continue;
                net.minecraft.world.phys.Vec3 origin = e.lightOrigin();
                net.minecraft.world.phys.Vec3 dir = e.lightDir().normalize();
                // Placed beams use the entity's stored color (-1 = warmth color) or hue-cycle when rainbow.
                if (e.isRainbow()) {
                    com.zenvovan.flashlight.client.RainbowColor.now(SCRATCH_COLOR);
                } else {
                    int packed = e.getLightColor();
                    // Only exactly -1 selects the warmth color; any other value is decoded as
                    // 0xRRGGBB.
                    if (packed == com.zenvovan.flashlight.entity.PlacedFlashlightEntity.COLOR_DEFAULT) defaultColor(SCRATCH_COLOR);
                    else {
                        SCRATCH_COLOR[0] = ((packed >> 16) & 0xFF) / 255f;
                        SCRATCH_COLOR[1] = ((packed >> 8) & 0xFF) / 255f;
                        SCRATCH_COLOR[2] = (packed & 0xFF) / 255f;
                    }
                }
                out.add(new Light(origin, dir, Flashlight.clampMode(e.getMode()), false,
                                  e.getLampMul(), originInWater(mc.level, origin),
                                  SCRATCH_COLOR[0], SCRATCH_COLOR[1], SCRATCH_COLOR[2], e));
            }
            } // end if out.size() < SOFT_CAP
        }

        // test light: one calibration light, not tied to an item or entity.
        if (FlashlightTestLight.active && out.size() < SOFT_CAP) {
            int tm = Flashlight.clampMode(FlashlightTestLight.mode);
            net.minecraft.world.phys.Vec3 origin = new net.minecraft.world.phys.Vec3(FlashlightTestLight.px, FlashlightTestLight.py, FlashlightTestLight.pz);
            net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(FlashlightTestLight.dx, FlashlightTestLight.dy, FlashlightTestLight.dz).normalize();
            defaultColor(SCRATCH_COLOR);
            out.add(new Light(origin, dir, tm, true, 1.0f, originInWater(mc.level, origin),
                              SCRATCH_COLOR[0], SCRATCH_COLOR[1], SCRATCH_COLOR[2], null));
        }

        // Skipped when out is CANDIDATES, because clearing it before addAll would empty both.
        if (out != CANDIDATES) { CANDIDATES.clear(); CANDIDATES.addAll(out); }
        candFrame = SoftLightUniforms.frameId;
        return out;
        } finally {
            FlashlightProfiler.end(FlashlightProfiler.Section.GATHER, omegaProfT);
        }
    }

    /** Publishes the selected lights as the current frame's set. */
    public static void publishSelected(List<Light> selected) {
        if (selected != CACHE) { CACHE.clear(); CACHE.addAll(selected); }
        cacheFrame = SoftLightUniforms.frameId;
        FlashlightProfiler.recordSources(CACHE.size());
    }

    /** The current frame's lights. If nothing was published this frame, gathers candidates
     * and truncates them to LightCaps.effective(). */
    public static List<Light> gather(Minecraft mc, float pt, List<Light> out) {
        // Fallback when nothing was published this frame. Truncation keeps the leading entries:
        // players, then placed flashlights, then the test light.
        if (cacheFrame != SoftLightUniforms.frameId) {
            gatherCandidates(mc, pt, CACHE);
            int cap = com.zenvovan.flashlight.client.LightCaps.effective();
            if (CACHE.size() > cap) CACHE.subList(cap, CACHE.size()).clear();
            cacheFrame = SoftLightUniforms.frameId;
            FlashlightProfiler.recordSources(CACHE.size());
        }
        // Copying CACHE into itself would empty it, hence the identity check.
        if (out != CACHE) { out.clear(); out.addAll(CACHE); }
        return out;
    }
    public static List<Light> gather(Minecraft mc, float pt) {
        // Allocates a new list on every call. The overload that takes a list reuses the caller's
        // buffer.
        return gather(mc, pt, new java.util.ArrayList<>());
    }

    /** Scratch color buffer reused while building each light. */
    private static final float[] SCRATCH_COLOR = new float[3];
    /** Fills out with the warmth color. */
    private static void defaultColor(float[] out) {
        Flashlight.color(out);
    }
    /** True if the block containing the light's origin holds water. */
    private static boolean originInWater(net.minecraft.world.level.Level level, net.minecraft.world.phys.Vec3 origin) {
        if (level == null || origin == null) return false;
        try {
            // BlockPos.containing floors each coordinate, so the origin is tested in the block
            // that encloses it.
            return level.getFluidState(net.minecraft.core.BlockPos.containing(origin.x, origin.y, origin.z))
                    .is(net.minecraft.tags.FluidTags.WATER);
        } catch (Throwable t) {   // a failed fluid probe counts as dry
            return false;
        }
    }

}
