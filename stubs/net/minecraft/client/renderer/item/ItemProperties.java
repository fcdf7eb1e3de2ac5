// Stand-in for Minecraft's ItemProperties (net.minecraft.client.renderer.item): model properties per item,
// read when a model's overrides are resolved.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties() {}

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property);
    }

    /** The property registered for the stack's item under that name, or null. */
    public static ClampedItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        Map<ResourceLocation, ClampedItemPropertyFunction> byName = PROPERTIES.get(stack.getItem());
        return byName != null ? byName.get(name) : null;
    }
}
