/*
 * Hooks the end of Iris program binding so every bind pushes the flashlight uniform values into
 * the newly current GL program.
 */
package com.zenvovan.flashlight.mixin.iris;

import com.zenvovan.flashlight.compat.iris.IrisUniformUpload;

import net.irisshaders.iris.gl.program.Program;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Iris path — Program.use TAIL. Uploads the flashlight uniforms to whichever
 * program Iris just bound.
 */
@Mixin(value = Program.class, remap = false)
public class ProgramUseMixin {

    /**
     * TAIL, so the bind has already happened; require = 0 lets loading go on if no target matches.
     */
    @Inject(method = "use", at = @At("TAIL"), require = 0, remap = false)
    private void omegaflashlight$uploadFlashlight(CallbackInfo ci) {
        // The program id comes from GL state, not from the Program object.
        int prog = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        // Zero means no program is bound, so there is nothing to upload to.
        if (prog == 0) return;
        IrisUniformUpload.uploadTo(prog);
    }
}
