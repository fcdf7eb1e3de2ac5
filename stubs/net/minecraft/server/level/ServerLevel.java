// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): the server's level; ticks time, weather and
// entities (players included), and hands each block change to the client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** Where a changed block goes to the client (the game sends it in a packet); the host sets it. */
    public static Consumer<BlockPos> blockUpdatedHook;

    private boolean raining;
    private boolean thundering;
    private int clearWeatherTime;
    private int weatherTime;

    public ServerLevel() {
        super(false);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (blockUpdatedHook != null) blockUpdatedHook.accept(pos);
    }

    /** Sets the weather: clear for {@code clearTime} ticks, or rain/thunder for {@code weatherTime} ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.weatherTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** One tick: game time, weather (rain and thunder fade by 0.01 a tick toward their state), then entities. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
        } else if (weatherTime > 0 && --weatherTime == 0) {
            raining = false;
            thundering = false;
        }
        oRainLevel = rainLevel;
        rainLevel = Math.max(0f, Math.min(1f, rainLevel + (raining ? 0.01f : -0.01f)));
        oThunderLevel = thunderLevel;
        thunderLevel = Math.max(0f, Math.min(1f, thunderLevel + (thundering ? 0.01f : -0.01f)));
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}
