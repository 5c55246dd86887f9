// Stand-in for Minecraft's class_1661 (a player's inventory: hotbar and main slots, armour, off hand), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

/**
 * Three slot lists (36 main slots with the hotbar first, 4 armour slots and 1 off-hand slot) are
 * addressed as one run of 41 slots in that order. Unlike Minecraft's inventory, adding a stack
 * never merges it into a matching one, lookups compare items but not components, and removal
 * leaves the crafting inventory passed in untouched.
 */
public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    private final List<class_2371<class_1799>> all = List.of(field_7547, field_7548, field_7544);
    public int field_7545;
    public final class_1657 field_7546;

    public class_1661(class_1657 player) { this.field_7546 = player; }

    public class_1799 method_7391() { return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037; }

    @Override
    public int method_5439() { return field_7547.size() + field_7548.size() + field_7544.size(); }

    @Override
    public class_1799 method_5438(int slot) {
        for (class_2371<class_1799> list : all) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        for (class_2371<class_1799> list : all) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public void method_5448() {
        for (class_2371<class_1799> list : all) list.clear();
    }

    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int slot = field_7545 < 9 && field_7547.get(field_7545).method_7960() ? field_7545 : method_7376();
        if (slot < 0) return false;
        field_7547.set(slot, stack.method_7972());
        stack.method_7934(stack.method_7947());
        return true;
    }

    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    public int method_7395(class_1799 stack) {
        for (int i = 0; i < field_7547.size(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && s.method_7909() == stack.method_7909()) return i;
        }
        return -1;
    }

    public boolean method_7379(class_1799 stack) {
        for (class_2371<class_1799> list : all) for (class_1799 s : list) if (!s.method_7960() && s.method_7909() == stack.method_7909()) return true;
        return false;
    }

    public int method_18861(class_1792 item) {
        int count = 0;
        for (int i = 0; i < method_5439(); i++) {
            class_1799 s = method_5438(i);
            if (s.method_31574(item)) count += s.method_7947();
        }
        return count;
    }

    public int method_29280(Predicate<class_1799> predicate, int max, class_1263 craftingInventory) {
        int removed = 0;
        for (int i = 0; i < method_5439() && (max < 0 || removed < max); i++) {
            class_1799 s = method_5438(i);
            if (s.method_7960() || !predicate.test(s)) continue;
            int take = max < 0 ? s.method_7947() : Math.min(max - removed, s.method_7947());
            removed += take;
            if (max != 0) s.method_7934(take);
        }
        return removed;
    }
}
