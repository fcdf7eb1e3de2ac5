// Stand-in for Minecraft's TooltipFlag (net.minecraft.world.item): normal tooltips (the stand-ins ask for no advanced ones).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
