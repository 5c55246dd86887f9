// Stand-in for Minecraft's class_1761 (a creative inventory tab: title, icon and the stacks it lists), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entryCollector;

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 entryCollector) {
        this.displayName = displayName;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    public class_2561 displayName() {
        return displayName;
    }

    public class_1799 icon() {
        // The supplier runs on every call here, unlike Minecraft, which calls it once and keeps
        // the stack.
        return icon == null ? class_1799.field_8037 : icon.get();
    }

    public List<class_1799> entries() {
        List<class_1799> out = new ArrayList<>();
        if (entryCollector == null) return out;
        entryCollector.accept(new class_8128(), item -> {
            for (class_1799 s : out) {
                if (s.method_31574(item)) throw new IllegalStateException("Duplicate entry in a creative tab: " + item);
            }
            out.add(new class_1799(item));
        });
        return out;
    }

    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon;
        private class_7914 entryCollector;

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(displayName, icon, entryCollector);
        }
    }

    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1792 item);
    }

    /**
     * Carries nothing in this stub, unlike Minecraft's display context.
     */
    public static final class class_8128 {
    }
}
