// Stand-in for Minecraft's AbstractTexture (net.minecraft.client.renderer.texture): owns one GL texture id.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public int getId() {
        if (id == -1) id = GL11.glGenTextures();
        return id;
    }

    @Override
    public void close() {
        if (id != -1) GL11.glDeleteTextures(id);
        id = -1;
    }
}
