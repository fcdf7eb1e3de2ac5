/*
 * Exposes the particle engine's map of live particles, grouped by render type, through a generated
 * getter.
 */
package com.zenvovan.flashlight.mixin;

import java.util.Map;
import java.util.Queue;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** ParticleEngine-in hissəcik siyahısına giriş. */
@Mixin(ParticleEngine.class)
public interface ParticleEngineParticlesAccessor {

    /**
     * Returns the engine's own map, so iterating it walks the particles the engine currently
     * holds.
     */
    @Accessor("particles")
    Map<ParticleRenderType, Queue<Particle>> omegaflashlight$getParticles();
}
