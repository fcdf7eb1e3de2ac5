// Stand-in for NeoForge's ModConfigSpec (net.neoforged.neoforge.common): config values defined with comments,
// ranges, enums and lists; loaded from a TOML file through night-config (out-of-range numbers clamped, wrong types
// reset to the default, bad list elements dropped, the corrected file written back with its comments) and saved.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.neoforged.fml.config.IConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, Object> current = new LinkedHashMap<>();
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    private boolean isLoaded() {
        return file != null;
    }

    /**
     * Loading here reads the file directly and rewrites any corrections at once, unlike NeoForge,
     * where the FML config tracker loads and corrects the config.
     */
    @Override
    public void load(Path file) throws IOException {
        CommentedConfig read = Files.exists(file) ? new TomlParser().parse(Files.readString(file)) : null;
        boolean corrected = read == null;
        current.clear();
        for (ConfigValue<?> v : values) {
            Object raw = read == null ? null : read.get(v.path);
            Object ok = raw == null ? v.defaultValue : v.correct(raw);
            if (!Objects.equals(v.toFile(ok), raw)) {
                if (raw != null) LOGGER.warn("Config {}: {} was {}, corrected to {}", file.getFileName(), v.key(), raw, ok);
                corrected = true;
            }
            current.put(v.path, ok);
        }
        if (read != null && read.valueMap().size() > values.size()) corrected = true;
        this.file = file;
        if (corrected) save();
    }

    @Override
    public void save() {
        if (file == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            out.set(v.path, v.toFile(current.get(v.path)));
            String comment = v.fullComment();
            if (!comment.isEmpty()) out.setComment(v.path, comment);
        }
        StringWriter w = new StringWriter();
        new TomlWriter().write(out, w);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, w.toString());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save config " + file, e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = "";
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, o -> o instanceof String s ? s : null, null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        /** A list whose elements must pass the validator (failing ones are dropped on load); may be empty. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                      Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, List.copyOf(defaultValue), o -> {
                if (!(o instanceof List<?> l)) return null;
                @SuppressWarnings("unchecked")
                List<? extends T> kept = (List<? extends T>) l.stream().filter(elementValidator).collect(Collectors.toList());
                return kept;
            }, null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final java.util.function.Function<Object, T> corrector;
        private final String rangeComment;
        String comment = "";
        ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, java.util.function.Function<Object, T> corrector, String rangeComment) {
            this.path = List.of(path.split("\\."));
            this.defaultValue = defaultValue;
            this.corrector = corrector;
            this.rangeComment = rangeComment;
        }

        String key() {
            return String.join(".", path);
        }

        /** The value to keep for what the file holds, or the default when it is of the wrong type. */
        T correct(Object raw) {
            T v = corrector.apply(raw);
            return v == null ? defaultValue : v;
        }

        Object toFile(Object value) {
            return value;
        }

        String fullComment() {
            String c = comment;
            if (rangeComment != null) c = c.isEmpty() ? rangeComment : c + "\n" + rangeComment;
            return c.lines().map(l -> " " + l).collect(Collectors.joining("\n"));
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /**
         * Reads the shared map on every call, unlike NeoForge, where each ConfigValue caches its
         * value until the config reloads.
         */
        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (!spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return (T) spec.current.get(path);
        }

        /** Changes the value in memory; ModConfigSpec.save writes it. */
        public void set(T value) {
            if (!spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.current.put(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean b ? b : null, null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                    ? (int) Math.max(min, Math.min(max, n.longValue())) : null, "Range: " + min + " ~ " + max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Number n && !Double.isNaN(n.doubleValue())
                    ? Math.max(min, Math.min(max, n.doubleValue())) : null, "Range: " + min + " ~ " + max);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue, o -> {
                if (!(o instanceof String s)) return null;
                for (E e : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (e.name().equalsIgnoreCase(s.trim())) return e;
                }
                return null;
            }, "Allowed Values: " + Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name)
                    .collect(Collectors.joining(", ")));
        }

        @Override
        Object toFile(Object value) {
            return ((Enum<?>) value).name();
        }
    }
}
