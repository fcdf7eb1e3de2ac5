// Stand-in for Minecraft's FluidState (net.minecraft.world.level.material): the fluid in a block: none, or water.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    public static final FluidState WATER = new FluidState(FluidTags.WATER);

    /** The fluid tag this state's fluid is in (null for none). */
    private final TagKey<Fluid> tag;

    private FluidState(TagKey<Fluid> tag) {
        this.tag = tag;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag.equals(this.tag);
    }
}
