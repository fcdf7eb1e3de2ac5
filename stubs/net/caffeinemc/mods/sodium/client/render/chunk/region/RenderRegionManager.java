// Stand-in for Sodium's RenderRegionManager (net.caffeinemc.mods.sodium.client.render.chunk.region): the loaded regions.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sodium frees regions left without sections; here created regions stay loaded.
 */
public class RenderRegionManager {
    private final Map<Long, RenderRegion> regions = new LinkedHashMap<>();

    public Collection<RenderRegion> getLoadedRegions() {
        return regions.values();
    }

    /** The region holding the section, created on first use. */
    public RenderRegion forSection(int sectionX, int sectionY, int sectionZ) {
        int x = Math.floorDiv(sectionX, RenderRegion.REGION_WIDTH);
        int y = Math.floorDiv(sectionY, RenderRegion.REGION_HEIGHT);
        int z = Math.floorDiv(sectionZ, RenderRegion.REGION_LENGTH);
        return regions.computeIfAbsent((x & 0x1FFFFFL) << 42 | (y & 0x1FFFFFL) << 21 | (z & 0x1FFFFFL), k -> new RenderRegion(x, y, z));
    }
}
