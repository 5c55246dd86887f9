// Stand-in for Minecraft's class_2621 (a block entity holding a container that may be filled from a loot table), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Adds a loot-table key and seed to a container block entity and fills the container from that
 * table when it is first opened or a slot is read.
 */
public abstract class class_2621 extends class_2586 implements class_1263, class_3908 {
    @Nullable
    protected class_5321<class_52> field_12037;
    protected long field_12036;

    protected class_2621(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public void method_54867(@Nullable class_5321<class_52> lootTable, long seed) {
        this.field_12037 = lootTable;
        this.field_12036 = seed;
        method_5431();
    }

    protected boolean method_54871(class_2487 nbt) {
        if (!nbt.method_10545("LootTable")) return false;
        class_2960 id = class_2960.method_12829(nbt.method_10558("LootTable"));
        field_12037 = id == null ? null : class_5321.method_29179(class_7924.field_50079, id);
        field_12036 = nbt.method_10537("LootTableSeed");
        return true;
    }

    protected boolean method_54872(class_2487 nbt) {
        if (field_12037 == null) return false;
        nbt.method_10582("LootTable", field_12037.method_29177().toString());
        if (field_12036 != 0L) nbt.method_10544("LootTableSeed", field_12036);
        return true;
    }

    // the loot table's stacks put in random empty slots, once, the first time the container is looked into on the server
    public void method_54873(@Nullable class_1657 player) {
        if (field_12037 == null || !(field_11863 instanceof class_3218 level)) return;
        class_52 table = level.method_30349().method_30530(class_7924.field_50079).method_10223(field_12037.method_29177());
        field_12037 = null;
        if (table == null) return;
        class_5819 random = field_12036 == 0L ? level.method_8409() : class_5819.method_43049(field_12036);
        class_2371<class_1799> items = method_11282();
        for (class_1799 stack : table.roll(null, random)) {
            for (int tries = 0; tries < items.size(); tries++) {
                int slot = random.method_43048(items.size());
                if (items.get(slot).method_7960()) { items.set(slot, stack); break; }
            }
        }
        method_5431();
    }

    protected abstract class_2371<class_1799> method_11282();

    protected abstract void method_11281(class_2371<class_1799> list);

    protected abstract class_2561 method_17823();

    protected abstract class_1703 method_5465(int syncId, class_1661 playerInventory);

    public class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player) {
        method_54873(player);
        return method_5465(syncId, playerInventory);
    }

    public class_2561 method_5476() {
        return method_17823();
    }

    @Override
    public int method_5439() {
        return method_11282().size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        method_54873(null);
        return method_11282().get(slot);
    }

    /**
     * Unlike Minecraft, setting a slot here neither fills pending loot first nor caps the stack to
     * the slot's limit.
     */
    @Override
    public void method_5447(int slot, class_1799 stack) {
        method_11282().set(slot, stack);
        method_5431();
    }
}
