// Stand-in for Minecraft's ParticleEngine (net.minecraft.client.particle): the live particles grouped by render
// type, ticked with the client; the stand-in does not draw them.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;

public class ParticleEngine {
    private final Map<ParticleRenderType, Queue<Particle>> particles = new IdentityHashMap<>();

    public void add(Particle particle) {
        particles.computeIfAbsent(particle.getRenderType(), t -> new ArrayDeque<>()).add(particle);
    }

    /** Ticks every particle and drops the dead ones. */
    public void tick() {
        for (Queue<Particle> queue : particles.values()) {
            queue.forEach(Particle::tick);
            queue.removeIf(p -> !p.isAlive());
        }
    }
}
