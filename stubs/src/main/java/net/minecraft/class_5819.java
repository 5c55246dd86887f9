// Stand-in for Minecraft's class_5819 (a seeded random source), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random;

    protected class_5819(long seed) { this.random = new Random(seed); }

    // new sources take their seeds from one fixed sequence, so the same run of the game plays out the same way
    private static final Random SEEDS = new Random(0);

    public static synchronized class_5819 method_43047() { return new class_5819(SEEDS.nextLong()); }
    public static class_5819 method_43049(long seed) { return new class_5819(seed); }

    public int method_43048(int bound) { return random.nextInt(bound); }
    public long method_43055() { return random.nextLong(); }
    public boolean method_43056() { return random.nextBoolean(); }
    public float method_43057() { return random.nextFloat(); }
    public double method_43058() { return random.nextDouble(); }
    public double method_43059() { return random.nextGaussian(); }
}
