// Stand-in for Minecraft's TextureTarget (com.mojang.blaze3d.pipeline): a RenderTarget created at a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(useDepth);
        resize(width, height, onOsx);
    }
}
