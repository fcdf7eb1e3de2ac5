// Stand-in for Minecraft's Biome (net.minecraft.world.level.biome): one rainy biome everywhere.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    public boolean hasPrecipitation() {
        return true;
    }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        return Precipitation.RAIN;
    }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}
