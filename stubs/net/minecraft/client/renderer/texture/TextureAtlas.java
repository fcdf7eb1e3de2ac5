// Stand-in for Minecraft's TextureAtlas (net.minecraft.client.renderer.texture): only the atlas locations; the
// stand-in stitches no atlas, so the texture manager serves a blank placeholder for them.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private TextureAtlas() {}
}
