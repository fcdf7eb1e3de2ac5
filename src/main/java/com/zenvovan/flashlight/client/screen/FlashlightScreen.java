package com.zenvovan.flashlight.client.screen;

import com.zenvovan.flashlight.menu.FlashlightMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Flashlight UI: the two battery slots and the lamp slot above the player inventory, all drawn
 * from the flat {@code flashlight.png} panel (176x166, centered by the base screen).
 */
public class FlashlightScreen extends AbstractContainerScreen<FlashlightMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("omegaflashlight", "textures/gui/flashlight.png");

    public FlashlightScreen(FlashlightMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
