// Stand-in for Sodium's TerrainRenderPass (net.caffeinemc.mods.sodium.client.render.chunk.terrain): a terrain pass
// drawn with the render state of its Minecraft layer.
package net.caffeinemc.mods.sodium.client.render.chunk.terrain;

import net.minecraft.client.renderer.RenderType;

public final class TerrainRenderPass {
    private final String name;
    private final RenderType layer;
    private final boolean translucent;

    public TerrainRenderPass(String name, RenderType layer, boolean translucent) {
        this.name = name;
        this.layer = layer;
        this.translucent = translucent;
    }

    public RenderType layer() {
        return layer;
    }

    public boolean isTranslucent() {
        return translucent;
    }

    public void startDrawing() {
        layer.setupRenderState();
    }

    public void endDrawing() {
        layer.clearRenderState();
    }

    @Override
    public String toString() {
        return name;
    }
}
