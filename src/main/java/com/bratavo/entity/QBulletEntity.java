/*
 * Projectile that, on striking an entity, deals its damage (multiplied by 1.5 against Ghouls),
 * puts back the target's velocity read before the hit so the round gives no knockback, stacks a
 * short Slowness effect and drains RC from Ghoul server players. isGhoul is the shared test behind
 * both the extra damage and the drain. After every collision the round spawns impact particles
 * and, for blocks, a sound, then removes itself.
 */
package com.bratavo.entity;

import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3857;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/** A fired Q round. Ghouls take extra damage, and Ghoul players lose RC. */
public class QBulletEntity extends class_3857 {

    /** RC drained from a Ghoul player hit by a round not fired by an investigator. */
    public static final float RC_DRAIN = 14f;

    /**
     * Default for the level-only constructor; the shooter constructor overwrites it with the value
     * passed in.
     */
    private float damage = 4f;

    public QBulletEntity(class_1299<? extends QBulletEntity> type, class_1937 level) {
        super(type, level);
    }

    public QBulletEntity(class_1937 level, class_1309 shooter, float damage) {
        super(ModEntities.Q_BULLET, shooter, level);
        this.damage = damage;
    }

    @Override
    protected class_1792 method_16942() {
        return ModItems.Q_BULLET;
    }

    @Override
    protected double method_7490() { return 0.01; } // minimal drop

    /** Investigators' rounds pass through other investigators. */
    @Override
    protected boolean method_26958(class_1297 entity) {
        return super.method_26958(entity)
                && !(this.method_24921() instanceof InvestigatorEntity && entity instanceof InvestigatorEntity);
    }

    /** Whether this entity is a Ghoul: a kagune bearer or a Ghoul player. */
    public static boolean isGhoul(class_1297 entity) {
        return entity instanceof KaguneBearer
                || (entity instanceof class_1657 p && Kagune.data(p).isGhoul());
    }

    @Override
    protected void method_7454(class_3966 result) {
        super.method_7454(result);
        class_1297 hit = result.method_17782();
        boolean ghoul = isGhoul(hit);
        class_243 knock = hit.method_18798(); // restored after the hit: rounds deal no knockback
        // With the default 4 damage, a Ghoul target takes 6 and anything else takes 4.
        boolean hurt = hit.method_5643(method_48923().method_48811(this, method_24921()),
                ghoul ? damage * 1.5f : damage);
        // Knockback, Slowness and RC drain all need the damage to land; a blocked or cancelled hit
        // leaves the target untouched.
        if (hurt) {
            hit.method_18799(knock);
            hit.field_6037 = true;
            // Each hit adds a level of Slowness, capped at I for rounds from
            // low-ranked investigators and at II otherwise.
            if (hit instanceof class_1309 living) {
                class_1293 e = living.method_6112(class_1294.field_5909);
                int cap = this.method_24921() instanceof InvestigatorEntity inv
                        && inv.getRank().ordinal() < 2 ? 1 : 2;
                // With no Slowness the amplifier starts at 0, then rises by one per hit up to the
                // cap: with a cap of 1, hits give 0, 1, 1 and so on, each hit resetting the effect
                // to 40 ticks.
                int amp = e == null ? 0 : Math.min(cap, e.method_5578() + 1);
                living.method_6092(new class_1293(class_1294.field_5909, 40, amp, false, false, true));
            }
        }
        // An investigator's round drains more RC the higher their rank.
        if (hurt && ghoul && hit instanceof class_3222 sp) {
            // A rank with ordinal 3 drains 6 + 3 × 2 = 12 RC, while a round from any other shooter
            // drains the fixed 14.
            float dmg = this.method_24921() instanceof InvestigatorEntity inv
                    ? 6f + inv.getRank().ordinal() * 2f : RC_DRAIN;
            Kagune.data(sp).addRc(-dmg);
        }
    }

    @Override
    protected void method_7488(class_239 result) {
        super.method_7488(result);
        // Particles and sounds are sent from the server level, so on the client the round is only
        // removed by the superclass.
        if (!(method_37908() instanceof class_3218 sl)) return;
        if (result instanceof class_3965 br) {
            class_2680 bs = sl.method_8320(br.method_17777());
            class_243 at = result.method_17784();
            // Block-dust particles use the struck block's state and are skipped for air; smoke and
            // the sound follow for every block hit.
            if (!bs.method_26215()) {
                sl.method_14199(new class_2388(
                                class_2398.field_11217, bs), at.field_1352, at.field_1351, at.field_1350,
                        8, 0.06, 0.06, 0.06, 0.15);
            }
            sl.method_14199(ModParticles.GUN_SMOKE, at.field_1352, at.field_1351, at.field_1350,
                    2, 0.04, 0.04, 0.04, 0.01);
            sl.method_43128(null, at.field_1352, at.field_1351, at.field_1350, ModSounds.BULLET_IMPACT,
                    class_3419.field_15254, 0.7f, 0.9f + field_5974.method_43057() * 0.2f);
        } else if (result instanceof class_3966 er
                && er.method_17782() instanceof class_1309) {
            sl.method_14199(ModParticles.BLOOD_DROP, method_23317(), method_23318(), method_23321(),
                    6, 0.08, 0.08, 0.08, 0.12);
        }
        // Removal after any collision keeps the round from hitting again or flying on.
        method_31472();
    }
}
