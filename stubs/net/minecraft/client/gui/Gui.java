// Stand-in for Minecraft's Gui (net.minecraft.client.gui): the in-game HUD; the overlay (action bar) message is printed and drawn.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        System.out.println("[OVERLAY] " + message.getString());
        this.overlayMessage = message;
        this.overlayMessageTime = 60;
    }

    /** Host-facing, once per client tick: the overlay message shows for 60 ticks. */
    public void tick() {
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
    }

    /** Host-facing: draws the HUD (the last overlay message above the hotbar), then posts RenderGuiEvent.Post. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (overlayMessage != null) {
            graphics.drawCenteredString(minecraft.font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFF);
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
    }
}
