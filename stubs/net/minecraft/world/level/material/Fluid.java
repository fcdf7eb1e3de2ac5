// Stand-in for Minecraft's Fluid (net.minecraft.world.level.material): a fluid kind (the stand-in world has none).
package net.minecraft.world.level.material;

public class Fluid {
}
