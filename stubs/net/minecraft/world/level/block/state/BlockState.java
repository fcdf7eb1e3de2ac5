// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state): a block's state (one per block here).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /**
     * Only Blocks.AIR counts as air here, while Minecraft also treats cave air and void air as
     * air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** The fluid the block holds: water for the water block, else none. */
    public FluidState getFluidState() {
        return block == Blocks.WATER ? FluidState.WATER : FluidState.EMPTY;
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
