// Stand-in for Minecraft's Font (net.minecraft.client.gui): a Java2D font whose metrics match what GuiGraphics draws.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final Graphics2D measure;

    public Font() {
        measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        applyHints(measure);
        measure.setFont(awtFont);
    }

    /** The hints both measuring and drawing use, so widths agree with what is drawn. */
    static void applyHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    /** The ascent of the drawn glyphs: text drawn at y has its baseline at y + ascent(). */
    int ascent() {
        return measure.getFontMetrics().getAscent();
    }

    public int width(String text) {
        return text == null || text.isEmpty() ? 0 : measure.getFontMetrics().stringWidth(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
