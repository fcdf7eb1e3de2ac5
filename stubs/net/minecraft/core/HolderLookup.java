// Stand-in for Minecraft's HolderLookup (net.minecraft.core): only the Provider type that save/load and
// recipe calls pass along (registries here are the static BuiltInRegistries).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
