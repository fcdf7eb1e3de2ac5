// Stand-in for NeoForge's DeferredHolder (net.neoforged.neoforge.registries): a registry entry that exists once
// its registry has been filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    /** The registered value; throws when registration has not happened yet. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<R> registry = BuiltInRegistries.byKey(registryKey);
            R v = registry == null ? null : registry.get(id);
            if (v == null) throw new NullPointerException("Trying to access unbound value: " + registryKey.location() + " / " + id);
            value = (T) v;
        }
        return value;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + registryKey.location() + " / " + id + "}";
    }
}
