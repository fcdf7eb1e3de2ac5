package com.zenvovan.flashlight.mixin.iris;

import com.zenvovan.flashlight.compat.iris.IrisShaderInjector;

import java.util.HashMap;
import java.util.Map;

import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.pipeline.transform.TransformPatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shader injection — intercepts {@code TransformPatcher.patchVanilla}/{@code
 * patchSodium} at RETURN and passes the patched fragment source through
 * {@link IrisShaderInjector}. If the injector returns null or an unchanged
 * source, the original result is kept; otherwise a copy of the map with the
 * new fragment source is returned.
 */
@Mixin(value = TransformPatcher.class, remap = false)
public class TransformPatcherMixin {

    /**
     * Because require = 0, the hook is skipped rather than failing when patchVanilla is absent.
     */
    @Inject(method = "patchVanilla", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private static void omegaflashlight$injectVanilla(CallbackInfoReturnable<Map<PatchShaderType, String>> cir) {
        omegaflashlight$patchFrag(cir, "vanilla");
    }

    @Inject(method = "patchSodium", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private static void omegaflashlight$injectSodium(CallbackInfoReturnable<Map<PatchShaderType, String>> cir) {
        omegaflashlight$patchFrag(cir, "sodium");
    }

    /**
     * The tag names which patch path produced the source and is passed to the injector unchanged.
     */
    private static void omegaflashlight$patchFrag(CallbackInfoReturnable<Map<PatchShaderType, String>> cir, String tag) {
        Map<PatchShaderType, String> map = cir.getReturnValue();
        // A missing map or missing fragment entry keeps Iris's result untouched.
        if (map == null) return;
        String fsh = map.get(PatchShaderType.FRAGMENT);
        if (fsh == null) return;
        String patched = IrisShaderInjector.injectFragment(fsh, tag);
        // A null or identical result leaves the original map in place, so no copy is made.
        if (patched == null || patched.equals(fsh)) return;
        // The map Iris returned is copied, not edited, so the map it built is never modified.
        Map<PatchShaderType, String> copy = new HashMap<>(map);
        copy.put(PatchShaderType.FRAGMENT, patched);
        cir.setReturnValue(copy);
    }
}
