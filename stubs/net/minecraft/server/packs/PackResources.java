// Stand-in for Minecraft's PackResources (net.minecraft.server.packs): the pack a resource comes from.
package net.minecraft.server.packs;

public interface PackResources {
    String packId();
}
