// Stand-in for Minecraft's class_6626 (a collector of the pieces of a structure being placed), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_6626 {
    private final List<class_3443> pieces = new ArrayList<>();

    public void method_35462(class_3443 piece) {
        pieces.add(piece);
    }

    List<class_3443> pieces() {
        return pieces;
    }
}
