// Stand-in for Minecraft's class_6757 (a level's scheduled block ticks, as queried), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_6757<T> {
    private final class_1937 world;

    class_6757(class_1937 world) {
        this.world = world;
    }

    public boolean method_8674(class_2338 pos, T type) {
        for (class_1937.ScheduledTick t : world.blockTicks) {
            if (t.block() == type && t.pos().equals(pos)) return true;
        }
        return false;
    }
}
