// Stand-in for Minecraft 1.20.1 net.minecraft.util.collection.DefaultedList (intermediary class_2371): list whose clear() resets to a default element.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E initialElement;

    protected class_2371(List<E> delegate, E initialElement) { this.delegate = delegate; this.initialElement = initialElement; }

    public static <E> class_2371<E> method_10211() { return new class_2371<>(new ArrayList<>(), null); }
    // fixed size, filled with the default
    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int size, E defaultElement) {
        Objects.requireNonNull(defaultElement);
        Object[] a = new Object[size];
        Arrays.fill(a, defaultElement);
        return new class_2371<>((List<E>) Arrays.asList(a), defaultElement);
    }

    @Override public E get(int i) { return delegate.get(i); }
    @Override public E set(int i, E e) { return delegate.set(i, Objects.requireNonNull(e)); }
    @Override public void add(int i, E e) { delegate.add(i, Objects.requireNonNull(e)); }
    @Override public E remove(int i) { return delegate.remove(i); }
    @Override public int size() { return delegate.size(); }
    @Override public void clear() {
        if (initialElement == null) delegate.clear();
        else for (int i = 0; i < size(); i++) set(i, initialElement);
    }
}
