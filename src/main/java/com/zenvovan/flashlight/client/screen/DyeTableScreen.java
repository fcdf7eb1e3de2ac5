package com.zenvovan.flashlight.client.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.zenvovan.flashlight.menu.DyeTableMenu;
import com.zenvovan.flashlight.network.C2SDyeTableColor;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Dye table UI. The panel, its slots and labels come from the flat
 * {@code dye_table_ui.png} background.
 *
 * <p>What is drawn natively on top of that flat background:
 * <ul>
 *   <li>the <b>hue/saturation picker square</b> (52x52, per-pixel, dynamic),</li>
 *   <li>the <b>value (lightness) slider</b> (60x8, per-pixel),</li>
 *   <li>the picker crosshair and the slider thumb,</li>
 *   <li>the five value <b>EditBoxes</b> (R, G, B, #, L), drawn at 75% scale.</li>
 * </ul>
 *
 * <p>All coordinates are relative to the top-left of the panel (imageWidth/
 * imageHeight = 176x166, centered by the base screen).
 */
public class DyeTableScreen extends AbstractContainerScreen<DyeTableMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("omegaflashlight", "textures/gui/dye_table_ui.png");

    // Picker square (per-pixel dynamic texture).
    private static final int SQUARE = 52;
    private static final int SQUARE_X = 4 + 27;
    private static final int SQUARE_Y = 17;
    // Value (lightness) slider.
    private static final int SLIDER_X = 108;
    private static final int SLIDER_Y = 61;
    private static final int SLIDER_W = 60;
    private static final int SLIDER_H = 8;

    // Color state in HSV.
    private double hue = 0.0;   // 0..360
    private double sat = 100.0; // 0..100
    private double val = 100.0; // 0..100
    /**
     * Equals hsvToRgb(0, 100, 100), the initial state, so an unchanged red is never sent.
     */
    private int lastSentColor = 0xFF0000;
    // Last color seen from the menu's data slot; used to react only to changes.
    private int lastServerColor = 0xFFFFFFFF;
    private int lastTextureVal = -1;            // re-bake the square only when val changes
    private boolean syncing = false;            // suppress responders during programmatic fills
    private boolean draggingPicker = false;
    private boolean draggingSlider = false;

    private DynamicTexture pickerTexture;
    private ResourceLocation pickerTextureLoc;

    private EditBox rBox, gBox, bBox, hexBox, lightBox;

    public DyeTableScreen(DyeTableMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        super.init();
        // R, G, B fields: 17px wide each, side by side.
        rBox = makeBox(108, 17, 17, 7, 3, s -> s.matches("\\d{0,3}"));
        gBox = makeBox(129, 17, 17, 7, 3, s -> s.matches("\\d{0,3}"));
        bBox = makeBox(150, 17, 17, 7, 3, s -> s.matches("\\d{0,3}"));
        // Hex field: six hex digits.
        hexBox = makeBox(124, 28, 43, 7, 6, s -> s.matches("[0-9a-fA-F]{0,6}"));
        // Lightness field: 0..100.
        lightBox = makeBox(113, 50, 17, 7, 3, s -> s.matches("\\d{0,3}"));

        // RGB only converges once all three boxes hold a number; the syncing flag blocks re-entry
        // during programmatic fills.
        rBox.setResponder(s -> { if (!syncing) applyRgbFromBoxes(rBox); });
        gBox.setResponder(s -> { if (!syncing) applyRgbFromBoxes(gBox); });
        bBox.setResponder(s -> { if (!syncing) applyRgbFromBoxes(bBox); });
        hexBox.setResponder(this::applyHex);
        lightBox.setResponder(this::applyLightness);

        // init runs again on every resize. The texture is created and registered once and kept
        // until removed().
        if (pickerTexture == null) {
            pickerTexture = new DynamicTexture(SQUARE, SQUARE, false);
            pickerTextureLoc = minecraft.getTextureManager().register("omega_dye_picker", pickerTexture);
        }
        // -1 never matches a rounded val, so the freshly (re)initialised screen always bakes.
        lastTextureVal = -1; // force a bake for the current val
        updatePickerTexture();
        // A null source refills every field.
        updateFieldsFromColor(null);
    }

    /**
     * Creates a borderless, filtered edit box whose on-screen rectangle is
     * {@code rectW x rectH}, with its text drawn at 75% scale.
     */
    private EditBox makeBox(int screenX, int screenY, int rectW, int rectH, int maxLen, Predicate<String> filter) {
        EditBox box = new ScaledEditBox(font, leftPos + screenX, topPos + screenY, rectW, rectH, 0.75f);
        box.setBordered(false);
        box.setMaxLength(maxLen);
        box.setTextColor(0xFFFFFF);
        box.setFilter(filter);
        addRenderableWidget(box);
        return box;
    }

    /**
     * An {@link EditBox} rendered at {@code scale}: the widget is constructed at
     * {@code 1/scale} of the rectangle's size and drawn scaled around its top-left
     * corner, so it covers exactly the intended rectangle. Hit-testing accepts that
     * on-screen rectangle, and mouse coordinates are converted to widget-local
     * coordinates for clicks and rendering.
     */
    private static final class ScaledEditBox extends EditBox {
        private final float scale; // screen = local * scale + translate
        private final int rectWidth; // the intended on-screen rectangle
        private final int rectHeight;

        ScaledEditBox(Font font, int x, int y, int rectWidth, int rectHeight, float scale) {
            // The widget is sized in local, unscaled units. A 17x7 rectangle at 0.75 becomes 23x9
            // (22.67 and 9.33 rounded).
            super(font, x, y, Math.round(rectWidth / scale), Math.round(rectHeight / scale),
                    Component.empty());
            this.scale = scale;
            this.rectWidth = rectWidth;
            this.rectHeight = rectHeight;
        }

        private double toLocalX(double mouseX) {
            // Scaled around the widget's own x. At x=100, mouse 109 maps to 100 + 9/0.75 = 112.
            return getX() + (mouseX - getX()) / scale;
        }

        private double toLocalY(double mouseY) {
            return getY() + (mouseY - getY()) / scale;
        }

        @Override
        protected boolean clicked(double mouseX, double mouseY) {
            // Hit-test against the on-screen rectangle, not the larger local width, so clicks just
            // right of the visible field don't land in it.
            return this.active && this.visible
                    && mouseX >= getX() && mouseX < getX() + rectWidth
                    && mouseY >= getY() && mouseY < getY() + rectHeight;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return this.active && this.visible
                    && mouseX >= getX() && mouseX < getX() + rectWidth
                    && mouseY >= getY() && mouseY < getY() + rectHeight;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Place the caret using widget-local coordinates.
            super.onClick(toLocalX(mouseX), toLocalY(mouseY));
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.pose().pushPose();
            // Translate, scale, translate back: scaling happens about the top-left corner, so the
            // widget stays anchored at (x, y).
            graphics.pose().translate(getX(), getY(), 0);
            graphics.pose().scale(scale, scale, 1.0f);
            graphics.pose().translate(-getX(), -getY(), 0);
            super.renderWidget(graphics, (int) toLocalX(mouseX), (int) toLocalY(mouseY), partialTick);
            graphics.pose().popPose();
        }
    }

    // ---------------------------------------- state sync with the menu
    private boolean stationReady() {
        // All four slots must hold an item before the color can be edited.
        return menu.getSlot(0).hasItem() && menu.getSlot(1).hasItem()
                && menu.getSlot(2).hasItem() && menu.getSlot(3).hasItem();
    }

    private boolean isInteracting() {
        return draggingPicker || draggingSlider
                || rBox.isFocused() || gBox.isFocused() || bBox.isFocused()
                || hexBox.isFocused() || lightBox.isFocused();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        int serverColor = menu.getSelectedColor();
        if (serverColor == lastServerColor) return;
        lastServerColor = serverColor;
        // Adopt a changed server color only while nobody is editing and it isn't
        // what we already sent or already show.
        if (isInteracting() || serverColor == lastSentColor || serverColor == currentRgb()) return;
        // Record the adopted color as sent, so the next sendColor doesn't echo it straight back to
        // the server.
        lastSentColor = serverColor;
        rgbToHsv(serverColor);
        updateFieldsFromColor(null);
        updatePickerTexture();
    }

    // ---------------------------------------- value <-> hsv <-> rgb <-> fields
    private int currentRgb() {
        return hsvToRgb(hue, sat, val);
    }

    private void applyRgbFromBoxes(EditBox source) {
        Integer r = parseClamped(rBox.getValue(), 0, 255);
        Integer g = parseClamped(gBox.getValue(), 0, 255);
        Integer b = parseClamped(bBox.getValue(), 0, 255);
        if (r == null || g == null || b == null) return; // mid-typing; wait for all three
        rgbToHsv((r << 16) | (g << 8) | b);
        onColorChanged(source);
    }

    private void applyHex(String text) {
        if (syncing) return;
        if (text.length() != 6) return; // mid-typing
        try {
            int rgb = Integer.parseInt(text, 16);
            rgbToHsv(rgb & 0xFFFFFF);
            onColorChanged(hexBox);
        } catch (NumberFormatException ignored) {
        }
    }

    private void applyLightness(String text) {
        if (syncing) return;
        Integer v = parseClamped(text, 0, 100);
        if (v == null) return;
        // Only the value changes; hue and saturation are kept.
        val = v;
        onColorChanged(lightBox);
    }

    /** Single convergence point: fields (except the source), texture, and packet. */
    private void onColorChanged(EditBox source) {
        updateFieldsFromColor(source);
        updatePickerTexture();
        sendColor();
    }

    private void updateFieldsFromColor(EditBox source) {
        int rgb = currentRgb();
        // setValue fires the responders, so they are muted while the fields are filled. Otherwise
        // each fill would re-parse and re-send the color. The source box is left as typed so its
        // caret and text are not disturbed; "300" stays in it while the other fields show 255.
        syncing = true;
        if (source != rBox) rBox.setValue(String.valueOf((rgb >> 16) & 0xFF));
        if (source != gBox) gBox.setValue(String.valueOf((rgb >> 8) & 0xFF));
        if (source != bBox) bBox.setValue(String.valueOf(rgb & 0xFF));
        if (source != hexBox) hexBox.setValue(String.format("%06X", rgb));
        if (source != lightBox) lightBox.setValue(String.valueOf((int) Math.round(val)));
        syncing = false;
    }

    private void sendColor() {
        int rgb = currentRgb();
        // Drags that round to the same RGB send nothing.
        if (rgb == lastSentColor) return;
        if (this.minecraft != null && this.minecraft.player != null) {
            // The dye table's own packet carries the whole 24-bit color.
            PacketDistributor.sendToServer(new C2SDyeTableColor(this.menu.containerId, rgb));
            // Only updated once a packet actually goes out, so a later call retries if the player
            // was missing.
            lastSentColor = rgb;
        }
    }

    private void updatePickerTexture() {
        if (pickerTexture == null) return;
        // The cache key is the rounded value. Moving from 50.2 to 50.4 reuses the old bake,
        // although a bake uses the exact val.
        int v = (int) Math.round(val);
        if (v == lastTextureVal) return;
        lastTextureVal = v;
        NativeImage img = pickerTexture.getPixels();
        if (img == null) return;
        for (int py = 0; py < SQUARE; py++) {
            // The top row is saturation 100 and the bottom row 0. Dividing by SQUARE-1 lets both
            // edges reach their exact end values.
            double s = (1.0 - (py / (double) (SQUARE - 1))) * 100.0;
            for (int px = 0; px < SQUARE; px++) {
                // Column 51 gives hue 360, which hsvToRgb wraps back to red.
                double h = (px / (double) (SQUARE - 1)) * 360.0;
                int rgb = hsvToRgb(h, s, val);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;
                // NativeImage stores ABGR: alpha<<24 | blue<<16 | green<<8 | red (fully opaque).
                img.setPixelRGBA(px, py, 0xFF000000 | (b << 16) | (g << 8) | r);
            }
        }
        pickerTexture.upload();
    }

    // ---------------------------------------- rendering
    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The background texture holds the whole static panel: one flat draw.
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        // Picker (52x52, per-pixel).
        int sx = leftPos + SQUARE_X;
        int sy = topPos + SQUARE_Y;
        g.blit(pickerTextureLoc, sx, sy, 0.0f, 0.0f, SQUARE, SQUARE, SQUARE, SQUARE);
        // Crosshair marker: a 7px black '+' with a 5px white one on top, centered on the pick.
        int mx = sx + (int) Math.round(hue / 360.0 * (SQUARE - 1));
        int my = sy + (int) Math.round((1.0 - sat / 100.0) * (SQUARE - 1));
        g.fill(mx - 3, my, mx + 4, my + 1, 0xFF000000);   // horizontal black arm
        g.fill(mx, my - 3, mx + 1, my + 4, 0xFF000000);   // vertical black arm
        g.fill(mx - 2, my, mx + 3, my + 1, 0xFFFFFFFF);   // smaller white arm (on top)
        g.fill(mx, my - 2, mx + 1, my + 3, 0xFFFFFFFF);

        // Value slider (60x8, per-column gradient from black to the full-value color),
        // with a two-tone thumb (black edges, white center).
        int barX = leftPos + SLIDER_X;
        int barY = topPos + SLIDER_Y;
        for (int i = 0; i < SLIDER_W; i++) {
            // Column 0 is value 0 (black) and column 59 is value 100.
            double v = (i / (double) (SLIDER_W - 1)) * 100.0;
            int c = hsvToRgb(hue, sat, v);
            g.fill(barX + i, barY, barX + i + 1, barY + SLIDER_H, 0xFF000000 | c);
        }
        int hx = barX + (int) Math.round((val / 100.0) * (SLIDER_W - 1));
        g.fill(hx - 1, barY - 1, hx + 2, barY + SLIDER_H + 1, 0xFF000000); // black edge (centered on the thumb)
        g.fill(hx, barY - 1, hx + 1, barY + SLIDER_H + 1, 0xFFFFFFFF);      // white center line
    }

    // No labels here: the background texture already contains them.
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The fields are editable only while all four slots are filled.
        boolean ready = stationReady();
        rBox.setEditable(ready);
        gBox.setEditable(ready);
        bBox.setEditable(ready);
        hexBox.setEditable(ready);
        lightBox.setEditable(ready);
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

    // ---------------------------------------- picker + slider interaction
    private boolean inSquare(double mx, double my) {
        int sx = leftPos + SQUARE_X;
        int sy = topPos + SQUARE_Y;
        return mx >= sx && mx < sx + SQUARE && my >= sy && my < sy + SQUARE;
    }

    private boolean inSlider(double mx, double my) {
        int barX = leftPos + SLIDER_X;
        int barY = topPos + SLIDER_Y;
        return mx >= barX && mx < barX + SLIDER_W && my >= barY && my < barY + SLIDER_H;
    }

    private void pickFromSquare(double mx, double my) {
        int sx = leftPos + SQUARE_X;
        int sy = topPos + SQUARE_Y;
        // Clamped so a drag that leaves the square keeps tracking along its edge.
        double fx = clamp01((mx - sx) / (SQUARE - 1));
        double fy = clamp01((my - sy) / (SQUARE - 1));
        hue = fx * 360.0;
        sat = (1.0 - fy) * 100.0;
        onColorChanged(null);
    }

    private void pickFromSlider(double mx) {
        int barX = leftPos + SLIDER_X;
        double fx = clamp01((mx - barX) / (SLIDER_W - 1));
        val = fx * 100.0;
        onColorChanged(null);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Picking is only possible with all four slots filled, matching the fields' editability
        // set in render.
        if (button == 0 && stationReady()) {
            if (inSquare(mouseX, mouseY)) {
                draggingPicker = true;
                pickFromSquare(mouseX, mouseY);
                return true;
            }
            if (inSlider(mouseX, mouseY)) {
                draggingSlider = true;
                pickFromSlider(mouseX);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingPicker) {
            pickFromSquare(mouseX, mouseY);
            return true;
        }
        if (draggingSlider) {
            pickFromSlider(mouseX);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Clears both drags on any button release.
        draggingPicker = false;
        draggingSlider = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    // Keys go to the focused text field even when the cursor is off it, so they
    // don't trigger the container's key bindings. Escape still closes the screen.
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is let through so the screen can still be closed while a field has focus.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && this.getFocused() instanceof EditBox box && box.canConsumeInput()) {
            box.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void removed() {
        super.removed();
        // Released and nulled so the next init registers a fresh texture.
        if (pickerTexture != null) {
            minecraft.getTextureManager().release(pickerTextureLoc);
            pickerTexture.close();
            pickerTexture = null;
        }
    }

    // ---------------------------------------- color conversions
    private void rgbToHsv(int rgb) {
        double r = ((rgb >> 16) & 0xFF) / 255.0;
        double g = ((rgb >> 8) & 0xFF) / 255.0;
        double b = (rgb & 0xFF) / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double d = max - min;
        val = max * 100.0;
        sat = max == 0 ? 0.0 : (d / max) * 100.0;
        // For a gray (d == 0) hue is left unchanged, so dropping saturation to zero keeps the
        // crosshair in its column instead of jumping to hue 0. A black input (max == 0) also
        // forces sat to 0.
        if (d != 0) {
            double h;
            // Java's % keeps the sign of the dividend, so this can go negative. For example, r=1,
            // g=0, b=0.5 gives d=1 and h = 60 * -0.5 = -30, which the wrap below turns into 330.
            if (max == r) h = 60.0 * (((g - b) / d) % 6.0);
            else if (max == g) h = 60.0 * ((b - r) / d + 2.0);
            else h = 60.0 * ((r - g) / d + 4.0);
            if (h < 0) h += 360.0;
            hue = h;
        }
    }

    private static int hsvToRgb(double h, double s, double v) {
        double sn = s / 100.0;
        double vn = v / 100.0;
        // Hue 360 wraps to 0. A negative hue gets +6 below, so hp always falls in [0, 6).
        double hp = (h % 360.0) / 60.0;
        if (hp < 0) hp += 6.0;
        double c = vn * sn;
        // At h=30, hp=0.5 and x = c * (1 - |0.5 - 1|) = 0.5c, giving the orange midpoint between
        // red and yellow.
        double x = c * (1.0 - Math.abs((hp % 2.0) - 1.0));
        double r = 0, g = 0, b = 0;
        if (hp < 1) { r = c; g = x; }
        else if (hp < 2) { r = x; g = c; }
        else if (hp < 3) { g = c; b = x; }
        else if (hp < 4) { g = x; b = c; }
        else if (hp < 5) { r = x; b = c; }
        else { r = c; b = x; }
        // m lifts all channels to the value floor. For h=0, s=100, v=100: c=1, x=0, m=0, which
        // gives 0xFF0000.
        double m = vn - c;
        // The clamp keeps floating-point rounding from leaving 0..255 and spilling into the next
        // channel.
        int ri = clamp255((int) Math.round((r + m) * 255.0));
        int gi = clamp255((int) Math.round((g + m) * 255.0));
        int bi = clamp255((int) Math.round((b + m) * 255.0));
        return (ri << 16) | (gi << 8) | bi;
    }

    // ---------------------------------------- small helpers
    private static Integer parseClamped(String text, int min, int max) {
        String t = text.trim();
        if (t.isEmpty()) return null;
        try {
            int v = Integer.parseInt(t);
            // The filters allow at most three digits, so parsing never overflows. Out-of-range
            // input is clamped: "300" gives 255.
            return Math.max(min, Math.min(max, v));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    private static int clamp255(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
