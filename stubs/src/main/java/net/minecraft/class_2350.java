// Stand-in for Minecraft's class_2350 (the six block directions, with the axis class_2351 and the plane class_2353), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public enum class_2350 implements class_3542 {
    field_11033("down", 0, -1, 0, -1),
    field_11036("up", 0, 1, 0, -1),
    field_11043("north", 0, 0, -1, 2),
    field_11035("south", 0, 0, 1, 0),
    field_11039("west", -1, 0, 0, 1),
    field_11034("east", 1, 0, 0, 3);

    private static final class_2350[] HORIZONTAL = {field_11035, field_11039, field_11043, field_11034};
    private final String name;
    private final int dx, dy, dz, horizontal;

    class_2350(String name, int dx, int dy, int dz, int horizontal) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.horizontal = horizontal;
    }

    public static class_2350 method_10139(int h) { return HORIZONTAL[Math.floorMod(h, 4)]; }

    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }
    public class_2338 method_10163() { return new class_2338(dx, dy, dz); }
    public int method_10161() { return horizontal; }
    public String method_10151() { return name; }
    /**
     * Gives 0 for up and down. Minecraft masks their horizontal index of -1 with 3 and gives 270
     * for them.
     */
    public float method_10144() { return horizontal < 0 ? 0f : horizontal * 90f; }
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }
    public class_2351 method_10166() { return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051; }

    // clockwise and counterclockwise seen from above
    public class_2350 method_10170() { return horizontal < 0 ? this : method_10139(horizontal + 1); }
    /**
     * As with the clockwise turn above, up and down come back unchanged here. Minecraft throws an
     * IllegalStateException for them.
     */
    public class_2350 method_10160() { return horizontal < 0 ? this : method_10139(horizontal + 3); }

    @Override public String method_15434() { return name; }
    @Override public String toString() { return name; }

    public enum class_2351 implements class_3542, Predicate<class_2350> {
        field_11048("x"), field_11052("y"), field_11051("z");

        private final String name;

        class_2351(String name) { this.name = name; }

        @Override public boolean test(class_2350 d) { return d != null && d.method_10166() == this; }
        @Override public String method_15434() { return name; }
        @Override public String toString() { return name; }
    }

    public enum class_2353 implements Iterable<class_2350>, Predicate<class_2350> {
        field_11062(field_11043, field_11034, field_11035, field_11039);

        private final class_2350[] dirs;

        class_2353(class_2350... dirs) { this.dirs = dirs; }

        public class_2350 method_10183(class_5819 r) { return dirs[r.method_43048(dirs.length)]; }
        public List<class_2350> method_43342(class_5819 r) {
            List<class_2350> l = new ArrayList<>(List.of(dirs));
            for (int i = l.size() - 1; i > 0; i--) l.set(i, l.set(r.method_43048(i + 1), l.get(i)));
            return l;
        }
        @Override public boolean test(class_2350 d) { return d != null && List.of(dirs).contains(d); }
        @Override public Iterator<class_2350> iterator() { return List.of(dirs).iterator(); }
    }
}
