// Stand-in for FML's ModList (net.neoforged.fml): which mod ids are loaded and their containers. Null until the
// loader creates it.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static ModList instance;

    private final Set<String> loaded;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList(Collection<String> loadedModIds) {
        this.loaded = new LinkedHashSet<>(loadedModIds);
    }

    public static ModList get() {
        return instance;
    }

    /** Creates the mod list for this game session. */
    public static ModList create(Collection<String> loadedModIds) {
        instance = new ModList(loadedModIds);
        return instance;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void addContainer(ModContainer container) {
        loaded.add(container.getModId());
        containers.put(container.getModId(), container);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
