// Stand-in for Minecraft's CraftingBookCategory (net.minecraft.world.item.crafting): recipe book tabs, by JSON name.
package net.minecraft.world.item.crafting;

import java.util.Locale;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The category with that JSON name; throws on an unknown one. */
    public static CraftingBookCategory byName(String name) {
        for (CraftingBookCategory c : values()) if (c.getSerializedName().equals(name)) return c;
        throw new IllegalArgumentException("Unknown crafting book category: " + name);
    }
}
