// Stand-in for Minecraft's Pack (net.minecraft.server.packs.repository): only where an added pack goes in the order.
package net.minecraft.server.packs.repository;

public final class Pack {
    private Pack() {}

    public enum Position {
        TOP, BOTTOM
    }
}
