// Stand-in for Minecraft's class_1703 (a screen handler: the slots a player sees in an open screen, and the stack held on the cursor), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    private final class_3917<?> type;
    public final int syncId;
    private final List<class_1735> slots = new ArrayList<>();
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.syncId = syncId;
    }

    public class_3917<?> type() {
        return type;
    }

    public List<class_1735> slots() {
        return slots;
    }

    public class_1799 cursor() {
        return cursor;
    }

    protected class_1735 addSlot(class_1735 slot) {
        slots.add(slot);
        return slot;
    }

    /** A click on a slot: the left button picks up, puts down, merges or swaps the whole stack; the right one takes half or puts one down. */
    public void clickSlot(int index, int button, class_1657 player) {
        if (index < 0 || index >= slots.size()) return;
        class_1735 slot = slots.get(index);
        class_1799 in = slot.stack();
        if (cursor.method_7960()) {
            if (in.method_7960()) return;
            cursor = in.split(button == 1 ? (in.method_7947() + 1) / 2 : in.method_7947());
            slot.setStack(in.method_7960() ? class_1799.field_8037 : in);
        } else if (slot.method_7680(cursor)) {
            if (in.method_7960()) {
                slot.setStack(cursor.split(button == 1 ? 1 : cursor.method_7947()));
            } else if (in.method_7909() == cursor.method_7909() && in.components().equals(cursor.components())) {
                int moved = Math.min(button == 1 ? 1 : cursor.method_7947(), in.method_57825(class_9334.MAX_STACK_SIZE, 64) - in.method_7947());
                in.method_7934(-moved);
                cursor.method_7934(moved);
                slot.setStack(in);
            } else if (button == 0) {
                slot.setStack(cursor);
                cursor = in;
            }
            if (cursor.method_7960()) cursor = class_1799.field_8037;
        }
    }

    /** The screen closed: the stack on the cursor goes back to the player's inventory, or drops. */
    public void method_7595(class_1657 player) {
        if (!cursor.method_7960() && !player.method_31548().method_7394(cursor)) player.method_7328(cursor, false);
        cursor = class_1799.field_8037;
    }
}
