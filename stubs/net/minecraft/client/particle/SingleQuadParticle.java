// Stand-in for Minecraft's SingleQuadParticle (net.minecraft.client.particle): a camera-facing quad particle of a
// given size, covering the whole of its sheet (u/v 0..1); the host adds these.
package net.minecraft.client.particle;

public class SingleQuadParticle extends Particle {
    protected float quadSize = 0.2F;

    public SingleQuadParticle(double x, double y, double z) {
        super(x, y, z);
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    protected float getU0() {
        return 0F;
    }

    protected float getU1() {
        return 1F;
    }

    protected float getV0() {
        return 0F;
    }

    protected float getV1() {
        return 1F;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }
}
