// Stand-in for Minecraft's DeltaTracker (net.minecraft.client): the partial tick a frame renders at.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** Renders at the positions of the latest tick. */
    DeltaTracker ONE = runsNormally -> 1F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
