/*
 * Registers the dye table block entity type under the mod's namespace. register must be given the
 * mod event bus for the deferred entry to be created.
 */
package com.zenvovan.flashlight.registry;

import com.zenvovan.flashlight.block.DyeTableBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "omegaflashlight");

    /**
     * The block holder is read inside the supplier, so it resolves only when block entity types
     * are registered, after blocks exist.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DyeTableBlockEntity>> DYE_TABLE =
            BLOCK_ENTITIES.register("dye_table", () ->
                    BlockEntityType.Builder.of(DyeTableBlockEntity::new, ModBlocks.DYE_TABLE.get())
                            .build(null));

    private ModBlockEntities() {}

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
