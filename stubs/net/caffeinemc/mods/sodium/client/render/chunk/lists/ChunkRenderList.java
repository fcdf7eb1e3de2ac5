// Stand-in for Sodium's ChunkRenderList (net.caffeinemc.mods.sodium.client.render.chunk.lists): the sections of one
// region to draw this frame. Holds the current members and their 0.6 forms (reset(int), add(RenderSection)).
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;

public class ChunkRenderList {
    private final RenderRegion region;
    private final int[] sections = new int[RenderRegion.REGION_SIZE];
    private int size;

    public ChunkRenderList(RenderRegion region) {
        this.region = region;
    }

    /** Starts the list for a frame (the stand-in keeps no per-frame state); clearSections false keeps the sections listed. */
    public void reset(int frame, boolean clearSections) {
        if (clearSections) size = 0;
    }

    public void reset(int frame) {
        reset(frame, true);
    }

    /** Lists a section that has block geometry. */
    public void add(int sectionIndex, int flags) {
        if ((flags & RenderSection.HAS_BLOCK_GEOMETRY) != 0) sections[size++] = sectionIndex;
    }

    public void add(RenderSection section) {
        add(section.getSectionIndex(), section.getFlags());
    }

    public int size() {
        return size;
    }

    public int getSectionIndex(int i) {
        return sections[i];
    }

    public RenderRegion getRegion() {
        return region;
    }
}
