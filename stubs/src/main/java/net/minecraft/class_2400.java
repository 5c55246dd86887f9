// Stand-in for Minecraft's class_2400 (a particle type without options), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(boolean alwaysSpawn) {
        super(alwaysSpawn, null, null);
    }

    @Override
    public class_2400 method_10295() {
        return this;
    }
}
