// Stand-in for Minecraft's class_1409 (a mob's navigation: walks it along a path to a target), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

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

    public class_11 method_6348(class_2338 target, int distance) {
        if (target == null) return null;
        return new class_11(List.of(target), target, true);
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
        class_2338 node = path.method_31031();
        double nx = node.method_10263() + 0.5, nz = node.method_10260() + 0.5;
        double dx = nx - mob.method_23317(), dz = nz - mob.method_23321();
        double reach = Math.max(0.5, mob.method_17681() * 0.75);
        if (dx * dx + dz * dz < reach * reach && Math.abs(node.method_10264() - mob.method_23318()) < 1.0) {
            path.method_44();
            if (path.method_46()) {
                mob.method_5962().method_6239(nx, node.method_10264(), nz, speed);
                return;
            }
            node = path.method_31031();
        }
        mob.method_5962().method_6239(node.method_10263() + 0.5, node.method_10264(), node.method_10260() + 0.5, speed);
        class_243 now = mob.method_19538();
        if (now.method_1025(lastPos) < 1.0E-4) {
            if (++stuckTicks > 100) method_6340();
        } else {
            stuckTicks = 0;
        }
        lastPos = now;
    }
}
