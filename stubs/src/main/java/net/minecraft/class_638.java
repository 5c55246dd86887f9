// Stand-in for Minecraft's class_638 (the client's level: its players and entities, particles to the client's particle manager), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_310 client;

    public class_638(class_310 client, class_5321<class_1937> key, class_5455 registries, class_1928 gameRules, long seed) {
        super(key, registries, gameRules, true, seed);
        this.client = client;
    }

    public Iterable<class_1297> method_18112() { return allEntities(); }

    public int method_18120() { return liveEntities().size(); }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : liveEntities()) if (e instanceof class_742 p) players.add(p);
        return players;
    }

    public boolean method_22347(class_2338 pos) { return method_8320(pos).method_26215(); }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        client.field_1713.method_3056(particle, x, y, z, vx, vy, vz);
    }

    public float method_23783(float tickDelta) {
        double d = (method_8532() / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1.0;
        double angle = (d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0;
        float dark = (float) (1.0 - (Math.cos(angle * 2.0 * Math.PI) * 2.0 + 0.2));
        dark = Math.max(0.0F, Math.min(1.0F, dark));
        return (1.0F - dark) * 0.8F + 0.2F;
    }
}
