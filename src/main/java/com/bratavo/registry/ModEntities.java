/*
 * Registers nine entity types as static fields when the class initializes, each set up through the
 * vanilla builder with a spawn group, a box size and tracking settings. init() then gives four of
 * them default attributes and three of them ground-spawn rules whose checks live in WardSpawns.
 * Calling init() initializes the class first, so every field it passes has already been registered
 * when those calls run.
 */
package com.bratavo.registry;

import com.bratavo.BrataVo;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.FxMeshEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.entity.SeatEntity;
import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.world.district.WardSpawns;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_2378;
import net.minecraft.class_2902;
import net.minecraft.class_7923;
import net.minecraft.class_9169;

/** Entity types the mod registers. */
public final class ModEntities {

    /** Host entity for visual effect meshes. */
    public static final class_1299<FxMeshEntity> FX_MESH = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("fx_mesh"),
            class_1299.class_1300.<FxMeshEntity>method_5903(FxMeshEntity::new, class_1311.field_17715)
                    .method_17687(0.1F, 0.1F)
                    .method_27299(10).method_27300(20)
                    .method_5904()
                    .method_5905("fx_mesh")
    );

    /** Ranged kagune (Ukaku) projectile. */
    public static final class_1299<UkakuShardEntity> UKAKU_SHARD = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("ukaku_shard"),
            class_1299.class_1300.<UkakuShardEntity>method_5903(UkakuShardEntity::new, class_1311.field_17715)
                    .method_17687(0.35F, 0.35F)
                    .method_27299(8).method_27300(1).method_5904()
                    .method_5905("ukaku_shard")
    );

    /**
     * Box of 0.6 by 1.85 with eye height 1.62, placed in the miscellaneous spawn group. init()
     * registers attributes for it but no spawn rule, unlike GHOUL and CITIZEN.
     */
    public static final class_1299<YoshimuraEntity> YOSHIMURA = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("yoshimura"),
            class_1299.class_1300.<YoshimuraEntity>method_5903(
                    YoshimuraEntity::new, class_1311.field_17715)
                    .method_17687(0.6F, 1.85F).method_55687(1.62F).method_27299(10)
                    .method_5905("yoshimura")
    );

    /** Passive ward citizen. */
    public static final class_1299<CitizenEntity> CITIZEN = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("citizen"),
            class_1299.class_1300.<CitizenEntity>method_5903(
                    CitizenEntity::new, class_1311.field_6294)
                    .method_17687(0.6F, 1.8F).method_55687(1.62F).method_27299(6)
                    .method_27300(2)
                    .method_5905("citizen")
    );

    /** Invisible ridable seat for furniture blocks. */
    public static final class_1299<SeatEntity> SEAT = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("seat"),
            class_1299.class_1300.<SeatEntity>method_5903(SeatEntity::new, class_1311.field_17715)
                    .method_17687(0.001F, 0.001F)
                    .method_27299(8).method_5901()
                    .method_5905("seat")
    );

    /** Hostile ghoul. */
    public static final class_1299<GhoulEntity> GHOUL = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("ghoul"),
            class_1299.class_1300.<GhoulEntity>method_5903(GhoulEntity::new, class_1311.field_6302)
                    .method_17687(0.6F, 1.8F).method_55687(1.62F).method_27299(10)
                    .method_5905("ghoul")
    );

    /**
     * A wide, flat box, 1.5 across and 0.5 high, with tracking range 8. init() registers neither
     * attributes nor a spawn rule for this type.
     */
    public static final class_1299<CorpseEntity> CORPSE = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("corpse"),
            class_1299.class_1300.<CorpseEntity>method_5903(CorpseEntity::new, class_1311.field_17715)
                    .method_17687(1.5F, 0.5F).method_27299(8)
                    .method_5905("corpse")
    );

    /**
     * Same 0.6 by 1.8 box and 1.62 eye height as GHOUL and CITIZEN, but in the miscellaneous spawn
     * group instead of their monster and creature groups.
     */
    public static final class_1299<InvestigatorEntity> INVESTIGATOR = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("investigator"),
            class_1299.class_1300.<InvestigatorEntity>method_5903(InvestigatorEntity::new, class_1311.field_17715)
                    .method_17687(0.6F, 1.8F).method_55687(1.62F).method_27299(10)
                    .method_5905("investigator")
    );

    /** Q-pistol round. */
    public static final class_1299<QBulletEntity> Q_BULLET = class_2378.method_10230(
            class_7923.field_41177,
            BrataVo.id("q_bullet"),
            class_1299.class_1300.<QBulletEntity>method_5903(QBulletEntity::new, class_1311.field_17715)
                    .method_17687(0.2F, 0.2F).method_27299(6).method_27300(2)
                    .method_5905("q_bullet")
    );

    /** Registers default attributes and natural spawn rules. */
    public static void init() {
        // Each listed type takes its default attribute values from its own class's
        // createAttributes builder. A living type left out here has no defaults to start from when
        // an instance is created.
        FabricDefaultAttributeRegistry.register(INVESTIGATOR, InvestigatorEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GHOUL, GhoulEntity.createAttributes());
        // Ground spawns, filtered by the predicates in WardSpawns.
        class_1317.method_20637(GHOUL,
                class_9169.field_48745,
                class_2902.class_2903.field_13203,
                WardSpawns::ghoul);
        // Same ground placement as the ghoul rule; WardSpawns.investigator decides at each
        // candidate position whether the spawn goes ahead.
        class_1317.method_20637(INVESTIGATOR,
                class_9169.field_48745,
                class_2902.class_2903.field_13203,
                WardSpawns::investigator);

        // YOSHIMURA gets attributes here, but no spawn-rule call follows for it in this method.
        FabricDefaultAttributeRegistry.register(YOSHIMURA,
                YoshimuraEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(CITIZEN,
                CitizenEntity.createAttributes());
        // The three spawn-rule calls each name a different type. Vanilla rejects a second
        // restriction for a type that already has one, so any new rule must not repeat GHOUL,
        // INVESTIGATOR or CITIZEN.
        class_1317.method_20637(CITIZEN,
                class_9169.field_48745,
                class_2902.class_2903.field_13203,
                WardSpawns::citizen);
    }

    /**
     * Private so this holder of registered types is never instantiated.
     */
    private ModEntities() {
    }
}
