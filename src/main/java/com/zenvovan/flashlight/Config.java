/*
 * Declares the mod's config entries on one shared NeoForge builder, then mirrors each entry into a
 * plain static field that other code reads instead of querying the spec. When a config event
 * arrives, onLoad copies every value through refreshFromSpec and then calls
 * FlashlightTestLight.restore. On the way, refreshFromSpec forces dependent toggles off, trims and
 * lowercases string lists, parses hex colours and snaps PCF taps. The effective* getters choose
 * between a QualityPreset bundle and the individual fields. allEntries is the list that both
 * allOptionsLocked and resetToDefaults walk, so an entry left out of it is neither reset nor
 * counted.
 */
package com.zenvovan.flashlight;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "omegaflashlight")
public final class Config {
    /**
     * Collects every define call below in declaration order and is used only during static
     * initialization, which ends at SPEC = BUILDER.build(). Each .comment(...) attaches to the
     * define that immediately follows it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Master shadow toggle. refreshFromSpec ANDs three other cached toggles with it (coloured
     * glass, particle shadows and weather shadows), so turning it off disables them even while
     * their own entries stay true.
     */
    public static final ModConfigSpec.BooleanValue FLASHLIGHT_SHADOWS = BUILDER
            .comment("Detailed flashlight shadows (visual only): when on, the beam casts full soft shadows — entities, particles and weather cast too, colored-glass tint applies, and the shadow edge uses the configured PCF softness. Basic wall occlusion of the beam is ALWAYS on regardless of this setting (with this off, a cheap terrain-only depth map with a hard 1-tap edge still blocks the beam at walls). Default false (occlusion-only).")
            .define("flashlightShadows", false);
    /**
     * The file keeps the value as written. Only the cached flashlightColoredGlass field is forced
     * false while FLASHLIGHT_SHADOWS is off, so the stored choice comes back when shadows are
     * re-enabled.
     */
    public static final ModConfigSpec.BooleanValue FLASHLIGHT_COLORED_GLASS = BUILDER
            .comment("Flashlight beam takes on the color of stained glass it passes through. Requires flashlightShadows.")
            .define("flashlightColoredGlass", true);
    public static final ModConfigSpec.BooleanValue PARTICLE_SHADOWS = BUILDER
            .comment("Particles cast approximate shadows from the flashlight (visual only): when on, dense particles (campfire/fire smoke, explosions, etc.) in the beam project soft BLOB shadows onto the surface behind them. Approximate: light-facing occluder quads sized from each particle, capped per source and alpha/size-gated, so expect soft blobs rather than crisp shapes. Requires flashlightShadows. Default true (turn off if the blobs look ugly).")
            .define("particleShadows", true);
    public static final ModConfigSpec.BooleanValue WEATHER_SHADOWS = BUILDER
            .comment("Falling rain/snow casts approximate shadows from the flashlight (visual only): when on, the falling weather curtains (drawn by the vanilla weather renderer, NOT the particle engine) project approximate streak shadows onto the surface behind them. DENSE and EXPENSIVE — weather covers a whole column grid around the light — so this is DEFAULT FALSE. Bounded (radius + column cap per source). Requires flashlightShadows.")
            .define("weatherShadows", false);
    public static final ModConfigSpec.BooleanValue VOLUMETRIC_BEAM = BUILDER
            .comment("Volumetric flashlight beam / god rays (visual only): when on, a full-screen post-process ray-marches the flashlight cone for visible light shafts (stronger in rain/thunder). Default false (off).")
            .define("volumetricBeam", false);
    public static final ModConfigSpec.BooleanValue FLASHLIGHT_FLICKER_ENABLED = BUILDER
            .comment("Enable cosmetic flashlight flicker (rare stutter + nearby-monster nervous flicker). When false the beam is fully steady. Default true.")
            .define("flashlightFlickerEnabled", true);
    /**
     * The predicate rejects any element that is not a String containing ':', and a newly added
     * element starts as "minecraft:warden". On refresh, entries are trimmed and lowercased into
     * flickerMobs, so " Minecraft:Warden " and "minecraft:warden" become the same token.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FLICKER_MOBS = BUILDER
            .comment("Entity types that make the flashlight flicker nervously when one is nearby (and you look "
                    + "toward it). Use registry IDs, e.g. \"minecraft:creeper\", \"minecraft:warden\", or modded "
                    + "ids like \"somemod:ghost\". Leave the list empty to disable the nearby-mob flicker entirely "
                    + "(the rare random stutter still works if flashlightFlickerEnabled is true).")
            .defineListAllowEmpty("flickerMobs", Arrays.asList("minecraft:warden",
                            "personalhelperfriend:personalhelperfriend_monster"),
                    () -> "minecraft:warden",
                    o -> o instanceof String s && s.contains(":"));

    public static final ModConfigSpec.BooleanValue SWAP_FLASHLIGHT_CONTROLS = BUILDER
            .comment("Swap how a HELD flashlight is operated. When false (default): the flashlight key toggles the light ON/OFF and right-click opens the battery/lamp menu. When true: right-click toggles the light ON/OFF and the flashlight key opens the menu. A head-worn (helmet-slot) flashlight has no right-click, so with this ON the key still falls back to toggling whenever you are NOT holding a flashlight in your main hand. Default false.")
            .define("swapFlashlightControls", false);
    public static final ModConfigSpec.DoubleValue FLASHLIGHT_WARMTH = BUILDER
            .comment("Flashlight color warmth: 0 = cool white, 1 = warm/incandescent. Default 0.45.")
            .defineInRange("flashlightWarmth", 0.45, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue FLASHLIGHT_AMBIENT_FLOOR = BUILDER
            .comment("Flashlight ndotl fill floor: how much faces angled away from the beam still receive. 0 = full directional falloff, 1 = flat. Default 0.55.")
            .defineInRange("flashlightAmbientFloor", 0.55, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue FLASHLIGHT_FORWARD_OFFSET = BUILDER
            .comment("Flashlight beam origin push FORWARD along the view direction (blocks). Default 0.45.")
            .defineInRange("flashlightForwardOffset", 0.45, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue FLASHLIGHT_DOWN_OFFSET = BUILDER
            .comment("Flashlight beam origin vertical offset from the eye (blocks; negative = below eye). Default -0.12.")
            .defineInRange("flashlightDownOffset", -0.12, -0.5, 0.5);
    /**
     * Each focus level is checked only against its own 4..128 range. The descending defaults 28,
     * 18 and 11 are not enforced between the three entries.
     */
    public static final ModConfigSpec.DoubleValue RANGE_NARROW = BUILDER
            .comment("Flashlight beam reach (blocks) in NARROW focus, before the lamp multiplier. The shadow far-plane follows this automatically. Default 28.")
            .defineInRange("rangeNarrow", 28.0, 4.0, 128.0);
    public static final ModConfigSpec.DoubleValue RANGE_WIDE = BUILDER
            .comment("Flashlight beam reach (blocks) in MEDIUM focus, before the lamp multiplier. Default 18.")
            .defineInRange("rangeWide", 18.0, 4.0, 128.0);
    public static final ModConfigSpec.DoubleValue RANGE_WIDER = BUILDER
            .comment("Flashlight beam reach (blocks) in WIDE focus, before the lamp multiplier. Default 11.")
            .defineInRange("rangeWider", 11.0, 4.0, 128.0);
    /**
     * The cone angles are likewise bounded per entry to 5..90 degrees. Their defaults widen 30,
     * 46, 62 from narrow to wide focus.
     */
    public static final ModConfigSpec.DoubleValue ANGLE_NARROW = BUILDER
            .comment("Flashlight beam width (outer cone angle, degrees) in NARROW focus. The soft inner cone and the shadow projection FOV scale from this automatically. Default 30.")
            .defineInRange("angleNarrow", 30.0, 5.0, 90.0);
    public static final ModConfigSpec.DoubleValue ANGLE_WIDE = BUILDER
            .comment("Flashlight beam width (outer cone angle, degrees) in MEDIUM focus. Default 46.")
            .defineInRange("angleWide", 46.0, 5.0, 90.0);
    public static final ModConfigSpec.DoubleValue ANGLE_WIDER = BUILDER
            .comment("Flashlight beam width (outer cone angle, degrees) in WIDE focus. Default 62.")
            .defineInRange("angleWider", 62.0, 5.0, 90.0);
    public static final ModConfigSpec.BooleanValue DYNAMIC_BEAM = BUILDER
            .comment("Handheld dynamic flashlight beam: when on, YOUR OWN held flashlight's beam feels handheld — it lags slightly behind fast camera turns and eases back, sways subtly with your walk cycle, and swings a bit wider (plus a slight downward tilt) while sprinting, instead of being rigidly locked to the centre of the screen. Only affects your own held light; placed flashlights, the debug test light and other players' flashlights stay static. Default true.")
            .define("dynamicBeam", true);
    /**
     * Read through effectiveDynamicBeamStrength, which returns 0 whenever DYNAMIC_BEAM is off. A
     * non-zero strength therefore has no effect in that case.
     */
    public static final ModConfigSpec.DoubleValue DYNAMIC_BEAM_STRENGTH = BUILDER
            .comment("Strength multiplier for the dynamic beam sway (scales the camera lag + walk bob + sprint magnitudes together). 0 = fully static (same as turning dynamicBeam off), 1 = default, 2 = double. Tune to taste. Default 1.0.")
            .defineInRange("dynamicBeamStrength", 1.0, 0.0, 2.0);
    public static final ModConfigSpec.DoubleValue VOL_BEAM_STRENGTH = BUILDER
            .comment("Volumetric beam in-scatter strength (brightness of the visible shaft). Default 0.5.")
            .defineInRange("volBeamStrength", 0.5, 0.0, 2.0);
    public static final ModConfigSpec.DoubleValue VOL_BEAM_DENSITY = BUILDER
            .comment("Volumetric beam density MULTIPLIER applied on top of the weather-driven density. Default 1.0.")
            .defineInRange("volBeamDensity", 1.0, 0.0, 2.0);
    /**
     * This steps entry, the render scale, shadow resolution, terrain refresh ticks and PCF taps
     * are used only while QUALITY_PRESET is CUSTOM. Under LOW, MEDIUM or HIGH, the effective*
     * getters return the preset's numbers instead.
     */
    public static final ModConfigSpec.IntValue VOL_BEAM_STEPS = BUILDER
            .comment("Volumetric beam ray-march step count (higher = smoother, costlier). Default 24.")
            .defineInRange("volBeamSteps", 24, 8, 192);
    public static final ModConfigSpec.DoubleValue VOL_BEAM_RENDER_SCALE = BUILDER
            .comment("Volumetric beam internal render scale: the god-ray ray-march is done in an offscreen buffer "
                    + "sized W*scale x H*scale, then bilinearly upscaled and additively composited. Lower = much cheaper "
                    + "on fill-rate-bound (integrated) GPUs; the soft god-ray stays nearly identical. 1.0 = full res "
                    + "(old behaviour), 0.5 = half res, 0.25 = quarter res. Default 0.5.")
            .defineInRange("volBeamRenderScale", 0.5, 0.25, 1.0);
    public static final ModConfigSpec.DoubleValue VOL_BEAM_SATURATION = BUILDER
            .comment("Volumetric beam soft-clamp factor: lower = brighter/more saturated shaft, higher = dimmer. Default 0.6.")
            .defineInRange("volBeamSaturation", 0.6, 0.1, 2.0);
    public static final ModConfigSpec.IntValue SHADOW_MAP_RES = BUILDER
            .comment("Flashlight shadow-map resolution (square, per source). Higher = sharper flashlight shadows but more VRAM/GPU cost. Default 2048.")
            .defineInRange("shadowMapRes", 2048, 1024, 4096);
    /**
     * refreshFromSpec checks the 1..1024 range again before caching. A value outside it leaves the
     * previously cached maxLightSources unchanged.
     */
    public static final ModConfigSpec.IntValue MAX_LIGHT_SOURCES = BUILDER
            .comment("Maximum number of flashlights active at once (1..1024, default 16). This is the hard simultaneous "
                    + "light-source cap: extra flashlights beyond this are ignored for the frame. Every source within the "
                    + "cap both lights the scene AND casts its own shadow. Config-file only (no in-game control): the "
                    + "value is read once when shaders are built, so it applies on game restart or a resource reload "
                    + "(F3+T); editing it mid-session does nothing until then. The EFFECTIVE cap is auto-clamped down to "
                    + "what the GPU can link (fragment uniform registers, max texture size and a shadow-atlas VRAM budget) "
                    + "and logged once at startup.")
            .defineInRange("maxLightSources", 16, 1, 1024);
    /**
     * Any integer from 1 to 9 passes the spec, but normalizePcfTaps maps it onto 1, 4 or 9 before
     * caching. For example, 5 becomes 4 and 7 becomes 9.
     */
    public static final ModConfigSpec.IntValue SHADOW_PCF_TAPS = BUILDER
            .comment("Flashlight shadow PCF filter quality = number of shadow-atlas taps per fragment: "
                    + "1 (Hard, cheapest), 4 (Soft) or 9 (Softest). Lower = less shadow-atlas sampling bandwidth -> "
                    + "higher FPS on weak GPUs; the value is normalized to the nearest of {1,4,9}. Default 9 "
                    + "(unchanged shadow softness).")
            .defineInRange("shadowPcfTaps", 9, 1, 9);
    public static final ModConfigSpec.BooleanValue SHADOW_TERRAIN_CACHE = BUILDER
            .comment("When on, caches static-source terrain shadows so terrain geometry isn't re-rendered every frame "
                    + "(visual-neutral perf win): a static (placed / motionless held) flashlight's expensive terrain depth "
                    + "is rendered once into a terrain-cache atlas and copied each frame, while entities are still "
                    + "rendered fresh every frame so mob shadows stay live. When false, old behaviour (full terrain "
                    + "re-render each frame). Default true.")
            .define("shadowTerrainCache", true);
    /**
     * At the standard 20 ticks per second, the default 10 refreshes a cached terrain shadow twice
     * a second, and the maximum 200 refreshes it every 10 seconds.
     */
    public static final ModConfigSpec.IntValue SHADOW_TERRAIN_REFRESH_TICKS = BUILDER
            .comment("How often (game ticks) a static source's cached terrain shadow is refreshed to catch world "
                    + "changes (block place/break in the beam). ~10 ticks = 0.5s. Default 10 (range 1..200).")
            .defineInRange("shadowTerrainRefreshTicks", 10, 1, 200);

    public static final ModConfigSpec.BooleanValue OCCLUSION_CULLING = BUILDER
            .comment("Per-source occlusion culling (visual-neutral perf win): a flashlight whose entire lit cone is "
                    + "provably hidden behind opaque geometry has its shadow, soft-light and beam work skipped for that "
                    + "frame (verified each frame with a GPU occlusion query against the finished scene depth). "
                    + "Frustum culling of off-screen cones is always on regardless of this setting; this toggle only "
                    + "controls the behind-wall test, which carries a one-frame reappearance latency. Disabled "
                    + "automatically under an external shader pack. Default true.")
            .define("occlusionCulling", true);
    /**
     * Fixed bundles of five performance knobs. The effective* getters read these fields for LOW,
     * MEDIUM and HIGH. For CUSTOM they read the individual cached config fields instead, so the
     * numbers attached to the CUSTOM constant are never consulted by those getters.
     */
    public enum QualityPreset {
        /**
         * Example: MEDIUM gives a 2048 shadow map, 16 march steps at half render scale, a 10-tick
         * terrain refresh and 4 PCF taps. HIGH raises these to a 4096 map, 28 steps at full scale,
         * a 5-tick refresh and 9 taps.
         */
        LOW(1024, 8, 0.25f, 20, 1), MEDIUM(2048, 16, 0.5f, 10, 4), HIGH(4096, 28, 1.0f, 5, 9), CUSTOM(2048, 24, 0.5f, 10, 9);
        public final int shadowMapRes;
        public final int volBeamSteps;
        public final float volBeamRenderScale;
        public final int shadowTerrainRefreshTicks;
        public final int shadowPcfTaps;

        QualityPreset(int shadowMapRes, int volBeamSteps, float volBeamRenderScale, int shadowTerrainRefreshTicks, int shadowPcfTaps) {
            this.shadowMapRes = shadowMapRes;
            this.volBeamSteps = volBeamSteps;
            this.volBeamRenderScale = volBeamRenderScale;
            this.shadowTerrainRefreshTicks = shadowTerrainRefreshTicks;
            this.shadowPcfTaps = shadowPcfTaps;
        }
    }

    /**
     * Stored by constant name. With the default CUSTOM, the individual entries decide all five
     * knobs until LOW, MEDIUM or HIGH is selected.
     */
    public static final ModConfigSpec.EnumValue<QualityPreset> QUALITY_PRESET = BUILDER
            .comment("Quality preset that bundles the key performance knobs (shadowMapRes, volBeamSteps, "
                    + "volBeamRenderScale, shadowTerrainRefreshTicks). LOW / MEDIUM / HIGH apply a fixed bundle of "
                    + "those values; CUSTOM uses the individual settings below. Toggles (volumetricBeam, "
                    + "flashlightShadows) are NOT forced by the preset. Default CUSTOM.")
            .defineEnum("qualityPreset", QualityPreset.CUSTOM);

    /**
     * The testLight* entries hold the debug light's saved state. Position is bounded to
     * ±30,000,000 per axis, each direction component to -1..1, and the mode to 0..2. onLoad copies
     * them into the testLight* fields before it calls FlashlightTestLight.restore.
     */
    public static final ModConfigSpec.BooleanValue TEST_LIGHT_ACTIVE = BUILDER.comment("Persisted debug test light: whether the detached test flashlight is currently placed/active.")
            .define("testLightActive", false);
    public static final ModConfigSpec.DoubleValue TEST_LIGHT_PX = BUILDER.defineInRange("testLightPx", 0.0, -30_000_000, 30_000_000);
    public static final ModConfigSpec.DoubleValue TEST_LIGHT_PY = BUILDER.defineInRange("testLightPy", 0.0, -30_000_000, 30_000_000);
    public static final ModConfigSpec.DoubleValue TEST_LIGHT_PZ = BUILDER.defineInRange("testLightPz", 0.0, -30_000_000, 30_000_000);
    public static final ModConfigSpec.DoubleValue TEST_LIGHT_DX = BUILDER.defineInRange("testLightDx", 0.0, -1.0, 1.0);
    public static final ModConfigSpec.DoubleValue TEST_LIGHT_DY = BUILDER.defineInRange("testLightDy", 0.0, -1.0, 1.0);
    public static final ModConfigSpec.DoubleValue TEST_LIGHT_DZ = BUILDER.defineInRange("testLightDz", 0.0, -1.0, 1.0);
    public static final ModConfigSpec.IntValue TEST_LIGHT_MODE = BUILDER.defineInRange("testLightMode", 0, 0, 2);

    // --- batteries and lamps ---
    public static final ModConfigSpec.IntValue BATTERY_SMALL_CAPACITY = BUILDER
            .comment("Charge capacity of the Small Battery (ticks of light at drain 1). Default 2400.")
            .defineInRange("batterySmallCapacity", 2400, 1, 1_000_000);
    /**
     * Going by the entry texts, runtime in ticks is capacity divided by drain per tick. The Medium
     * default of 7200 at drain 1 lasts 7200 ticks, which is 360 seconds at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue BATTERY_MEDIUM_CAPACITY = BUILDER
            .comment("Charge capacity of the Medium Battery. Default 7200.")
            .defineInRange("batteryMediumCapacity", 7200, 1, 1_000_000);
    public static final ModConfigSpec.IntValue BATTERY_LARGE_CAPACITY = BUILDER
            .comment("Charge capacity of the Large Battery. Default 24000.")
            .defineInRange("batteryLargeCapacity", 24000, 1, 1_000_000);
    /**
     * Both lamp multipliers are bounded to 1.0..4.0, so neither can be set below 1. The Basic lamp
     * has no multiplier entry here.
     */
    public static final ModConfigSpec.DoubleValue BULB_IMPROVED_MULTIPLIER = BUILDER
            .comment("Range/intensity multiplier of the Improved Lamp (tier 2). Default 1.25.")
            .defineInRange("bulbImprovedMultiplier", 1.25, 1.0, 4.0);
    public static final ModConfigSpec.DoubleValue BULB_HIGH_QUALITY_MULTIPLIER = BUILDER
            .comment("Range/intensity multiplier of the High-Quality Lamp (tier 3). Default 1.6.")
            .defineInRange("bulbHighQualityMultiplier", 1.6, 1.0, 4.0);
    /**
     * The range allows 0, which by the entry's own text means no charge is taken per tick.
     */
    public static final ModConfigSpec.IntValue BATTERY_DRAIN_PER_TICK = BUILDER
            .comment("Battery charge consumed per server tick while the flashlight is ON. Default 1.")
            .defineInRange("batteryDrainPerTick", 1, 0, 1000);
    // Default lamp colors as a HEX string "RRGGBB" (optional leading '#', case-insensitive). "" = the warmth-based
    // default. Parsed by parseHexColor into the per-tier 0xRRGGBB ints below.
    public static final ModConfigSpec.ConfigValue<String> BASIC_LAMP_COLOR = BUILDER
            .comment("Default beam/light color of the Basic Lamp as a HEX string \"RRGGBB\" (an optional leading # is"
                    + " allowed, case-insensitive). Used only when that lamp has no dyed color. Empty or invalid = the"
                    + " warmth-based default color (unchanged behaviour).")
            .define("basicLampColor", "");
    /**
     * All three colour strings are stored raw, and each refresh turns them into the *Rgb fields
     * through parseHexColor. These defines have no validator, so an unparsable string is kept in
     * the file and simply caches -1.
     */
    public static final ModConfigSpec.ConfigValue<String> IMPROVED_LAMP_COLOR = BUILDER
            .comment("Default beam/light color of the Improved Lamp as a HEX string \"RRGGBB\" (an optional leading #"
                    + " is allowed, case-insensitive). Used only when that lamp has no dyed color. Empty or invalid ="
                    + " the warmth-based default color (unchanged behaviour).")
            .define("improvedLampColor", "");
    public static final ModConfigSpec.ConfigValue<String> HIGH_QUALITY_LAMP_COLOR = BUILDER
            .comment("Default beam/light color of the High-Quality Lamp as a HEX string \"RRGGBB\" (an optional leading"
                    + " # is allowed, case-insensitive). Used only when that lamp has no dyed color. Empty or invalid ="
                    + " the warmth-based default color (unchanged behaviour).")
            .define("highQualityLampColor", "");

    // --- starting flashlight: optionally grant a ready-to-use flashlight on a player's FIRST world join ---
    public enum BatteryTier { SMALL, MEDIUM, LARGE }
    /**
     * Constant order matters because lampTierColor switches on the ordinal. BASIC=1, IMPROVED=2
     * and HIGH_QUALITY=3 select the three lamp colours, and NONE=0 gets -1. Reordering the
     * constants would change which colour each tier receives.
     */
    public enum LampTier { NONE, BASIC, IMPROVED, HIGH_QUALITY }

    public static final ModConfigSpec.BooleanValue SPAWN_WITH_FLASHLIGHT = BUILDER
            .comment("Whether a player is granted a ready-to-use flashlight the FIRST time they ever log into this"
                    + " world (a one-time grant tracked in the player's persistent data, so respawns / relogs never"
                    + " give a second one). The flashlight's contents are set by the starterBatteryCount /"
                    + " starterBatteryTier / starterLampTier options below. Default true.")
            .define("spawnWithFlashlight", true);
    /**
     * The 0..2 range matches the two battery slots named in the entry text; 0 means no batteries
     * are loaded.
     */
    public static final ModConfigSpec.IntValue STARTER_BATTERY_COUNT = BUILDER
            .comment("How many batteries the starter flashlight comes pre-loaded with (the flashlight has 2 battery"
                    + " slots). 0 = an empty flashlight (no batteries). Range 0..2. Default 2.")
            .defineInRange("starterBatteryCount", 2, 0, 2);
    public static final ModConfigSpec.EnumValue<BatteryTier> STARTER_BATTERY_TIER = BUILDER
            .comment("Tier of the batteries loaded into the starter flashlight: SMALL, MEDIUM or LARGE. Default"
                    + " MEDIUM.")
            .defineEnum("starterBatteryTier", BatteryTier.MEDIUM);
    public static final ModConfigSpec.BooleanValue STARTER_BATTERY_FULL = BUILDER
            .comment("Whether the starter batteries arrive fully charged. When false they arrive empty (charge 0)."
                    + " Default true.")
            .define("starterBatteryFull", true);
    public static final ModConfigSpec.EnumValue<LampTier> STARTER_LAMP_TIER = BUILDER
            .comment("Lamp installed in the starter flashlight: NONE (empty lamp slot), BASIC, IMPROVED or"
                    + " HIGH_QUALITY. A flashlight needs a lamp AND charge to actually emit light. Default BASIC.")
            .defineEnum("starterLampTier", LampTier.BASIC);

    /**
     * OverlayStyle, PercentPosition and the other enums here are stored by constant name via
     * defineEnum. Renaming a constant therefore changes which file values the spec accepts.
     */
    public enum OverlayStyle { DEFAULT, MINIMAL }

    public static final ModConfigSpec.EnumValue<OverlayStyle> OVERLAY_STYLE = BUILDER
            .comment("Visual style of the bottom-left battery-charge HUD overlay shown while holding a flashlight:"
                    + " DEFAULT (the textured battery frame with six segments) or MINIMAL (a thin battery outline"
                    + " with vertical strip segments inside it that light up with charge). Default DEFAULT.")
            .defineEnum("overlayStyle", OverlayStyle.DEFAULT);
    public static final ModConfigSpec.BooleanValue OVERLAY_SHOW_PERCENT = BUILDER
            .comment("Show the remaining charge as a percentage number near the battery overlay. Default false (off).")
            .define("overlayShowPercent", false);
    public enum PercentPosition { CENTER, RIGHT }

    public static final ModConfigSpec.EnumValue<PercentPosition> OVERLAY_PERCENT_POSITION = BUILDER
            .comment("Where the charge percentage number is drawn when overlayShowPercent is on: CENTER (centered"
                    + " over the battery indicator) or RIGHT (just to the right of the indicator, vertically"
                    + " centered). Default CENTER.")
            .defineEnum("overlayPercentPosition", PercentPosition.CENTER);

    public static final ModConfigSpec.DoubleValue OVERLAY_SCALE = BUILDER
            .comment("Size multiplier of the bottom-left battery-charge HUD overlay. 0.8 = the default size; lower"
                    + " shrinks it, higher enlarges it. Range 0.5..4.0. Default 0.8.")
            .defineInRange("overlayScale", 0.8, 0.5, 4.0);

    // --- diagnostics ---
    public static final ModConfigSpec.BooleanValue DEBUG_TINT_ATLAS = BUILDER
            .comment("DEBUG (colored-glass tint): when true, the flashlight forces a constant strong MAGENTA tint on "
                    + "every lit fragment inside the beam cone (bypassing the glass-detection gates) AND logs the "
                    + "resolved Sodium tint uniform/sampler locations + whether the tint pass drew any sections, ONCE. "
                    + "Use it to isolate the colored-glass break: if the whole lit cone turns magenta the tint READ path "
                    + "(sampling + apply) works and the fault is in the tint WRITE/atlas; if it stays uncolored even "
                    + "with this on, the read path itself never runs (shadows off, patch not applied, or "
                    + "VerityShadowMapOn=0). Requires flashlightShadows. Default false (off) — purely a diagnostic.")
            .define("debugTintAtlas", false);
    /**
     * Unlike the three shadow features, the two debug flags are cached as written. refreshFromSpec
     * applies no FLASHLIGHT_SHADOWS dependency to them.
     */
    public static final ModConfigSpec.BooleanValue DEBUG_PARTICLE_SHADOWS = BUILDER
            .comment("DEBUG (particle shadows): when true, forces LARGE opaque occluder quads at EVERY gathered "
                    + "particle in the beam (bypassing the alpha/size gates) and logs, once per second per source, how "
                    + "many particles were read / passed the cull / were drawn plus the bound atlas FBO id + tile "
                    + "viewport. Use it to tell whether particle shadows are missing because nothing is gathered, "
                    + "everything is culled, or the quads draw but are too small to see. Requires flashlightShadows + "
                    + "particleShadows. Default false (diagnostic only).")
            .define("debugParticleShadows", false);

    /**
     * Elements accept any String. refreshFromSpec drops blank elements and trims and lowercases
     * the rest into lockedOptions, which isOptionLocked matches against. This entry is not in
     * allEntries, so resetToDefaults never rewrites the lock list and allOptionsLocked does not
     * need its key to be locked.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> LOCKED_OPTIONS = BUILDER
            .comment("Config keys whose controls are LOCKED (greyed out) in the in-game settings screen, so they can "
                    + "only be changed by editing this file. Use the keys exactly as written in this file, e.g. "
                    + "\"rangeNarrow\", \"qualityPreset\", \"volumetricBeam\" (case-insensitive). The special value "
                    + "\"all\" locks every option (including the reset button). Only affects the GUI — this file always"
                    + " stays editable. Default empty (nothing locked).")
            .defineListAllowEmpty("lockedOptions", List.of(), () -> "all", o -> o instanceof String);

    /**
     * Must stay after every define call. Static fields initialize top to bottom, so an entry
     * defined below this point would miss the built spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    // Cached, read-only hot-path values (refreshed on load/reload).
    public static boolean flashlightShadows;
    // Colored stained-glass tint for the flash beam; forced off when flashlightShadows is off.
    public static boolean flashlightColoredGlass;
    // Particles-cast-shadows option; forced off when flashlightShadows is off.
    public static boolean particleShadows;
    // Falling rain/snow-shadows option; forced off when flashlightShadows is off. Default false.
    public static boolean weatherShadows;
    /**
     * This field, the next two and the uninitialized booleans above start as Java false. That is
     * also what refreshFromSpec produces for each of them from the default config, since coloured
     * glass and particle shadows are ANDed with the default-false shadow toggle.
     */
    public static boolean debugTintAtlas;
    public static boolean debugParticleShadows;
    public static boolean volumetricBeam;
    /**
     * The scalar fields from here on start with the same values as their define() defaults.
     * Readers therefore see the default configuration even before the first config event.
     */
    public static boolean flashlightFlickerEnabled = true;
    /**
     * Holds trimmed, lowercased registry ids and is replaced wholesale on each refresh rather than
     * mutated. It stays empty until the first refresh fills it from FLICKER_MOBS.
     */
    public static Set<String> flickerMobs = new HashSet<>();
    public static float flashlightWarmth = 0.45f;
    public static float flashlightAmbientFloor = 0.55f;
    public static float flashlightForwardOffset = 0.45f;
    public static float flashlightDownOffset = -0.12f;
    public static float rangeNarrow = 28f;
    public static float rangeWide = 18f;
    public static float rangeWider = 11f;
    public static float angleNarrow = 30f;
    public static float angleWide = 46f;
    public static float angleWider = 62f;
    public static boolean dynamicBeam = true;
    public static float dynamicBeamStrength = 1.0f;
    public static boolean swapFlashlightControls = false;
    public static float volBeamStrength = 0.5f;
    public static float volBeamDensity = 1.0f;
    /**
     * Together with volBeamRenderScale, shadowMapRes, shadowPcfTaps and shadowTerrainRefreshTicks,
     * this holds the CUSTOM value. When a preset is active, the matching effective* getter returns
     * the preset's number instead.
     */
    public static int volBeamSteps = 24;
    public static float volBeamSaturation = 0.6f;
    public static float volBeamRenderScale = 0.5f;
    public static int shadowMapRes = 2048;
    /**
     * refreshFromSpec overwrites it only with values in 1..1024. Since it starts at 16, it never
     * leaves that range.
     */
    public static int maxLightSources = 16;
    /**
     * Always 1, 4 or 9, because both the initial value and every refreshed value go through
     * normalizePcfTaps.
     */
    public static int shadowPcfTaps = 9;

    public static boolean shadowTerrainCache = true;
    public static int shadowTerrainRefreshTicks = 10;

    // Per-source occlusion culling kill-switch.
    public static boolean occlusionCulling = true;

    public static QualityPreset qualityPreset = QualityPreset.CUSTOM;

    public static int batterySmallCapacity = 2400;
    public static int batteryMediumCapacity = 7200;
    public static int batteryLargeCapacity = 24000;
    public static float bulbImprovedMultiplier = 1.25f;
    public static float bulbHighQualityMultiplier = 1.6f;
    public static int batteryDrainPerTick = 1;
    // Per-tier defaults as the raw 0xRRGGBB ints (-1 when the hex string is empty/invalid = vanilla default colors).
    public static String basicLampColor = "";
    public static String improvedLampColor = "";
    public static String highQualityLampColor = "";
    /**
     * Each *Rgb field holds either a 24-bit colour in 0..0xFFFFFF or the -1 sentinel, because
     * parseHexColor masks every parsed value. For example, "#FF8800" caches 0xFF8800 and "" caches
     * -1.
     */
    public static int basicLampColorRgb = -1;
    public static int improvedLampColorRgb = -1;
    public static int highQualityLampColorRgb = -1;
    public static boolean spawnWithFlashlight = true;
    public static int starterBatteryCount = 2;
    public static BatteryTier starterBatteryTier = BatteryTier.MEDIUM;
    public static boolean starterBatteryFull = true;
    public static LampTier starterLampTier = LampTier.BASIC;

    public static OverlayStyle overlayStyle = OverlayStyle.DEFAULT;
    public static boolean overlayShowPercent = false;
    public static PercentPosition overlayPercentPosition = PercentPosition.CENTER;
    public static double overlayScale = 0.8;
    // Tokens from LOCKED_OPTIONS (lowercased keys, or "all"). See [isOptionLocked].
    public static Set<String> lockedOptions = new HashSet<>();

    // --- DEBUG test light: persisted detached "test flashlight" state ---
    public static boolean testLightActive;
    /**
     * Saved position and direction of the debug test light, copied from the TEST_LIGHT_* entries.
     * The spec range-checks each direction component on its own and does not require the three to
     * form a unit vector.
     */
    public static double testLightPx, testLightPy, testLightPz;
    public static double testLightDx, testLightDy, testLightDz;
    public static int testLightMode;

    /**
     * Private constructor: the class exposes only static state and helpers.
     */
    private Config() {
    }

    /** Master scale for the dynamic beam sway, forced to 0 when the dynamicBeam toggle is off. */
    public static float effectiveDynamicBeamStrength() {
        // Example: with dynamicBeam true and strength 1.5 this returns 1.5. With dynamicBeam false
        // it returns 0 regardless of strength, which the strength entry's text describes as fully
        // static.
        return dynamicBeam ? dynamicBeamStrength : 0f;
    }

    /** @return the preset's shadowMapRes, or the individual setting when CUSTOM. */
    public static int effectiveShadowMapRes() {
        // Example: under LOW this returns 1024 no matter what the shadowMapRes entry holds. Under
        // CUSTOM it returns the cached shadowMapRes, 2048 by default.
        return qualityPreset == QualityPreset.CUSTOM ? shadowMapRes : qualityPreset.shadowMapRes;
    }

    /** @return the preset's volBeamSteps, or the individual setting when CUSTOM. */
    public static int effectiveVolBeamSteps() {
        // LOW gives 8 steps, MEDIUM 16 and HIGH 28. CUSTOM falls back to volBeamSteps, which the
        // spec keeps within 8..192.
        return qualityPreset == QualityPreset.CUSTOM ? volBeamSteps : qualityPreset.volBeamSteps;
    }

    /** @return the preset's volBeamRenderScale, or the individual setting when CUSTOM. */
    public static float effectiveVolBeamRenderScale() {
        // Preset scales are 0.25, 0.5 and 1.0 for LOW, MEDIUM and HIGH. CUSTOM uses
        // volBeamRenderScale, kept within 0.25..1.0 by the spec.
        return qualityPreset == QualityPreset.CUSTOM ? volBeamRenderScale : qualityPreset.volBeamRenderScale;
    }

    /** @return the preset's shadowTerrainRefreshTicks, or the individual setting when CUSTOM. */
    public static int effectiveShadowTerrainRefreshTicks() {
        // The presets trade freshness for cost: LOW refreshes cached terrain every 20 ticks,
        // MEDIUM every 10 and HIGH every 5.
        return qualityPreset == QualityPreset.CUSTOM ? shadowTerrainRefreshTicks : qualityPreset.shadowTerrainRefreshTicks;
    }

    /**
     * Snap an arbitrary PCF tap count to the supported 1/4/9 filter.
     */
    public static int normalizePcfTaps(int taps) {
        // The cut-offs fall between the supported counts. Zero, negatives, 1 and 2 map to 1; 3 to
        // 6 map to 4; anything above 6, including an out-of-range 20, maps to 9.
        if (taps <= 2) return 1;     // Hard PCF
        if (taps <= 6) return 4;     // Soft PCF
        return 9;                    // Softest PCF
    }

    /** @return the effective PCF tap preset (1/4/9): the preset's, or the normalized individual setting when CUSTOM. */
    public static int effectiveShadowPcfTaps() {
        // The CUSTOM branch normalizes again although refreshFromSpec already did.
        // normalizePcfTaps returns 1, 4 and 9 unchanged, so the second pass never alters a cached
        // value.
        return qualityPreset == QualityPreset.CUSTOM ? normalizePcfTaps(shadowPcfTaps) : qualityPreset.shadowPcfTaps;
    }

    /**
     * Parse a lamp colour config value. Accepts "#RRGGBB" / "RRGGBB" (case-insensitive, whitespace trimmed) and returns
     * the packed 0xRRGGBB int, or -1 for an empty value or ANY invalid string — so a mistyped config silently falls back
     * to the warmth-based default rather than throwing at load.
     */
    public static int parseHexColor(String hex) {
        // Null returns -1, like every other value that cannot be parsed.
        if (hex == null) return -1;
        String s = hex.trim();
        // Only one leading '#' is removed after trimming, so "  #a0b0c0 " becomes "a0b0c0".
        // "##a0b0c0" keeps seven characters and fails the length check.
        if (!s.isEmpty() && s.charAt(0) == '#') s = s.substring(1);
        // Exactly six characters are required. Three-digit shorthand such as "fff" and eight-digit
        // values both return -1 before any parsing.
        if (s.length() != 6) return -1;
        try {
            // Radix 16 accepts upper- and lower-case digits, which is where the case-insensitivity
            // comes from. For example, "ff8800" parses to 16746496, that is 0xFF8800.
            int rgb = Integer.parseInt(s, 16);
            // The mask keeps the result within 0..0xFFFFFF, so a successful parse can never be
            // mistaken for the -1 sentinel.
            return rgb & 0xFFFFFF;
        } catch (NumberFormatException e) {
            // Strings of the right length with non-hex characters, such as "gg0000", end up here.
            return -1;
        }
    }

    /**
     * Default beam/light colour (0xRRGGBB) for a lamp tier (the LampTier ordinal), read from the cached hex ints.
     * -1 here means "no default - use the warmth fallback".
     */
    public static int lampTierColor(int tier) {
        // Callers pass the LampTier ordinal: 1 is BASIC, 2 IMPROVED and 3 HIGH_QUALITY. 0 (NONE)
        // and any other number fall through to -1. The values are the ones parsed at the last
        // refresh, so they change only on a config event or a reset.
        return switch (tier) {
            case 1 -> basicLampColorRgb;
            case 2 -> improvedLampColorRgb;
            case 3 -> highQualityLampColorRgb;
            default -> -1;
        };
    }

    /**
     * @return true if the config key {@code key} is LOCKED, i.e. listed in LOCKED_OPTIONS (case-insensitive) or the whole
     * config is locked via the "all" token.
     */
    public static boolean isOptionLocked(String key) {
        // "all" is checked first, so when it is present even a null key counts as locked.
        // Otherwise the key is lowercased with Locale.ROOT to match the already-lowercased set, so
        // "rangeNarrow" matches a file entry written as "RANGENARROW".
        return lockedOptions.contains("all") || (key != null && lockedOptions.contains(key.toLowerCase(Locale.ROOT)));
    }

    /**
     * @return true if EVERY resettable option is locked, so the Reset button (which rewrites all of them) must also be
     * disabled.
     */
    public static boolean allOptionsLocked() {
        // Walks the same list that resetToDefaults uses and stops at the first entry whose key is
        // not locked. With "all" present, every check passes.
        for (ModConfigSpec.ConfigValue<?> v : allEntries()) {
            List<String> path = v.getPath();
            // The last element of getPath() is the key name as passed to define, which is the
            // token isOptionLocked compares.
            if (!isOptionLocked(path.get(path.size() - 1))) return false;
        }
        // Reached only when every listed entry was locked.
        return true;
    }

    /**
     * Subscribing to the parent ModConfigEvent type means every subtype posted for this mod's
     * configs triggers a full refresh.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Refreshing first means that anything the restore call reads from the cached fields is
        // already current.
        refreshFromSpec();
        com.zenvovan.flashlight.client.FlashlightTestLight.restore();
    }

    /**
     * Replaces the cached {@code public static} Config fields from the in-memory SPEC, live and without a restart. Called
     * on config-load/reload (the [onLoad] subscriber) and after a reset to defaults.
     */
    public static void refreshFromSpec() {
        // Every cached field is reassigned on each call, so repeated calls are harmless and no
        // value from an earlier file is left behind.
        flashlightShadows = FLASHLIGHT_SHADOWS.get();
        // Colored-glass beam needs the shadow map: force it off when shadows are off.
        flashlightColoredGlass = FLASHLIGHT_COLORED_GLASS.get() && FLASHLIGHT_SHADOWS.get();
        // Particle shadows need the shadow map: force off when flashlightShadows is off.
        particleShadows = PARTICLE_SHADOWS.get() && FLASHLIGHT_SHADOWS.get();
        // Weather (rain/snow) shadows need the shadow map: force off when flashlightShadows is off.
        weatherShadows = WEATHER_SHADOWS.get() && FLASHLIGHT_SHADOWS.get();
        debugTintAtlas = DEBUG_TINT_ATLAS.get();
        debugParticleShadows = DEBUG_PARTICLE_SHADOWS.get();
        volumetricBeam = VOLUMETRIC_BEAM.get();
        flashlightFlickerEnabled = FLASHLIGHT_FLICKER_ENABLED.get();
        // A new set is built and then published in one assignment, so a reader holding flickerMobs
        // never sees it half filled. Null and blank elements are dropped and the rest trimmed and
        // lowercased; for example, " Minecraft:Creeper" becomes "minecraft:creeper".
        Set<String> mobs = new HashSet<>();
        for (String s : FLICKER_MOBS.get()) if (s != null && !s.isBlank()) mobs.add(s.trim().toLowerCase(Locale.ROOT));
        flickerMobs = mobs;
        // The same normalization is applied to the lock list, so isOptionLocked can compare
        // lowercase keys directly.
        Set<String> locked = new HashSet<>();
        for (String s : LOCKED_OPTIONS.get()) if (s != null && !s.isBlank()) locked.add(s.trim().toLowerCase(Locale.ROOT));
        lockedOptions = locked;
        swapFlashlightControls = SWAP_FLASHLIGHT_CONTROLS.get();
        // Spec doubles are narrowed to float for the cached fields. Their configured ranges are
        // small, so only precision changes, not magnitude.
        flashlightWarmth = FLASHLIGHT_WARMTH.get().floatValue();
        flashlightAmbientFloor = FLASHLIGHT_AMBIENT_FLOOR.get().floatValue();
        flashlightForwardOffset = FLASHLIGHT_FORWARD_OFFSET.get().floatValue();
        flashlightDownOffset = FLASHLIGHT_DOWN_OFFSET.get().floatValue();
        rangeNarrow = RANGE_NARROW.get().floatValue();
        rangeWide = RANGE_WIDE.get().floatValue();
        rangeWider = RANGE_WIDER.get().floatValue();
        angleNarrow = ANGLE_NARROW.get().floatValue();
        angleWide = ANGLE_WIDE.get().floatValue();
        angleWider = ANGLE_WIDER.get().floatValue();
        dynamicBeam = DYNAMIC_BEAM.get();
        dynamicBeamStrength = DYNAMIC_BEAM_STRENGTH.get().floatValue();
        volBeamStrength = VOL_BEAM_STRENGTH.get().floatValue();
        volBeamDensity = VOL_BEAM_DENSITY.get().floatValue();
        volBeamSteps = VOL_BEAM_STEPS.get();
        volBeamSaturation = VOL_BEAM_SATURATION.get().floatValue();
        volBeamRenderScale = VOL_BEAM_RENDER_SCALE.get().floatValue();
        shadowMapRes = SHADOW_MAP_RES.get();
        // Checks the spec's own 1..1024 range again before caching. A value outside it keeps the
        // previous maxLightSources instead of replacing it.
        int mls = MAX_LIGHT_SOURCES.get();
        if (mls >= 1 && mls <= 1024) maxLightSources = mls;
        // Snapped here so that code reading shadowPcfTaps directly also sees only 1, 4 or 9.
        shadowPcfTaps = normalizePcfTaps(SHADOW_PCF_TAPS.get());
        shadowTerrainCache = SHADOW_TERRAIN_CACHE.get();
        shadowTerrainRefreshTicks = SHADOW_TERRAIN_REFRESH_TICKS.get();
        occlusionCulling = OCCLUSION_CULLING.get();
        // The preset is cached apart from the individual values. The effective* getters combine
        // the two at read time, so neither overwrites the other in the stored fields.
        qualityPreset = QUALITY_PRESET.get();
        batterySmallCapacity = BATTERY_SMALL_CAPACITY.get();
        batteryMediumCapacity = BATTERY_MEDIUM_CAPACITY.get();
        batteryLargeCapacity = BATTERY_LARGE_CAPACITY.get();
        bulbImprovedMultiplier = BULB_IMPROVED_MULTIPLIER.get().floatValue();
        bulbHighQualityMultiplier = BULB_HIGH_QUALITY_MULTIPLIER.get().floatValue();
        batteryDrainPerTick = BATTERY_DRAIN_PER_TICK.get();
        basicLampColor = BASIC_LAMP_COLOR.get();
        improvedLampColor = IMPROVED_LAMP_COLOR.get();
        highQualityLampColor = HIGH_QUALITY_LAMP_COLOR.get();
        // Colours are parsed right after the raw strings are cached. lampTierColor then returns a
        // stored int without parsing on each call.
        basicLampColorRgb = parseHexColor(basicLampColor);
        improvedLampColorRgb = parseHexColor(improvedLampColor);
        highQualityLampColorRgb = parseHexColor(highQualityLampColor);
        spawnWithFlashlight = SPAWN_WITH_FLASHLIGHT.get();
        starterBatteryCount = STARTER_BATTERY_COUNT.get();
        starterBatteryTier = STARTER_BATTERY_TIER.get();
        starterBatteryFull = STARTER_BATTERY_FULL.get();
        starterLampTier = STARTER_LAMP_TIER.get();
        overlayStyle = OVERLAY_STYLE.get();
        overlayShowPercent = OVERLAY_SHOW_PERCENT.get();
        overlayPercentPosition = OVERLAY_PERCENT_POSITION.get();
        overlayScale = OVERLAY_SCALE.get();
        // onLoad calls FlashlightTestLight.restore only after this method returns, so the test
        // light fields copied here are current by then.
        testLightActive = TEST_LIGHT_ACTIVE.get();
        testLightPx = TEST_LIGHT_PX.get();
        testLightPy = TEST_LIGHT_PY.get();
        testLightPz = TEST_LIGHT_PZ.get();
        testLightDx = TEST_LIGHT_DX.get();
        testLightDy = TEST_LIGHT_DY.get();
        testLightDz = TEST_LIGHT_DZ.get();
        testLightMode = TEST_LIGHT_MODE.get();
    }

    /**
     * Every resettable option as a {@link ModConfigSpec.ConfigValue}.
     * {@link ModConfigSpec.ConfigValue#getPath()}'s last element is the config KEY — the same token
     * {@link #isOptionLocked} matches — so filtering by it lets the Reset-to-Default button leave locked keys
     * untouched. Keep this list in sync with the entries above.
     */
    private static ModConfigSpec.ConfigValue<?>[] allEntries() {
        // A new array is built on each call, and only membership matters to both callers, not
        // order. An entry left out here survives a reset and is ignored by allOptionsLocked.
        return new ModConfigSpec.ConfigValue<?>[] {
                FLASHLIGHT_SHADOWS, FLASHLIGHT_COLORED_GLASS, PARTICLE_SHADOWS, WEATHER_SHADOWS, VOLUMETRIC_BEAM, FLASHLIGHT_FLICKER_ENABLED, FLICKER_MOBS, SWAP_FLASHLIGHT_CONTROLS, FLASHLIGHT_WARMTH,
                FLASHLIGHT_AMBIENT_FLOOR, FLASHLIGHT_FORWARD_OFFSET, FLASHLIGHT_DOWN_OFFSET, RANGE_NARROW,
                RANGE_WIDE, RANGE_WIDER, ANGLE_NARROW, ANGLE_WIDE, ANGLE_WIDER, DYNAMIC_BEAM, DYNAMIC_BEAM_STRENGTH, VOL_BEAM_STRENGTH,
                VOL_BEAM_DENSITY, VOL_BEAM_STEPS, VOL_BEAM_RENDER_SCALE, VOL_BEAM_SATURATION,
                SHADOW_MAP_RES, MAX_LIGHT_SOURCES, SHADOW_PCF_TAPS, SHADOW_TERRAIN_CACHE, SHADOW_TERRAIN_REFRESH_TICKS, OCCLUSION_CULLING, QUALITY_PRESET, TEST_LIGHT_ACTIVE,
                TEST_LIGHT_PX, TEST_LIGHT_PY, TEST_LIGHT_PZ, TEST_LIGHT_DX, TEST_LIGHT_DY, TEST_LIGHT_DZ,
                TEST_LIGHT_MODE, BATTERY_SMALL_CAPACITY, BATTERY_MEDIUM_CAPACITY, BATTERY_LARGE_CAPACITY,
                BULB_IMPROVED_MULTIPLIER, BULB_HIGH_QUALITY_MULTIPLIER,
                BATTERY_DRAIN_PER_TICK, BASIC_LAMP_COLOR, IMPROVED_LAMP_COLOR, HIGH_QUALITY_LAMP_COLOR,
                SPAWN_WITH_FLASHLIGHT, STARTER_BATTERY_COUNT, STARTER_BATTERY_TIER, STARTER_BATTERY_FULL,
                STARTER_LAMP_TIER, OVERLAY_STYLE, OVERLAY_SHOW_PERCENT, OVERLAY_PERCENT_POSITION, OVERLAY_SCALE,
                DEBUG_TINT_ATLAS, DEBUG_PARTICLE_SHADOWS
        };
    }

    /**
     * Resets the options (those not in {@link #lockedOptions}) to their {@code define()} defaults, saves the
     * config to disk, and re-reads the cache.
     */
    public static void resetToDefaults() {
        // Locked keys are skipped, so a reset never overwrites values the lock list protects. When
        // "all" is locked nothing changes, but the file is still saved and the cache refreshed.
        for (ModConfigSpec.ConfigValue<?> entry : allEntries()) {
            List<String> path = entry.getPath();
            // The raw cast lets one loop write each entry's own default back whatever its value
            // type. getDefault returns the value given to define, so the type always matches.
            if (!isOptionLocked(path.get(path.size() - 1))) {
                ((ModConfigSpec.ConfigValue<Object>) entry).set(entry.getDefault());
            }
        }
        // Saving first writes the reset values to the file. refreshFromSpec then copies them into
        // the cached fields; without it, readers would keep the old values until the next config
        // event.
        SPEC.save();
        refreshFromSpec();
    }

}
