// Part of the stand-in host (the loader's part): finds the mod by its annotations, constructs it and routes its
// @EventBusSubscriber handlers, the way the game's loader does.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class ModLoading {
    final String modId;
    final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    final ModContainer container;
    final Object mod;

    /** Reads the classes beside the mod's META-INF/neoforge.mods.toml and builds the mod whose @Mod id is modId. */
    ModLoading(String modId) throws Exception {
        this.modId = modId;
        List<String> modClasses = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        scan(modClasses, subscribers);
        if (modClasses.isEmpty()) throw new IllegalStateException("no @Mod(\"" + modId + "\") class found");
        ClassLoader loader = ModLoading.class.getClassLoader();
        container = new ModContainer(modId, modBus);
        Class<?> modClass = Class.forName(modClasses.get(0), true, loader);
        // Only a public constructor that takes exactly (IEventBus, ModContainer) works here.
        // NeoForge's loader also accepts other constructor shapes, such as one with no parameters
        // or one that also takes a Dist.
        mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (String name : subscribers) {
            register(Class.forName(name, true, loader));
        }
    }

    <T extends Event> T postMod(T event) {
        return modBus.post(event);
    }

    /** Each static @SubscribeEvent method goes to the mod bus when its event is an IModBusEvent, else to the game bus. */
    @SuppressWarnings("unchecked")
    private void register(Class<?> subscriber) throws IllegalAccessException {
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(subscriber, MethodHandles.lookup());
        for (Method m : subscriber.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            MethodHandle handle = lookup.unreflect(m);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(sub.priority(), sub.receiveCanceled(), (Class<Event>) type, (Consumer<Event>) event -> {
                try {
                    handle.invoke(event);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            });
        }
    }

    private void scan(List<String> modClasses, List<String> subscribers) throws IOException {
        URL toml = ModLoading.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/neoforge.mods.toml on the class path");
        Path root;
        try {
            root = Paths.get(new URI(toml.toString())).getParent().getParent();
        } catch (Exception e) {
            throw new IOException("the mod must be a folder on the class path: " + toml, e);
        }
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classes) {
            try (InputStream in = Files.newInputStream(file)) {
                String[] found = new String[2];
                ClassReader reader = new ClassReader(in);
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        String kind = desc.equals("L" + Mod.class.getName().replace('.', '/') + ";") ? "mod"
                                : desc.equals("L" + EventBusSubscriber.class.getName().replace('.', '/') + ";") ? "sub" : null;
                        if (kind == null) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if (kind.equals("mod") && name.equals("value") && modId.equals(value)) found[0] = "mod";
                                // Only the modid attribute is read and the Dist values are not, so
                                // a matching subscriber is registered whatever side it names.
                                // NeoForge's loader skips a subscriber whose Dist list leaves out
                                // the side it runs on.
                                if (kind.equals("sub") && name.equals("modid") && modId.equals(value)) found[1] = "sub";
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                String name = reader.getClassName().replace('/', '.');
                if (found[0] != null) modClasses.add(name);
                if (found[1] != null) subscribers.add(name);
            }
        }
    }
}
