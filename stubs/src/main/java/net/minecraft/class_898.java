// Stand-in for Minecraft's class_898 (the entity render dispatcher: the renderer of each entity type), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_898 {
    public class_4184 field_4686;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private boolean renderHitboxes;

    public class_898(class_310 client) { this.field_4686 = client.field_1773.method_19418(); }

    public <T extends class_1297> void register(class_1299<? extends T> type, class_897<T> renderer) { renderers.put(type, renderer); }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) { return (class_897<? super T>) renderers.get(entity.method_5864()); }

    public boolean method_3958() { return renderHitboxes; }

    public void method_3955(boolean value) { renderHitboxes = value; }

    public double method_23168(class_1297 entity) {
        return entity.method_19538().method_1025(field_4686.method_19326());
    }

    public <E extends class_1297> int method_23839(E entity, float tickDelta) { return class_765.method_23687(15, 15); }
}
