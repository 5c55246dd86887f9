// Stand-in for Minecraft's class_2512 (NBT helpers for positions, UUIDs and block states), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public final class class_2512 {
    private class_2512() {}

    public static class_2520 method_25929(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return NbtValue.ofInts(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID method_25930(class_2520 tag) {
        int[] a = tag instanceof NbtValue v ? v.ints() : new int[0];
        if (a.length != 4) throw new IllegalArgumentException("Could not read UUID from " + tag);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static class_2520 method_10692(class_2338 p) {
        return NbtValue.ofInts(new int[]{p.method_10263(), p.method_10264(), p.method_10260()});
    }

    public static Optional<class_2338> method_10691(class_2487 tag, String key) {
        int[] a = tag.method_10580(key) instanceof NbtValue v ? v.ints() : new int[0];
        return a.length == 3 ? Optional.of(new class_2338(a[0], a[1], a[2])) : Optional.empty();
    }

    // the block's registry id under "Name", each property's value by name under "Properties"
    public static class_2487 method_10686(class_2680 state) {
        class_2487 tag = new class_2487();
        tag.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        class_2487 properties = new class_2487();
        for (class_2769<?> p : state.method_28501()) properties.method_10582(p.method_11899(), valueName(state, p));
        if (!properties.method_10541().isEmpty()) tag.method_10566("Properties", properties);
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(class_2680 state, class_2769<T> p) {
        return p.method_11901(state.method_11654(p));
    }

    // Host side: the state written by method_10686 (an unknown block reads as air, an unknown value keeps the default).
    public static class_2680 readState(class_2487 tag) {
        class_2680 state = class_7923.field_41175.method_10223(class_2960.method_12829(tag.method_10558("Name"))).method_9564();
        if (tag.method_10580("Properties") instanceof class_2487 properties) {
            for (class_2769<?> p : state.method_28501()) state = withValue(state, p, properties.method_10558(p.method_11899()));
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 withValue(class_2680 state, class_2769<T> p, String name) {
        for (T value : p.method_11898()) if (p.method_11901(value).equals(name)) return state.method_11657(p, value);
        return state;
    }
}
