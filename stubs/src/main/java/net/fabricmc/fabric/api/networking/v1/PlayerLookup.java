// Stand-in for Fabric API's PlayerLookup (the players who can see an entity), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private static final double TRACKING_RANGE = 10 * 16;

    private PlayerLookup() {}

    public static Collection<class_3222> tracking(class_1297 entity) {
        List<class_3222> out = new ArrayList<>();
        if (!(entity.method_37908() instanceof class_3218 world)) return out;
        for (class_3222 player : world.method_18456()) {
            if (player != entity && player.method_5858(entity) <= TRACKING_RANGE * TRACKING_RANGE) out.add(player);
        }
        return out;
    }
}
