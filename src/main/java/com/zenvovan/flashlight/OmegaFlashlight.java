package com.zenvovan.flashlight;

import com.zenvovan.flashlight.client.ClientConfigScreenRegistrar;
import com.zenvovan.flashlight.client.FlashlightTestLight;
import com.zenvovan.flashlight.registry.ModBlockEntities;
import com.zenvovan.flashlight.registry.ModBlocks;
import com.zenvovan.flashlight.registry.ModDataComponents;
import com.zenvovan.flashlight.registry.ModEntities;
import com.zenvovan.flashlight.registry.ModItems;
import com.zenvovan.flashlight.registry.ModMenuTypes;
import com.zenvovan.flashlight.registry.ModRecipeSerializers;
import com.zenvovan.flashlight.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * The mod's entry point, constructed by the loader with the mod event bus and this mod's container.
 */
@Mod("omegaflashlight")
public final class OmegaFlashlight {

    public OmegaFlashlight(IEventBus modEventBus, ModContainer modContainer) {
        // Each register must be attached during construction, before the registry events fire.
        ModDataComponents.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModRecipeSerializers.register(modEventBus);
        ModSounds.register(modEventBus);
        // A STARTUP config is loaded here, before the registry events build the batteries from it; its Loading
        // event comes before Config's subscriber is registered, so the cache is filled as onLoad would.
        modContainer.registerConfig(ModConfig.Type.STARTUP, Config.SPEC);
        Config.refreshFromSpec();
        FlashlightTestLight.restore();
        if (FMLEnvironment.dist.isClient()) {
            ClientConfigScreenRegistrar.register(modContainer);
        }
    }
}
