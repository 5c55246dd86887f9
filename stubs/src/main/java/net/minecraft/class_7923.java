// Stand-in for Minecraft's class_7923 (the built-in registries this mod names; the parts that own blocks, items and so on register their constants here), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class class_7923 {
    private class_7923() {}

    private static final List<class_2378<?>> ALL = new ArrayList<>();
    private static final class_2960 AIR = class_2960.method_60655("minecraft", "air");

    public static final class_2378<class_2248> field_41175 = add(new class_2378<>(class_7924.field_41254, AIR));
    public static final class_2378<class_1792> field_41178 = add(new class_2378<>(class_7924.field_41197, AIR));
    public static final class_2378<class_1299<?>> field_41177 = add(class_7924.field_41266);
    public static final class_2378<class_2396<?>> field_41180 = add(class_7924.field_41210);
    public static final class_2378<class_3414> field_41172 = add(class_7924.field_41225);
    public static final class_2378<class_2591<?>> field_41181 = add(class_7924.field_41255);
    public static final class_2378<class_1761> field_44687 = add(class_7924.field_44688);
    public static final class_2378<class_9331<?>> field_49658 = add(class_7924.field_49659);
    public static final class_2378<class_3773> field_41146 = add(class_7924.field_41226);
    public static final class_2378<class_7151<?>> field_41147 = add(class_7924.field_41231);

    private static <T> class_2378<T> add(class_5321<class_2378<T>> key) {
        return add(new class_2378<>(key));
    }

    private static <T> class_2378<T> add(class_2378<T> r) {
        ALL.add(r);
        return r;
    }

    static List<class_2378<?>> all() { return Collections.unmodifiableList(ALL); }
}
