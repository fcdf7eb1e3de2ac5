/*
 * Keeps the mod's deferred block register with its single dye table entry, whose supplier builds
 * the block with a strength of 2.5 only when the register is attached to the mod event bus and the
 * block registry event fires.
 */
package com.zenvovan.flashlight.registry;

import com.zenvovan.flashlight.block.DyeTableBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    /**
     * Entries take the register's namespace, so the table's id is omegaflashlight:dye_table.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("omegaflashlight");

    /** The dye table; ModItems adds its block item and ModBlockEntities its block entity. */
    public static final DeferredBlock<Block> DYE_TABLE = BLOCKS.register("dye_table",
            () -> new DyeTableBlock(BlockBehaviour.Properties.of().strength(2.5f)));

    private ModBlocks() {}

    public static void register(IEventBus modEventBus) {
        // Calling this twice on one bus would attach the same register again.
        BLOCKS.register(modEventBus);
    }
}
