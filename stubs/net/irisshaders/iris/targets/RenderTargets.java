// Stand-in for Iris's RenderTargets (net.irisshaders.iris.targets): the pack's colour target (colortex0) and depth
// texture, as large as the main framebuffer. The stand-in pack flips no buffers, so there are no alternate textures.
package net.irisshaders.iris.targets;

import com.google.common.collect.ImmutableSet;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;
import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class RenderTargets {
    private TextureTarget target;

    /** Takes the main framebuffer's colour and depth, resizing to it first. */
    public void copyFrom(RenderTarget main) {
        if (target == null || target.width != main.width || target.height != main.height) {
            if (target != null) target.destroyBuffers();
            target = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        }
        blit(main, target, GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    /** Writes colortex0 into the main framebuffer. */
    public void copyTo(RenderTarget main) {
        blit(target, main, GL11.GL_COLOR_BUFFER_BIT);
    }

    private static void blit(RenderTarget from, RenderTarget to, int mask) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.frameBufferId);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.frameBufferId);
        GL30.glBlitFramebuffer(0, 0, from.width, from.height, 0, 0, to.width, to.height, mask, GL11.GL_NEAREST);
    }

    public int getCurrentWidth() {
        return target.width;
    }

    public int getCurrentHeight() {
        return target.height;
    }

    public int getDepthTexture() {
        return target.getDepthTextureId();
    }

    /** A framebuffer writing the given colour targets (only colortex0 exists). */
    public GlFramebuffer createGbufferFramebuffer(ImmutableSet<Integer> flipped, int[] drawBuffers) {
        GlFramebuffer framebuffer = new GlFramebuffer();
        for (int buffer : drawBuffers) {
            if (buffer != 0) throw new IllegalArgumentException("the shader pack has no colortex" + buffer);
            framebuffer.addColorAttachment(buffer, target.getColorTextureId());
        }
        framebuffer.drawBuffers(drawBuffers);
        return framebuffer;
    }

    public void destroyFramebuffer(GlFramebuffer framebuffer) {
        framebuffer.destroy();
    }
}
