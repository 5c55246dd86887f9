// Stand-in for Minecraft's class_3213 (a boss bar shown to chosen server players), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.impl.networking.LocalConnection;

public class class_3213 extends class_1259 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    public void method_14088(class_3222 player) {
        if (players.contains(player)) return;
        players.add(player);
        show(player, true);
    }

    public void method_14089(class_3222 player) {
        if (players.remove(player)) show(player, false);
    }

    public void method_14094() {
        for (class_3222 player : new ArrayList<>(players)) method_14089(player);
    }

    // the local client's HUD shows the bar from when its player is given it until it is taken away, as the game's boss bar packets have it
    private void show(class_3222 player, boolean shown) {
        class_310 client = class_310.method_1551();
        if (!LocalConnection.isLocal(player)) return;
        client.execute(() -> {
            client.field_1705.bossBars.remove(this);
            if (shown) client.field_1705.bossBars.add(this);
        });
    }

}
