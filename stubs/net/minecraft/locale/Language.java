// Stand-in for Minecraft's Language (net.minecraft.locale): en_us translations read from every
// assets/<namespace>/lang/en_us.json on the class loader.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load(Language.class.getClassLoader()));
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    private static Map<String, String> load(ClassLoader loader) {
        Map<String, String> map = new HashMap<>();
        try {
            for (String path : langFiles(loader)) {
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        // Values are stored exactly as written, unlike Minecraft, which rewrites
                        // number format codes on load, so "%d" becomes "%s" and "%1$d" becomes
                        // "%1$s".
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            // A language file that cannot be read ends the whole load with this exception;
            // Minecraft's default language logs the error instead and keeps going.
            throw new IllegalStateException("Could not read the language files", e);
        }
        return map;
    }

    /** Resource paths "assets/<ns>/lang/en_us.json" found under every "assets" root (folders and jars). */
    private static List<String> langFiles(ClassLoader loader) throws IOException {
        List<String> out = new ArrayList<>();
        Enumeration<URL> roots = loader.getResources("assets");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if (root.getProtocol().equals("file")) {
                try (Stream<Path> ns = Files.list(Paths.get(root.toURI()))) {
                    ns.filter(p -> Files.isRegularFile(p.resolve("lang/en_us.json")))
                            .forEach(p -> add(out, "assets/" + p.getFileName() + "/lang/en_us.json"));
                } catch (java.net.URISyntaxException e) {
                    throw new IOException(e);
                }
            } else if (root.getProtocol().equals("jar")) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                jar.stream().map(e -> e.getName())
                        .filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json"))
                        .forEach(n -> add(out, n));
            }
        }
        return out;
    }

    private static void add(List<String> out, String path) {
        if (!out.contains(path)) out.add(path);
    }
}
