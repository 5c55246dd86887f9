// Stand-in for Minecraft's class_4174 (a food component: nutrition comp_2491, saturation comp_2492, always-edible comp_2493, eating seconds comp_2494), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_4174(int comp_2491, float comp_2492, boolean comp_2493, float comp_2494) {
    public int eatTicks() {
        return Math.round(comp_2494 * 20.0f);
    }

    public static class class_4175 {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private final float eatSeconds = 1.6f;

        public class_4175 method_19238(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public class_4175 method_19237(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public class_4175 method_19240() {
            this.canAlwaysEat = true;
            return this;
        }

        public class_4174 method_19242() {
            return new class_4174(nutrition, nutrition * saturationModifier * 2.0f, canAlwaysEat, eatSeconds);
        }
    }
}
