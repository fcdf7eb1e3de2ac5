// Stand-in for Minecraft's BlockBehaviour (net.minecraft.world.level.block.state): the block hooks the mod
// overrides (use without an item, removal) and the block properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** The block at {@code pos} is being replaced by {@code newState}; drops its block entity when the block changes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) != null) level.removeBlockEntity(pos);
    }

    public static class Properties {
        public static Properties of() {
            return new Properties();
        }

        /** Blocks break at once in the stand-in world, so the strength is not kept. */
        public Properties strength(float strength) {
            return this;
        }
    }
}
