// Stand-in for Minecraft's AbstractClientPlayer (net.minecraft.client.player): a player as the client level holds it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** {@code inventory}: the same Inventory as the server's copy of this player, or null for a new one. */
    protected AbstractClientPlayer(ClientLevel level, String name, Inventory inventory) {
        super(level, name, inventory);
    }
}
