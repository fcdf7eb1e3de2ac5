// Stand-in for Minecraft's DynamicTexture (net.minecraft.client.renderer.texture): a NativeImage kept in memory
// and uploaded to its GL texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import org.lwjgl.opengl.GL11;

/**
 * Creates its GL texture and uploads the image on construction, even from the size-only
 * constructor, which in Minecraft only allocates the texture.
 */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, getId());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, pixels.getWidth(), pixels.getHeight(), 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L);
        upload();
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this(new NativeImage(width, height, useCalloc));
    }

    public void upload() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, getId());
        pixels.upload(0, 0, 0, false);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        pixels.close();
        super.close();
    }
}
