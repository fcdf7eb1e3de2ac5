// Part of the stand-in host (the loader's and the game's part): the child-first game class loader; it passes every game class through Mixin and hides Sodium/Iris unless enabled.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * One per session (fresh statics). Classes of the shared packages come from the parent (the
 * launcher's loader); every other class on the class path is defined here from its bytes after
 * the mixin transformer has run over them. Resources come from the class path as well.
 */
public final class GameClassLoader extends ClassLoader {

    private static final String[] PARENT_FIRST = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.",
            "org.objectweb.", "org.lwjgl.", "org.slf4j.", "org.apache.logging.", "com.google.", "it.unimi.",
            "org.joml.", "io.netty.", "com.electronwill.", "net.neoforged.bus.", "net.jodah.", "host.boot.",
            "org.junit.", "org.opentest4j."};

    private final IMixinTransformer transformer;
    /** Resource path prefixes (class files included) this session does not see. */
    private final List<String> hidden = new ArrayList<>();

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer, Map<String, String> options) {
        super("game", parent);
        this.transformer = transformer;
        if (!options.containsKey("sodium")) {
            hidden.add("net/caffeinemc/");
            hidden.add("assets/sodium/");
        }
        if (options.containsKey("sodium06")) {
            // Sodium 0.6 has no ParsedShader.
            hidden.add("net/caffeinemc/mods/sodium/client/gl/shader/ShaderParser$ParsedShader.class");
        }
        if (!options.containsKey("iris")) {
            hidden.add("net/irisshaders/");
            hidden.add("assets/iris/");
        }
    }

    private boolean isHidden(String path) {
        for (String prefix : hidden) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isHidden(name.replace('.', '/') + ".class")) {
            throw new ClassNotFoundException(name);
        }
        if (isParentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) {
                        // Not on the class path (e.g. a JDK class outside the shared prefixes).
                        return super.loadClass(name, resolve);
                    }
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    public URL getResource(String name) {
        return isHidden(name) ? null : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return isHidden(name) ? Collections.emptyEnumeration() : getParent().getResources(name);
    }
}
