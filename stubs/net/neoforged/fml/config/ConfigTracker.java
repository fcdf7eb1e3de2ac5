// Stand-in for FML's ConfigTracker (net.neoforged.fml.config): loads the registered configs from <run-dir>/config
// (a STARTUP config as soon as it registers, the others when the loader asks), posts ModConfigEvent.Loading on the
// owning mod's bus, and, when a file changed on disk, reloads it and posts ModConfigEvent.Reloading.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.event.config.ModConfigEvent;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<ModConfig, Path> files = new HashMap<>();
    private final Map<ModConfig, String> lastSeen = new HashMap<>();

    /** The game's config folder, set by the loader before any mod is constructed. */
    public Path configDir;

    private ConfigTracker() {}

    /** A STARTUP config is opened at once, from the game's config folder. */
    public void registerConfig(ModConfig config) {
        configs.add(config);
        if (config.getType() == ModConfig.Type.STARTUP) open(config, configDir);
    }

    /** Loads every registered config of the type from the folder. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs) {
            if (config.getType() == type) open(config, configDir);
        }
    }

    /** Loads the config's file from the folder and posts ModConfigEvent.Loading. */
    private void open(ModConfig config, Path configDir) {
        Path file = configDir.resolve(config.getFileName());
        load(config, file);
        files.put(config, file);
        config.getContainer().getEventBus().post(new ModConfigEvent.Loading());
    }

    /** Reloads every loaded config whose file changed since it was last read, posting ModConfigEvent.Reloading. */
    public void checkForChanges() {
        for (Map.Entry<ModConfig, Path> e : files.entrySet()) {
            if (!read(e.getValue()).equals(lastSeen.get(e.getKey()))) {
                load(e.getKey(), e.getValue());
                e.getKey().getContainer().getEventBus().post(new ModConfigEvent.Reloading());
            }
        }
    }

    private void load(ModConfig config, Path file) {
        try {
            config.getSpec().load(file);
        } catch (IOException ex) {
            throw new UncheckedIOException("Failed to load config " + file, ex);
        }
        lastSeen.put(config, read(file));
    }

    private static String read(Path file) {
        try {
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
