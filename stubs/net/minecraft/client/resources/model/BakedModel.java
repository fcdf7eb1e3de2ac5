// Stand-in for Minecraft's BakedModel (net.minecraft.client.resources.model): a model file's texture layers and
// property overrides (the stand-in keeps no baked geometry).
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class BakedModel {
    /** Use {@code model} when every predicate property is at least its value. */
    public record Override(Map<ResourceLocation, Float> predicate, ResourceLocation model) {}

    private final List<ResourceLocation> textures;
    private final List<Override> overrides;

    public BakedModel(List<ResourceLocation> textures, List<Override> overrides) {
        this.textures = textures;
        this.overrides = overrides;
    }

    /** Texture files of layer0, layer1, ... in order. */
    public List<ResourceLocation> getTextures() {
        return textures;
    }

    public List<Override> getOverrides() {
        return overrides;
    }
}
