// Stand-in for Minecraft's EntityRenderers (net.minecraft.client.renderer.entity): the renderer providers
// registered per entity type (filled by EntityRenderersEvent.RegisterRenderers).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRenderers() {}

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    static EntityRendererProvider<?> get(EntityType<?> type) {
        return PROVIDERS.get(type);
    }
}
