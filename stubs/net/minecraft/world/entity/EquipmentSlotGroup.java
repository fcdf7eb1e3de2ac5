// Stand-in for Minecraft's EquipmentSlotGroup (net.minecraft.world.entity): the slots an attribute modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    HEAD
}
