// Stand-in for Minecraft's class_3449 (a placed structure: its pieces and their box), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public final class class_3449 {
    public static final class_3449 field_16713 = new class_3449(null, new class_1923(0, 0), List.of());

    private final class_3195 structure;
    private final class_1923 pos;
    private final List<class_3443> children;

    public class_3449(class_3195 structure, class_1923 pos, List<class_3443> children) {
        this.structure = structure;
        this.pos = pos;
        this.children = List.copyOf(children);
    }

    public boolean method_16657() {
        return !children.isEmpty();
    }

    public List<class_3443> method_14963() {
        return children;
    }

    public class_3341 method_14969() {
        Optional<class_3341> box = class_3341.method_35413(children.stream().map(class_3443::method_14935).toList());
        return box.orElseGet(() -> new class_3341(pos.method_8326(), 0, pos.method_8328(), pos.method_8327(), 0, pos.method_8329()));
    }

    class_1923 pos() {
        return pos;
    }
}
