// Part of the stand-in host (the loader's and the game's part): one session (fresh GameClassLoader + host.Host); tests drive it and read what it printed.
package host.boot;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * {@code try (HostRunner h = HostRunner.start("--run-dir", dir)) { String out = h.run("give flashlight"); }}
 */
public final class HostRunner implements AutoCloseable {

    private final Consumer<String> host;
    private final AutoCloseable closer;
    private final ClassLoader previousContextLoader;
    private String startOutput = "";

    /** Starts a session with the launcher's options (no input file). */
    public static HostRunner start(String... options) {
        Map<String, String> parsed = Launcher.parse(options, null);
        HostRunner[] runner = new HostRunner[1];
        String out = capture(() -> runner[0] = new HostRunner(parsed));
        runner[0].startOutput = out;
        return runner[0];
    }

    @SuppressWarnings("unchecked")
    HostRunner(Map<String, String> options) {
        IMixinTransformer transformer = Launcher.boot();
        GameClassLoader loader = new GameClassLoader(HostRunner.class.getClassLoader(), transformer, options);
        HostMixinService.gameLoader = loader;
        previousContextLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Object instance = Class.forName("host.Host", true, loader).getConstructor(Map.class).newInstance(options);
            host = (Consumer<String>) instance;
            closer = (AutoCloseable) instance;
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start host.Host", e);
        }
    }

    /** What the session printed while it started (mod loading, mixin and GL log lines). */
    public String startOutput() {
        return startOutput;
    }

    /** Feeds the lines in order and returns everything printed to System.out/err meanwhile. */
    public String run(String... lines) {
        return capture(() -> {
            for (String line : lines) {
                feed(line);
            }
        });
    }

    /** One input line; blank lines and '#' comments are skipped. */
    void feed(String line) {
        String trimmed = line.strip();
        if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
            host.accept(line);
        }
    }

    @Override
    public void close() {
        try {
            closer.close();
        } catch (Exception e) {
            throw rethrow(e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousContextLoader);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof Error e) {
            throw e;
        }
        return t instanceof RuntimeException r ? r : new IllegalStateException(t);
    }

    /** Runs the action with System.out and System.err going to a buffer (and on to the real stdout). */
    private static String capture(Runnable action) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                buffer.write(b);
                out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                buffer.write(b, off, len);
                out.write(b, off, len);
            }

            @Override
            public void flush() {
                out.flush();
            }
        }, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            action.run();
        } finally {
            both.flush();
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
