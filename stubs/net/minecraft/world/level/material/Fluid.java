// Stand-in for Minecraft's Fluid (net.minecraft.world.level.material): a fluid kind, named by its tags.
package net.minecraft.world.level.material;

public class Fluid {
}
