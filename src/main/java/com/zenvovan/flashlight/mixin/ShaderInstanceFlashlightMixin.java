/*
 * Hooks every shader instance in two places: its resource provider is routed through
 * VerityShaderRewriter at construction, and at the end of each apply the flashlight uniforms are
 * set. Uniform handles are looked up once per shader and cached in a weak map. When no soft light
 * is active, or rendering is outside the world, the on flag is set to zero, and a per-shader clear
 * generation skips repeat uploads. When active, the flag is set to one, the inverse view rotation
 * is uploaded, and SoftLightUniforms receives the camera position.
 */
package com.zenvovan.flashlight.mixin;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zenvovan.flashlight.client.FlashlightProfiler;
import com.zenvovan.flashlight.client.OmegaEntityUniformRefs;
import com.zenvovan.flashlight.client.SoftLightUniforms;
import com.zenvovan.flashlight.client.VerityShaderRewriter;
import com.zenvovan.flashlight.client.WorldRenderState;

import java.util.IdentityHashMap;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hər bind edilən shader üçün {@code VerityFlashEntitiesOn} və {@code VerityInvViewRot}
 * uniform-larını yeniləyir.
 */
@Mixin(ShaderInstance.class)
public class ShaderInstanceFlashlightMixin {

    /**
     * Shader mənbələri {@link VerityShaderRewriter} vasitəsilə oxunur.
     */
    @ModifyVariable(method = "<init>", at = @At("HEAD"), argsOnly = true, index = 1)
    private static ResourceProvider omegaflashlight$wrapResourceProvider(ResourceProvider provider) {
        // Replaces the constructor's provider argument, so every source the shader loads passes
        // through the rewriter.
        return VerityShaderRewriter.wrap(provider);
    }

    /**
     * Scratch matrices are reused on every apply, which avoids allocating new ones on each shader
     * bind.
     */
    private static final Matrix4f OMEGA_SCRATCH_MV = new Matrix4f();
    private static final Matrix3f OMEGA_SCRATCH_ROT = new Matrix3f();

    /** Hər shader üçün sonuncu söndürmə nəsli — təkrar yükləmənin qarşısını alır */
    private static final IdentityHashMap<ShaderInstance, Integer> OMEGA_ENTITY_CLEARED = new IdentityHashMap<>();

    /**
     * Weak keys let cache entries go away once a shader instance is no longer referenced.
     */
    private static final WeakHashMap<ShaderInstance, OmegaEntityUniformRefs> OMEGA_UNIFORM_CACHE = new WeakHashMap<>();

    private static OmegaEntityUniformRefs omegaRefs(ShaderInstance self) {
        OmegaEntityUniformRefs r = OMEGA_UNIFORM_CACHE.get(self);
        if (r == null) {
            r = new OmegaEntityUniformRefs();
            OMEGA_UNIFORM_CACHE.put(self, r);
        }
        // A lookup that returns null is cached too, so shaders without these uniforms are checked
        // only once.
        if (!r.resolved) {
            r.invRot = self.getUniform("VerityInvViewRot");
            r.flashOn = self.getUniform("VerityFlashEntitiesOn");
            r.resolved = true;
        }
        return r;
    }

    @Inject(method = "apply", at = @At("TAIL"))
    private void omegaflashlight$flashlightUniforms(CallbackInfo ci) {
        FlashlightProfiler.countShaderBind();
        long omegaProfT = FlashlightProfiler.begin();
        try {
        ShaderInstance self = (ShaderInstance) (Object) this;
        OmegaEntityUniformRefs refs = omegaRefs(self);
            Uniform invRot = refs.invRot;
            // Shaders that lack the on flag are skipped entirely, including the rotation and
            // soft-light uploads.
            if (refs.flashOn == null) {
            return; // Bu shader-də fener uniform-u yoxdur
        }

        boolean inWorld = WorldRenderState.inWorld;
        boolean active = inWorld && SoftLightUniforms.anyActive();

        if (!active) {
                // If this shader has already received the zero for the current clear generation,
                // nothing is uploaded; for example, with generation 7 stored, later applies return
                // early until clearGen changes.
                int gen = SoftLightUniforms.clearGen();
                Integer g = OMEGA_ENTITY_CLEARED.get(self);
                if (g != null && g == gen) return;
                Uniform flashOff = refs.flashOn;
            if (flashOff != null) { flashOff.set(0); flashOff.upload(); }
                OMEGA_ENTITY_CLEARED.put(self, gen);
                return;
            }

            // Clearing the map once lighting is active makes the next inactive period upload the
            // zero to each shader again.
            if (!OMEGA_ENTITY_CLEARED.isEmpty()) OMEGA_ENTITY_CLEARED.clear();
            Uniform flashOn = refs.flashOn;
            if (flashOn != null) { flashOn.set(1); flashOn.upload(); }
        if (invRot != null) {
            // JOML's Matrix3f.set takes the upper-left 3x3 of the model-view matrix, its rotation
            // part, and inverting that gives the view-to-world rotation.
            OMEGA_SCRATCH_ROT.set(OMEGA_SCRATCH_MV.set(RenderSystem.getModelViewMatrix()));
            OMEGA_SCRATCH_ROT.invert();
            invRot.set(OMEGA_SCRATCH_ROT);
            invRot.upload();
        }

            Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            // Camera coordinates are passed so SoftLightUniforms can set any camera-relative
            // values on this shader.
            SoftLightUniforms.apply(self, cam.x, cam.y, cam.z);
        } finally {
            // Being in finally, the profiler section is closed on every path, including the early
            // returns.
            FlashlightProfiler.end(FlashlightProfiler.Section.SHADER_APPLY_HOOK, omegaProfT);
        }
    }
}
