// Stand-in for Minecraft's Window (com.mojang.blaze3d.platform): the frame size; the host's GL window itself is
// hidden and owned by the host.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;

    public Window(int width, int height) {
        setSize(width, height);
    }

    /** Host-facing: the size of the frames drawn from now on (the main render target follows it). */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
