// Stand-in for Minecraft's class_1092 (the baked model manager; no models are baked here, so lookups find none), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1092 {
    public class_1087 getModel(class_2960 id) { return null; }

    public class_1087 method_4744() { return null; }
}
