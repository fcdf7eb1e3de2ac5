// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): draws the GUI into a BufferedImage with Java2D.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/**
 * Draws into an image of the GUI-scaled size. Textures are the PNGs under assets/&lt;ns&gt;/ read through the
 * class loader (a missing one draws a magenta/black square); the pose stack's translate/scale apply to every draw.
 * Host-facing: {@code new GuiGraphics(w, h)}, {@link #getImage()}, {@link #saveAsPng(Path)}.
 */
public class GuiGraphics {
    /**
     * Unlike Minecraft's GuiGraphics, which renders through GPU buffers and shaders, this stub
     * draws with Java2D into a BufferedImage, and the textures and icons it has read are cached
     * here for the life of the process.
     */
    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();
    private static final Map<ResourceLocation, Optional<BufferedImage>> ICONS = new HashMap<>();
    private static BufferedImage missing;

    private final BufferedImage image;
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private float red = 1f, green = 1f, blue = 1f, alpha = 1f;

    public GuiGraphics(int width, int height) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g2 = image.createGraphics();
        Font.applyHints(g2);
        g2.setComposite(AlphaComposite.SrcOver);
    }

    public void saveAsPng(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    /** Tints (and fades) the textured draws that follow, like the shader colour. */
    public void setColor(float r, float g, float b, float a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    private void applyPose() {
        Matrix4f m = pose.last().pose();
        // Only the 2D affine part of the pose matrix is used, so z translations and any
        // perspective are dropped; draws layer only by call order, unlike Minecraft, which applies
        // the full matrix.
        g2.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        applyPose();
        g2.setColor(new Color(color, true));
        g2.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Blit from a 256x256 texture. */
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, (float) u, (float) v, width, height, 256, 256);
    }

    /** Blit the region (u, v, width, height) of a texture declared as texWidth x texHeight. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int texWidth, int texHeight) {
        BufferedImage tex = texture(texture);
        double sx = tex.getWidth() / (double) texWidth;
        double sy = tex.getHeight() / (double) texHeight;
        drawRegion(tex, x, y, width, height, (int) Math.round(u * sx), (int) Math.round(v * sy),
            (int) Math.round((u + width) * sx), (int) Math.round((v + height) * sy));
    }

    private void drawRegion(BufferedImage tex, int x, int y, int w, int h, int sx1, int sy1, int sx2, int sy2) {
        if (w <= 0 || h <= 0 || sx2 <= sx1 || sy2 <= sy1) return;
        BufferedImage src = tex;
        if (red != 1f || green != 1f || blue != 1f || alpha != 1f) {
            src = tinted(tex.getSubimage(sx1, sy1, sx2 - sx1, sy2 - sy1));
            sx2 -= sx1;
            sy2 -= sy1;
            sx1 = 0;
            sy1 = 0;
        }
        applyPose();
        g2.drawImage(src, x, y, x + w, y + h, sx1, sy1, sx2, sy2, null);
    }

    private BufferedImage tinted(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < src.getHeight(); py++) {
            for (int px = 0; px < src.getWidth(); px++) {
                int c = src.getRGB(px, py);
                int a = Math.round(((c >>> 24) & 0xFF) * alpha);
                int r = Math.round(((c >> 16) & 0xFF) * red);
                int g = Math.round(((c >> 8) & 0xFF) * green);
                int b = Math.round((c & 0xFF) * blue);
                out.setRGB(px, py, (a << 24) | (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // Text colours without alpha bits are drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        applyPose();
        g2.setFont(font.awtFont);
        if (shadow) {
            g2.setColor(new Color(((color & 0xFCFCFC) >> 2) | (color & 0xFF000000), true));
            g2.drawString(text, x + 1, y + 1 + font.ascent());
        }
        g2.setColor(new Color(color, true));
        g2.drawString(text, x, y + font.ascent());
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    /** Draws the text in the component's own colour when it has one, else in the given colour. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text.getStyle() != null && text.getStyle().getColor() != null) {
            color = (color & 0xFF000000) | text.getStyle().getColor().getValue();
        }
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** The item's icon (assets/&lt;ns&gt;/textures/item/&lt;id&gt;.png) or, without one, a flat square of a colour of its id. */
    public void renderItem(ItemStack stack, int x, int y) {
        // Unlike Minecraft, which renders the item's model, this stub draws a flat 16x16 PNG icon
        // or a coloured square, so block items and tinted layers do not look as they do in the
        // game.
        if (stack == null || stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        BufferedImage icon = id == null ? null : ICONS.computeIfAbsent(id,
            k -> Optional.ofNullable(load(k.withPath("textures/item/" + k.getPath() + ".png")))).orElse(null);
        if (icon != null) {
            drawRegion(icon, x, y, 16, 16, 0, 0, icon.getWidth(), icon.getHeight());
        } else {
            int hash = id == null ? 0 : id.hashCode();
            fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (hash & 0x7F7F7F) + 0x404040);
        }
    }

    /** The stack count at the bottom right of the slot when above one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn here; Minecraft's version also draws the durability bar and the
        // cooldown overlay.
        if (stack == null || stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
    }

    /** The text in a dark box beside the mouse, wrapped at 170 pixels, kept on the screen. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        // Unlike Minecraft, whose renderTooltip for a single Component draws it as one line with
        // the vanilla tooltip background, this stub wraps the text at spaces to 170 pixels and
        // draws a plain box with one coloured top line.
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.width(next) > 170) {
                lines.add(line);
                next = word;
            }
            line = next;
        }
        lines.add(line);
        int w = 0;
        for (String l : lines) w = Math.max(w, font.width(l));
        int h = lines.size() * 10 - 1;
        int x = Math.max(4, Math.min(mouseX + 12, guiWidth() - w - 4));
        int y = Math.max(4, Math.min(mouseY - 12, guiHeight() - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + i * 10, 0xFFFFFF, true);
    }

    private static BufferedImage texture(ResourceLocation location) {
        // Textures registered at run time (TextureManager.register) are read from their pixels on every draw.
        if (location.getPath().startsWith("dynamic/")) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.getTextureManager().getTexture(location) instanceof DynamicTexture dynamic
                    && dynamic.getPixels() != null) {
                return toImage(dynamic.getPixels());
            }
            return missingTexture();
        }
        BufferedImage img = TEXTURES.get(location);
        if (img == null) {
            img = load(location);
            if (img == null) img = missingTexture();
            TEXTURES.put(location, img);
        }
        return img;
    }

    private static BufferedImage toImage(NativeImage pixels) {
        BufferedImage out = new BufferedImage(pixels.getWidth(), pixels.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < pixels.getHeight(); py++) {
            for (int px = 0; px < pixels.getWidth(); px++) {
                int abgr = pixels.getPixelRGBA(px, py);
                out.setRGB(px, py, (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF));
            }
        }
        return out;
    }

    /** A PNG from the class path at assets/&lt;namespace&gt;/&lt;path&gt;, or null. */
    private static BufferedImage load(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            BufferedImage img = in == null ? null : ImageIO.read(in);
            return img != null && img.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY ? fromGray(img) : img;
        } catch (IOException e) {
            return null;
        }
    }

    /** Grey PNG samples taken as they are (Java2D would convert them from linear grey and darken them). */
    private static BufferedImage fromGray(BufferedImage gray) {
        Raster r = gray.getRaster();
        int max = (1 << gray.getColorModel().getComponentSize(0)) - 1;
        BufferedImage out = new BufferedImage(gray.getWidth(), gray.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < gray.getHeight(); py++) {
            for (int px = 0; px < gray.getWidth(); px++) {
                int v = r.getSample(px, py, 0) * 255 / max;
                int a = r.getNumBands() > 1 ? r.getSample(px, py, 1) * 255 / max : 255;
                out.setRGB(px, py, (a << 24) | (v << 16) | (v << 8) | v);
            }
        }
        return out;
    }

    private static BufferedImage missingTexture() {
        if (missing == null) {
            missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            for (int py = 0; py < 16; py++) {
                for (int px = 0; px < 16; px++) {
                    missing.setRGB(px, py, ((px < 8) == (py < 8)) ? 0xFFF800F8 : 0xFF000000);
                }
            }
        }
        return missing;
    }
}
