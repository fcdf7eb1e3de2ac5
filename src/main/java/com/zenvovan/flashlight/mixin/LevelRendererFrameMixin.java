package com.zenvovan.flashlight.mixin;

import com.zenvovan.flashlight.client.SoftLightUniforms;
import com.zenvovan.flashlight.client.WorldRenderState;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets every level render, on the vanilla and the Sodium path alike: {@link WorldRenderState#inWorld}
 * is true only inside it, and each frame starts a new light gather.
 */
@Mixin(LevelRenderer.class)
public class LevelRendererFrameMixin {

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void omegaflashlight$beginWorld(CallbackInfo ci) {
        WorldRenderState.inWorld = true;
        SoftLightUniforms.beginFrame();
    }

    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void omegaflashlight$endWorld(CallbackInfo ci) {
        WorldRenderState.inWorld = false;
    }
}
