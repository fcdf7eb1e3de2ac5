/*
 * Wraps a resource provider so that shader sources and their uniform JSON, when recognised as
 * Verity's, are resized to the light cap before loading. A lookup goes through wrap's lambda to
 * rewriteResource, which reads the bytes and decides whether the resource is a target. It then
 * resolves the cap and patches either the define line or the uniform arrays. The result is
 * repackaged as an in-memory Resource. Any failure is logged and the unmodified resource is
 * returned instead.
 */
package com.zenvovan.flashlight.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verity's shader sources hardcode {@code #define VERITY_MAX_LIGHTS 8} and their {@code .json} uniform
 * declarations carry matching per-light float {@code count}s. Returns a {@link ResourceProvider} that resizes
 * those arrays to the light cap resolved for shader loading.
 */
public final class VerityShaderRewriter {
    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");
    private static final String DEFINE = "VERITY_MAX_LIGHTS";
    /**
     * Group 1 keeps the directive and its spacing, and group 2 is the old count; with cap 4,
     * "#define VERITY_MAX_LIGHTS 8" becomes "#define VERITY_MAX_LIGHTS 4", for every match.
     */
    private static final Pattern DEFINE_LINE = Pattern.compile("(#define\\s+VERITY_MAX_LIGHTS\\s+)(\\d+)");
    private static final Gson GSON = new Gson();
    /** Floats per light for each Verity uniform array, keyed by uniform name. */
    private static final Map<String, Integer> PER_SOURCE_STRIDE = Map.of(
            "VeritySpotData", 10,
            "VerityFlashColor", 3,
            "VerityLightVP", 16,
            "VerityLightNear", 1,
            "VerityLightFar", 1,
            "VerityLightDir", 3,
            "VerityShadowTexelWorldArr", 1,
            "VerityLightInWater", 1,
            "VerityBeamSpotIndex", 1);

    private VerityShaderRewriter() {}

    /** Wraps a {@link ResourceProvider}; resources other than Verity's shaders pass through with unchanged content. */
    public static ResourceProvider wrap(ResourceProvider delegate) {
        if (delegate == null) return null;
        // A lookup that finds nothing stays empty, because flatMap only runs on a present
        // resource.
        return location -> delegate.getResource(location).flatMap(resource -> rewriteResource(location, resource));
    }

    private static Optional<Resource> rewriteResource(ResourceLocation location, Resource resource) {
        try {
            byte[] raw;
            // Non-target resources are also read here, so they are served from this byte copy
            // rather than the original stream.
            try (InputStream in = resource.open()) {
                raw = in.readAllBytes();
            }
            String text = new String(raw, StandardCharsets.UTF_8);
            boolean json = location.getPath().endsWith(".json");
            // Detection is by substring alone, so a JSON file counts as a target if any known
            // uniform name appears anywhere in its text.
            boolean verityTarget = json ? isVerityJson(text) : text.contains(DEFINE);
            if (!verityTarget) return Optional.of(constant(resource, raw));

            int cap = LightCaps.resolveForShaderLoad();
            // The shipped sources are already sized for 8 lights.
            if (cap == LightCaps.DEFAULT) return Optional.of(constant(resource, raw));
            String out = json ? rewriteJson(text, cap) : rewriteGlsl(text, cap);
            return Optional.of(constant(resource, out.getBytes(StandardCharsets.UTF_8)));
        } catch (Throwable t) {
            LOGGER.error("[OmegaFlashlight] Verity shader resize patch failed for {}; using original", location, t);
            return Optional.of(resource);
        }
    }

    private static boolean isVerityJson(String text) {
        for (String name : PER_SOURCE_STRIDE.keySet()) {
            if (text.contains(name)) return true;
        }
        return false;
    }

    private static String rewriteGlsl(String text, int cap) {
        return DEFINE_LINE.matcher(text).replaceAll("$1" + cap);
    }

    private static String rewriteJson(String text, int cap) {
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        // A file without a uniforms array is returned as the exact original text, not
        // re-serialised.
        if (!root.has("uniforms")) return text;
        JsonArray uniforms = root.getAsJsonArray("uniforms");
        for (JsonElement el : uniforms) {
            if (!el.isJsonObject()) continue;
            JsonObject u = el.getAsJsonObject();
            String name = u.has("name") ? u.get("name").getAsString() : null;
            Integer stride = name != null ? PER_SOURCE_STRIDE.get(name) : null;
            if (stride == null) continue;
            // With VerityFlashColor (stride 3) and cap 4, count becomes 12, and the values cycle
            // through old indexes 0,1,2,0,1,2 and so on, so the first light's defaults are
            // repeated for every light.
            int newCount = cap * stride;
            JsonArray oldValues = u.has("values") ? u.getAsJsonArray("values") : new JsonArray();
            JsonArray newValues = new JsonArray(newCount);
            for (int i = 0; i < newCount; i++) {
                int src = i % stride;
                // An old array shorter than the stride, or a missing values array, pads with 0.
                float v = src < oldValues.size() ? oldValues.get(src).getAsFloat() : 0f;
                newValues.add(new JsonPrimitive(v));
            }
            u.addProperty("count", newCount);
            u.add("values", newValues);
        }
        // Gson re-serialises the whole document compactly, so the original formatting is lost even
        // for uniforms left unchanged.
        return GSON.toJson(root);
    }

    private static Resource constant(Resource original, byte[] bytes) {
        IoSupplier<InputStream> supplier = () -> new ByteArrayInputStream(bytes);
        // Keeping the original pack source means only the content differs from the wrapped
        // resource.
        return new Resource(original.source(), supplier);
    }
}
