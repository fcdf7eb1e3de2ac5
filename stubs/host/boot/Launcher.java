// Part of the stand-in host (the loader's and the game's part): the start command; boots Mixin and a hidden GL window once per JVM, then feeds input lines to host.Host.
package host.boot;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * {@code java -cp <classpath> host.boot.Launcher [--sodium] [--sodium06] [--iris] [--iris-pack]
 * [--run-dir DIR] [--op N] [input-file]}: one session, one action per input line (file or stdin).
 */
public final class Launcher {

    static final String USAGE =
            "usage: host.boot.Launcher [--sodium] [--sodium06] [--iris] [--iris-pack] [--run-dir DIR] [--op N] [input-file]";
    private static final Logger LOGGER = LoggerFactory.getLogger("Launcher");

    private static IMixinTransformer transformer;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        List<String> files = new ArrayList<>();
        Map<String, String> options;
        try {
            options = parse(args, files);
            if (files.size() > 1) {
                throw new IllegalArgumentException("more than one input file");
            }
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.err.println(USAGE);
            System.exit(2);
            return;
        }
        boolean failed = false;
        try (Reader source = files.isEmpty()
                    ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                    : new FileReader(files.get(0), StandardCharsets.UTF_8);
             BufferedReader in = new BufferedReader(source);
             HostRunner session = new HostRunner(options)) {
            for (String line; (line = in.readLine()) != null; ) {
                try {
                    session.feed(line);
                } catch (RuntimeException | Error e) {
                    failed = true;
                    e.printStackTrace();
                }
            }
        }
        System.exit(failed ? 1 : 0);
    }

    /**
     * Options as the host gets them: keys without the dashes ("sodium" -> "true", "run-dir" -> DIR,
     * "op" -> N), with run-dir and op defaulted. Other arguments go to {@code rest}.
     */
    static Map<String, String> parse(String[] args, List<String> rest) {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("run-dir", "run");
        options.put("op", "4");
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            switch (arg) {
                case "--sodium06", "--sodium" -> {
                    options.put(arg.substring(2), "true");
                    options.put("sodium", "true");
                }
                case "--iris-pack", "--iris" -> {
                    options.put(arg.substring(2), "true");
                    options.put("iris", "true");
                }
                case "--run-dir", "--op" -> {
                    if (i + 1 == args.length) {
                        throw new IllegalArgumentException(arg + " needs a value");
                    }
                    options.put(arg.substring(2), args[++i]);
                }
                default -> {
                    if (arg.startsWith("--") || rest == null) {
                        throw new IllegalArgumentException("unknown argument " + arg);
                    }
                    rest.add(arg);
                }
            }
        }
        return options;
    }

    /** Once per JVM: Mixin with the mod's configs, MixinExtras, and a hidden window with a GL context. */
    static synchronized IMixinTransformer boot() {
        if (transformer != null) {
            return transformer;
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs()) {
            LOGGER.info("Mixin config {}", config);
            Mixins.addConfiguration(config);
        }
        HostMixinService.phaseSwitch.accept(MixinEnvironment.Phase.INIT);
        HostMixinService.phaseSwitch.accept(MixinEnvironment.Phase.DEFAULT);
        transformer = ((HostMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        openWindow();
        return transformer;
    }

    /** Every {@code [[mixins]] config} of every META-INF/neoforge.mods.toml on the class path. */
    private static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<Config> mixins = new TomlParser().parse(reader).get("mixins");
                    if (mixins != null) {
                        for (Config entry : mixins) {
                            configs.add(entry.get("config"));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read META-INF/neoforge.mods.toml", e);
        }
        return configs;
    }

    /**
     * A hidden 854x480 window with a 3.2+ core, forward-compatible context, current on this thread
     * (the game side finds it with GLFW.glfwGetCurrentContext()).
     */
    private static void openWindow() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW cannot start (no display? run under xvfb-run -a)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(854, 480, "stand-in host", 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("GLFW cannot create an OpenGL 3.2 core window");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        LOGGER.info("OpenGL {} ({})", GL11.glGetString(GL11.GL_VERSION), GL11.glGetString(GL11.GL_RENDERER));
    }
}
