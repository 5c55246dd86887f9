// Stand-in for Minecraft's class_2499 (an NBT list tag), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public class_2520 set(int i, class_2520 e) { return items.set(i, e); }
    @Override public void add(int i, class_2520 e) { items.add(i, e); }
    @Override public class_2520 remove(int i) { return items.remove(i); }

    public class_2487 method_10602(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487();
    }
    public String method_10608(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2519 s ? s.method_10714() : "";
    }

    // the type of the elements, 0 when empty
    public byte elementType() { return items.isEmpty() ? 0 : items.get(0).method_10711(); }

    @Override public byte method_10711() { return 9; }
    @Override public class_2499 method_10707() {
        class_2499 c = new class_2499();
        for (class_2520 e : items) c.add(e.method_10707());
        return c;
    }
}
