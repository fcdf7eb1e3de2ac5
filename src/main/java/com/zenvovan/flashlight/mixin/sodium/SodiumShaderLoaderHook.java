package com.zenvovan.flashlight.mixin.sodium;

import com.zenvovan.flashlight.compat.sodium.SodiumShaderPatcher;

import net.caffeinemc.mods.sodium.client.gl.shader.ShaderLoader;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sodium path — every shader source Sodium loads passes through SodiumShaderPatcher on its way to
 * the GL compiler; the patcher changes only the chunk shaders it recognises.
 */
@Mixin(value = ShaderLoader.class, remap = false)
public abstract class SodiumShaderLoaderHook {

    @Inject(method = "getShaderSource", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private static void omegaflashlight$patchChunkShader(ResourceLocation name, CallbackInfoReturnable<String> cir) {
        cir.setReturnValue(SodiumShaderPatcher.patch(cir.getReturnValue()));
    }
}
