// Stand-in for Sodium's CameraTransform (net.caffeinemc.mods.sodium.client.render.viewport): the camera position.
package net.caffeinemc.mods.sodium.client.render.viewport;

public final class CameraTransform {
    public final double x, y, z;

    public CameraTransform(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
