// Stand-in for Minecraft's class_2568 (what hovering over a piece of text shows), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2568 h && h.action == action && java.util.Objects.equals(h.value, value);
    }
    @Override public int hashCode() { return java.util.Objects.hashCode(value); }

    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
    }
}
