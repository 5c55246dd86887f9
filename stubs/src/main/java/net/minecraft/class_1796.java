// Stand-in for Minecraft's class_1796 (a player's item cooldowns), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, int[]> cooldowns = new HashMap<>();
    private int tick;

    public boolean method_7904(class_1792 item) { return method_7905(item, 0.0F) > 0.0F; }

    public float method_7905(class_1792 item, float delta) {
        int[] entry = cooldowns.get(item);
        if (entry == null) return 0.0F;
        float total = entry[1] - entry[0];
        float left = entry[1] - (tick + delta);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void method_7906(class_1792 item, int duration) { cooldowns.put(item, new int[] {tick, tick + duration}); }

    public void method_7903() {
        tick++;
        cooldowns.values().removeIf(e -> e[1] <= tick);
    }
}
