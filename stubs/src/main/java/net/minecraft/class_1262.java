// Stand-in for Minecraft's class_1262 (reading and writing inventory slots to NBT), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

/**
 * In this stub both methods ignore the registries argument and encode or parse item components
 * with plain NBT ops, whereas Minecraft builds registry-aware ops from it.
 */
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
            class_2487 components = new class_2487();
            for (var e : stack.components().entrySet()) {
                if (!e.getValue().equals(stack.method_7909().components().get(e.getKey()))) encode(components, e.getKey(), e.getValue());
            }
            if (!components.equals(new class_2487())) entry.method_10566("components", components);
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
            if (item == null) {
                items.set(slot, class_1799.field_8037);
                continue;
            }
            class_1799 stack = new class_1799(item, entry.method_10550("count"));
            if (entry.method_10580("components") instanceof class_2487 components) {
                for (class_9331<?> type : class_7923.field_49658) decode(components, type, stack);
            }
            items.set(slot, stack);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void encode(class_2487 out, class_9331<T> type, Object value) {
        if (type.codec() == null) return;
        type.codec().encodeStart(class_2509.field_11560, (T) value).result()
                .ifPresent(tag -> out.method_10566(class_7923.field_49658.method_10221(type).toString(), tag));
    }

    private static <T> void decode(class_2487 in, class_9331<T> type, class_1799 stack) {
        String id = class_7923.field_49658.method_10221(type).toString();
        if (type.codec() == null || !in.method_10545(id)) return;
        type.codec().parse(class_2509.field_11560, in.method_10580(id)).result().ifPresent(v -> stack.method_57379(type, v));
    }
}
