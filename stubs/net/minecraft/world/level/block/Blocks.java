// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block): the vanilla blocks the mod and the host name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * WATER is a plain Block here, unlike Minecraft's LiquidBlock; BlockState gives it water by
 * comparing identity with this field.
 */
public final class Blocks {
    public static final Block AIR = register("air", 0f);
    public static final Block STONE = register("stone", 1.5f);
    public static final Block GLASS = register("glass", 0.3f);
    public static final Block RED_STAINED_GLASS = register("red_stained_glass",
            new StainedGlassBlock(DyeColor.RED, BlockBehaviour.Properties.of().strength(0.3f)));
    public static final Block WATER = register("water", 100f);

    private Blocks() {}

    private static Block register(String name, float strength) {
        return register(name, new Block(BlockBehaviour.Properties.of().strength(strength)));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + name, block);
    }
}
