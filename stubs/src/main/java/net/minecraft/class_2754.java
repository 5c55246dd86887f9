// Stand-in for Minecraft's class_2754 (an enum block-state property), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    static <T extends Enum<T>> class_2754<T> of(String name, Class<T> type, Predicate<T> filter) {
        List<T> v = new ArrayList<>();
        for (T t : type.getEnumConstants()) if (filter.test(t)) v.add(t);
        return new class_2754<>(name, type, v);
    }

    @Override
    public List<T> method_11898() {
        return values;
    }

    @Override
    public String method_11901(T value) {
        return value instanceof class_3542 s ? s.method_15434() : value.name().toLowerCase(Locale.ROOT);
    }
}
