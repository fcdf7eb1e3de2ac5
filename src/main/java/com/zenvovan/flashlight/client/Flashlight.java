package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.registry.ModDataComponents;
import com.zenvovan.flashlight.registry.ModItems;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Tactical light constants + focus control, single source of truth. */
public final class Flashlight {

    public static final int MODE_COUNT = 3;

    /**
     * Inner cone half-angle as a fraction of the outer one, per mode. For example, an outer angle
     * of 30° in mode 0 gives an inner angle of 30 × 0.33333334 = 10°.
     */
    private static final float[] INNER_RATIO = {0.33333334f, 0.4347826f, 0.516129f};

    // Cached cone angles — refreshed only when Config values actually change.
    private static final float[] OUTER_DEG  = new float[MODE_COUNT];
    private static final float[] COS_OUTER  = new float[MODE_COUNT];
    private static final float[] COS_INNER  = new float[MODE_COUNT];
    // Sentinel: Float.NaN guarantees the first call always recomputes.
    private static float cachedAngleNarrow = Float.NaN;
    private static float cachedAngleWide   = Float.NaN;
    private static float cachedAngleWider  = Float.NaN;

    private static void refreshAngles() {
        // Exact float comparison, so any change to one of the three angles recomputes all modes.
        // If a configured angle is NaN, this check never matches and the angles are recomputed on
        // every call.
        if (Config.angleNarrow == cachedAngleNarrow
                && Config.angleWide   == cachedAngleWide
                && Config.angleWider  == cachedAngleWider) return;
        cachedAngleNarrow = Config.angleNarrow;
        cachedAngleWide   = Config.angleWide;
        cachedAngleWider  = Config.angleWider;
        OUTER_DEG[0] = cachedAngleNarrow;
        OUTER_DEG[1] = cachedAngleWide;
        OUTER_DEG[2] = cachedAngleWider;
        for (int i = 0; i < MODE_COUNT; i++) {
            COS_OUTER[i] = (float) Math.cos(Math.toRadians(OUTER_DEG[i]));
            // For angles within 0..180°, the inner angle is smaller, so COS_INNER is at least
            // COS_OUTER. For example, outer 30° gives cos 0.866, and inner 10° gives cos 0.985.
            COS_INNER[i] = (float) Math.cos(Math.toRadians(OUTER_DEG[i] * INNER_RATIO[i]));
        }
    }

    private Flashlight() {}

    /**
     * Out-of-range modes are pinned to the nearest valid one, e.g. -1 → 0 and 7 → 2.
     */
    public static int clampMode(int m) { return m < 0 ? 0 : (m >= MODE_COUNT ? MODE_COUNT - 1 : m); }

    public static float range(int mode) {
        int m = clampMode(mode);
        // Mode 0 is narrow, 1 is wide and 2 is wider. This matches the order of OUTER_DEG in
        // refreshAngles.
        return m == 0 ? Config.rangeNarrow : (m == 1 ? Config.rangeWide : Config.rangeWider);
    }

    /**
     * Each read refreshes first, so a config edit takes effect on the next read without an
     * explicit reload.
     */
    public static float cosCutoff(int mode) { refreshAngles(); return COS_OUTER[clampMode(mode)]; }
    public static float cosInner(int mode)  { refreshAngles(); return COS_INNER[clampMode(mode)]; }

    public static final float BASE_INTENSITY = 1.6f;

    public static float intensity() { return BASE_INTENSITY; }

    /** Warmth = 0..1 slider: 0 = cool white (paper tone), 1 = vivid warm (sodium). */
    public static float[] color() { float[] out = new float[3]; color(out); return out; }

    /** Allocation-free variant: writes the warmth color into shared out[0..2]. */
    public static void color(float[] out) {
        float w = Config.flashlightWarmth;
        // Linear blend per channel. w=0 gives (0.92, 0.96, 1.00), w=1 gives (1.00, 0.86, 0.62),
        // and w=0.5 gives (0.96, 0.91, 0.81). w is not clamped, so values outside 0..1 extrapolate
        // past both ends.
        out[0] = 0.92f + (1.00f - 0.92f) * w;
        out[1] = 0.96f + (0.86f - 0.96f) * w;
        out[2] = 1.00f + (0.62f - 1.00f) * w;
    }

    /**
     * Tints a beam from the inserted lamp's color, falling back to the configured
     * tier color, then the warmth slider. out receives RGB in [0..1].
     */
    public static void beamColor(ItemStack flashlight, float[] out) {
        if (flashlight == null || flashlight.isEmpty()) { color(out); return; }
        ItemStack lamp = com.zenvovan.flashlight.item.FlashlightContents.getLamp(flashlight);
        if (!lamp.isEmpty()) {
            Integer rgb = lamp.get(com.zenvovan.flashlight.registry.ModDataComponents.LAMP_COLOR.get());
            // Decodes the low 24 bits as 0xRRGGBB and ignores the top byte. For example, 0xFF8000
            // gives (1.0, 0.502, 0.0).
            if (rgb != null) { int v = rgb; out[0]=((v>>16)&0xFF)/255f; out[1]=((v>>8)&0xFF)/255f; out[2]=(v&0xFF)/255f; return; }
            int cfg = com.zenvovan.flashlight.Config.lampTierColor(com.zenvovan.flashlight.item.LampItem.tierOf(lamp));
            // A negative tier color means none is configured for that tier, so it falls through to
            // the warmth color.
            if (cfg >= 0) { out[0]=((cfg>>16)&0xFF)/255f; out[1]=((cfg>>8)&0xFF)/255f; out[2]=(cfg&0xFF)/255f; return; }
        }
        color(out);
    }

    /** The player's flashlight in main hand, offhand or head slot, or EMPTY. */
    public static ItemStack held(Player p) {
        if (p == null) return ItemStack.EMPTY;
        ItemStack main = p.getMainHandItem();
        // Checked in the order main hand, offhand, head. When several slots hold a flashlight, the
        // first match wins.
        if (main.is(ModItems.FLASHLIGHT.get())) return main;
        ItemStack off = p.getOffhandItem();
        if (off.is(ModItems.FLASHLIGHT.get())) return off;
        ItemStack head = p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD);
        if (head.is(ModItems.FLASHLIGHT.get())) return head;
        return ItemStack.EMPTY;
    }

    /** True if the flashlight chosen by {@link #held} is ON and has a working setup. */
    public static boolean isOn(Player p) {
        ItemStack stack = held(p);
        // The component must be exactly TRUE; a missing component counts as off.
        return !stack.isEmpty()
                && Boolean.TRUE.equals(stack.get(ModDataComponents.FLASHLIGHT_ON.get()))
                && com.zenvovan.flashlight.item.FlashlightContents.hasWorkingSetup(stack);
    }

    /** Range multiplier from the inserted lamp tier. */
    public static float lampMultiplier(ItemStack flashlight) {
        return lampMultiplier(com.zenvovan.flashlight.item.FlashlightContents.lampTier(flashlight));
    }

    /** Lamp tier -> range multiplier: tiers 2 and 3 from config, anything else 1. */
    public static float lampMultiplier(int tier) {
        if (tier == 2) return com.zenvovan.flashlight.Config.bulbImprovedMultiplier;
        if (tier == 3) return com.zenvovan.flashlight.Config.bulbHighQualityMultiplier;
        // Tier 1, tier 0 and any unknown tier leave the range unchanged.
        return 1f;
    }

    /**
     * out receives RGB in [0..1]: hexColor when it is >= 0, otherwise the configured lamp
     * tier color, falling back to the warmth color.
     */
    public static void lampBeamColor(int tier, int hexColor, float[] out) {
        // Any negative value means "no explicit color"; only 0..0xFFFFFF are decoded.
        if (hexColor >= 0) {
            out[0] = ((hexColor >> 16) & 0xFF) / 255f;
            out[1] = ((hexColor >> 8) & 0xFF) / 255f;
            out[2] = (hexColor & 0xFF) / 255f;
            return;
        }
        int cfg = com.zenvovan.flashlight.Config.lampTierColor(tier);
        if (cfg >= 0) {
            out[0] = ((cfg >> 16) & 0xFF) / 255f;
            out[1] = ((cfg >> 8) & 0xFF) / 255f;
            out[2] = (cfg & 0xFF) / 255f;
            return;
        }
        color(out);
    }

    /** Range scaled by the player's held lamp. */
    public static float range(int mode, Player p) {
        return range(mode) * lampMultiplier(held(p));
    }

    /** Focus mode 0..MODE_COUNT-1 of the player's held flashlight (0 if not holding). */
    public static int mode(Player p) {
        ItemStack stack = held(p);
        if (stack.isEmpty()) return 0;
        Integer m = stack.get(ModDataComponents.FLASHLIGHT_MODE.get());
        // A missing mode component reads as mode 0. Stored values outside 0..2 are clamped.
        return clampMode(m == null ? 0 : m);
    }

    /** Outer cone half-angle in degrees. */
    public static float outerAngleDeg(int mode) { refreshAngles(); return OUTER_DEG[clampMode(mode)]; }

    /** The player's current aim (view vector), normalized. */
    public static net.minecraft.world.phys.Vec3 lightDir(Player p, float pt) {
        return p.getViewVector(pt).normalize();
    }

    /**
     * Beam origin: the eye position moved forward along the aim by the configured forward
     * offset and vertically by the configured down offset.
     */
    public static net.minecraft.world.phys.Vec3 lightOrigin(Player p, float pt) {
        return lightOrigin(p, pt, lightDir(p, pt));
    }

    /** Same with the caller's dir, so dir and origin can come from one view-vector sample. */
    public static net.minecraft.world.phys.Vec3 lightOrigin(Player p, float pt, net.minecraft.world.phys.Vec3 look) {
        net.minecraft.world.phys.Vec3 eye = p.getEyePosition(pt);
        // The down offset is applied along world Y, so it does not tilt with pitch. The forward
        // offset follows the look direction.
        return eye
            .add(look.scale(Config.flashlightForwardOffset))
            .add(0, Config.flashlightDownOffset, 0);
    }
}
