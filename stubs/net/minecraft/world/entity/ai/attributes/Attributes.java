// Stand-in for Minecraft's Attributes (net.minecraft.world.entity.ai.attributes): the vanilla attributes the mod names.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Attributes {
    public static final Attribute ARMOR = Registry.register(BuiltInRegistries.ATTRIBUTE, "minecraft:generic.armor", new Attribute());

    private Attributes() {}
}
