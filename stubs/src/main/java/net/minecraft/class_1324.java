// Stand-in for Minecraft's class_1324 (one attribute's base value and modifiers on an entity), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private final Set<class_2960> persistent = new HashSet<>();
    private double base;

    public class_1324(class_6880<class_1320> attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    public class_6880<class_1320> method_6198() { return attribute; }

    public double method_6201() { return base; }

    /**
     * Sets the base with no update notice, unlike Minecraft, whose attribute instance reports each
     * base change to its owner so the change is tracked and sent to clients.
     */
    public void method_6192(double base) { this.base = base; }

    public class_1322 method_6199(class_2960 id) { return modifiers.get(id); }

    public boolean method_6196(class_2960 id) { return modifiers.containsKey(id); }

    public void method_26835(class_1322 modifier) {
        if (modifiers.containsKey(modifier.comp_2447())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.comp_2447(), modifier);
    }

    public void method_26837(class_1322 modifier) {
        method_26835(modifier);
        persistent.add(modifier.comp_2447());
    }

    public boolean method_6200(class_2960 id) {
        persistent.remove(id);
        return modifiers.remove(id) != null;
    }

    public double method_6194() {
        double value = base;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6328) value += m.comp_2449();
        double total = value;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6330) total += value * m.comp_2449();
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6331) total *= 1.0 + m.comp_2449();
        return attribute.comp_349().method_6165(total);
    }

    // a client copy takes the server's base and modifiers, as the game's attribute packet brings them
    void copyFrom(class_1324 server) {
        base = server.base;
        modifiers.clear();
        modifiers.putAll(server.modifiers);
        persistent.clear();
        persistent.addAll(server.persistent);
    }

    /**
     * Writes the base as raw long bits and the modifiers under numbered keys, unlike Minecraft,
     * which writes the base as a double and the modifiers as a list of compounds, so tags from one
     * do not read in the other.
     */
    public class_2487 method_26842() {
        class_2487 tag = new class_2487();
        tag.method_10544("base", Double.doubleToLongBits(base));
        int n = 0;
        for (class_2960 id : persistent) {
            class_1322 m = modifiers.get(id);
            tag.method_10582("id" + n, id.toString());
            tag.method_10544("amount" + n, Double.doubleToLongBits(m.comp_2449()));
            tag.method_10569("operation" + n, m.comp_2450().ordinal());
            n++;
        }
        tag.method_10569("modifiers", n);
        return tag;
    }

    public void method_26838(class_2487 tag) {
        base = Double.longBitsToDouble(tag.method_10537("base"));
        for (class_2960 id : new HashSet<>(persistent)) method_6200(id);
        for (int n = 0; n < tag.method_10550("modifiers"); n++) {
            class_2960 id = class_2960.method_12829(tag.method_10558("id" + n));
            method_6200(id);
            method_26837(new class_1322(id, Double.longBitsToDouble(tag.method_10537("amount" + n)),
                    class_1322.class_1323.values()[tag.method_10550("operation" + n)]));
        }
    }
}
