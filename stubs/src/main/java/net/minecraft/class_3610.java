// Stand-in for Minecraft's class_3610 (a fluid state, as the level and block states report it), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3610 {
    static final class_3610 EMPTY = new class_3610("empty");
    static final class_3610 WATER = new class_3610("water");
    static final class_3610 LAVA = new class_3610("lava");

    private final String fluid;

    private class_3610(String fluid) {
        this.fluid = fluid;
    }

    public boolean method_15769() {
        return this == EMPTY;
    }

    public boolean method_15767(class_6862<?> tag) {
        return this != EMPTY && class_2248.tagNamed(tag, fluid);
    }

    @Override
    public String toString() {
        return "minecraft:" + fluid;
    }
}
