// Stand-in for Minecraft's Particle (net.minecraft.client.particle): position (current and previous tick),
// alpha and a lifetime in ticks; it does not move.
package net.minecraft.client.particle;

public abstract class Particle {
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected float alpha = 1F;
    protected int age;
    protected int lifetime = 60;
    private boolean removed;

    protected Particle(double x, double y, double z) {
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) remove();
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public abstract ParticleRenderType getRenderType();
}
