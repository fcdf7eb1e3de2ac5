// Stand-in for Minecraft's ItemBlockRenderTypes (net.minecraft.client.renderer): the section layer a block draws in.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemBlockRenderTypes {
    private ItemBlockRenderTypes() {}

    /** Glass and stained glass are translucent; every other block is solid. */
    public static RenderType getChunkRenderType(BlockState state) {
        return state.is(Blocks.GLASS) || state.getBlock() instanceof StainedGlassBlock ? RenderType.translucent() : RenderType.solid();
    }
}
