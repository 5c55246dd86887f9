// Stand-in for Minecraft's class_3917 (a screen handler type), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_18664 = new class_3917<>("generic_9x1");
    public static final class_3917<class_1707> field_18665 = new class_3917<>("generic_9x2");
    public static final class_3917<class_1707> field_17326 = new class_3917<>("generic_9x3");

    private final String name;

    private class_3917(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
