package com.zenvovan.flashlight.client;

import net.neoforged.fml.ModContainer;

/**
 * Non-instantiable holder; register leaves the container untouched.
 */
public final class ClientConfigScreenRegistrar {
    private ClientConfigScreenRegistrar() {
    }

    public static void register(final ModContainer modContainer) {
    }
}
