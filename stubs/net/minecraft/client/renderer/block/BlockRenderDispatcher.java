// Stand-in for Minecraft's BlockRenderDispatcher (net.minecraft.client.renderer.block): draws a block as a plain
// cube, in the block's colour (the atlas is blank) and with each face lit by the light of the position it faces.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /**
     * Draws each block of the 16^3 section at {@code origin} into the consumer of its layer, at its position
     * relative to {@code relativeTo}.
     */
    public void renderSection(Level level, BlockPos origin, BlockPos relativeTo, Function<RenderType, VertexConsumer> layers) {
        PoseStack poseStack = new PoseStack();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    BlockState state = level.getBlockState(pos.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
                    if (state.isAir()) continue;
                    poseStack.pushPose();
                    poseStack.translate((float) (pos.getX() - relativeTo.getX()), (float) (pos.getY() - relativeTo.getY()),
                            (float) (pos.getZ() - relativeTo.getZ()));
                    renderBatched(state, pos, level, poseStack, layers.apply(ItemBlockRenderTypes.getChunkRenderType(state)));
                    poseStack.popPose();
                }
            }
        }
    }

    /**
     * Six quads at the pose (the block's corner), counter-clockwise seen from outside: stained glass in its dye
     * colour, other blocks white; blocks of the translucent layer half see-through.
     */
    public void renderBatched(BlockState state, BlockPos pos, Level level, PoseStack poseStack, VertexConsumer consumer) {
        int color = state.getBlock() instanceof StainedGlassBlock glass ? glass.getColor().getTextureDiffuseColor() : 0xFFFFFF;
        int alpha = ItemBlockRenderTypes.getChunkRenderType(state) == RenderType.translucent() ? 128 : 255;
        PoseStack.Pose pose = poseStack.last();
        for (Direction d : Direction.values()) {
            int axis = d.getStepX() != 0 ? 0 : d.getStepY() != 0 ? 1 : 2;
            int side = d.getStepX() + d.getStepY() + d.getStepZ() > 0 ? 1 : 0;
            int light = LevelRenderer.getLightColor(level, pos.relative(d));
            for (int corner = 0; corner < 4; corner++) {
                int u = corner == 1 || corner == 2 ? 1 : 0, v = corner >= 2 ? 1 : 0;
                if (side == 0) {
                    int t = u;
                    u = v;
                    v = t;
                }
                float[] p = new float[3];
                p[axis] = side;
                p[(axis + 1) % 3] = u;
                p[(axis + 2) % 3] = v;
                consumer.addVertex(pose, p[0], p[1], p[2]).setColor(color >> 16 & 255, color >> 8 & 255, color & 255, alpha)
                        .setUv(u, v).setLight(light).setNormal(pose, d.getStepX(), d.getStepY(), d.getStepZ());
            }
        }
    }
}
