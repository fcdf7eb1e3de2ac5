// Stand-in for Minecraft's InputConstants (com.mojang.blaze3d.platform): key types, keys and the held-key state.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {
    }

    /** Whether a physical key is held (the host sets it through KeyMapping.set or setKeyDown). */
    public static boolean isKeyDown(long window, int keyCode) {
        return HELD.contains(keyCode);
    }

    /** Host-facing: press or release a physical keyboard key. */
    public static void setKeyDown(int keyCode, boolean down) {
        if (down) HELD.add(keyCode); else HELD.remove(keyCode);
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key of one type; one instance per (type, value). */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
