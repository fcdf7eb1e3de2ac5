// Stand-in for Minecraft's ClickType (net.minecraft.world.inventory): how a menu slot was clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
