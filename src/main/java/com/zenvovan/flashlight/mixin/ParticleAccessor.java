/*
 * Exposes a particle's current position, previous position and alpha through generated getters,
 * for code that needs these protected fields from outside the class.
 */
package com.zenvovan.flashlight.mixin;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * {@link Particle} üçün mövqe və şəffaflıq sahələrinə giriş.
 */
@Mixin(Particle.class)
public interface ParticleAccessor {

    @Accessor("x")
    double omegaflashlight$getX();

    @Accessor("y")
    double omegaflashlight$getY();

    @Accessor("z")
    double omegaflashlight$getZ();

    /**
     * Together with x, y and z, the previous-tick coordinates allow a position to be interpolated
     * by partial tick.
     */
    @Accessor("xo")
    double omegaflashlight$getXO();

    @Accessor("yo")
    double omegaflashlight$getYO();

    @Accessor("zo")
    double omegaflashlight$getZO();

    @Accessor("alpha")
    float omegaflashlight$getAlpha();
}
