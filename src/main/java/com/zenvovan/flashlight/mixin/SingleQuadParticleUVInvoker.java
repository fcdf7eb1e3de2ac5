/*
 * Lets outside code call a single-quad particle's protected texture coordinate getters, for the U
 * and V bounds of its sprite.
 */
package com.zenvovan.flashlight.mixin;

import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** {@link SingleQuadParticle}-in getU0/getU1/getV0/getV1 metodlarını çağırmaq üçün. */
@Mixin(SingleQuadParticle.class)
public interface SingleQuadParticleUVInvoker {

    /**
     * Each invoker calls the particle's own method, so the values follow its current sprite.
     */
    @Invoker("getU0")
    float omegaflashlight$getU0();

    @Invoker("getU1")
    float omegaflashlight$getU1();

    @Invoker("getV0")
    float omegaflashlight$getV0();

    @Invoker("getV1")
    float omegaflashlight$getV1();
}
