// Stand-in for Minecraft's RenderRegionCache (net.minecraft.client.renderer.chunk): the stand-in builds no
// section meshes, so the cache holds nothing.
package net.minecraft.client.renderer.chunk;

public class RenderRegionCache {
}
