// Stand-in for Minecraft's class_2551 (a sign on a wall), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2551 extends WallFacing implements class_2343 {
    public class_2551(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2625(pos, state);
    }
}
