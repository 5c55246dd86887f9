// Stand-in for Fabric API's EntitySleepEvents (what counts as a bed, the sleeping direction, setting spawn), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Listeners run in registration order: bed checks stop at the first result not field_5811, each
 * listener rewrites the direction in turn, and spawn setting stops at the first false.
 */
public final class EntitySleepEvents {
    public static final Event<AllowBed> ALLOW_BED = new Event<>(ls -> (entity, sleepingPos, state, vanillaResult) -> {
        for (AllowBed l : ls) {
            class_1269 result = l.allowBed(entity, sleepingPos, state, vanillaResult);
            if (result != class_1269.field_5811) return result;
        }
        return class_1269.field_5811;
    });
    public static final Event<ModifySleepingDirection> MODIFY_SLEEPING_DIRECTION = new Event<>(ls -> (entity, sleepingPos, direction) -> {
        for (ModifySleepingDirection l : ls) direction = l.modifySleepDirection(entity, sleepingPos, direction);
        return direction;
    });
    public static final Event<AllowSettingSpawn> ALLOW_SETTING_SPAWN = new Event<>(ls -> (player, sleepingPos) -> {
        for (AllowSettingSpawn l : ls) if (!l.allowSettingSpawn(player, sleepingPos)) return false;
        return true;
    });

    private EntitySleepEvents() {}

    @FunctionalInterface
    public interface AllowBed {
        class_1269 allowBed(class_1309 entity, class_2338 sleepingPos, class_2680 state, boolean vanillaResult);
    }

    @FunctionalInterface
    public interface ModifySleepingDirection {
        class_2350 modifySleepDirection(class_1309 entity, class_2338 sleepingPos, class_2350 sleepingDirection);
    }

    @FunctionalInterface
    public interface AllowSettingSpawn {
        boolean allowSettingSpawn(class_1657 player, class_2338 sleepingPos);
    }
}
