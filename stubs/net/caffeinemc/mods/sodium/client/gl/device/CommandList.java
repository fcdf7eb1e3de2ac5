// Stand-in for Sodium's CommandList (net.caffeinemc.mods.sodium.client.gl.device): buffer uploads and the flush.
package net.caffeinemc.mods.sodium.client.gl.device;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL31;

public final class CommandList {
    CommandList() {
    }

    /** Replaces the buffer's contents (bound to the copy-write target, so no vertex array state changes). */
    public void uploadData(int buffer, float[] data) {
        GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, buffer);
        GL15.glBufferData(GL31.GL_COPY_WRITE_BUFFER, data, GL15.GL_STATIC_DRAW);
        GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, 0);
    }

    public void uploadData(int buffer, int[] data) {
        GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, buffer);
        GL15.glBufferData(GL31.GL_COPY_WRITE_BUFFER, data, GL15.GL_STATIC_DRAW);
        GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, 0);
    }

    public void flush() {
        GL11.glFlush();
    }
}
