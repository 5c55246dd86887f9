// Part of the stand-in for Minecraft's NBT tags (class_2520): a number or int-array tag holding one typed value;
// written for this stand-in, not Minecraft's code.
package net.minecraft;

final class NbtValue implements class_2520 {
    final byte type;
    final Object value;

    NbtValue(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    static NbtValue ofByte(byte b) { return new NbtValue((byte) 1, b); }
    static NbtValue ofInt(int i) { return new NbtValue((byte) 3, i); }
    static NbtValue ofLong(long l) { return new NbtValue((byte) 4, l); }
    static NbtValue ofFloat(float f) { return new NbtValue((byte) 5, f); }
    static NbtValue ofDouble(double d) { return new NbtValue((byte) 6, d); }
    static NbtValue ofInts(int[] a) { return new NbtValue((byte) 11, a.clone()); }

    Number number() { return value instanceof Number n ? n : 0; }
    int[] ints() { return value instanceof int[] a ? a.clone() : new int[0]; }

    @Override public byte method_10711() { return type; }
    @Override public class_2520 method_10707() { return value instanceof int[] a ? ofInts(a) : this; }
    @Override public boolean equals(Object o) {
        return o instanceof NbtValue v && v.type == type
                && (value instanceof int[] a ? v.value instanceof int[] b && java.util.Arrays.equals(a, b) : value.equals(v.value));
    }
    @Override public int hashCode() { return value instanceof int[] a ? java.util.Arrays.hashCode(a) : value.hashCode(); }
    @Override public String toString() {
        return switch (type) {
            case 1 -> value + "b";
            case 4 -> value + "L";
            case 5 -> value + "f";
            case 6 -> value + "d";
            // Elements come out separated by a comma and a space, as Arrays.toString writes them,
            // where Minecraft's SNBT writes int arrays with commas alone.
            case 11 -> "[I;" + java.util.Arrays.toString((int[]) value).replaceAll("[\\[\\]]", "") + "]";
            default -> String.valueOf(value);
        };
    }
}
