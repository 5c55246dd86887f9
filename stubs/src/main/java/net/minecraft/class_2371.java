// Stand-in for Minecraft's class_2371 (a fixed-size list whose empty places hold a default), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

public final class class_2371<E> extends AbstractList<E> {
    private final Object[] elements;
    private final E fallback;

    private class_2371(int size, E fallback) {
        this.elements = new Object[size];
        this.fallback = fallback;
        Arrays.fill(elements, fallback);
    }

    public static <E> class_2371<E> method_10213(int size, E fallback) {
        return new class_2371<>(size, Objects.requireNonNull(fallback));
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public E set(int index, E element) {
        E old = get(index);
        elements[index] = Objects.requireNonNull(element);
        return old;
    }

    @Override
    public int size() {
        return elements.length;
    }

    @Override
    public void clear() {
        Arrays.fill(elements, fallback);
    }
}
