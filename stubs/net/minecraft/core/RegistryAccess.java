// Stand-in for Minecraft's RegistryAccess (net.minecraft.core): the registries handed to save/load calls;
// the stand-in registries are the static BuiltInRegistries, so there is one shared instance.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
