// Stand-in for Minecraft's class_4002 (a particle's sprite set), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_4002 {
    class_1058 method_18138(int age, int maxAge);

    class_1058 method_18139(class_5819 random);
}
