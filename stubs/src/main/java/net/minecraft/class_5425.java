// Stand-in for Minecraft's class_5425 (a server-side level view), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_5425 extends class_1936 {
    class_3218 method_8410();

    class_1266 method_8404(class_2338 pos);

    default void method_30771(class_1297 entity) {
        method_8649(entity);
        for (class_1297 passenger : entity.method_5685()) {
            method_30771(passenger);
        }
    }
}
