// Stand-in for Minecraft's LightTexture (net.minecraft.client.renderer): a fixed 16x16 lightmap (brightness
// rising with the larger of block and sky light) bound as shader texture 2.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.texture.DynamicTexture;

public class LightTexture implements AutoCloseable {
    private final DynamicTexture texture = new DynamicTexture(16, 16, false);

    public LightTexture() {
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                int v = Math.round(255 * (0.05F + 0.95F * Math.max(block, sky) / 15F));
                texture.getPixels().setPixelRGBA(block, sky, 0xFF000000 | v << 16 | v << 8 | v);
            }
        }
        texture.upload();
    }

    public void turnOnLightLayer() {
        RenderSystem.setShaderTexture(2, texture.getId());
    }

    /** Packed light coordinates as vertices carry them (block light low, sky light high). */
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    @Override
    public void close() {
        texture.close();
    }
}
