// Stand-in for Minecraft's class_259 (makers of block shapes: empty, full cube, cuboid, union), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private class_259() {}

    private static final class_265 EMPTY = new class_265(List.of());

    public static class_265 method_1073() { return EMPTY; }
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 >= x2 || y1 >= y2 || z1 >= z2 ? EMPTY : new class_265(List.of(new class_238(x1, y1, z1, x2, y2, z2)));
    }

    public static class_265 method_1084(class_265 a, class_265 b) {
        List<class_238> all = new ArrayList<>(a.method_1090());
        for (class_238 box : b.method_1090()) if (!all.contains(box)) all.add(box);
        return new class_265(all);
    }
}
