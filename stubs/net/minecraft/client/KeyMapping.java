// Stand-in for Minecraft's KeyMapping (net.minecraft.client): named key bindings with a click counter and held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    /** Every mapping ever constructed, by name. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }

    /** Takes one queued press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** Host-facing: the mapping of that name, or null. */
    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    /** Host-facing: queue one press on every mapping bound to the key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : boundTo(key)) m.clickCount++;
    }

    /** Host-facing: hold or release the key (the physical key state too) for every mapping bound to it. */
    public static void set(InputConstants.Key key, boolean down) {
        if (key.getType() == InputConstants.Type.KEYSYM) InputConstants.setKeyDown(key.getValue(), down);
        for (KeyMapping m : boundTo(key)) m.setDown(down);
    }

    private static List<KeyMapping> boundTo(InputConstants.Key key) {
        List<KeyMapping> out = new ArrayList<>();
        for (KeyMapping m : ALL.values()) if (m.key == key) out.add(m);
        return out;
    }
}
