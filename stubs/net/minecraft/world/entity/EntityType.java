// Stand-in for Minecraft's EntityType (net.minecraft.world.entity): an entity kind with its factory and size;
// the vanilla types the stand-ins use are registered under minecraft ids.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM =
            register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    /** Player entities are built by their own constructors; the type carries their size. */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER =
            register("player", Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f));
    /** A plain living entity under the warden's id (for the flashlight's flicker mobs). */
    public static final EntityType<LivingEntity> WARDEN =
            register("warden", Builder.<LivingEntity>of(LivingEntity::new, MobCategory.MONSTER).sized(0.9f, 2.9f));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, "minecraft:" + name, builder.build(name));
    }

    /** A new entity of this type in the level, or null for types built elsewhere (players). */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }


    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }



    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f;
        private float height = 1.8f;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** The category matters to spawning, which the stand-ins leave out. */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Entity tracking is not part of the stand-ins, so range and interval are not kept. */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        /** The id is only a name for data fixers in the real game; unused here. */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, width, height);
        }
    }
}
