// Stand-in for Minecraft's RenderTarget (com.mojang.blaze3d.pipeline): a real framebuffer with a colour texture
// and an optional depth texture.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    private final float[] clearChannels = {1F, 1F, 1F, 0F};
    private int filterMode = GL11.GL_NEAREST;

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean onOsx) {
        destroyBuffers();
        createBuffers(width, height, onOsx);
    }

    public void destroyBuffers() {
        if (depthBufferId > -1) GL11.glDeleteTextures(depthBufferId);
        if (colorTextureId > -1) GL11.glDeleteTextures(colorTextureId);
        if (frameBufferId > -1) GL30.glDeleteFramebuffers(frameBufferId);
        depthBufferId = colorTextureId = frameBufferId = -1;
    }

    /** Makes the textures and framebuffer, cleared; the caller's framebuffer binding and viewport are kept. */
    private void createBuffers(int width, int height, boolean onOsx) {
        int prevFramebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int[] prevViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, prevViewport);
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
        frameBufferId = GL30.glGenFramebuffers();
        colorTextureId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L);
        setFilterMode(filterMode);
        if (useDepth) {
            depthBufferId = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthBufferId);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT, width, height, 0,
                    GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, 0L);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthBufferId, 0);
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer incomplete: status 0x" + Integer.toHexString(status));
        }
        clear(onOsx);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevFramebuffer);
        GL11.glViewport(prevViewport[0], prevViewport[1], prevViewport[2], prevViewport[3]);
    }

    /** Sets the colour texture's min/mag filter. */
    public void setFilterMode(int mode) {
        filterMode = mode;
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, mode);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, mode);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    /** Copies the other target's depth into this one (both hold the same depth format). */
    public void copyDepthFrom(RenderTarget other) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, other.frameBufferId);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, frameBufferId);
        GL30.glBlitFramebuffer(0, 0, other.width, other.height, 0, 0, width, height,
                GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearChannels[0] = r;
        clearChannels[1] = g;
        clearChannels[2] = b;
        clearChannels[3] = a;
    }

    public void bindWrite(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) GL11.glViewport(0, 0, viewWidth, viewHeight);
    }

    public void unbindWrite() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** Clears colour (and depth) to the clear colour and depth 1, then unbinds. */
    public void clear(boolean onOsx) {
        // The onOsx flag is ignored here, while the game's clear hands it to its glClear wrapper
        // along with the mask.
        bindWrite(true);
        GL11.glClearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        int mask = GL11.GL_COLOR_BUFFER_BIT;
        if (useDepth) {
            GL11.glClearDepth(1.0);
            GL11.glDepthMask(true);
            mask |= GL11.GL_DEPTH_BUFFER_BIT;
        }
        GL11.glClear(mask);
        unbindWrite();
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }
}
