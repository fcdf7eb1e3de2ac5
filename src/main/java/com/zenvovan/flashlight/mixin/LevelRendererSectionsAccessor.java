/*
 * Exposes two private LevelRenderer fields, the list of visible render sections and the view area,
 * to other code through generated getters.
 */
package com.zenvovan.flashlight.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** LevelRenderer-in gizli sahələrinə giriş. */
@Mixin(LevelRenderer.class)
public interface LevelRendererSectionsAccessor {

    /**
     * Returns the renderer's own list object, so callers see its current contents.
     */
    @Accessor("visibleSections")
    ObjectArrayList<SectionRenderDispatcher.RenderSection> omegaflashlight$getVisibleSections();

    /**
     * The view area can be used together with ViewAreaInvoker to look up the section at a block
     * position.
     */
    @Accessor("viewArea")
    ViewArea omegaflashlight$getViewArea();
}
