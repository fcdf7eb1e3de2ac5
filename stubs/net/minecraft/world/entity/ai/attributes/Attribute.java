// Stand-in for Minecraft's Attribute (net.minecraft.world.entity.ai.attributes): an entity attribute, known by its
// registry id.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
