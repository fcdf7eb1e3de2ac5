/*
 * Builds a scrollable in-game settings screen that edits the static fields of Config and their
 * stored config values, saving the spec after every change. init lays out the rows top to bottom
 * in content coordinates, where y starts at 0 at the viewport top, and records each widget in
 * scrollEntries and each section label in headers. repositionScrollWidgets turns content Y into
 * screen Y using scrollOffset. mouseScrolled changes that offset and render draws the title and
 * labels at their offset positions. Lock state comes from Config through CONFIG_KEY_BY_LABEL, and
 * reset needs two clicks, with tick disarming it after a delay.
 */
package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * In-game settings screen. All values update live and are saved on change.
 */
public final class OmegaFlashlightConfigScreen extends Screen {

    /**
     * Screen shown again when this one closes; onClose hands control back to it instead of leaving
     * the menus.
     */
    private final Screen parent;

    /** translation-key → config-key, for the locked-option lookup. */
    private static final Map<String, String> CONFIG_KEY_BY_LABEL = Map.ofEntries(
        Map.entry("omegaflashlight.config.quality_preset", "qualityPreset"),
        Map.entry("omegaflashlight.config.flashlight_warmth", "flashlightWarmth"),
        Map.entry("omegaflashlight.config.flashlight_ambient_floor", "flashlightAmbientFloor"),
        Map.entry("omegaflashlight.config.flashlight_flicker", "flashlightFlickerEnabled"),
        Map.entry("omegaflashlight.config.swap_flashlight_controls", "swapFlashlightControls"),
        Map.entry("omegaflashlight.config.flashlight_forward_offset", "flashlightForwardOffset"),
        Map.entry("omegaflashlight.config.flashlight_down_offset", "flashlightDownOffset"),
        Map.entry("omegaflashlight.config.dynamic_beam", "dynamicBeam"),
        Map.entry("omegaflashlight.config.dynamic_beam_strength", "dynamicBeamStrength"),
        Map.entry("omegaflashlight.config.range_narrow", "rangeNarrow"),
        Map.entry("omegaflashlight.config.range_wide", "rangeWide"),
        Map.entry("omegaflashlight.config.range_wider", "rangeWider"),
        Map.entry("omegaflashlight.config.angle_narrow", "angleNarrow"),
        Map.entry("omegaflashlight.config.angle_wide", "angleWide"),
        Map.entry("omegaflashlight.config.angle_wider", "angleWider"),
        Map.entry("omegaflashlight.config.volumetric_beam", "volumetricBeam"),
        Map.entry("omegaflashlight.config.vol_beam_strength", "volBeamStrength"),
        Map.entry("omegaflashlight.config.vol_beam_density", "volBeamDensity"),
        Map.entry("omegaflashlight.config.vol_beam_steps", "volBeamSteps"),
        Map.entry("omegaflashlight.config.vol_beam_saturation", "volBeamSaturation"),
        Map.entry("omegaflashlight.config.vol_beam_render_scale", "volBeamRenderScale"),
        Map.entry("omegaflashlight.config.flashlight_shadows", "flashlightShadows"),
        Map.entry("omegaflashlight.config.flashlight_colored_glass", "flashlightColoredGlass"),
        Map.entry("omegaflashlight.config.particle_shadows", "particleShadows"),
        Map.entry("omegaflashlight.config.weather_shadows", "weatherShadows"),
        Map.entry("omegaflashlight.config.shadow_map_res", "shadowMapRes"),
        Map.entry("omegaflashlight.config.shadow_filter", "shadowPcfTaps"),
        Map.entry("omegaflashlight.config.shadow_terrain_cache", "shadowTerrainCache"),
        Map.entry("omegaflashlight.config.shadow_terrain_refresh_ticks", "shadowTerrainRefreshTicks"),
        Map.entry("omegaflashlight.config.overlay_style", "overlayStyle"),
        Map.entry("omegaflashlight.config.overlay_show_percent", "overlayShowPercent"),
        Map.entry("omegaflashlight.config.overlay_percent_position", "overlayPercentPosition"),
        Map.entry("omegaflashlight.config.overlay_scale", "overlayScale")
    );

    /**
     * Row pitch is a 20-pixel widget plus a 4-pixel gap, so each y += ROW_H in init moves to the
     * next row.
     */
    private static final int ROW_H            = 24;
    private static final int WIDGET_H         = 20;
    private static final int HEADER_GAP       = 22;   // extra gap after a section label
    private static final int TOP_MARGIN       = 36;   // below the title
    private static final int BOTTOM_MARGIN    = 36;   // above the Reset/Done row

    /** Every content widget, with its scroll-content Y. Drives scroll repositioning. */
    private final List<ScrollEntry> scrollEntries = new ArrayList<>();
    /**
     * Section labels are not widgets, so render scrolls them by its own offset math instead of
     * through repositionScrollWidgets.
     */
    private final List<Header> headers = new ArrayList<>();

    /**
     * Pixels the content is scrolled, kept within 0..maxScroll. init does not reset it, so a
     * resize keeps the position, clamped to the new maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Content height minus viewport height, never below 0; at 0 mouseScrolled passes every event
     * through.
     */
    private int maxScroll = 0;
    /**
     * Screen-space band that content widgets may occupy, recomputed in init from the margins and
     * the screen height.
     */
    private int viewportTop;
    private int viewportBottom;

    /**
     * Kept so onResetClicked and tick can relabel it; replaced on every init.
     */
    private Button resetButton;
    // Two-click confirm for resetting all settings.
    private boolean resetArmed = false;
    /**
     * Ticks left before an armed reset disarms itself; tick counts it down.
     */
    private int resetArmedTicks = 0;
    private static final int RESET_CONFIRM_TICKS = 60; // ~3 s at 20 TPS

    public OmegaFlashlightConfigScreen(Screen parent) {
        super(Component.translatable("omegaflashlight.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on resize and after a reset, so both lists are cleared first; otherwise
        // entries for discarded widgets would pile up and still be repositioned and drawn.
        scrollEntries.clear();
        headers.clear();
        viewportTop = TOP_MARGIN;
        // Example: a screen height of 480 gives a viewport from 36 to 444, 408 pixels tall.
        viewportBottom = this.height - BOTTOM_MARGIN;

        // Content column is 280 wide and centred, so a width of 640 gives x = 180. render uses the
        // same 280 to align the section labels.
        int w = 280;
        int x = (this.width - w) / 2;
        int y = 0; // accumulated scroll-content Y

        y = header("omegaflashlight.config.section.quality", y);
        addPresetSelector(x, y, w); y += ROW_H;

        y = header("omegaflashlight.config.section.general", y);
        // addGeneralGroup lays out four rows from y but does not return a new y, so the caller
        // advances by 4 * ROW_H; this must change if that group gains or loses a row.
        addGeneralGroup(x, w, y); y += 4 * ROW_H;

        y = header("omegaflashlight.config.section.position", y);
        // Each slider callback writes the live field, then the stored config value, then saves, so
        // the change applies at once and persists.
        addSlider(x, y, w, 0.0, 1.0, false, Config.flashlightForwardOffset,
            "omegaflashlight.config.flashlight_forward_offset", v -> {
                Config.flashlightForwardOffset = (float) v;
                Config.FLASHLIGHT_FORWARD_OFFSET.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, -0.5, 0.5, false, Config.flashlightDownOffset,
            "omegaflashlight.config.flashlight_down_offset", v -> {
                Config.flashlightDownOffset = (float) v;
                Config.FLASHLIGHT_DOWN_OFFSET.set(v);
                Config.SPEC.save();
            }); y += ROW_H;

        // Dynamic beam tightening.
        addToggle(x, y, w, "omegaflashlight.config.dynamic_beam",
            () -> Config.dynamicBeam,
            v -> {
                Config.dynamicBeam = v;
                Config.DYNAMIC_BEAM.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 0.0, 2.0, false, Config.dynamicBeamStrength,
            "omegaflashlight.config.dynamic_beam_strength", v -> {
                Config.dynamicBeamStrength = (float) v;
                Config.DYNAMIC_BEAM_STRENGTH.set(v);
                Config.SPEC.save();
            }); y += ROW_H;

        // Range sliders round to whole blocks in 4..128 before the callback runs, so the stored
        // float is always a whole number.
        addSlider(x, y, w, 4.0, 128.0, true, Config.rangeNarrow,
            "omegaflashlight.config.range_narrow", v -> {
                Config.rangeNarrow = (float) v;
                Config.RANGE_NARROW.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 4.0, 128.0, true, Config.rangeWide,
            "omegaflashlight.config.range_wide", v -> {
                Config.rangeWide = (float) v;
                Config.RANGE_WIDE.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 4.0, 128.0, true, Config.rangeWider,
            "omegaflashlight.config.range_wider", v -> {
                Config.rangeWider = (float) v;
                Config.RANGE_WIDER.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        // Angle sliders are integer sliders over 5..90.
        addSlider(x, y, w, 5.0, 90.0, true, Config.angleNarrow,
            "omegaflashlight.config.angle_narrow", v -> {
                Config.angleNarrow = (float) v;
                Config.ANGLE_NARROW.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 5.0, 90.0, true, Config.angleWide,
            "omegaflashlight.config.angle_wide", v -> {
                Config.angleWide = (float) v;
                Config.ANGLE_WIDE.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 5.0, 90.0, true, Config.angleWider,
            "omegaflashlight.config.angle_wider", v -> {
                Config.angleWider = (float) v;
                Config.ANGLE_WIDER.set(v);
                Config.SPEC.save();
            }); y += ROW_H;

        // Volumetric-beam group.
        y = header("omegaflashlight.config.section.volbeam", y);
        addToggle(x, y, w, "omegaflashlight.config.volumetric_beam",
            () -> Config.volumetricBeam,
            v -> {
                Config.volumetricBeam = v;
                Config.VOLUMETRIC_BEAM.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 0.0, 2.0, false, Config.volBeamStrength,
            "omegaflashlight.config.vol_beam_strength", v -> {
                Config.volBeamStrength = (float) v;
                Config.VOL_BEAM_STRENGTH.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 0.0, 2.0, false, Config.volBeamDensity,
            "omegaflashlight.config.vol_beam_density", v -> {
                Config.volBeamDensity = (float) v;
                Config.VOL_BEAM_DENSITY.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        // The slider already hands over a whole number, so Math.round here only converts it to int
        // for the integer field.
        addSlider(x, y, w, 8.0, 192.0, true, Config.volBeamSteps,
            "omegaflashlight.config.vol_beam_steps", v -> {
                int iv = (int) Math.round(v);
                Config.volBeamSteps = iv;
                Config.VOL_BEAM_STEPS.set(iv);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 0.1, 2.0, false, Config.volBeamSaturation,
            "omegaflashlight.config.vol_beam_saturation", v -> {
                Config.volBeamSaturation = (float) v;
                Config.VOL_BEAM_SATURATION.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        // Render scale is a cycling button with three steps, not a slider.
        addRenderScaleSelector(x, y, w); y += ROW_H;

        y = header("omegaflashlight.config.section.shadows", y);
        // Colored glass, particle and weather shadows are children of flashlight shadows:
        // each is forced off while flashlight shadows are off.
        addToggle(x, y, w, "omegaflashlight.config.flashlight_shadows",
            () -> Config.flashlightShadows,
            v -> {
                // The children's effective fields are recomputed as their stored choice AND the
                // new parent value. Example: particle shadows stored as on and the parent switched
                // off gives particleShadows false; switching the parent back on restores true
                // without touching the child.
                Config.flashlightShadows = v;
                Config.FLASHLIGHT_SHADOWS.set(v);
                Config.flashlightColoredGlass = Config.FLASHLIGHT_COLORED_GLASS.get() && v;
                Config.particleShadows = Config.PARTICLE_SHADOWS.get() && v;
                Config.weatherShadows = Config.WEATHER_SHADOWS.get() && v;
                Config.SPEC.save();
            }); y += ROW_H;
        // This getter reads the stored value, not the effective field, so the button keeps showing
        // the user's choice while flashlight shadows are off.
        addToggle(x, y, w, "omegaflashlight.config.flashlight_colored_glass",
            () -> Config.FLASHLIGHT_COLORED_GLASS.get(),
            v -> {
                Config.FLASHLIGHT_COLORED_GLASS.set(v);
                // Effective value is the choice AND the parent state, matching the rule the parent
                // toggle applies.
                Config.flashlightColoredGlass = v && Config.flashlightShadows;
                Config.SPEC.save();
            }); y += ROW_H;
        addToggle(x, y, w, "omegaflashlight.config.particle_shadows",
            () -> Config.PARTICLE_SHADOWS.get(),
            v -> {
                Config.PARTICLE_SHADOWS.set(v);
                Config.particleShadows = v && Config.flashlightShadows;
                Config.SPEC.save();
            }); y += ROW_H;
        addToggle(x, y, w, "omegaflashlight.config.weather_shadows",
            () -> Config.WEATHER_SHADOWS.get(),
            v -> {
                Config.WEATHER_SHADOWS.set(v);
                Config.weatherShadows = v && Config.flashlightShadows;
                Config.SPEC.save();
            }); y += ROW_H;
        // Snapped to multiples of 1024 within 1024..4096.
        addSlider(x, y, w, 1024.0, 4096.0, true, Config.shadowMapRes,
            "omegaflashlight.config.shadow_map_res", v -> {
                // Example: a slider value of 2600 gives 2600 / 1024 ≈ 2.54, which rounds to 3 and
                // becomes 3072; 1500 gives 1.46, which becomes 1024. The clamp keeps the result in
                // 1024..4096.
                int iv = (int) (Math.round(v / 1024.0) * 1024);
                iv = Math.max(1024, Math.min(4096, iv));
                Config.shadowMapRes = iv;
                Config.SHADOW_MAP_RES.set(iv);
                Config.SPEC.save();
            }); y += ROW_H;
        addShadowFilterSelector(x, y, w); y += ROW_H;

        // ---- Shadow Optimization ----
        y = header("omegaflashlight.config.section.optimization", y);
        addToggle(x, y, w, "omegaflashlight.config.shadow_terrain_cache",
            () -> Config.shadowTerrainCache,
            v -> {
                Config.shadowTerrainCache = v;
                Config.SHADOW_TERRAIN_CACHE.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 1.0, 200.0, true, Config.shadowTerrainRefreshTicks,
            "omegaflashlight.config.shadow_terrain_refresh_ticks", v -> {
                // Rounded and clamped to 1..200 so the stored tick count stays a positive integer
                // within the slider range.
                int iv = (int) Math.round(v);
                iv = Math.max(1, Math.min(200, iv));
                Config.shadowTerrainRefreshTicks = iv;
                Config.SHADOW_TERRAIN_REFRESH_TICKS.set(iv);
                Config.SPEC.save();
            }); y += ROW_H;

        y = header("omegaflashlight.config.section.overlay", y);
        addOverlayStyleSelector(x, y, w); y += ROW_H;
        addToggle(x, y, w, "omegaflashlight.config.overlay_show_percent",
            () -> Config.overlayShowPercent,
            v -> {
                Config.overlayShowPercent = v;
                Config.OVERLAY_SHOW_PERCENT.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addPercentPositionSelector(x, y, w); y += ROW_H;
        // Overlay scale is a continuous slider from 0.5 to 4.0, shown with two decimals.
        addSlider(x, y, w, 0.5, 4.0, false, Config.overlayScale,
            "omegaflashlight.config.overlay_scale", v -> {
                Config.overlayScale = v;
                Config.OVERLAY_SCALE.set(v);
                Config.SPEC.save();
            }); y += ROW_H;

        // The final y is the full content height; with the rows above it is 946. A viewport 408
        // tall gives maxScroll = 538.
        int contentHeight = y;
        int viewportHeight = viewportBottom - viewportTop;
        maxScroll = Math.max(0, contentHeight - viewportHeight);
        // Re-clamps the offset carried over from an earlier init, because the new layout or screen
        // size may have lowered maxScroll.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        int rowW = 200;
        int gap = 6;
        // btnW = (200 - 6) / 2 = 97, so Done starts 103 pixels right of Reset.
        int btnW = (rowW - gap) / 2;
        int rowX = (this.width - rowW) / 2;
        // The button row sits 28 pixels above the bottom, inside the 36-pixel bottom margin, so it
        // never overlaps the scrolled content.
        int rowY = this.height - 28;
        // A rebuilt screen always starts unarmed, whether it follows a completed reset or a
        // resize.
        resetArmed = false;
        resetArmedTicks = 0;
        resetButton = Button.builder(resetLabel(), b -> onResetClicked())
            .bounds(rowX, rowY, btnW, WIDGET_H).build();
        // When Config reports every option locked, reset is disabled and shows the locked tooltip
        // instead.
        if (Config.allOptionsLocked()) {
            resetButton.active = false;
            resetButton.setTooltip(Tooltip.create(Component.translatable("omegaflashlight.config.locked")));
        }
        addRenderableWidget(resetButton);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
            .bounds(rowX + btnW + gap, rowY, btnW, WIDGET_H).build());

        // Sets the real Y, visibility and active state of every content widget; this overrides the
        // Y each widget was built with.
        repositionScrollWidgets();
    }

    /** General group: warmth, ambient floor, flicker and control swap (four rows). */
    private void addGeneralGroup(int x, int w, int baseY) {
        // Rows start at the Y passed in; the caller accounts for all four rows.
        int y = baseY;
        addSlider(x, y, w, 0.0, 1.0, false, Config.flashlightWarmth,
            "omegaflashlight.config.flashlight_warmth", v -> {
                Config.flashlightWarmth = (float) v;
                Config.FLASHLIGHT_WARMTH.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addSlider(x, y, w, 0.0, 1.0, false, Config.flashlightAmbientFloor,
            "omegaflashlight.config.flashlight_ambient_floor", v -> {
                Config.flashlightAmbientFloor = (float) v;
                Config.FLASHLIGHT_AMBIENT_FLOOR.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        addToggle(x, y, w, "omegaflashlight.config.flashlight_flicker",
            () -> Config.flashlightFlickerEnabled,
            v -> {
                Config.flashlightFlickerEnabled = v;
                Config.FLASHLIGHT_FLICKER_ENABLED.set(v);
                Config.SPEC.save();
            }); y += ROW_H;
        // The only toggle with its own tooltip. addEntry replaces it with the locked tooltip when
        // this option is locked.
        addToggle(x, y, w, "omegaflashlight.config.swap_flashlight_controls",
            () -> Config.swapFlashlightControls,
            v -> {
                Config.swapFlashlightControls = v;
                Config.SWAP_FLASHLIGHT_CONTROLS.set(v);
                Config.SPEC.save();
            }, "omegaflashlight.config.swap_flashlight_controls.tooltip");
    }

    /** Add a small section label; returns the scroll-Y of the NEXT row. */
    private int header(String key, int y) {
        // The label is drawn 6 pixels below the row start. Example: a header at y = 0 draws at 6,
        // and the next row starts at 22.
        headers.add(new Header(key, y + 6));
        return y + HEADER_GAP;
    }

    private void addToggle(int x, int baseY, int w, String labelKey,
                           BooleanSupplier getter, Consumer<Boolean> setter) {
        // Same toggle with no tooltip.
        addToggle(x, baseY, w, labelKey, getter, setter, null);
    }

    private void addToggle(int x, int baseY, int w, String labelKey,
                           BooleanSupplier getter, Consumer<Boolean> setter, String tooltipKey) {
        Button.Builder builder = Button.builder(toggleLabel(labelKey, getter.getAsBoolean()),
                b -> {
                    // The new state comes from the getter, not a flag kept by the button. The
                    // label is then rebuilt from a fresh getter read, so it shows whatever the
                    // getter reports after the setter ran.
                    boolean nv = !getter.getAsBoolean();
                    setter.accept(nv);
                    b.setMessage(toggleLabel(labelKey, getter.getAsBoolean()));
                })
            .bounds(x, viewportTop + baseY - scrollOffset, w, WIDGET_H);
        if (tooltipKey != null) {
            builder.tooltip(Tooltip.create(Component.translatable(tooltipKey)));
        }
        Button btn = builder.build();
        // Registered after the tooltip is set, so a locked tooltip from addEntry takes precedence.
        addEntry(btn, baseY, labelKey);
    }

    private static Component toggleLabel(String labelKey, boolean on) {
        // Label reads as the option name, a colon and the game's standard on/off text.
        Component state = Component.translatable(on ? "options.on" : "options.off");
        return Component.translatable(labelKey).append(": ").append(state);
    }

    private void addSlider(int x, int baseY, int w, double min, double max, boolean isInt,
                           double current, String labelKey, DoubleConsumer apply) {
        // Same slider with no tooltip.
        addSlider(x, baseY, w, min, max, isInt, current, labelKey, apply, null);
    }

    private void addSlider(int x, int baseY, int w, double min, double max, boolean isInt,
                           double current, String labelKey, DoubleConsumer apply,
                           String tooltipKey) {
        // Built at the current scroll position; repositionScrollWidgets later sets the Y.
        ConfigSlider slider = new ConfigSlider(x, viewportTop + baseY - scrollOffset,
            w, WIDGET_H, min, max, isInt, current, labelKey, apply);
        if (tooltipKey != null) {
            // Set before addEntry so the locked tooltip can replace it.
            slider.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        }
        addEntry(slider, baseY, labelKey);
    }

    /** Register a content widget for scrolling + the locked-tooltip treatment. */
    private void addEntry(AbstractWidget wgt, int baseY, String labelKey) {
        // Labels missing from the map give a null config key, and such a widget is never treated
        // as locked.
        String configKey = CONFIG_KEY_BY_LABEL.get(labelKey);
        if (configKey != null && Config.isOptionLocked(configKey)) {
            wgt.setTooltip(Tooltip.create(Component.translatable("omegaflashlight.config.locked")));
        }
        // Makes the screen render this widget and route input to it.
        addRenderableWidget(wgt);
        // The config key is stored so each reposition rechecks the lock instead of relying on the
        // state at build time.
        scrollEntries.add(new ScrollEntry(wgt, baseY, configKey));
    }

    /** Apply scroll: reposition each content widget + hide/disable when off-viewport. */
    private void repositionScrollWidgets() {
        for (ScrollEntry e : scrollEntries) {
            // Example: baseY 210, scrollOffset 100 and viewportTop 36 put the widget at y = 146.
            int y = viewportTop + e.baseY - scrollOffset;
            e.widget.setY(y);
            // A row that only partly overlaps the viewport stays visible. Example: y = 20 gives a
            // bottom edge of 40, past 36. Rows fully outside are hidden and inactive, so they
            // cannot be clicked over the title or the button row.
            boolean visible = y + WIDGET_H > viewportTop && y < viewportBottom;
            e.widget.visible = visible;
            // Locked options stay visible but cannot be used; this line also overrides any active
            // state set earlier.
            e.widget.active = visible && (e.configKey == null || !Config.isOptionLocked(e.configKey));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll only when the content overflows the viewport.
        if (maxScroll > 0) {
            int prev = scrollOffset;
            // One wheel notch up (scrollY = 1) lowers the offset by 24, moving content down. A
            // fractional 0.5 step moves 12 pixels, and the result is clamped to 0..maxScroll.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) (scrollY * ROW_H)));
            // The event is consumed only if the offset moved; at either end it falls through to
            // super.
            if (scrollOffset != prev) {
                repositionScrollWidgets();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY,
                       float partialTick) {
        // Widgets are drawn first, so the title and section labels drawn after them appear on top.
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.title, this.width / 2, 14, 0xFFFFFF);

        for (Header h : headers) {
            int y = viewportTop + h.baseY - scrollOffset;
            // A label stays drawn until it is more than 10 pixels above the viewport top, so the
            // label of a partly scrolled-off section remains visible.
            if (y > viewportTop - 10 && y < viewportBottom) {
                // x recomputes init's 280-wide column, so labels line up with the widgets' left
                // edge.
                g.drawString(this.font, Component.translatable(h.key),
                    (this.width - 280) / 2, y, 0xFFD27D, false);
            }
        }
    }

    private void onResetClicked() {
        // The first click only arms the reset and starts the countdown; nothing changes yet.
        if (!resetArmed) {
            resetArmed = true;
            resetArmedTicks = RESET_CONFIRM_TICKS;
            if (resetButton != null) resetButton.setMessage(resetLabel());
            return;
        }
        // A second click within the countdown resets. rebuildWidgets then runs init again, so
        // every widget is rebuilt from the fresh values and the entry lists are cleared.
        Config.resetToDefaults();
        resetArmed = false;
        this.rebuildWidgets();
    }

    private Component resetLabel() {
        // The label follows resetArmed, so every caller must set the flag before asking for the
        // label.
        return Component.translatable(resetArmed
            ? "omegaflashlight.config.reset_defaults.confirm"
            : "omegaflashlight.config.reset_defaults");
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown runs from 60 to 0 over 60 ticks and then disarms. The > 0 test stops it
        // from passing zero when armed with no ticks left.
        if (resetArmed && resetArmedTicks > 0 && --resetArmedTicks == 0) {
            resetArmed = false;
            if (resetButton != null) resetButton.setMessage(resetLabel());
        }
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one; every change was already saved as it was
        // made.
        this.minecraft.setScreen(parent);
    }

    /**
     * Both records hold content Y, turned into screen Y with viewportTop and scrollOffset whenever
     * they are positioned or drawn.
     */
    private record Header(String key, int baseY) {}
    private record ScrollEntry(AbstractWidget widget, int baseY, String configKey) {}

    private void addPresetSelector(int x, int baseY, int w) {
        Button btn = Button.builder(presetLabel(), b -> {
                Config.QualityPreset[] vals = Config.QualityPreset.values();
                // Cycles by ordinal and wraps, so the last constant goes back to the first.
                Config.QualityPreset next = vals[(Config.qualityPreset.ordinal() + 1) % vals.length];
                Config.qualityPreset = next;
                // Writes the live field, then the stored value, then saves, in the same order as
                // the sliders.
                Config.QUALITY_PRESET.set(next);
                Config.SPEC.save();
                b.setMessage(presetLabel());
            })
            .bounds(x, viewportTop + baseY - scrollOffset, w, WIDGET_H).build();
        addEntry(btn, baseY, "omegaflashlight.config.quality_preset");
    }

    private static Component presetLabel() {
        String key;
        // Any constant other than LOW, MEDIUM and HIGH gets the custom label.
        switch (Config.qualityPreset) {
            case LOW -> key = "omegaflashlight.config.preset.low";
            case MEDIUM -> key = "omegaflashlight.config.preset.medium";
            case HIGH -> key = "omegaflashlight.config.preset.high";
            default -> key = "omegaflashlight.config.preset.custom";
        }
        return Component.translatable("omegaflashlight.config.quality_preset")
            .append(": ").append(Component.translatable(key));
    }

    /** Cycles the volumetric-beam render scale full → half → quarter. */
    private void addRenderScaleSelector(int x, int baseY, int w) {
        Button btn = Button.builder(renderScaleLabel(), b -> {
                float cur = Config.volBeamRenderScale;
                // The thresholds sit between 1.0, 0.5 and 0.25, so small float drift still lands
                // on the right step. Example: a stored 0.6 counts as half and moves to 0.25.
                float next = cur > 0.74f ? 0.5f : (cur > 0.37f ? 0.25f : 1.0f);
                Config.volBeamRenderScale = next;
                Config.VOL_BEAM_RENDER_SCALE.set((double) next);
                Config.SPEC.save();
                b.setMessage(renderScaleLabel());
            })
            .bounds(x, viewportTop + baseY - scrollOffset, w, WIDGET_H).build();
        addEntry(btn, baseY, "omegaflashlight.config.vol_beam_render_scale");
    }

    private static Component renderScaleLabel() {
        float s = Config.volBeamRenderScale;
        // Uses the same thresholds as the cycle, so the label always matches the step the next
        // click starts from.
        String v = s > 0.74f ? "100%" : (s > 0.37f ? "50%" : "25%");
        return Component.translatable("omegaflashlight.config.vol_beam_render_scale")
            .append(": " + v);
    }

    /** Cycles the shadow PCF softness: Hard → Soft → Softest. */
    private void addShadowFilterSelector(int x, int baseY, int w) {
        Button btn = Button.builder(shadowFilterLabel(), b -> {
                // Normalised first so the stored count is compared as 1, 4 or something else. The
                // cycle is 1 → 4 → 9 → 1, and any other value also goes to 1.
                int cur = Config.normalizePcfTaps(Config.shadowPcfTaps);
                int next = (cur == 1) ? 4 : (cur == 4 ? 9 : 1);
                Config.shadowPcfTaps = next;
                Config.SHADOW_PCF_TAPS.set(next);
                Config.SPEC.save();
                b.setMessage(shadowFilterLabel());
            })
            .bounds(x, viewportTop + baseY - scrollOffset, w, WIDGET_H).build();
        addEntry(btn, baseY, "omegaflashlight.config.shadow_filter");
    }

    private static Component shadowFilterLabel() {
        int taps = Config.normalizePcfTaps(Config.shadowPcfTaps);
        // A tap count other than 1 or 4 is labelled softest.
        String key = taps == 1 ? "omegaflashlight.config.shadow_filter.hard"
            : taps == 4 ? "omegaflashlight.config.shadow_filter.soft"
            : "omegaflashlight.config.shadow_filter.softest";
        return Component.translatable("omegaflashlight.config.shadow_filter")
            .append(": ").append(Component.translatable(key));
    }

    private void addOverlayStyleSelector(int x, int baseY, int w) {
        Button btn = Button.builder(overlayStyleLabel(), b -> {
                Config.OverlayStyle[] vals = Config.OverlayStyle.values();
                // Wraps by ordinal, so each click moves to the next style and the last returns to
                // the first.
                Config.OverlayStyle next = vals[(Config.overlayStyle.ordinal() + 1) % vals.length];
                Config.overlayStyle = next;
                Config.OVERLAY_STYLE.set(next);
                Config.SPEC.save();
                b.setMessage(overlayStyleLabel());
            })
            .bounds(x, viewportTop + baseY - scrollOffset, w, WIDGET_H).build();
        addEntry(btn, baseY, "omegaflashlight.config.overlay_style");
    }

    private static Component overlayStyleLabel() {
        String key;
        switch (Config.overlayStyle) {
            case MINIMAL -> key = "omegaflashlight.config.overlay_style.minimal";
            // Any style other than MINIMAL gets the default label.
            default -> key = "omegaflashlight.config.overlay_style.default";
        }
        return Component.translatable("omegaflashlight.config.overlay_style")
            .append(": ").append(Component.translatable(key));
    }

    private void addPercentPositionSelector(int x, int baseY, int w) {
        Button btn = Button.builder(percentPositionLabel(), b -> {
                Config.PercentPosition[] vals = Config.PercentPosition.values();
                // Wraps by ordinal, like the other cycling selectors.
                Config.PercentPosition next = vals[(Config.overlayPercentPosition.ordinal() + 1) % vals.length];
                Config.overlayPercentPosition = next;
                Config.OVERLAY_PERCENT_POSITION.set(next);
                Config.SPEC.save();
                b.setMessage(percentPositionLabel());
            })
            .bounds(x, viewportTop + baseY - scrollOffset, w, WIDGET_H).build();
        addEntry(btn, baseY, "omegaflashlight.config.overlay_percent_position");
    }

    private static Component percentPositionLabel() {
        String key;
        switch (Config.overlayPercentPosition) {
            case RIGHT -> key = "omegaflashlight.config.overlay_percent_position.right";
            // Any position other than RIGHT gets the centre label.
            default -> key = "omegaflashlight.config.overlay_percent_position.center";
        }
        return Component.translatable("omegaflashlight.config.overlay_percent_position")
            .append(": ").append(Component.translatable(key));
    }

    /** Continuous slider mapping [0,1] to [min,max]; integer sliders round to whole values. */
    private static final class ConfigSlider extends AbstractSliderButton {
        private final double min;
        private final double max;
        private final boolean isInt;
        private final String labelKey;
        /**
         * Receives the mapped and, for integer sliders, rounded value each time the slider moves.
         */
        private final DoubleConsumer apply;

        ConfigSlider(int x, int y, int w, int h, double min, double max, boolean isInt,
                     double current, String labelKey, DoubleConsumer apply) {
            // The current value becomes a 0..1 fraction. Example: 40 in 4..128 gives 36 / 124 ≈
            // 0.290. The message starts empty and updateMessage fills it in.
            super(x, y, w, h, Component.empty(), (current - min) / (max - min));
            this.min = min;
            this.max = max;
            this.isInt = isInt;
            this.labelKey = labelKey;
            this.apply = apply;
            // Without this the label would stay empty until the first drag.
            this.updateMessage();
        }

        private double realValue() {
            // Maps the fraction back to the range. Example: 0.290 × 124 + 4 ≈ 39.96, which an
            // integer slider rounds to 40.
            double real = min + this.value * (max - min);
            if (isInt) real = Math.round(real);
            return real;
        }

        @Override
        protected void updateMessage() {
            double real = realValue();
            // Integer sliders show a whole number; the others show two decimals, such as 0.75.
            String formatted = isInt ? String.valueOf((int) real) : String.format("%.2f", real);
            this.setMessage(Component.translatable(labelKey).append(": " + formatted));
        }

        @Override
        protected void applyValue() {
            // The slider base class calls this when the value changes, so each drag step writes
            // and saves through the callback.
            apply.accept(realValue());
        }
    }
}
