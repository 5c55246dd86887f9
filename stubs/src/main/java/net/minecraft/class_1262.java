// Stand-in for Minecraft's class_1262 (reading and writing inventory slots to NBT), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_1262 {
    private class_1262() {
    }

    public static class_2487 method_5426(class_2487 tag, class_2371<class_1799> items, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < items.size(); i++) {
            class_1799 stack = items.get(i);
            if (stack.method_7960()) continue;
            class_2487 entry = new class_2487();
            entry.method_10567("Slot", (byte) i);
            entry.method_10582("id", class_7923.field_41178.method_10221(stack.method_7909()).toString());
            entry.method_10569("count", stack.method_7947());
            list.add(entry);
        }
        tag.method_10566("Items", list);
        return tag;
    }

    public static void method_5429(class_2487 tag, class_2371<class_1799> items, class_7225.class_7874 registries) {
        class_2499 list = tag.method_10554("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10571("Slot") & 255;
            if (slot >= items.size()) continue;
            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(entry.method_10558("id")));
            items.set(slot, item == null ? class_1799.field_8037 : new class_1799(item, entry.method_10550("count")));
        }
    }
}
