// Stand-in for Minecraft's TextureManager (net.minecraft.client.renderer.texture): textures by location, loaded
// as PNG through the resources (a blank white placeholder when the file is missing), plus registered dynamic ones.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> prefixCounts = new HashMap<>();
    private ResourceProvider resources = location -> Optional.empty();

    /** Uses these resources from now on; textures loaded from files before are dropped. */
    public void reload(ResourceProvider resources) {
        this.resources = resources;
        textures.entrySet().removeIf(e -> {
            boolean fromFile = !e.getKey().getPath().startsWith("dynamic/");
            if (fromFile) e.getValue().close();
            return fromFile;
        });
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, this::load);
    }

    private AbstractTexture load(ResourceLocation location) {
        Optional<Resource> res = resources.getResource(location);
        if (res.isPresent()) {
            try (InputStream in = res.get().open()) {
                return new DynamicTexture(NativeImage.read(in));
            } catch (IOException ignored) {
                // an unreadable file gets the placeholder like a missing one
            }
        }
        NativeImage blank = new NativeImage(1, 1, false);
        blank.setPixelRGBA(0, 0, 0xFFFFFFFF);
        return new DynamicTexture(blank);
    }

    public ResourceLocation register(String prefix, DynamicTexture texture) {
        int n = prefixCounts.merge(prefix, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + prefix + "_" + n);
        textures.put(location, texture);
        return location;
    }

    public void release(ResourceLocation location) {
        AbstractTexture t = textures.remove(location);
        if (t != null) t.close();
    }
}
