// Stand-in for Minecraft's AbstractSliderButton (net.minecraft.client.gui.components): a 0..1 slider set from the mouse x.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's slider, the arrow keys do not change this value, because keyPressed is not
 * overridden here.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_W = 8;
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    /** The handle's centre follows the mouse; the track is the width less the handle. */
    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + HANDLE_W / 2.0)) / (width - HANDLE_W));
    }

    private void setValue(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, active ? 0xFF303030 : 0xFF202020);
        int hx = getX() + (int) (value * (width - HANDLE_W));
        renderPanel(graphics, hx, getY(), HANDLE_W, height);
        renderMessage(graphics);
    }
}
