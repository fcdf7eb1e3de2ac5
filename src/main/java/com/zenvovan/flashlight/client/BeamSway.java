/*
 * Computes a per-frame beam direction that lags behind head turns, bobs with walking and tilts
 * down while sprinting. It also produces a small right/up offset for the flashlight's position.
 * direction does the work and caches its result by frame id, advancing static smoothing state only
 * when it computes. positionOffset just returns the offset stored by the latest direction call, so
 * it should be read after direction for the same frame. Every effect scales with the configured
 * dynamic beam strength, and a strength of zero returns the raw look vector.
 */
package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class BeamSway {

    private BeamSway() {
    }

    /**
     * Lag is accumulated in radians, because deltas pass through Math.toRadians. LAG_MAX of 0.0873
     * therefore caps it near 5 degrees.
     */
    private static final float LAG_RETURN = 0.75f;
    private static final float LAG_GAIN = 0.5f;
    private static final float LAG_MAX = 0.0873f;
    private static final float BOB_YAW = 0.0436f;
    private static final float BOB_PITCH = 0.0244f;
    private static final float SPRINT_BOB_BONUS = 0.5f;
    private static final float SPRINT_TILT = 0.0262f;
    private static final float SPRINT_EASE = 0.1f;
    private static final float POS_BOB_RIGHT = 0.035f;
    private static final float POS_BOB_UP = 0.025f;

    // ===== per-frame cache =====
    private static int lastFrame = Integer.MIN_VALUE;
    private static float prevYaw, prevPitch;
    /**
     * havePrev seeds prevYaw and prevPitch on the first computed frame, so the first delta is zero
     * rather than a jump from 0.
     */
    private static boolean havePrev = false;
    private static float lagX, lagY;
    private static float sprintBlend;
    private static Vec3 lastDir = null; // unit-length direction (rotation)
    private static Vec3 lastOffset = Vec3.ZERO; // flashlight-only translation

    /**
     * The flashlight-only translation for the current frame.
     * Zero when camera sway is off (strength 0).
     */
    public static Vec3 positionOffset() {
        return lastOffset;
    }

    /**
     * Unit-length beam direction for the current frame.
     */
    public static Vec3 direction(final Player p, final float pt, final Vec3 look, final int frameId) {
        float strength = Config.effectiveDynamicBeamStrength();
        if (p == null || strength <= 0f) {
            // Clearing the offset here keeps positionOffset at zero while sway is off. This path
            // neither reads nor updates the frame cache.
            lastOffset = Vec3.ZERO;
            return look; // pure static beam
        }

        // Fast path: already computed for this frame -> return cached direction.
        if (frameId == lastFrame && lastDir != null) {
            // Repeat calls within one frame return the same vector without advancing lag or sprint
            // easing. Otherwise those effects would run faster the more often this is called.
            return lastDir;
        }

        // --- basis from the view dir ---
        Vec3 fwd = look;
        // Swaps the reference up axis when looking almost straight up or down. There Y is nearly
        // parallel to the view and the cross product would vanish.
        Vec3 worldUp = (Math.abs(fwd.y) > 0.9995) ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 right = worldUp.cross(fwd);

        double rl = right.length();
        if (rl < 1e-4) {
            lastFrame = frameId;
            lastDir = look;
            lastOffset = Vec3.ZERO;
            return look; // degenerate basis -> keep raw direction
        }
        right = right.scale(1.0 / rl);
        Vec3 up = fwd.cross(right).normalize();

        // --- drift lag (proportional to yaw/pitch velocity) ---
        float yaw = p.getViewYRot(pt);
        float pitch = p.getViewXRot(pt);
        if (!havePrev) {
            prevYaw = yaw;
            prevPitch = pitch;
            havePrev = true;
        }
        // The yaw delta is wrapped, so crossing 180/-180 counts as a small turn. The pitch delta
        // is used unwrapped.
        float dYaw = (float) Math.toRadians(Mth.wrapDegrees(yaw - prevYaw));
        float dPitch = (float) Math.toRadians(pitch - prevPitch);
        prevYaw = yaw;
        prevPitch = pitch;
        // Each computed frame adds half the turn and then keeps 75%. A single 0.1 rad yaw step
        // gives 0.0375, which decays to 0.028 on the next frame, and the result is clamped to
        // ±LAG_MAX.
        lagX = (lagX + dYaw * LAG_GAIN) * LAG_RETURN;
        lagY = (lagY + dPitch * LAG_GAIN) * LAG_RETURN;
        lagX = Mth.clamp(lagX, -LAG_MAX, LAG_MAX);
        lagY = Mth.clamp(lagY, -LAG_MAX, LAG_MAX);

        // --- walk bob, amplified by player.bob ---
        float bobAmt = Mth.clamp(Mth.lerp(pt, p.oBob, p.bob), 0.0f, 1.2f);
        // Walk distance interpolated by partial tick drives the phase. The yaw bob completes one
        // cycle per two walked units, and the pitch bob one cycle per unit.
        float walk = p.walkDistO + (p.walkDist - p.walkDistO) * pt;
        float phase = walk * (float) Math.PI;

        // --- sprint intensification ---
        float sprintTarget = p.isSprinting() ? 1.0f : 0.0f;
        // Eases 10% of the remaining way toward 1 or 0 on each computed frame, so sprint effects
        // fade in instead of snapping.
        sprintBlend += (sprintTarget - sprintBlend) * SPRINT_EASE;

        // --- vanilla bob-view off => freeze the walk bob to 0 ---
        boolean bobEnabled = Minecraft.getInstance().options.bobView().get();
        // With bob view off, both bobScale and the sprint tilt are zero, which leaves only the
        // turn lag.
        float bobScale = bobEnabled ? (bobAmt * (1.0f + SPRINT_BOB_BONUS * sprintBlend)) : 0.0f;

        float bobX = Mth.sin(phase) * BOB_YAW * bobScale;
        float bobY = Mth.cos(phase * 2.0f) * BOB_PITCH * bobScale;

        float sprintTilt = bobEnabled ? (SPRINT_TILT * sprintBlend) : 0.0f;

        // --- compose + strength-scale + renormalize ---
        float sx = (lagX + bobX) * strength;
        float sy = (lagY + bobY - sprintTilt) * strength;

        // The offsets are added along right and up, then renormalised. For small sx and sy this
        // approximates turning the beam by that many radians.
        Vec3 dir = fwd.add(right.scale(sx)).add(up.scale(sy));

        double dl = dir.length();
        // Falls back to the raw look vector if the sum has collapsed to near zero or become NaN.
        if (dl < 1.0e-6 || Double.isNaN(dl)) {
            dir = look;
        } else {
            dir = dir.scale(1.0 / dl);
        }

        // Subtle flashlight-only translation (right/up).
        double pr = Mth.sin(phase) * POS_BOB_RIGHT * bobScale * strength;
        double pu = Mth.cos(phase * 2.0f) * POS_BOB_UP * bobScale * strength;
        Vec3 pos = right.scale(pr).add(up.scale(pu));

        if (Double.isNaN(pos.x) || Double.isNaN(pos.y) || Double.isNaN(pos.z))
            pos = Vec3.ZERO;

        // The cache is written only after a full computation, which ties lastDir and lastOffset to
        // frameId.
        lastDir = dir;
        lastOffset = pos;
        lastFrame = frameId;
        return dir;
    }
}
