// Stand-in for Iris's GlFramebuffer (net.irisshaders.iris.gl.framebuffer): a GL framebuffer over colour textures.
package net.irisshaders.iris.gl.framebuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class GlFramebuffer {
    private final int id = GL30.glGenFramebuffers();

    public void addColorAttachment(int index, int texture) {
        bind();
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0 + index, GL11.GL_TEXTURE_2D, texture, 0);
    }

    public void drawBuffers(int[] buffers) {
        bind();
        int[] attachments = new int[buffers.length];
        for (int i = 0; i < buffers.length; i++) attachments[i] = GL30.GL_COLOR_ATTACHMENT0 + buffers[i];
        GL20.glDrawBuffers(attachments);
        // This stub checks completeness on every drawBuffers call and throws when the framebuffer
        // is incomplete; Iris leaves this to a separate getStatus call.
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("framebuffer incomplete: 0x" + Integer.toHexString(status));
    }

    public void bind() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, id);
    }

    public void destroy() {
        GL30.glDeleteFramebuffers(id);
    }
}
