// Stand-in for Minecraft's GlStateManager (com.mojang.blaze3d.platform): each call is the GL call it names.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _glBindFramebuffer(int target, int framebuffer) {
        GL30.glBindFramebuffer(target, framebuffer);
    }

    public static void _glUseProgram(int program) {
        GL20.glUseProgram(program);
    }

    public static void _activeTexture(int texture) {
        GL13.glActiveTexture(texture);
    }

    public static void _enableScissorTest() {
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
    }

    public static void _disableScissorTest() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /** Blend source factors with their GL values. */
    public enum SourceFactor {
        ONE(GL11.GL_ONE), DST_COLOR(GL11.GL_DST_COLOR);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    /** Blend destination factors with their GL values. */
    public enum DestFactor {
        ZERO(GL11.GL_ZERO), ONE(GL11.GL_ONE);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
