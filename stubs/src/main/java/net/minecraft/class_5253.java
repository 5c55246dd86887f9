// Stand-in for Minecraft's class_5253 (colour helpers; class_5254 works on packed ARGB ints), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_5253 {
    private class_5253() {}

    public static final class class_5254 {
        private class_5254() {}

        // each channel of the two colours interpolated by t
        public static int method_48780(float t, int from, int to) {
            int out = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int a = from >>> shift & 0xFF, b = to >>> shift & 0xFF;
                out |= (a + (int) Math.floor(t * (b - a)) & 0xFF) << shift;
            }
            return out;
        }
    }
}
