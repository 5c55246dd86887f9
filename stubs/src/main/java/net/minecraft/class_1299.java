// Stand-in for Minecraft's class_1299 (an entity type: its factory and size), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /**
     * Gives each type only a width and height and sets no eye height, unlike the game, which sets
     * one for many types, such as 1.62 for the player.
     */
    public static final class_1299<class_1452> field_6093 = vanilla(class_1452::new, 0.9F, 0.9F, "pig");
    public static final class_1299<class_1642> field_6051 = vanilla(class_1642::new, 0.6F, 1.95F, "zombie");
    public static final class_1299<class_1576> field_6071 = vanilla(class_1576::new, 0.6F, 1.95F, "husk");
    public static final class_1299<class_1451> field_16281 = vanilla(class_1451::new, 0.6F, 0.7F, "cat");
    public static final class_1299<class_1439> field_6147 = vanilla(class_1439::new, 1.4F, 2.7F, "iron_golem");
    public static final class_1299<class_1474> field_6111 = vanilla(class_1474::new, 0.5F, 0.4F, "tropical_fish");
    public static final class_1299<class_1540> field_6089 = vanilla(class_1540::new, 0.98F, 0.98F, "falling_block");
    public static final class_1299<class_1541> field_6063 = vanilla(class_1541::new, 0.98F, 0.98F, "tnt");
    public static final class_1299<class_1542> field_6052 = vanilla(class_1542::new, 0.25F, 0.25F, "item");
    public static final class_1299<class_1667> field_6122 = vanilla(class_1667::new, 0.5F, 0.5F, "arrow");
    public static final class_1299<class_1303> field_6044 = vanilla(class_1303::new, 0.5F, 0.5F, "experience_orb");
    public static final class_1299<class_1657> field_6097 = vanilla(null, 0.6F, 1.8F, "player");
    public static final class_1299<class_1314> field_6077 = vanilla(class_1314::new, 0.6F, 1.95F, "villager");
    public static final class_1299<class_1314> field_6085 = vanilla(class_1314::new, 0.9F, 1.4F, "sheep");
    public static final class_1299<class_1314> field_17943 = vanilla(class_1314::new, 0.6F, 0.7F, "fox");
    public static final class_1299<class_1314> field_20346 = vanilla(class_1314::new, 0.7F, 0.6F, "bee");

    static {
        // types the game's commands summon that the mod names nowhere
        vanilla(class_1531::new, 0.5F, 1.975F, "armor_stand");
        vanilla(Minecart::new, 0.98F, 0.7F, "minecart");
    }

    /** A minecart off rails: it stands where it is put and carries a rider. */
    private static final class Minecart extends class_1297 {
        Minecart(class_1299<Minecart> type, class_1937 level) {
            super(type, level);
        }
    }

    private final class_4049<T> factory;
    private final class_4048 dimensions;
    private final String id;

    private class_1299(class_4049<T> factory, class_4048 dimensions, String id) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.id = id;
    }

    private static <T extends class_1297> class_1299<T> vanilla(class_4049<T> factory, float w, float h, String id) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", id),
                new class_1299<>(factory, class_4048.method_18385(w, h), "minecraft:" + id));
    }

    public T method_5883(class_1937 level) { return factory == null ? null : factory.create(this, level); }

    public class_4048 method_18386() { return dimensions; }

    public class_238 method_58629(double x, double y, double z) { return dimensions.method_30231(x, y, z); }

    public String method_5882() {
        class_2960 key = class_7923.field_41177.method_10221(this);
        return key != null ? "entity." + key.method_12836() + "." + key.method_12832() : "entity." + id.replace(':', '.');
    }

    public class_2561 method_5897() { return class_2561.method_43471(method_5882()); }

    // bound in the entity type registry from the data packs' tag files (class_5455)
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return class_7923.field_41177.isIn(this, tag);
    }

    @Override
    public String toString() {
        class_2960 key = class_7923.field_41177.method_10221(this);
        return key != null ? key.toString() : id;
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 level);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6F, height = 1.8F;
        private Float eyeHeight;

        private class_1300(class_4049<T> factory) { this.factory = factory; }

        /**
         * Drops the spawn group here, and the tracking range, update interval and other builder
         * settings are ignored too, while the game's builder keeps them on the built type.
         */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory);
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

        public class_1300<T> method_5904() { return this; }

        public class_1300<T> method_5901() { return this; }

        public class_1299<T> method_5905(String id) {
            class_4048 dims = class_4048.method_18385(width, height);
            if (eyeHeight != null) dims = dims.method_55685(eyeHeight);
            return new class_1299<>(factory, dims, id);
        }
    }
}
