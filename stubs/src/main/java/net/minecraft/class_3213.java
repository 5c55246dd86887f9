// Stand-in for Minecraft's class_3213 (a boss bar shown to chosen server players), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_3213 extends class_1259 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    public void method_14088(class_3222 player) { if (!players.contains(player)) players.add(player); }

    public void method_14089(class_3222 player) { players.remove(player); }

    public void method_14094() { players.clear(); }

    public Collection<class_3222> method_14092() { return Collections.unmodifiableList(players); }
}
