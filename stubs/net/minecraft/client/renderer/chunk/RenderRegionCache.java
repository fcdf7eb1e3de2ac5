// Stand-in for Minecraft's RenderRegionCache (net.minecraft.client.renderer.chunk): the stand-in meshes sections
// straight from the level's blocks, so the cache holds nothing.
package net.minecraft.client.renderer.chunk;

public class RenderRegionCache {
}
