// Stand-in for Minecraft's class_742 (a player as the client sees it: skin and field-of-view factor), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public final class_638 field_17892;

    public class_742(class_638 world, GameProfile profile) {
        super(world, class_2338.field_10980, 0.0F, profile);
        this.field_17892 = world;
    }

    public class_8685 method_52814() { return class_1068.method_4648(method_5667()); }

    public float method_3118() {
        float factor = 1.0F;
        if (method_31549().field_7479) factor *= 1.1F;
        // the movement speed against a player's walking speed, 0.1: a speed effect or sprinting widens the view
        factor *= ((float) method_45325(class_5134.field_23719) / 0.1F + 1.0F) / 2.0F;
        return factor;
    }
}
