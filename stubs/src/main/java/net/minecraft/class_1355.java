// Stand-in for Minecraft's class_1355 (a mob's prioritised set of goals), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class class_1355 {
    private final List<Entry> goals = new ArrayList<>();
    private final EnumSet<class_1352.class_4134> disabled = EnumSet.noneOf(class_1352.class_4134.class);

    /**
     * Keeps goals sorted by priority, with ties in insertion order, unlike Minecraft, which keeps
     * plain insertion order; so in each tick a goal with a lower number is tried first.
     */
    public void method_6277(int priority, class_1352 goal) {
        int at = 0;
        while (at < goals.size() && goals.get(at).priority <= priority) at++;
        goals.add(at, new Entry(priority, goal));
    }

    public void method_6274(class_1352.class_4134 control) { disabled.add(control); }

    public void method_6273(class_1352.class_4134 control) { disabled.remove(control); }

    public void method_6275() {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running && (!e.goal.method_6266() || usesDisabled(e))) {
                e.running = false;
                e.goal.method_6270();
            }
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running || usesDisabled(e) || !free(e) || !e.goal.method_6264()) continue;
            for (Entry other : goals) {
                if (other.running && other != e && overlaps(other, e)) {
                    other.running = false;
                    other.goal.method_6270();
                }
            }
            e.running = true;
            e.goal.method_6269();
        }
        for (Entry e : new ArrayList<>(goals)) if (e.running) e.goal.method_6268();
    }

    private boolean usesDisabled(Entry e) {
        for (class_1352.class_4134 c : e.goal.method_6271()) if (disabled.contains(c)) return true;
        return false;
    }

    private boolean free(Entry e) {
        for (Entry other : goals) {
            if (other == e || !other.running || !overlaps(other, e)) continue;
            if (other.priority <= e.priority || !other.goal.method_6267()) return false;
        }
        return true;
    }

    private static boolean overlaps(Entry a, Entry b) {
        for (class_1352.class_4134 c : a.goal.method_6271()) if (b.goal.method_6271().contains(c)) return true;
        return false;
    }

    private static final class Entry {
        final int priority;
        final class_1352 goal;
        boolean running;

        Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
