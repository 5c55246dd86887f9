// Stand-in for Minecraft's class_702 (the particle manager: particles made by the registered factories, ticked each client tick), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public class class_702 {
    private final class_310 client;
    private final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();
    private final List<class_703> particles = new ArrayList<>();

    public class_702(class_310 client) { this.client = client; }

    public <T extends class_2394> void method_3055(class_2396<T> type, class_707<T> factory) { factories.put(type, factory); }

    @SuppressWarnings("unchecked")
    public class_703 method_3056(class_2394 parameters, double x, double y, double z, double vx, double vy, double vz) {
        class_707<class_2394> factory = (class_707<class_2394>) factories.computeIfAbsent(parameters.method_10295(), this::registered);
        if (factory == null || client.field_1687 == null) return null;
        class_703 particle = factory.method_3090(parameters, client.field_1687, x, y, z, vx, vy, vz);
        if (particle != null) particles.add(particle);
        return particle;
    }

    // the factory registered through Fabric for a type, made with the type's sprite set (blank sprites: no art here)
    private class_707<?> registered(class_2396<?> type) {
        ParticleFactoryRegistry.PendingParticleFactory<?> pending = ParticleFactoryRegistry.getInstance().get(type);
        if (pending == null) return null;
        class_1058 blank = new class_1058(class_7923.field_41180.method_10221(type), 0.0F, 1.0F, 0.0F, 1.0F);
        return pending.create(new class_4002() {
            public class_1058 method_18138(int age, int maxAge) { return blank; }

            public class_1058 method_18139(class_5819 random) { return blank; }
        });
    }

    public void method_3057() {
        for (class_703 particle : new ArrayList<>(particles)) particle.method_3070();
        particles.removeIf(p -> p.field_3843);
    }

    public String method_3052() { return String.valueOf(particles.size()); }
}
