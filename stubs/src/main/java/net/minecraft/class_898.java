// Stand-in for Minecraft's class_898 (the entity render dispatcher: builds the renderer of each entity type, then draws entities with them), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

/**
 * Keeps one renderer per entity type, built by the reload from the registered factories plus one
 * player renderer; unlike Minecraft, players share this map and get only the wide-arm model.
 */
public class class_898 {
    public class_4184 field_4686;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private final class_310 client;
    private boolean renderHitboxes;
    private boolean built;

    public class_898(class_310 client) {
        this.client = client;
        this.field_4686 = client.field_1773.method_19418();
    }

    // The resource reload: each registered factory builds its renderer, a living one gets the layers the
    // mod adds; players get the player renderer.
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void method_14491(class_3300 manager) {
        built = true;
        class_5617.class_5618 context = new class_5617.class_5618(this, manager, client.method_1565());
        Map<class_1299<?>, class_5617<?>> factories = new LinkedHashMap<>(EntityRendererRegistry.factories());
        factories.put(class_1299.field_6097, c -> (class_897) new class_1007(c, false));
        factories.forEach((type, factory) -> {
            class_897 renderer = factory.create(context);
            if (renderer instanceof class_922 living) {
                LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers((class_1299) type, living,
                        new LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper() {
                            @Override public void register(class_3887 feature) { living.method_4046(feature); }
                        }, context);
            }
            renderers.put(type, renderer);
        });
    }

    public <E extends class_1297> boolean method_3950(E entity, class_4604 frustum, double x, double y, double z) {
        class_897<? super E> renderer = method_3953(entity);
        return renderer != null && renderer.method_3933(entity, frustum, x, y, z);
    }

    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                  class_4587 matrices, class_4597 consumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null) return;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
        matrices.method_22909();
    }

    public <T extends class_1297> void register(class_1299<? extends T> type, class_897<T> renderer) { renderers.put(type, renderer); }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        // Unlike Minecraft, a lookup before any reload runs the reload here.
        if (!built) method_14491(client.method_1478());
        return (class_897<? super T>) renderers.get(entity.method_5864());
    }

    public boolean method_3958() { return renderHitboxes; }

    public void method_3955(boolean value) { renderHitboxes = value; }

    public double method_23168(class_1297 entity) {
        return entity.method_19538().method_1025(field_4686.method_19326());
    }

    /**
     * This stub always gives full light, where Minecraft reads the block and sky light at the
     * entity.
     */
    public <E extends class_1297> int method_23839(E entity, float tickDelta) { return class_765.method_23687(15, 15); }
}
