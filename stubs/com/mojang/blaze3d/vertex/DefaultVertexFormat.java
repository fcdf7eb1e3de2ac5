// Stand-in for Minecraft's DefaultVertexFormat (com.mojang.blaze3d.vertex): the vertex formats the mod and the
// stand-in renderer use, with the attribute names core shaders declare.
package com.mojang.blaze3d.vertex;

import org.lwjgl.opengl.GL11;

public final class DefaultVertexFormat {
    private static final VertexFormat.Element POSITION_E = new VertexFormat.Element("Position", GL11.GL_FLOAT, 3, false, false);
    private static final VertexFormat.Element COLOR_E = new VertexFormat.Element("Color", GL11.GL_UNSIGNED_BYTE, 4, true, false);
    private static final VertexFormat.Element UV0_E = new VertexFormat.Element("UV0", GL11.GL_FLOAT, 2, false, false);
    private static final VertexFormat.Element UV1_E = new VertexFormat.Element("UV1", GL11.GL_SHORT, 2, false, true);
    private static final VertexFormat.Element UV2_E = new VertexFormat.Element("UV2", GL11.GL_SHORT, 2, false, true);
    private static final VertexFormat.Element NORMAL_E = new VertexFormat.Element("Normal", GL11.GL_BYTE, 3, true, false);

    public static final VertexFormat POSITION = new VertexFormat(POSITION_E);
    public static final VertexFormat POSITION_COLOR = new VertexFormat(POSITION_E, COLOR_E);
    public static final VertexFormat POSITION_TEX = new VertexFormat(POSITION_E, UV0_E);
    public static final VertexFormat BLOCK = new VertexFormat(POSITION_E, COLOR_E, UV0_E, UV2_E, NORMAL_E);
    public static final VertexFormat NEW_ENTITY = new VertexFormat(POSITION_E, COLOR_E, UV0_E, UV1_E, UV2_E, NORMAL_E);

    private DefaultVertexFormat() {}
}
