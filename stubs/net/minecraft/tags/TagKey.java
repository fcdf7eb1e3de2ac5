// Stand-in for Minecraft's TagKey (net.minecraft.tags): the id of a tag in a registry.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
