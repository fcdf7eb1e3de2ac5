// Stand-in for Minecraft's LightLayer (net.minecraft.world.level): the two kinds of light a position has.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
