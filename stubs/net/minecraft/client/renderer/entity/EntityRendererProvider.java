// Stand-in for Minecraft's EntityRendererProvider (net.minecraft.client.renderer.entity): makes an entity renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is made with (nothing the stand-in renderers read). */
    class Context {
    }
}
