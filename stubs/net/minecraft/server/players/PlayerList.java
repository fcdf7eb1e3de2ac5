// Stand-in for Minecraft's PlayerList (net.minecraft.server.players): the players on the server; a player who leaves is
// saved and loaded back on the next login, which posts PlayerEvent.PlayerLoggedInEvent.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** A player joins: what was saved when a player with the same UUID left is loaded back, it enters its level, and
     *  PlayerEvent.PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = savedPlayers.get(player.getUUID());
        if (saved != null) player.load(saved);
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The player logs out: its menu closes, its data is kept for its next login, and it leaves its level. */
    public void remove(ServerPlayer player) {
        player.doCloseContainer();
        savedPlayers.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        players.remove(player);
    }
}
