// Stand-in for Minecraft's class_1259 (a boss bar: name, progress, colour, style), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    private class_2561 name;
    private float percent;
    private class_1260 color;
    private class_1261 style;
    private boolean darkenSky;

    protected class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
        this.percent = 1.0F;
    }

    public void method_5413(class_2561 name) { this.name = name; }

    public class_2561 name() { return name; }

    public float percent() { return percent; }

    public void method_5408(float percent) { this.percent = percent; }

    public void method_5416(class_1260 color) { this.color = color; }

    public void method_5406(boolean darkenSky) { this.darkenSky = darkenSky; }

    public enum class_1260 {
        field_5788, field_5784, field_5782, field_5785, field_5783, field_5786, field_5780
    }

    public enum class_1261 {
        field_5795, field_5796, field_5791, field_5793, field_5790
    }
}
