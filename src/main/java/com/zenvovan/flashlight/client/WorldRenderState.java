package com.zenvovan.flashlight.client;

/**
 * Shared mutable flags describing the current world render state.
 */
public final class WorldRenderState {

    /** True while world content is being rendered. */
    public static volatile boolean inWorld = false;
    /** True while inside an OmegaFlashlight shadow pass. */
    public static volatile boolean shadowPassActive = false;

    /** True while a mesh-shadow tint pass is drawing. */
    public static volatile boolean shadowTintPassActive = false;

    /**
     * Holds only static flags and is never instantiated.
     */
    private WorldRenderState() {}
}
