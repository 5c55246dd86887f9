// Stand-in for Minecraft's class_9135 (the basic packet codecs: booleans, ints, longs, floats, doubles, strings, lists), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the codecs from var-ints, var-longs and netty's fixed-width reads and writes; on bad
 * input it throws IllegalArgumentException or IllegalStateException, where Minecraft throws
 * netty's EncoderException or DecoderException.
 */
public final class class_9135 {
    private class_9135() {}

    private static final int MAX_STRING = 32767;

    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56437(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437(class_9135::writeVarInt, class_9135::readVarInt);
    public static final class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56437(ByteBuf::writeInt, ByteBuf::readInt);
    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.method_56437(class_9135::writeVarLong, class_9135::readVarLong);
    public static final class_9139<ByteBuf, Float> field_48552 = class_9139.method_56437(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final class_9139<ByteBuf, Double> field_48553 = class_9139.method_56437(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final class_9139<ByteBuf, String> field_48554 = class_9139.method_56437(
            (buf, s) -> {
                if (s.length() > MAX_STRING) throw new IllegalArgumentException("String too big (" + s.length() + " > " + MAX_STRING + ")");
                byte[] b = s.getBytes(StandardCharsets.UTF_8);
                writeVarInt(buf, b.length);
                buf.writeBytes(b);
            },
            buf -> {
                int n = readVarInt(buf);
                // Unlike Minecraft, the decoded string's length in characters is not checked
                // against the limit.
                if (n < 0 || n > MAX_STRING * 3 || n > buf.readableBytes())
                    throw new IllegalStateException("Bad string length " + n + " (" + buf.readableBytes() + " bytes left)");
                byte[] b = new byte[n];
                buf.readBytes(b);
                return new String(b, StandardCharsets.UTF_8);
            });

    // a list: its size as a var int, then each element; more than max elements is refused both ways
    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_58000(int max) {
        return codec -> class_9139.method_56437(
                (buf, list) -> {
                    if (list.size() > max) throw new IllegalStateException("List too long: " + list.size() + " > " + max);
                    writeVarInt(buf, list.size());
                    for (V v : list) codec.encode(buf, v);
                },
                buf -> {
                    int n = readVarInt(buf);
                    if (n < 0 || n > max) throw new IllegalStateException("List too long: " + n + " > " + max);
                    List<V> list = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) list.add(codec.decode(buf));
                    return list;
                });
    }

    private static void writeVarInt(ByteBuf buf, int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }

    private static int readVarInt(ByteBuf buf) {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    private static void writeVarLong(ByteBuf buf, long v) {
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }

    private static long readVarLong(ByteBuf buf) {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
}
