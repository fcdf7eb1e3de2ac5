// Stand-in for Minecraft's ResourceProvider (net.minecraft.server.packs.resources): looks a resource up by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);
}
