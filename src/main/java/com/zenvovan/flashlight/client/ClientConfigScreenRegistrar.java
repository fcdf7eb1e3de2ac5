package com.zenvovan.flashlight.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Non-instantiable holder; register gives the container the factory that opens the config screen
 * from the mod list.
 */
public final class ClientConfigScreenRegistrar {
    private ClientConfigScreenRegistrar() {
    }

    public static void register(final ModContainer modContainer) {
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, parent) -> new OmegaFlashlightConfigScreen(parent));
    }
}
