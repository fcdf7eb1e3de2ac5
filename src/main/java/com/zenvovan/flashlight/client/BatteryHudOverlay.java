/*
 * Draws a battery indicator in the bottom-left corner of the HUD whenever Flashlight.held returns
 * a non-empty stack. onRenderGui reads total and maximum charge from that stack and turns them
 * into a 0..1 fraction. It then picks the normal or minimal texture pair from the config.
 * drawIndicator draws a frame and up to six strip segments sized by the fraction, with the last
 * segment pulsing, and optionally a percent label beside or centred over the frame. Frame and
 * strips are drawn under a scaled pose. The label is placed in unscaled screen coordinates
 * computed from the same scale.
 */
package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.item.FlashlightContents;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class BatteryHudOverlay {

    private BatteryHudOverlay() {
    }

    private static final ResourceLocation FRAME =
            ResourceLocation.fromNamespaceAndPath("omegaflashlight", "textures/gui/battery_overlay.png");
    private static final ResourceLocation STRIPS =
            ResourceLocation.fromNamespaceAndPath("omegaflashlight", "textures/gui/battery_overlay_strips.png");
    // "Minimal" style textures.
    private static final ResourceLocation FRAME_MIN =
            ResourceLocation.fromNamespaceAndPath("omegaflashlight", "textures/gui/battery_overlay_min.png");
    private static final ResourceLocation STRIPS_MIN =
            ResourceLocation.fromNamespaceAndPath("omegaflashlight", "textures/gui/battery_overlay_strips_min.png");

    private static final int FRAME_W = 64;
    private static final int FRAME_H = 32;

    /**
     * The strip texture holds six segments side by side: five pitches of 8 plus one 7 px segment
     * give its 47 px width.
     */
    private static final int STRIPS_W = 47;
    private static final int STRIPS_H = 24;
    /**
     * Offsets of the strips inside the frame, in unscaled texture pixels.
     */
    private static final int STRIPS_INSET_X = 6;
    private static final int STRIPS_INSET_Y = 4;

    private static final int SEG_W = 7;
    private static final int SEG_PITCH = 8;

    private static final int MAX_SEGMENTS = 6;
    private static final int MARGIN = 8;

    public static void onRenderGui(final RenderGuiEvent.Post e) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        final Player player = mc.player;
        if (player == null) return;

        final ItemStack fl = Flashlight.held(player);
        if (fl.isEmpty()) return;

        final int max = FlashlightContents.maxCharge(fl);
        final int cur = FlashlightContents.totalCharge(fl);
        // A zero or negative max gives 0 instead of dividing by zero. A charge above max still
        // reads as 1.
        final float frac = (max <= 0) ? 0f : Math.max(0f, Math.min(1f, (float) cur / max));

        final GuiGraphics g = e.getGuiGraphics();

        switch (Config.overlayStyle) {
            case MINIMAL -> drawIndicator(g, mc, max, frac, FRAME_MIN, STRIPS_MIN);
            default -> drawIndicator(g, mc, max, frac, FRAME, STRIPS);
        }
    }

    /**
     * Rounds the fraction to a whole percent in 0..100, so 0.456 gives 46. A non-positive max
     * reports 0.
     */
    private static int percentOf(int max, float frac) {
        if (max <= 0) return 0;
        int p = Math.round(frac * 100f);
        return p < 0 ? 0
                : p > 100 ? 100 : p;
    }

    private static void drawIndicator(GuiGraphics g, Minecraft mc, int max, float frac, ResourceLocation frameTex, ResourceLocation stripsTex) {
        // Rounds up, so any charge shows at least one segment. A frac of 0.2 gives ceil(1.2) = 2
        // segments, and a frac of 0 gives none.
        int segments = (max <= 0) ? 0 : Math.max(0, Math.min(MAX_SEGMENTS, (int) Math.ceil(frac * MAX_SEGMENTS)));

        float scale = (float) Config.overlayScale;
        int screenH = g.guiHeight(); // already GUI-scaled px

        // Anchor: bottom-left
        int x = MARGIN;
        // Keeps the bottom edge MARGIN above the screen bottom. The frame height is multiplied by
        // scale because the translate below is applied before the scaling.
        int y = screenH - Math.round(FRAME_H * scale) - MARGIN;

        g.pose().pushPose();
        g.pose().translate(x, y, 0f);
        g.pose().scale(scale, scale, 1f);

        // Base frame
        g.blit(frameTex, 0, 0, 0, 0, FRAME_W, FRAME_H, FRAME_W, FRAME_H);

        // Battery strips
        if (segments >= 1) {
            int last = segments - 1;

            // Fully charged segments
            if (segments >= 2) {
                // Every segment except the last is drawn solid in one blit from the strip's left
                // edge. With 4 segments the width is 2*8+7 = 23 px, which covers three segments
                // and stops before the pulsing one at 24.
                int solidWidth = ((segments - 2) * SEG_PITCH) + SEG_W;
                g.blit(stripsTex,
                        STRIPS_INSET_X, STRIPS_INSET_Y,
                        0, 0,
                        solidWidth, STRIPS_H,
                        STRIPS_W, STRIPS_H);
            }

            // Last segment pulses (sine) between 25% and 100% alpha.
            float t = (System.currentTimeMillis() % 1200L) / 1200f; // 0..1
            // t cycles every 1200 ms. The sine is mapped to 0..1 and then to an alpha of
            // 0.25..1.0, so t = 0.25 gives full alpha and t = 0.75 gives 0.25.
            float alpha = 0.25f + 0.75f * (0.5f + 0.5f * (float) Math.sin(t * 2.0 * Math.PI));

            // Source and destination share the same offset, so the pulsing segment is cut from its
            // own column in the strip texture.
            int lastSrcX = last * SEG_PITCH;
            int lastDstX = STRIPS_INSET_X + last * SEG_PITCH;

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.setColor(1f, 1f, 1f, alpha);

            g.blit(stripsTex,
                    lastDstX, STRIPS_INSET_Y,
                    lastSrcX, 0,
                    SEG_W, STRIPS_H,
                    STRIPS_W, STRIPS_H);

            // Color and blend are reset so HUD drawing that follows is not tinted or translucent.
            g.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }

        // The pose is popped before the text, so the label is drawn in unscaled screen coordinates
        // and its position is computed from scale by hand.
        g.pose().popPose();

        // Optional percent text
        if (Config.overlayShowPercent) {
            int pct = percentOf(max, frac);
            String text = pct + "%";
            Font font = mc.font;

            int textX;

            float frameW = FRAME_W * scale;
            float frameH = FRAME_H * scale;

            // Centres the font line vertically on the scaled frame's midpoint.
            int textY = Math.round((y + frameH / 2f) - (Objects.requireNonNull(font).lineHeight / 2f));

            if (Config.overlayPercentPosition == Config.PercentPosition.RIGHT) {
                // Fixed gap, scaled with the overlay.
                float gap = 3f * scale;

                // Right side of the frame (in screen space)
                float frameRight = x + (FRAME_W * scale);

                // X position for text
                textX = Math.round(frameRight + gap);
            } else {
                // Center over the frame
                float centerX = x + (frameW / 2f);
                // Centres the label horizontally over the scaled frame by subtracting half of the
                // rendered text width.
                textX = Math.round(centerX - (font.width(text) / 2f));
            }

            g.drawString(font, text, textX, textY, 0xFFFFFFFF, true);
        }
    }
}
