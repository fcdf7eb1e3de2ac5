/*
 * Lets outside code call ViewArea's getRenderSectionAt, to find the render section that holds a
 * given block position.
 */
package com.zenvovan.flashlight.mixin;

import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** ViewArea-nın getRenderSectionAt metodunu çağırmaq üçün. */
@Mixin(ViewArea.class)
public interface ViewAreaInvoker {

    /**
     * What this returns for positions outside the loaded view area depends on ViewArea itself, so
     * callers should allow for null.
     */
    @Invoker("getRenderSectionAt")
    SectionRenderDispatcher.RenderSection omegaflashlight$getRenderSectionAt(BlockPos pos);
}
