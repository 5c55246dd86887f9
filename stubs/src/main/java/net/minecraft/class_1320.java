// Stand-in for Minecraft's class_1320 (an entity attribute with a default and clamped range), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;
    private final double min;
    private final double max;

    public class_1320(String translationKey, double fallback, double min, double max) {
        this.translationKey = translationKey;
        this.fallback = fallback;
        this.min = min;
        this.max = max;
    }

    public double method_6169() { return fallback; }

    public double method_6165(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }

    public String method_26830() { return translationKey; }
}
