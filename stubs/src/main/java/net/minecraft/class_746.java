// Stand-in for Minecraft's class_746 (the local client player: its movement input), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    protected final class_310 field_3937;
    public class_744 field_3913 = new class_744();

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.field_3937 = client;
    }

    public void tickInput() {
        field_3913.method_3129(field_3937.field_1690);
    }
}
