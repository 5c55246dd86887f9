// Stand-in for Minecraft's class_5606 (a builder of a model part's cuboids), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class class_5606 {
    private final List<class_5604> field_27719 = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    public static class_5606 method_32108() {
        return new class_5606();
    }

    public class_5606 method_32101(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public class_5606 method_32106(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public class_5606 method_32098(float x, float y, float z, float sizeX, float sizeY, float sizeZ, class_5605 extra) {
        field_27719.add(new class_5604(null, u, v, x, y, z, sizeX, sizeY, sizeZ, extra, mirror, 1, 1, EnumSet.allOf(class_2350.class)));
        return this;
    }

    List<class_5604> cuboids() {
        return field_27719;
    }
}
