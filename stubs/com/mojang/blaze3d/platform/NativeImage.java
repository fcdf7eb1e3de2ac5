// Stand-in for Minecraft's NativeImage (com.mojang.blaze3d.platform): RGBA pixels (ints in ABGR order), read
// from or written to PNG, uploaded to or read back from a GL texture.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage src = ImageIO.read(in);
        if (src == null) throw new IOException("Not an image");
        NativeImage img = new NativeImage(src.getWidth(), src.getHeight(), false);
        for (int y = 0; y < img.height; y++) {
            for (int x = 0; x < img.width; x++) {
                img.setPixelRGBA(x, y, argbToAbgr(src.getRGB(x, y)));
            }
        }
        return img;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixel as an int in ABGR order (alpha << 24 | blue << 16 | green << 8 | red). */
    public int getPixelRGBA(int x, int y) {
        return pixels[x + y * width];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[x + y * width] = abgr;
    }

    /** Uploads the whole image as level 0 of the texture bound to GL_TEXTURE_2D. */
    public void upload(int level, int x, int y, boolean mipmap) {
        IntBuffer buf = BufferUtils.createIntBuffer(pixels.length).put(pixels).flip();
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, x, y, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
    }

    /** Reads level {@code level} of the texture bound to GL_TEXTURE_2D into this image (sizes must match). */
    public void downloadTexture(int level, boolean opaque) {
        IntBuffer buf = BufferUtils.createIntBuffer(pixels.length);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 4);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        buf.get(pixels);
        if (opaque) {
            for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
        }
    }

    /** Mirrors the rows (GL textures start at the bottom row, images at the top). */
    public void flipY() {
        int[] row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int a = y * width;
            int b = (height - 1 - y) * width;
            System.arraycopy(pixels, a, row, 0, width);
            System.arraycopy(pixels, b, pixels, a, width);
            System.arraycopy(row, 0, pixels, b, width);
        }
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out.setRGB(x, y, argbToAbgr(pixels[x + y * width]));
            }
        }
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        if (!ImageIO.write(out, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    /** Swaps the red and blue bytes; the same swap turns ABGR back into ARGB. */
    private static int argbToAbgr(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    @Override
    public void close() {
    }
}
