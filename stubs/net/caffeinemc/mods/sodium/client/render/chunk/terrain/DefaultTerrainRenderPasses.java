// Stand-in for Sodium's DefaultTerrainRenderPasses (net.caffeinemc.mods.sodium.client.render.chunk.terrain).
package net.caffeinemc.mods.sodium.client.render.chunk.terrain;

import net.minecraft.client.renderer.RenderType;

public final class DefaultTerrainRenderPasses {
    public static final TerrainRenderPass SOLID = new TerrainRenderPass("solid", RenderType.solid(), false);
    /**
     * Sodium marks this pass for alpha discard; the stub keeps no such flag.
     */
    public static final TerrainRenderPass CUTOUT = new TerrainRenderPass("cutout", RenderType.cutout(), false);
    public static final TerrainRenderPass TRANSLUCENT = new TerrainRenderPass("translucent", RenderType.translucent(), true);
    public static final TerrainRenderPass[] ALL = {SOLID, CUTOUT, TRANSLUCENT};

    private DefaultTerrainRenderPasses() {
    }
}
