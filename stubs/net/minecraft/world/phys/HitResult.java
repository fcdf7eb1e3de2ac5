// Stand-in for Minecraft's HitResult (net.minecraft.world.phys): what a ray hit; the subclasses say what.
package net.minecraft.world.phys;

public abstract class HitResult {
}
