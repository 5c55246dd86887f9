// Stand-in for Minecraft's class_18 (a piece of per-level saved data), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    public void method_80() {
        this.dirty = true;
    }

    public boolean method_79() {
        return dirty;
    }

    public record class_8645(Supplier<? extends class_18> comp_1605,
            BiFunction<class_2487, class_7225.class_7874, ? extends class_18> comp_1606, class_4284 comp_1607) {
    }
}
