// Stand-in for Minecraft's class_1409 (a mob's navigation: walks it along a path to a target), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class class_1409 {
    private final class_1308 mob;
    private class_11 path;
    private double speed;
    private boolean canOpenDoors;
    private class_1297 following;
    private int stuckTicks;
    private class_243 lastPos;

    public class_1409(class_1308 mob, class_1937 level) {
        this.mob = mob;
    }

    public void method_6363(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    /**
     * A grid search (A*) from the mob's block over spots it can stand in, within its follow range: a path that ends
     * within the given distance of the target, else one to the nearest spot it can reach (not reaching the target),
     * or none when it cannot take a step toward it.
     */
    public class_11 method_6348(class_2338 target, int distance) {
        if (target == null) return null;
        class_1937 level = mob.method_37908();
        class_2338 start = mob.method_24515();
        double range = mob.method_45325(class_5134.field_23717);
        if (Math.sqrt(start.method_10262(target)) > range + distance) return null;
        Map<class_2338, class_2338> from = new HashMap<>();
        Map<class_2338, Double> cost = new HashMap<>();
        PriorityQueue<class_2338> open = new PriorityQueue<>(Comparator.comparingDouble(n -> cost.get(n) + Math.sqrt(n.method_10262(target))));
        cost.put(start, 0.0);
        open.add(start);
        class_2338 best = start;
        int budget = (int) (range * range * 8);
        while (!open.isEmpty() && budget-- > 0) {
            class_2338 node = open.poll();
            if (node.method_10262(target) < best.method_10262(target) || node.method_10262(target) == best.method_10262(target) && cost.get(node) < cost.get(best)) best = node;
            if (node.method_10262(target) <= distance * distance) break;
            for (class_2350 dir : class_2350.class_2353.field_11062) {
                class_2338 next = step(level, node.method_10093(dir));
                if (next == null || Math.sqrt(next.method_10262(start)) > range) continue;
                double c = cost.get(node) + 1.0 + Math.abs(next.method_10264() - node.method_10264()) * 0.5;
                if (c < cost.getOrDefault(next, Double.MAX_VALUE)) {
                    cost.put(next, c);
                    from.put(next, node);
                    open.remove(next);
                    open.add(next);
                }
            }
        }
        if (best.equals(start) && start.method_10262(target) > distance * distance) return null;
        List<class_2338> nodes = new ArrayList<>();
        for (class_2338 n = best; n != null; n = from.get(n)) nodes.add(0, n);
        return new class_11(nodes, target, best.method_10262(target) <= distance * distance);
    }

    /** The spot a step onto this column lands on: the same height, one up (a jump) or up to three down; null if none. */
    private class_2338 step(class_1937 level, class_2338 pos) {
        if (standable(level, pos, canOpenDoors)) return pos;
        if (standable(level, pos.method_10084(), canOpenDoors)) return pos.method_10084();
        for (int down = 1; down <= 3 && passable(level, pos.method_10087(down - 1), canOpenDoors); down++) {
            if (standable(level, pos.method_10087(down), canOpenDoors)) return pos.method_10087(down);
        }
        return null;
    }

    /** Room for a mob's feet and head here, and something solid under it no taller than a block (not a fence or wall). */
    static boolean standable(class_1937 level, class_2338 pos, boolean doors) {
        class_265 under = level.method_8320(pos.method_10074()).method_26220(level, pos.method_10074());
        return passable(level, pos, doors) && passable(level, pos.method_10084(), doors)
                && !under.method_1110() && under.method_1105(class_2350.class_2351.field_11052) <= 1.0;
    }

    /** The height a mob stands at on this node: the top of the collision shape under it (0.75 over a block 12 pixels high). */
    static double floor(class_1937 level, class_2338 pos) {
        class_265 shape = level.method_8320(pos.method_10074()).method_26220(level, pos.method_10074());
        return shape.method_1110() ? pos.method_10264() : pos.method_10264() - 1 + shape.method_1105(class_2350.class_2351.field_11052);
    }

    private static boolean passable(class_1937 level, class_2338 pos, boolean doors) {
        class_2680 state = level.method_8320(pos);
        return state.method_26220(level, pos).method_1110() && state.method_26227().method_15769() || doors && state.method_26204() instanceof class_2323;
    }

    public class_11 method_6352(class_1297 entity, int distance) { return method_6348(entity.method_24515(), distance); }

    public boolean method_6337(double x, double y, double z, double speed) {
        following = null;
        return method_6334(method_6348(class_2338.method_49637(x, y, z), 1), speed);
    }

    public boolean method_6335(class_1297 entity, double speed) {
        boolean started = method_6334(method_6352(entity, 1), speed);
        following = started ? entity : null;
        return started;
    }

    public boolean method_6334(class_11 path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speed = speed;
        this.stuckTicks = 0;
        this.lastPos = mob.method_19538();
        return !path.method_46();
    }

    public class_11 method_6345() { return path; }

    public void method_6344(double speed) { this.speed = speed; }

    public boolean method_6357() { return path == null || path.method_46(); }

    public void method_6340() {
        path = null;
        following = null;
    }

    public void method_6356() {
        if (path != null) method_6334(method_6348(following != null ? following.method_24515() : path.method_48(), 1), speed);
    }

    public boolean method_31267() { return path != null && stuckTicks >= 20; }

    public void method_6360() {
        if (method_6357()) return;
        if (following != null && following.method_5805()) path = method_6348(following.method_24515(), 1);
        if (method_6357()) return;
        class_1937 level = mob.method_37908();
        class_2338 node = path.method_31031();
        double nx = node.method_10263() + 0.5, nz = node.method_10260() + 0.5;
        double dx = nx - mob.method_23317(), dz = nz - mob.method_23321();
        double reach = Math.max(0.5, mob.method_17681() * 0.75), ny = floor(level, node);
        if (dx * dx + dz * dz < reach * reach && Math.abs(ny - mob.method_23318()) < 1.0) {
            path.method_44();
            if (path.method_46()) {
                mob.method_5962().method_6239(nx, ny, nz, speed);
                return;
            }
            node = path.method_31031();
            ny = floor(level, node);
        }
        mob.method_5962().method_6239(node.method_10263() + 0.5, ny, node.method_10260() + 0.5, speed);
        class_243 now = mob.method_19538();
        if (now.method_1025(lastPos) < 1.0E-4) {
            if (++stuckTicks > 100) method_6340();
        } else {
            stuckTicks = 0;
        }
        lastPos = now;
    }
}
