package com.bratavo.entity.ai;

import com.bratavo.entity.InvestigatorEntity;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_5532;

/**
 * Investigator combat: attacks when in range, backs off when the target gets close,
 * strafes sideways at mid range and closes in when the target is far or out of sight.
 */
public class InvestigatorFightGoal extends class_1352 {
    private final InvestigatorEntity mob;
    private int wait;
    /** Dodge cooldown. */
    private int dodge;
    private int repath;

    public InvestigatorFightGoal(InvestigatorEntity mob) {
        this.mob = mob;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() { class_1309 t = mob.method_5968(); return t != null && t.method_5805(); }
    @Override public void method_6269() { mob.method_19540(true); }
    /**
     * Navigation is stopped so no strafe or retreat path outlives the fight.
     */
    @Override public void method_6270() { mob.method_19540(false); mob.method_5942().method_6340(); }
    @Override public boolean method_38846() { return true; }

    /** An attacker nearby is winding up: step aside, more often the higher the rank. */
    public void warned(class_1309 from) {
        // Chance depends on the rank's ordinal, so reordering the ranks changes it; rank 2 gives
        // 0.15 + 0.16 = 0.31.
        int rank = mob.getRank().ordinal();
        if (dodge > 0 || !mob.method_24828()) return;
        if (mob.method_59922().method_43057() < 0.15f + 0.08f * rank) aside(from);
    }

    @Override
    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) return;
        // Both counters may go negative; the checks only test for zero or below.
        --wait; --dodge;
        mob.method_5988().method_6226(target, 30, 30);
        double d = mob.method_5739(target);

        // attack when in range, then wait out the cooldown
        if (mob.method_42150(target) && wait <= 0) { mob.method_6121(target); wait = 38; }

        // closer than 6 he backs off, farther than 13.5 or out of sight he closes in
        if (--repath > 0) return;
        // Movement is reconsidered only once repath runs out, while the attack above is checked
        // every tick.
        if (d < 6) {
            repath = 7;
            class_243 away = class_5532.method_31511(mob, 9, 4, target.method_19538());
            if (away != null) mob.method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.25);
        } else if (d > 13.5 || !mob.method_6057(target)) {
            repath = 10; mob.method_5942().method_6335(target, 1.15);
        } else {
            // in range and in sight: strafe sideways
            repath = 20 + mob.method_59922().method_43048(14);
            class_243 rel = target.method_19538().method_1020(mob.method_19538());
            class_243 flat = new class_243(rel.field_1352, 0, rel.field_1350);
            if (flat.method_1027() > 1.0E-4) {
                flat = flat.method_1029();
                // The side follows the parity of method_5628, so each investigator always strafes
                // the same way, 2.6 to 4.0 blocks.
                double s = ((mob.method_5628() & 1) == 0 ? 1 : -1) * (2.6 + mob.method_59922().method_43058() * 1.4);
                // (−z, x) is the direction to the target turned 90°.
                mob.method_5942().method_6337(mob.method_23317() - flat.field_1350 * s, mob.method_23318(),
                                           mob.method_23321() + flat.field_1352 * s, 1.05);
            }
        }
    }

    /** Quick hop to the side, off the attacker's line. */
    private void aside(class_1309 from) {
        class_243 to = from.method_19538().method_1020(mob.method_19538());
        to = new class_243(to.field_1352, 0, to.field_1350);
        if (to.method_1027() < 1.0E-4) return;
        to = to.method_1029();
        double hand = mob.method_59922().method_43056() ? 1 : -1;
        class_243 push = Sight.firstSafe(mob,
                new class_243(-to.field_1350 * hand * 0.6 - to.field_1352 * 0.25, 0.28, to.field_1352 * hand * 0.6 - to.field_1350 * 0.25),
                new class_243( to.field_1350 * hand * 0.6 - to.field_1352 * 0.25, 0.28, -to.field_1352 * hand * 0.6 - to.field_1350 * 0.25));
        // No safe spot: try again after 12 ticks.
        if (push == null) { dodge = 12; return; }
        mob.method_18799(push); mob.field_6007 = true; mob.method_5942().method_6340();
        // Example: rank ordinal 3 gives 80 − 18 = 62 ticks.
        dodge = 80 - mob.getRank().ordinal() * 6; // higher ranks can dodge again sooner
    }
}
