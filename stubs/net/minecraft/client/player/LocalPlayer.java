// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): this client's player; messages are printed.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name, Inventory inventory) {
        super(level, name, inventory);
    }

    /** Chat prints {@code [CHAT] text}; the action bar prints {@code [ACTIONBAR] text} and shows as the overlay. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[ACTIONBAR] " : "[CHAT] ") + message.getString());
    }

    /** Closes the open menu here and tells the server. */
    @Override
    public void closeContainer() {
        Minecraft mc = Minecraft.getInstance();
        if (containerMenu != inventoryMenu && mc != null && mc.gameMode != null) {
            mc.gameMode.handleContainerClose(containerMenu.containerId);
        }
        super.closeContainer();
    }
}
