// Stand-in for Minecraft's IoSupplier (net.minecraft.server.packs.resources): opens something that may fail with I/O.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
