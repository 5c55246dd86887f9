package com.bratavo.registry;

import com.bratavo.BrataVo;

import java.util.Optional;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

import org.jetbrains.annotations.Nullable;

/** Damage types for kagune wounds. */
public final class ModDamageTypes {
    /** Kagune strike; also the fallback for {@link #UKAKU_SHARD}. */
    public static final class_5321<class_8110> KAGUNE =
            class_5321.method_29179(class_7924.field_42534, BrataVo.id("kagune"));
    /** Ranged kagune (Ukaku) projectile. */
    public static final class_5321<class_8110> UKAKU_SHARD =
            class_5321.method_29179(class_7924.field_42534, BrataVo.id("ukaku_shard"));

    /**
     * The Ukaku projectile damage source, falling back to the generic kagune one when the
     * damage type registry lacks the ukaku_shard type.
     */
    public static class_1282 ukakuShard(class_1937 level, class_1297 projectile, @Nullable class_1297 owner) {
        // Damage types live in the level's data-driven registry, so a data pack can leave
        // ukaku_shard out. The lookup is therefore checked before use.
        Optional<class_2378<class_8110>> reg = level.method_30349().method_33310(class_7924.field_42534);
        if (reg.isPresent() && reg.get().method_35842(UKAKU_SHARD)) {
            return new class_1282(reg.get().method_40290(UKAKU_SHARD), projectile, owner);
        }
        // The fallback keeps Ukaku hits working under the kagune type.
        return kagune(level, projectile, owner);
    }

    /** Kagune wound from a direct attacker. */
    public static class_1282 kagune(class_1937 level, class_1297 attacker) {
        // For melee, the attacker is both the direct source and the owner.
        return kagune(level, attacker, attacker);
    }

    /** Kagune wound with distinct direct (projectile) and owning entities. */
    public static class_1282 kagune(class_1937 level, class_1297 direct, @Nullable class_1297 owner) {
        // Unlike ukakuShard, this lookup has no fallback, so the kagune type is required to be
        // present in the registry.
        return new class_1282(level.method_30349()
                .method_30530(class_7924.field_42534).method_40290(KAGUNE), direct, owner);
    }

    /**
     * Constants holder; not instantiable.
     */
    private ModDamageTypes() {
    }
}
