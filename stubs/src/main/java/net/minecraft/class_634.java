// Stand-in for Minecraft's class_634 (the client's play connection: the player list), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> players = new HashMap<>();

    public void add(class_640 entry) { players.put(entry.method_2966().getId(), entry); }

    public class_640 method_2871(UUID id) { return players.get(id); }
}
