// Stand-in for Minecraft's UseOnContext (net.minecraft.world.item.context): a right-click on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;

    public UseOnContext(Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Reads the player's hand on every call, whereas Minecraft's context returns the stack taken
     * when it was built.
     */
    public ItemStack getItemInHand() {
        return player.getItemInHand(hand);
    }

    public BlockPos getClickedPos() {
        return hitResult.getBlockPos();
    }

    public BlockHitResult getHitResult() {
        return hitResult;
    }
}
