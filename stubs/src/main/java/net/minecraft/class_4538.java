// Stand-in for Minecraft's class_4538 (a read view of a level), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_4538 extends class_1922 {
    int method_31600();

    int method_31607();

    boolean method_22340(class_2338 pos);

    class_6880<class_1959> method_23753(class_2338 pos);

    class_5455 method_30349();

    int method_8624(class_2902.class_2903 heightmap, int x, int z);
}
