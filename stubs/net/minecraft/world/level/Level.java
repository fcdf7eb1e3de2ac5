// Stand-in for Minecraft's Level (net.minecraft.world.level): blocks in a sparse map (air elsewhere), block
// entities of EntityBlock blocks, light (full sky light where the sky is open above, no block light), the entity
// list with box queries, game time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private static final Holder<Biome> BIOME = Holder.direct(new Biome());

    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    protected float oRainLevel;
    protected float rainLevel;
    protected float oThunderLevel;
    protected float thunderLevel;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    /** The players in this level. */
    public abstract List<? extends Player> players();

    // ---- blocks ----

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets a block; the old one's onRemove runs and an EntityBlock gets its block entity. False when nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        old.onRemove(this, key, state, false);
        sendBlockUpdated(key, old, state, flags);
        if (state.getBlock() instanceof EntityBlock eb && !blockEntities.containsKey(key)) {
            BlockEntity be = eb.newBlockEntity(key, state);
            if (be != null) setBlockEntity(be);
        }
        return true;
    }

    /** Tells who renders this level that the block changed; the stand-in level itself keeps nobody to tell. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks a block: its drops (dropBlock), then air, so the old block's onRemove runs. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos);
        return removeBlock(pos, false);
    }

    public java.util.Collection<BlockEntity> getBlockEntities() {
        return blockEntities.values();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** One above the highest non-air block of the column, or the bottom of the world. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        for (BlockPos p : blocks.keySet()) {
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top) top = p.getY() + 1;
        }
        return top;
    }

    /** Sky light 15 where no block stands above the position in its column, else 0; no block emits light. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return BIOME;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Every entity (players included) this level lists. */
    public List<Entity> getAllEntities() {
        return entities;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public float getRainLevel(float partialTick) {
        return Mth.lerp(partialTick, oRainLevel, rainLevel);
    }

    public void setRainLevel(float level) {
        oRainLevel = rainLevel = Mth.clamp(level, 0f, 1f);
    }

    public float getThunderLevel(float partialTick) {
        return Mth.lerp(partialTick, oThunderLevel, thunderLevel) * getRainLevel(partialTick);
    }

    public void setThunderLevel(float level) {
        oThunderLevel = thunderLevel = Mth.clamp(level, 0f, 1f);
    }

}
