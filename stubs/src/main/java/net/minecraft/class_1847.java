// Stand-in for Minecraft's class_1847 (the vanilla potions this mod names), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

public final class class_1847 {
    public static final class_6880<class_1842> field_8991 = class_6880.method_40223(new class_1842("water"));

    private class_1847() {
    }

    public static Optional<class_6880<class_1842>> byName(String name) {
        return Stream.of(field_8991).filter(p -> p.comp_349().name().equals(name)).findFirst();
    }
}
