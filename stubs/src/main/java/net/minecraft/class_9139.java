// Stand-in for Minecraft's class_9139 (a packet codec: writes a value to a netty buffer and reads it back), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Pairs an encoder with a decoder over a buffer; the tuple builders write each field in argument
 * order and read them back in the same order, then build the value from the decoded fields.
 */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.apply(buf); }
            @Override public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    // a codec that writes nothing and always reads the same instance
    static <B, V> class_9139<B, V> method_56431(V instance) {
        return method_56437((buf, v) -> {
            if (!instance.equals(v)) throw new IllegalStateException("Can't encode " + v + ", expected " + instance);
        }, buf -> instance);
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> f1, Function<T1, C> to) {
        return method_56437((buf, v) -> c1.encode(buf, f1.apply(v)), buf -> to.apply(c1.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, BiFunction<T1, T2, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            return to.apply(a, b);
        });
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            Function3<T1, T2, T3, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            T3 c = c3.decode(buf);
            return to.apply(a, b, c);
        });
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, Function4<T1, T2, T3, T4, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
            c4.encode(buf, f4.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            T3 c = c3.decode(buf);
            T4 d = c4.decode(buf);
            return to.apply(a, b, c, d);
        });
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5, Function<C, T5> f5,
            Function5<T1, T2, T3, T4, T5, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
            c4.encode(buf, f4.apply(v));
            c5.encode(buf, f5.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            T3 c = c3.decode(buf);
            T4 d = c4.decode(buf);
            T5 e = c5.decode(buf);
            return to.apply(a, b, c, d, e);
        });
    }

    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        class_9139<B, V> self = this;
        return method_56437((buf, o) -> self.encode(buf, from.apply(o)), buf -> to.apply(self.decode(buf)));
    }

    default <O> class_9139<B, O> method_56433(class_9140<B, V, O> op) { return op.apply(this); }

    // turns a codec into another, e.g. a codec of lists of its values
    @FunctionalInterface
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }
}
