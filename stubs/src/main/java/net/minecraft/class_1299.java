// Stand-in for Minecraft's class_1299 (an entity type: its factory, spawn group and size), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_1299<T extends class_1297> {
    private static final Map<class_6862<?>, Set<class_1299<?>>> TAGS = new HashMap<>();

    public static final class_1299<class_1452> field_6093 = vanilla(class_1452::new, class_1311.field_17715, 0.9F, 0.9F, "pig");
    public static final class_1299<class_1642> field_6051 = vanilla(class_1642::new, class_1311.field_6302, 0.6F, 1.95F, "zombie");
    public static final class_1299<class_1576> field_6071 = vanilla(class_1576::new, class_1311.field_6302, 0.6F, 1.95F, "husk");
    public static final class_1299<class_1451> field_16281 = vanilla(class_1451::new, class_1311.field_17715, 0.6F, 0.7F, "cat");
    public static final class_1299<class_1439> field_6147 = vanilla(class_1439::new, class_1311.field_17715, 1.4F, 2.7F, "iron_golem");
    public static final class_1299<class_1474> field_6111 = vanilla(class_1474::new, class_1311.field_17715, 0.5F, 0.4F, "tropical_fish");
    public static final class_1299<class_1548> field_6046 = vanilla(class_1548::new, class_1311.field_6302, 0.6F, 1.7F, "creeper");
    public static final class_1299<class_1540> field_6089 = vanilla(class_1540::new, class_1311.field_17715, 0.98F, 0.98F, "falling_block");
    public static final class_1299<class_1541> field_6063 = vanilla(class_1541::new, class_1311.field_17715, 0.98F, 0.98F, "tnt");
    public static final class_1299<class_1542> field_6052 = vanilla(class_1542::new, class_1311.field_17715, 0.25F, 0.25F, "item");
    public static final class_1299<class_1667> field_6122 = vanilla(class_1667::new, class_1311.field_17715, 0.5F, 0.5F, "arrow");
    public static final class_1299<class_1303> field_6044 = vanilla(class_1303::new, class_1311.field_17715, 0.5F, 0.5F, "experience_orb");
    public static final class_1299<class_1531> field_6131 = vanilla(class_1531::new, class_1311.field_17715, 0.5F, 1.975F, "armor_stand");
    public static final class_1299<class_1657> field_6097 = vanilla(null, class_1311.field_17715, 0.6F, 1.8F, "player");
    public static final class_1299<class_1314> field_6077 = vanilla(class_1314::new, class_1311.field_17715, 0.6F, 1.95F, "villager");
    public static final class_1299<class_1314> field_6085 = vanilla(class_1314::new, class_1311.field_17715, 0.9F, 1.4F, "sheep");
    public static final class_1299<class_1314> field_17943 = vanilla(class_1314::new, class_1311.field_17715, 0.6F, 0.7F, "fox");
    public static final class_1299<class_1314> field_20346 = vanilla(class_1314::new, class_1311.field_17715, 0.7F, 0.6F, "bee");

    private final class_4049<T> factory;
    private final class_1311 group;
    private final class_4048 dimensions;
    private final boolean summonable;
    private final boolean saveable;
    private final String id;

    private class_1299(class_4049<T> factory, class_1311 group, class_4048 dimensions, boolean summonable, boolean saveable, String id) {
        this.factory = factory;
        this.group = group;
        this.dimensions = dimensions;
        this.summonable = summonable;
        this.saveable = saveable;
        this.id = id;
    }

    private static <T extends class_1297> class_1299<T> vanilla(class_4049<T> factory, class_1311 group, float w, float h, String id) {
        return new class_1299<>(factory, group, class_4048.method_18385(w, h), true, true, "minecraft:" + id);
    }

    public T method_5883(class_1937 level) { return factory == null ? null : factory.create(this, level); }

    public class_4048 method_18386() { return dimensions; }

    public float method_17685() { return dimensions.comp_2185(); }

    public float method_17686() { return dimensions.comp_2186(); }

    public class_1311 method_5891() { return group; }

    public boolean method_5893() { return summonable; }

    public boolean method_5896() { return saveable; }

    public class_238 method_58629(double x, double y, double z) { return dimensions.method_30231(x, y, z); }

    public String method_5882() { return "entity." + id.replace(':', '.'); }

    public class_2561 method_5897() { return class_2561.method_43471(method_5882()); }

    public boolean method_20210(class_6862<class_1299<?>> tag) {
        Set<class_1299<?>> members = TAGS.get(tag);
        return members != null && members.contains(this);
    }

    public static void addToTag(class_6862<class_1299<?>> tag, class_1299<?> type) {
        TAGS.computeIfAbsent(tag, k -> new HashSet<>()).add(type);
    }

    @Override
    public String toString() { return id; }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 level);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 group;
        private float width = 0.6F, height = 1.8F;
        private Float eyeHeight;
        private boolean summonable = true, saveable = true;

        private class_1300(class_4049<T> factory, class_1311 group) {
            this.factory = factory;
            this.group = group;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory, group);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_55687(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public class_1300<T> method_27299(int range) { return this; }

        public class_1300<T> method_27300(int interval) { return this; }

        public class_1300<T> method_5904() {
            this.summonable = false;
            return this;
        }

        public class_1300<T> method_5901() {
            this.saveable = false;
            return this;
        }

        public class_1299<T> method_5905(String id) {
            class_4048 dims = class_4048.method_18385(width, height);
            if (eyeHeight != null) dims = dims.method_55685(eyeHeight);
            return new class_1299<>(factory, group, dims, summonable, saveable, id);
        }
    }
}
