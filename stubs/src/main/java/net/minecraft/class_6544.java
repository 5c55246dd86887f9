// Stand-in for Minecraft's class_6544 (the multi-noise biome parameters and their sampler), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_6544 {
    private class_6544() {
    }

    /** A place in climate space: temperature and humidity, each from -1 to 1. */
    record Point(double temperature, double humidity) {
        double distanceSq(Point o) {
            double dt = temperature - o.temperature, dh = humidity - o.humidity;
            return dt * dt + dh * dh;
        }
    }

    /** The climate sampler: each of its two fields eases between seeded values on a lattice of 128 quarts (512 blocks). */
    public static final class class_6552 {
        private final long seed;

        class_6552(long seed) {
            this.seed = seed;
        }

        Point at(int quartX, int quartZ) {
            return new Point(field(seed, quartX, quartZ), field(seed * 31 + 17, quartX, quartZ));
        }

        private static double field(long seed, int x, int z) {
            int gx = x >> 7, gz = z >> 7;
            double u = ease((x & 127) / 128.0), v = ease((z & 127) / 128.0);
            double top = lerp(u, corner(seed, gx, gz), corner(seed, gx + 1, gz));
            double bottom = lerp(u, corner(seed, gx, gz + 1), corner(seed, gx + 1, gz + 1));
            return lerp(v, top, bottom);
        }

        private static double ease(double t) {
            return t * t * (3 - 2 * t);
        }

        private static double lerp(double t, double a, double b) {
            return a + (b - a) * t;
        }

        private static double corner(long seed, int x, int z) {
            return class_5819.method_43049(seed ^ (x * 341873128712L + z * 132897987541L)).method_43058() * 2 - 1;
        }
    }
}
