// Stand-in for Minecraft's class_5138 (a level's structure accessor: the structures placed in it), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_5138 {
    private final List<Placed> placed = new ArrayList<>();

    record Placed(class_6880<class_3195> structure, class_3449 start) {
    }

    void add(Placed start) {
        placed.add(start);
    }

    List<Placed> placed() {
        return placed;
    }

    public class_3449 method_41413(class_2338 pos, Predicate<class_6880<class_3195>> predicate) {
        for (Placed p : placed) {
            if (!predicate.test(p.structure())) continue;
            for (class_3443 piece : p.start().method_14963()) {
                if (piece.method_14935().method_14662(pos)) return p.start();
            }
        }
        return class_3449.field_16713;
    }

    class_3449 startAt(class_3195 structure, class_1923 chunk) {
        for (Placed p : placed) {
            if (p.structure().comp_349() == structure && p.start().pos().equals(chunk)) return p.start();
        }
        return null;
    }
}
