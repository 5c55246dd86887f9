// Stand-in for Minecraft's class_2498 (a block's sound group), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11547 = new class_2498("wood");
    public static final class_2498 field_11535 = new class_2498("grass");
    public static final class_2498 field_11544 = new class_2498("stone");
    public static final class_2498 field_11533 = new class_2498("metal");
    public static final class_2498 field_11537 = new class_2498("glass");
    public static final class_2498 field_11543 = new class_2498("wool");
    public static final class_2498 field_17734 = new class_2498("lantern");
    public static final class_2498 field_42771 = new class_2498("decorated_pot");

    private final class_3414 breakSound;

    class_2498(String name) {
        this.breakSound = class_3414.method_47908(class_2960.method_60655("minecraft", "block." + name + ".break"));
    }

    public class_3414 method_10595() {
        return breakSound;
    }
}
