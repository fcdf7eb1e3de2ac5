// Stand-in for Minecraft's EquipmentSlot (net.minecraft.world.entity): hands and armour slots; an armour
// slot's index is its place in the inventory's armour list (feet 0 .. head 3).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(0), OFFHAND(1), FEET(0), LEGS(1), CHEST(2), HEAD(3);

    private final int index;

    EquipmentSlot(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
