// Stand-in for Minecraft's VertexSorting (com.mojang.blaze3d.vertex): the named sort orders; the stand-in never sorts.
package com.mojang.blaze3d.vertex;

public final class VertexSorting {
    public static final VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting();
    public static final VertexSorting ORTHOGRAPHIC_Z = new VertexSorting();

    private VertexSorting() {}
}
