// Stand-in for Minecraft's RemotePlayer (net.minecraft.client.player): another player, as this client sees them.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name, Inventory inventory) {
        super(level, name, inventory);
    }
}
