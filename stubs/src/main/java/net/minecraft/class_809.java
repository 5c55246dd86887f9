// Stand-in for Minecraft's class_809 (an item model's transforms per display context), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_809 {
    private final Map<class_811, class_804> transforms;

    public class_809(Map<class_811, class_804> transforms) {
        this.transforms = transforms.isEmpty() ? Map.of() : new EnumMap<>(transforms);
    }

    public class_804 method_3503(class_811 mode) {
        return transforms.getOrDefault(mode, class_804.field_4284);
    }
}
