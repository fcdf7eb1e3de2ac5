package com.zenvovan.flashlight.mixin.iris;

import com.google.common.collect.ImmutableSet;
import com.zenvovan.flashlight.compat.iris.IrisUniformUpload;
import com.zenvovan.flashlight.compat.iris.IrisVolumetricBeamRenderer;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.targets.RenderTargets;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the volumetric beam when Iris starts finalizing level rendering, using the
 * pipeline's render targets and the set of buffers flipped after translucents.
 */
@Mixin(value = IrisRenderingPipeline.class, remap = false)
public abstract class IrisRenderingPipelineMixin {

    @Shadow(remap = false) @Final private RenderTargets renderTargets;

    @Shadow(remap = false) public abstract ImmutableSet<Integer> getFlippedAfterTranslucent();

    /**
     * Fires at the HEAD of {@code finalizeLevelRendering}.
     */
    @Inject(method = "finalizeLevelRendering", at = @At("HEAD"), require = 0, remap = false)
    private void omegaflashlight$volumetricBeam(CallbackInfo ci) {
        // Runs before any of Iris's own finalize work. Because require = 0, a missing target
        // method just skips this hook instead of failing the mixin.
        IrisVolumetricBeamRenderer.renderIris(this.renderTargets, this.getFlippedAfterTranslucent());
    }

    /**
     * A new pipeline (a shader pack load, reload or switch) has linked new programs, which may
     * reuse the ids of deleted ones, so the uniform locations cached per id are dropped.
     */
    @Inject(method = "<init>", at = @At("RETURN"), require = 0, remap = false)
    private void omegaflashlight$newPrograms(CallbackInfo ci) {
        IrisUniformUpload.invalidate();
    }
}
