// Stand-in for Minecraft's class_5532 (picks a random walk target near a mob), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_5532 {
    private class_5532() {}

    public static class_243 method_31510(class_1314 mob, int horizontal, int vertical) {
        class_5819 random = mob.method_59922();
        double angle = Math.PI * 2 * random.method_43058();
        double dist = 1 + random.method_43048(Math.max(1, horizontal));
        return candidate(mob, Math.cos(angle) * dist, Math.sin(angle) * dist, vertical);
    }

    public static class_243 method_31511(class_1314 mob, int horizontal, int vertical, class_243 awayFrom) {
        double dx = mob.method_23317() - awayFrom.field_1352, dz = mob.method_23321() - awayFrom.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-5) return method_31510(mob, horizontal, vertical);
        double spread = (mob.method_59922().method_43058() - 0.5) * 0.5;
        double cos = Math.cos(spread), sin = Math.sin(spread);
        double ux = dx / len, uz = dz / len;
        return candidate(mob, (ux * cos - uz * sin) * horizontal, (uz * cos + ux * sin) * horizontal, vertical);
    }

    /** The spot a mob can stand on nearest the mob's height in the column at the offset, within the vertical range; null if none. */
    private static class_243 candidate(class_1314 mob, double dx, double dz, int vertical) {
        class_2338 column = class_2338.method_49637(mob.method_23317() + dx, mob.method_23318(), mob.method_23321() + dz);
        if (mob.method_18410() && !mob.method_18407(column)) return null;
        for (int dy = 0; dy <= vertical; dy++) {
            for (int sign : new int[] {1, -1}) {
                class_2338 pos = column.method_10086(dy * sign);
                if (class_1409.standable(mob.method_37908(), pos, false)) return class_243.method_24955(pos);
            }
        }
        return null;
    }
}
