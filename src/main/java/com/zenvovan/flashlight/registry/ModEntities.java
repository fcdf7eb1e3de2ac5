/*
 * Registers the placed flashlight entity type under the mod's namespace. The deferred register is
 * attached to the mod event bus through register.
 */
package com.zenvovan.flashlight.registry;

import com.zenvovan.flashlight.entity.PlacedFlashlightEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "omegaflashlight");

    /**
     * The entity is a small 0.3 by 0.3 box in the MISC category. It has a short client tracking
     * range and sends updates every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlacedFlashlightEntity>> PLACED_FLASHLIGHT =
            ENTITY_TYPES.register("placed_flashlight", () ->
                    EntityType.Builder.of(PlacedFlashlightEntity::new, MobCategory.MISC)
                            .sized(0.3f, 0.3f)
                            .clientTrackingRange(16)
                            .updateInterval(20)
                            .build("placed_flashlight"));

    private ModEntities() {}

    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
