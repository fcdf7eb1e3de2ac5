// Stand-in for Minecraft's Options (net.minecraft.client): only the settings the mod reads.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);
    /** Host-facing: the render distance in chunks. */
    public int renderDistance = 12;

    public OptionInstance<Boolean> bobView() {
        return bobView;
    }

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
