// Stand-in for Minecraft's FeatureFlagSet (net.minecraft.world.flag): the experimental features a thing needs
// (always the default set here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {}
}
