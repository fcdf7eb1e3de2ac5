// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): the client's view of the server level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Client side of the one level: blocks, time, weather and non-player entities are read from the server's level
 * (the same objects); the players are the client's own (LocalPlayer, RemotePlayer), added with addFreshEntity.
 */
public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(true);
        this.server = server;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    /** The server level's entities other than players, then this client's players. */
    @Override
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : server.getAllEntities()) if (!(e instanceof Player)) out.add(e);
        out.addAll(entities);
        return out;
    }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = getAllEntities();
        out.removeIf(Entity::isRemoved);
        return out;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return server.getHeight(type, x, z);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public float getRainLevel(float partialTick) {
        return server.getRainLevel(partialTick);
    }

    @Override
    public float getThunderLevel(float partialTick) {
        return server.getThunderLevel(partialTick);
    }
}
