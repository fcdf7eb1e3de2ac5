// Stand-in for Minecraft's MobCategory (net.minecraft.world.entity): spawn categories.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, MISC
}
