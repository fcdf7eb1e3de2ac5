// Stand-in for FML's FMLEnvironment (net.neoforged.fml.loading): the physical side the game runs on (the host is
// a client with an integrated server).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
