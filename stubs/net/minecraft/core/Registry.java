// Stand-in for Minecraft's Registry (net.minecraft.core): a map of ids to values in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registration is never refused for being late here, unlike the game, which freezes its
     * registries and then throws.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        if (registry.byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + registry.key.location() + ": " + id);
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The value under the id, or null. */
    public T get(ResourceLocation id) {
        BuiltInRegistries.bootstrap();
        // Unknown ids give null in every registry here; the game's item and block registries give
        // air instead.
        return byId.get(id);
    }

    /** The id of a registered value, or null. */
    public ResourceLocation getKey(T value) {
        BuiltInRegistries.bootstrap();
        return byValue.get(value);
    }

    public Set<ResourceLocation> keySet() {
        BuiltInRegistries.bootstrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Set<Map.Entry<ResourceLocation, T>> entrySet() {
        BuiltInRegistries.bootstrap();
        return Collections.unmodifiableMap(byId).entrySet();
    }

    public Stream<T> stream() {
        BuiltInRegistries.bootstrap();
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        BuiltInRegistries.bootstrap();
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
