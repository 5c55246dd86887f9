// Stand-in for Minecraft's class_2509 (the serialization operations for NBT tags), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.stream.Stream;

public final class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {
    }

    /**
     * Gives an empty compound, unlike Minecraft, whose empty value is the end tag.
     */
    @Override
    public class_2520 empty() {
        return new class_2487();
    }

    @Override
    public class_2520 createNumeric(Number value) {
        return NbtValue.ofDouble(value.doubleValue());
    }

    @Override
    public class_2520 createByte(byte value) {
        return NbtValue.ofByte(value);
    }

    @Override
    public class_2520 createInt(int value) {
        return NbtValue.ofInt(value);
    }

    @Override
    public class_2520 createLong(long value) {
        return NbtValue.ofLong(value);
    }

    @Override
    public class_2520 createFloat(float value) {
        return NbtValue.ofFloat(value);
    }

    @Override
    public class_2520 createDouble(double value) {
        return NbtValue.ofDouble(value);
    }

    @Override
    public class_2520 createString(String value) {
        return class_2519.method_23256(value);
    }

    /**
     * Always builds a list tag, unlike Minecraft, which builds a byte, int or long array when
     * every element has that type.
     */
    @Override
    public class_2520 createList(Stream<class_2520> input) {
        class_2499 list = new class_2499();
        input.forEach(list::add);
        return list;
    }

    /**
     * A key that is not a string tag fails here with a ClassCastException, where Minecraft throws
     * an UnsupportedOperationException.
     */
    @Override
    public class_2520 createMap(Stream<Pair<class_2520, class_2520>> map) {
        class_2487 tag = new class_2487();
        map.forEach(p -> tag.method_10566(((class_2519) p.getFirst()).method_10714(), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof NbtValue v && v.value instanceof Number n ? DataResult.success(n)
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 s ? DataResult.success(s.method_10714()) : DataResult.error(() -> "Not a string: " + input);
    }

    /**
     * Only list tags stream here, while Minecraft also streams the elements of byte, int and long
     * array tags.
     */
    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        return input instanceof class_2499 list ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<class_2520, class_2520>>> getMapValues(class_2520 input) {
        if (!(input instanceof class_2487 tag)) return DataResult.error(() -> "Not a compound: " + input);
        return DataResult.success(tag.method_10541().stream().map(k -> Pair.of(createString(k), tag.method_10580(k))));
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
