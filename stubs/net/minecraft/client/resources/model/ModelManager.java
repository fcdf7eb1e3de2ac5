// Stand-in for Minecraft's ModelManager (net.minecraft.client.resources.model): reads model JSON (texture layers
// through the parent chain, property overrides) for item models and the registered standalone models.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ModelManager {
    /**
     * The missing model here has no textures and no overrides, unlike the game's, which shows the
     * magenta-and-black missing texture.
     */
    private final BakedModel missingModel = new BakedModel(List.of(), List.of());
    private final Map<ModelResourceLocation, BakedModel> standalone = new HashMap<>();
    private final Map<ResourceLocation, BakedModel> byFile = new HashMap<>();
    private ResourceProvider resources = location -> Optional.empty();

    /** Reloads from these resources; the standalone models are the ones registered in ModelEvent.RegisterAdditional. */
    public void reload(ResourceProvider resources, Collection<ModelResourceLocation> additional) {
        this.resources = resources;
        byFile.clear();
        standalone.clear();
        for (ModelResourceLocation mrl : additional) standalone.put(mrl, load(mrl.id()));
    }

    /** A registered standalone model or an item model; anything else is the missing model. */
    public BakedModel getModel(ModelResourceLocation location) {
        if ("inventory".equals(location.variant())) {
            ResourceLocation id = location.id();
            return load(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath()));
        }
        return standalone.getOrDefault(location, missingModel);
    }

    /** The stack's item model, or the last of its overrides whose predicates the stack's properties meet. */
    public BakedModel getItemModel(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        BakedModel model = getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        List<BakedModel.Override> overrides = model.getOverrides();
        for (int i = overrides.size() - 1; i >= 0; i--) {
            BakedModel.Override o = overrides.get(i);
            boolean matches = true;
            for (Map.Entry<ResourceLocation, Float> p : o.predicate().entrySet()) {
                ClampedItemPropertyFunction f = ItemProperties.getProperty(stack, p.getKey());
                float value = f != null ? f.call(stack, level, entity, seed) : 0F;
                if (value < p.getValue()) matches = false;
            }
            if (matches) return load(o.model());
        }
        return model;
    }

    /**
     * Models are read lazily on first request and cached per file until the next reload, whereas
     * the game reads and bakes every model during the resource reload; only texture layers and
     * overrides are kept here, not baked geometry.
     */
    private BakedModel load(ResourceLocation modelId) {
        BakedModel cached = byFile.get(modelId);
        if (cached != null) return cached;
        JsonObject json = read(modelId);
        if (json == null) return missingModel;
        List<ResourceLocation> textures = new ArrayList<>();
        JsonObject current = json;
        for (int depth = 0; current != null && textures.isEmpty() && depth < 16; depth++) {
            if (current.has("textures")) {
                Map<Integer, String> layers = new TreeMap<>();
                for (Map.Entry<String, JsonElement> t : current.getAsJsonObject("textures").entrySet()) {
                    String key = t.getKey();
                    String value = t.getValue().getAsString();
                    if (key.startsWith("layer") && !value.startsWith("#")) {
                        layers.put(Integer.parseInt(key.substring(5)), value);
                    }
                }
                for (String value : layers.values()) {
                    ResourceLocation tex = parse(value);
                    textures.add(ResourceLocation.fromNamespaceAndPath(tex.getNamespace(), "textures/" + tex.getPath() + ".png"));
                }
            }
            current = current.has("parent") ? read(parse(current.get("parent").getAsString())) : null;
        }
        List<BakedModel.Override> overrides = new ArrayList<>();
        if (json.has("overrides")) {
            for (JsonElement e : json.getAsJsonArray("overrides")) {
                JsonObject o = e.getAsJsonObject();
                Map<ResourceLocation, Float> predicate = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> p : o.getAsJsonObject("predicate").entrySet()) {
                    predicate.put(parse(p.getKey()), p.getValue().getAsFloat());
                }
                overrides.add(new BakedModel.Override(predicate, parse(o.get("model").getAsString())));
            }
        }
        BakedModel model = new BakedModel(List.copyOf(textures), List.copyOf(overrides));
        byFile.put(modelId, model);
        return model;
    }

    private JsonObject read(ResourceLocation modelId) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(modelId.getNamespace(),
                "models/" + modelId.getPath() + ".json");
        Optional<Resource> res = resources.getResource(file);
        if (res.isEmpty()) return null;
        try (InputStream in = res.get().open()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read model " + file, e);
        }
    }

    /** "namespace:path", or "path" in the minecraft namespace. */
    private static ResourceLocation parse(String s) {
        int colon = s.indexOf(':');
        return colon >= 0
                ? ResourceLocation.fromNamespaceAndPath(s.substring(0, colon), s.substring(colon + 1))
                : ResourceLocation.withDefaultNamespace(s);
    }
}
