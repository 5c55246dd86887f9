// Stand-in for Minecraft's class_2680 (a block state: a block with one value for each of its properties), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Pairs a block with one value per property, answers most questions from the block's settings or
 * shapes, and gets changed states from the block's state-manager table.
 */
public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return class_2248.isInTag(block, tag);
    }

    public boolean method_26215() {
        return block.field_23155.air;
    }

    public Collection<class_2769<?>> method_28501() {
        return values.keySet();
    }

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.method_11902().cast(v);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (old.equals(value)) return this;
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.method_9595().lookup(next);
    }

    public <T extends Comparable<T>> class_2680 method_28493(class_2769<T> property) {
        List<T> all = property.method_11898();
        int i = all.indexOf(method_11654(property));
        return method_11657(property, all.get((i + 1) % all.size()));
    }

    public class_2680 method_26186(class_2470 rotation) {
        return block.method_9598(this, rotation);
    }

    public class_2680 method_26185(class_2415 mirror) {
        return block.method_9569(this, mirror);
    }

    public class_265 method_26218(class_1922 world, class_2338 pos) {
        return block.method_9530(this, world, pos, class_3726.method_16194());
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.method_9549(this, world, pos, class_3726.method_16194());
    }

    public boolean method_26234(class_1922 world, class_2338 pos) {
        return isFull(method_26220(world, pos));
    }

    public boolean method_26216(class_1922 world, class_2338 pos) {
        return method_26225() && isFull(method_26218(world, pos));
    }

    /**
     * A face counts only when a single box touches and covers it; Minecraft tests the shape's face
     * as a whole, so a face covered by several boxes together passes there but fails here.
     */
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
        for (class_238 b : method_26220(world, pos).method_1090()) {
            boolean touches = switch (side) {
                case field_11033 -> b.field_1322 <= 0;
                case field_11036 -> b.field_1325 >= 1;
                case field_11043 -> b.field_1321 <= 0;
                case field_11035 -> b.field_1324 >= 1;
                case field_11039 -> b.field_1323 <= 0;
                case field_11034 -> b.field_1320 >= 1;
            };
            boolean spans = switch (side.method_10166()) {
                case field_11048 -> b.field_1322 <= 0 && b.field_1325 >= 1 && b.field_1321 <= 0 && b.field_1324 >= 1;
                case field_11052 -> b.field_1323 <= 0 && b.field_1320 >= 1 && b.field_1321 <= 0 && b.field_1324 >= 1;
                case field_11051 -> b.field_1323 <= 0 && b.field_1320 >= 1 && b.field_1322 <= 0 && b.field_1325 >= 1;
            };
            if (touches && spans) return true;
        }
        return false;
    }

    public void method_26192(class_3218 world, class_2338 pos, class_5819 random) {
        block.method_9514(this, world, pos, random);
    }

    public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.method_17777(), player, hit);
    }

    public class_9062 method_55780(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
        return block.method_55765(stack, this, world, hit.method_17777(), player, hand, hit);
    }

    public boolean method_26225() {
        return block.field_23155.opaque;
    }

    public boolean method_51367() {
        if (method_26215() || block.field_23155.liquid || !block.field_23155.collidable) return false;
        class_265 shape = method_26220(class_2682.field_12294, class_2338.field_10980);
        if (shape.method_1110()) return false;
        class_238 box = shape.method_1107();
        return (box.field_1320 - box.field_1323) * (box.field_1325 - box.field_1322) * (box.field_1324 - box.field_1321) >= 0.7
                || box.field_1325 - box.field_1322 >= 1.0;
    }

    public boolean method_45474() {
        return block.field_23155.replaceable;
    }

    /**
     * The placement context is ignored here; Minecraft also refuses when the held item is this
     * block's own item.
     */
    public boolean method_26166(class_1750 context) {
        return block.field_23155.replaceable;
    }

    public boolean method_26184(class_4538 world, class_2338 pos) {
        return block.method_9558(this, world, pos);
    }

    public float method_26214(class_1922 world, class_2338 pos) {
        return block.field_23155.hardness;
    }

    public int method_26213() {
        return block.field_23155.luminance.applyAsInt(this);
    }

    public class_2498 method_26231() {
        return block.field_23155.sounds;
    }

    public class_3610 method_26227() {
        return block.fluid();
    }

    public boolean method_31709() {
        return block instanceof class_2343;
    }

    /**
     * Only the bounding box is tested, so a shape whose boxes leave gaps still counts as full when
     * its bounds reach the whole cube; Minecraft tests the shape itself.
     */
    private static boolean isFull(class_265 shape) {
        if (shape.method_1110()) return false;
        class_238 b = shape.method_1107();
        return b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1321 <= 0
                && b.field_1320 >= 1 && b.field_1325 >= 1 && b.field_1324 >= 1;
    }

    @Override
    public String toString() {
        String id = String.valueOf(block);
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(class_2769<T> p, Comparable<?> v) {
        return p.method_11901((T) v);
    }
}
