// Stand-in for Minecraft's class_1068 (the default player skins), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.UUID;

// A player without a skin of their own gets one of the default skins, chosen by their UUID.
public class class_1068 {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final class_8685[] SKINS = new class_8685[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = skin("slim", NAMES[i], class_8685.class_7920.field_41122);
            SKINS[NAMES.length + i] = skin("wide", NAMES[i], class_8685.class_7920.field_41123);
        }
    }

    private static class_8685 skin(String model, String name, class_8685.class_7920 type) {
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/" + model + "/" + name + ".png"), null, type);
    }

    public static class_2960 method_4649() {
        return SKINS[NAMES.length + 6].comp_1626();
    }

    public static class_8685 method_4648(UUID uuid) {
        return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
    }
}
