// Stand-in for Fabric API's ServerLivingEntityEvents (damage and death of living entities; any false refuses), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Listeners run in registration order; the damage and death checks stop at the first false and
 * give true when none refuses, including when none is registered.
 */
public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(ls -> (entity, source, amount) -> {
        for (AllowDamage l : ls) if (!l.allowDamage(entity, source, amount)) return false;
        return true;
    });
    public static final Event<AfterDamage> AFTER_DAMAGE = new Event<>(ls -> (entity, source, baseDamage, damageTaken, blocked) -> {
        for (AfterDamage l : ls) l.afterDamage(entity, source, baseDamage, damageTaken, blocked);
    });
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(ls -> (entity, source, amount) -> {
        for (AllowDeath l : ls) if (!l.allowDeath(entity, source, amount)) return false;
        return true;
    });
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(ls -> (entity, source) -> {
        for (AfterDeath l : ls) l.afterDeath(entity, source);
    });

    private ServerLivingEntityEvents() {}

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, class_1282 source, float amount);
    }

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(class_1309 entity, class_1282 source, float damageAmount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(class_1309 entity, class_1282 source);
    }
}
