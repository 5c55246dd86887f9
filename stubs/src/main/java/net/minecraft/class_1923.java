// Stand-in for Minecraft's class_1923 (a chunk position: a 16 by 16 column), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public static long method_8331(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public int method_8326() {
        return field_9181 << 4;
    }

    public int method_8327() {
        return (field_9181 << 4) + 15;
    }

    public int method_8328() {
        return field_9180 << 4;
    }

    public int method_8329() {
        return (field_9180 << 4) + 15;
    }

    public class_2338 method_33943(int y) {
        return new class_2338(method_8326() + 7, y, method_8328() + 7);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(method_8331(field_9181, field_9180));
    }

    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
