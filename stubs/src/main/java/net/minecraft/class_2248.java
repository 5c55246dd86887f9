// Stand-in for Minecraft's class_2248 (a block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class class_2248 extends class_4970 {
    public static final MapCodec<class_2248> field_46280 = method_54094(class_2248::new);
    private static final List<class_2680> STATE_IDS = new ArrayList<>();
    private static final Map<class_2680, Integer> STATE_RAW = new IdentityHashMap<>();
    private static final Map<class_6862<?>, Set<class_2248>> TAGS = new HashMap<>();

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.build(class_2680::new);
        // Each state gets its raw id here, in construction order, for every block that is built,
        // registered or not. Minecraft assigns these ids instead by walking the block registry
        // once blocks are registered.
        for (class_2680 s : field_10647.method_11662()) {
            STATE_RAW.put(s, STATE_IDS.size());
            STATE_IDS.add(s);
        }
        this.defaultState = field_10647.method_11664();
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return field_46280;
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return field_10647;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    public class_2680 method_34725(class_2680 from) {
        class_2680 state = method_9564();
        for (class_2769<?> p : from.method_28501()) {
            if (state.method_28498(p)) state = copy(from, state, p);
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 copy(class_2680 from, class_2680 to, class_2769<T> p) {
        return to.method_11657(p, from.method_11654(p));
    }

    @Nullable
    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
    }

    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
    }

    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static boolean method_9581(class_2680 state) {
        class_2248 b = state.method_26204();
        return b instanceof class_2397 || b == class_2246.field_10499;
    }

    public static int method_9507(@Nullable class_2680 state) {
        if (state == null) return 0;
        Integer id = STATE_RAW.get(state);
        return id == null ? -1 : id;
    }

    public static class_2680 method_9531(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : class_2246.field_10124.method_9564();
    }

    public static void method_36992(class_1937 world, class_2338 pos, class_2350 direction, class_1799 stack) {
        // Minecraft's version also returns when the doTileDrops game rule is off and adds a small
        // random spread to the spawn point. This stub has neither, so stacks always appear at the
        // same spot on that face.
        if (world.field_9236 || stack.method_7960()) return;
        double x = pos.method_10263() + 0.5 + direction.method_10148() * 0.5;
        double y = pos.method_10264() + 0.5 + direction.method_10164() * 0.5;
        double z = pos.method_10260() + 0.5 + direction.method_10165() * 0.5;
        class_1542 item = new class_1542(world, x, y - 0.125, z, stack);
        item.method_6982(10);
        world.method_8649(item);
    }

    // the stacks the block's loot table (data/<namespace>/loot_table/blocks/<name>.json) gives for this state, dropped where it stood
    public static void method_9497(class_2680 state, class_1937 world, class_2338 pos) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        class_52 table = id == null ? null : world.method_30349().method_30530(class_7924.field_50079).method_10223(class_2960.method_60655(id.method_12836(), "blocks/" + id.method_12832()));
        // Minecraft rolls the loot with a fuller context (tool, entity) and drops the stacks
        // around the block, not out of its top face. Here the roll gets only the state and the
        // world's random.
        if (table != null) for (class_1799 stack : table.roll(state, world.method_8409())) method_36992(world, pos, class_2350.field_11036, stack);
    }

    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832();
    }

    public class_5250 method_9518() {
        return class_2561.method_43471(method_9539());
    }

    class_3610 fluid() {
        if (!field_23155.liquid) return class_3610.EMPTY;
        return this == class_2246.field_10164 ? class_3610.LAVA : class_3610.WATER;
    }

    static void tag(class_6862<class_2248> tag, class_2248... blocks) {
        TAGS.computeIfAbsent(tag, t -> new HashSet<>()).addAll(List.of(blocks));
    }

    // tagged here, or bound in the block registry from the data packs' tag files (class_5455)
    @SuppressWarnings("unchecked")
    static boolean isInTag(class_2248 block, class_6862<?> tag) {
        Set<class_2248> set = TAGS.get(tag);
        return set != null && set.contains(block) || class_7923.field_41175.isIn(block, (class_6862<class_2248>) tag);
    }

    static boolean tagNamed(class_6862<?> tag, String path) {
        return tag.id().equals(class_2960.method_60655("minecraft", path));
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
