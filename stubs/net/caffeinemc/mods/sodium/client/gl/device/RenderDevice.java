// Stand-in for Sodium's RenderDevice (net.caffeinemc.mods.sodium.client.gl.device): hands out command lists and
// tracks when outside code draws through Sodium's renderer.
package net.caffeinemc.mods.sodium.client.gl.device;

public final class RenderDevice {
    public static final RenderDevice INSTANCE = new RenderDevice();
    private static int managedDepth;

    private RenderDevice() {
    }

    public CommandList createCommandList() {
        return new CommandList();
    }

    public static void enterManagedCode() {
        managedDepth++;
    }

    public static void exitManagedCode() {
        if (managedDepth == 0) throw new IllegalStateException("exitManagedCode without enterManagedCode");
        managedDepth--;
    }
}
