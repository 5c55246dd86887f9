// Stand-in for Minecraft's class_1703 (a screen handler: the slots a player sees in an open screen), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    private final class_3917<?> type;
    private final List<class_1735> slots = new ArrayList<>();

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
    }

    public class_3917<?> type() {
        return type;
    }

    public List<class_1735> slots() {
        return slots;
    }

    protected class_1735 addSlot(class_1735 slot) {
        slots.add(slot);
        return slot;
    }
}
