// Stand-in for Minecraft's EntityDataSerializer (net.minecraft.network.syncher): the value type of synced entity
// data (the stand-in sides share entities, so nothing is serialized).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
