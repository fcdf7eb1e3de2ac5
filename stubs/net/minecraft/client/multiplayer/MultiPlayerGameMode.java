// Stand-in for Minecraft's MultiPlayerGameMode (net.minecraft.client.multiplayer): menu clicks the client sends to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/** Each call goes to the {@link ServerLink} the host installs, which hands it to the server side. */
public class MultiPlayerGameMode {
    private final ServerLink link;

    public MultiPlayerGameMode(ServerLink link) {
        this.link = link;
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        link.slotClick(containerId, slotId, button, type);
    }

    /** The client closed the menu (LocalPlayer.closeContainer). */
    public void handleContainerClose(int containerId) {
        link.closeContainer(containerId);
    }

    /** Host-facing: what the host does with the client's menu actions. */
    public interface ServerLink {
        void slotClick(int containerId, int slotId, int button, ClickType type);

        void closeContainer(int containerId);
    }
}
