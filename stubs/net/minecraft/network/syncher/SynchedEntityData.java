// Stand-in for Minecraft's SynchedEntityData (net.minecraft.network.syncher): an entity's synced values, with ids
// numbered per class after those of its superclasses.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /** The next id for {@code clazz}: one past the last id of the class or its nearest superclass with ids. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(clazz)) {
            id = LAST_ID.get(clazz) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    parent = LAST_ID.get(c);
                    break;
                }
            }
            id = parent + 1;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    /**
     * This stub only stores the value, unlike Minecraft, where a changed value also marks the
     * entry dirty for syncing and calls the entity's onSyncedDataUpdated.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        values[accessor.id()] = value;
    }

    public static class Builder {
        private final Object owner;
        private final List<Object> values = new ArrayList<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            while (values.size() <= id) values.add(null);
            if (values.get(id) != null) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            values.set(id, value);
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) == null) {
                    throw new IllegalStateException("Entity " + owner.getClass() + " has not defined synched data value " + i);
                }
            }
            return new SynchedEntityData(values.toArray());
        }
    }
}
