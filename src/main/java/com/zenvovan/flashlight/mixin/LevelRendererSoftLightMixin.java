package com.zenvovan.flashlight.mixin;

import com.zenvovan.flashlight.client.FlashlightVisibility;
import com.zenvovan.flashlight.client.ShadowMapRenderer;
import com.zenvovan.flashlight.client.SoftLightUniforms;
import com.zenvovan.flashlight.client.WorldRenderState;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Vanilla terrain path (OmegaMixinPlugin skips it when Sodium is present; ShadowPassTrigger does
 * the same work there): before the first terrain layer, the lights are culled against this frame's
 * view, the shadow atlas is drawn, the frame's lights are gathered for the shaders, and both shadow
 * textures are bound for the terrain shaders.
 */
@Mixin(LevelRenderer.class)
public class LevelRendererSoftLightMixin {

    @Inject(method = "renderSectionLayer", at = @At("HEAD"))
    private void omegaflashlight$beforeTerrain(RenderType renderType, double camX, double camY, double camZ,
                                               Matrix4f frustumMatrix, Matrix4f projectionMatrix, CallbackInfo ci) {
        // Solid is drawn first, so this runs once per frame, before any terrain.
        if (renderType != RenderType.solid() || !WorldRenderState.inWorld) return;
        FlashlightVisibility.update(new Matrix4f(projectionMatrix).mul(frustumMatrix), camX, camY, camZ);
        ShadowMapRenderer.renderShadowPass((LevelRenderer) (Object) this, camX, camY, camZ);
        // Gathered after culling and the pass, so invisible lights are zeroed and an active pass counts.
        SoftLightUniforms.ensureGathered(camX, camY, camZ);
        ShadowMapRenderer.bindTexture();
        ShadowMapRenderer.bindColorTexture();
    }
}
