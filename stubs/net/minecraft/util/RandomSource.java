// Stand-in for Minecraft's RandomSource (net.minecraft.util): a seedable random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * This stub lacks RandomSource's nextInt, nextLong, nextBoolean and fork.
 */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    void setSeed(long seed);

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** java.util.Random behind the interface. */
    record JavaRandom(Random random) implements RandomSource {
        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
