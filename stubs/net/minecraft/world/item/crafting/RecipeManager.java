// Stand-in for Minecraft's RecipeManager (net.minecraft.world.item.crafting): the recipes read from
// data/<namespace>/recipe/**.json on the class loader, each built by the serializer its "type" names.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads JSON straight from the class path's data roots, only file and jar ones, with no data packs
 * or resource reload as in Minecraft. Paths are sorted and de-duplicated, and a path found in
 * several roots is read from the first root the loader gives. The map keeps that sorted order, so
 * getRecipeFor returns the match whose file path sorts first. A file with no type or an
 * unregistered serializer is logged and skipped, not fatal.
 */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private static final Pattern RECIPE_PATH = Pattern.compile("data/([^/]+)/recipe/(.+)\\.json");

    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /** Reads every recipe file the class loader holds (call after the recipe serializers are registered). */
    public void loadRecipes(ClassLoader loader) {
        byId.clear();
        try {
            for (String path : recipeFiles(loader)) {
                Matcher m = RECIPE_PATH.matcher(path);
                if (!m.matches()) continue;
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2));
                try (InputStream in = loader.getResource(path).openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
                    RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(type);
                    if (serializer == null) throw new IllegalArgumentException("Unknown recipe serializer " + type);
                    byId.put(id, new RecipeHolder<>(id, serializer.fromJson(json)));
                } catch (RuntimeException e) {
                    LOGGER.error("Parsing error loading recipe {}", id, e);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list the recipe files", e);
        }
        LOGGER.info("Loaded {} recipes", byId.size());
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byId.values());
    }

    /** The first recipe of that type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> h : byId.values()) {
            if (h.value().getType() == type && ((T) h.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) h);
        }
        return Optional.empty();
    }

    private static List<String> recipeFiles(ClassLoader loader) throws IOException, URISyntaxException {
        TreeSet<String> out = new TreeSet<>();
        Enumeration<URL> roots = loader.getResources("data");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if (root.getProtocol().equals("file")) {
                Path dir = Paths.get(root.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(Files::isRegularFile)
                            .map(p -> "data/" + dir.relativize(p).toString().replace('\\', '/'))
                            .filter(p -> RECIPE_PATH.matcher(p).matches())
                            .forEach(out::add);
                }
            } else if (root.getProtocol().equals("jar")) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                jar.stream().map(e -> e.getName()).filter(p -> RECIPE_PATH.matcher(p).matches()).forEach(out::add);
            }
        }
        return new ArrayList<>(out);
    }
}
