package com.bratavo.entity.ai;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneType;
import com.bratavo.registry.ModSounds;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5532;

/**
 * Melee combat for ghouls: close in, circle, strike in combos, back off, and flee when
 * badly hurt or outnumbered. The higher the battle IQ, the more the ghoul dodges, parries,
 * leaps and spreads out around a target shared with other ghouls.
 */
public class GhoulFightGoal extends class_1352 {
    /**
     * STRIKE is entered from CLOSE, CIRCLE, a parry, a dodge, a leap or a punish; FLEE is left
     * only back to CLOSE.
     */
    private enum Phase { CLOSE, CIRCLE, STRIKE, BACK, FLEE }

    private final GhoulEntity ghoul;
    private Phase phase = Phase.CLOSE;
    private int phaseTicks;
    /**
     * wait, dodge and leapWait count down once per tick in method_6268 and may go negative; every
     * check treats zero or below as ready.
     */
    private int wait;
    private int combo;
    private int dodge;
    /**
     * Set only here, not in method_6269, so the leap cooldown carries over from one fight to the
     * next.
     */
    private int leapWait = 20;
    private boolean clockwise;
    private int repath;

    public GhoulFightGoal(GhoulEntity ghoul) {
        this.ghoul = ghoul;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = ghoul.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public void method_6269() {
        phase = Phase.CLOSE;
        phaseTicks = 0;
        // Circling direction is picked at random at the start of each fight.
        clockwise = ghoul.method_59922().method_43056();
        ghoul.method_19540(true);
    }

    @Override
    public void method_6270() {
        ghoul.method_19540(false);
        ghoul.method_5942().method_6340();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    /** The other living ghouls near the target that are hunting the same target. */
    private List<GhoulEntity> pack(class_1309 target) {
        // The box is grown by 7 around the target, not around this ghoul, and excludes the ghoul
        // itself.
        return ghoul.method_37908().method_8390(GhoulEntity.class,
                target.method_5829().method_1014(7),
                g -> g != ghoul && g.method_5805() && g.method_5968() == target);
    }

    /** An attacker nearby is winding up: parry or sidestep, more often the higher the battle IQ. */
    public void warned(class_1309 from) {
        // No reaction while a dodge cooldown runs, while airborne, or mid-ability.
        if (dodge > 0 || !ghoul.method_24828() || ghoul.busy()) return;
        // Example: battle IQ 0.5 reacts with chance 0.1 + 0.375 = 0.475.
        if (ghoul.method_59922().method_43057() < 0.1f + 0.75f * ghoul.battleIq()) {
            if (parries(from)) {
                ghoul.parry();
                // A warned parry locks out the next dodge for 40 ticks, longer than the 28 after a
                // parry in method_6268.
                dodge = 40;
            } else {
                sidestep(from, ghoul.battleIq());
            }
        }
    }

    /**
     * Whether to parry the attack instead of stepping aside. Needs a battle IQ of at least
     * 0.45, the kagune out and an attack from the front; Koukaku parries most often, Touka
     * more often than the rest, and the chance grows with the battle IQ.
     */
    private boolean parries(class_1309 from) {
        float iq = ghoul.battleIq();
        if (iq < 0.45f || !ghoul.kaguneOut() || Abilities.behind(from, ghoul)) return false;
        // Koukaku is matched on the kagune type, Touka on the exact kind.
        float mult = ghoul.kaguneKind().type() == KaguneType.KOUKAKU ? 1.6f
                : ghoul.kaguneKind() == KaguneKind.TOUKA ? 1.3f : 0.9f;
        // Example: IQ 0.85 gives 0.4 × 1.6 = 0.64 for Koukaku, 0.52 for Touka and 0.36 otherwise;
        // at exactly 0.45 the chance is 0.
        return ghoul.method_59922().method_43057() < (iq - 0.45f) * mult;
    }

    @Override
    public void method_6268() {
        class_1309 target = ghoul.method_5968();
        if (target == null) return;
        // Counters tick before the busy check, so cooldowns keep running during an ability.
        --wait; --dodge; --leapWait; ++phaseTicks;

        // mid-ability: let it play out
        if (ghoul.busy()) return;

        final float iq = ghoul.battleIq();
        final boolean clever = iq > 0.35f;
        ghoul.method_5988().method_6226(target, 30.0f, 30.0f);
        final double d = ghoul.method_5739(target);
        // Example: kagune reach 1.0 and target width 0.6 give 1.45 + 1.0 + 0.3 = 2.75, so hold is
        // 3.75 unless ranged.
        final double reach = 1.45 + ghoul.kaguneReach() + target.method_17681() * 0.5;
        // a clever ukaku ghoul fights from a distance
        final boolean ranged = clever && ghoul.kaguneKind().type() == KaguneType.UKAKU;
        final double hold = ranged ? 5.8 : reach + 1.0;
        // edge is only ever compared with 1; a non-clever ghoul always gets 1, which changes
        // nothing.
        final float edge = clever ? ghoul.edgeOver(target) : 1.0f;
        // a guarding target is circled unless the ghoul is behind it; a mending or weak one is open
        final boolean guarded = clever && GhoulEntity.guarded(target) && !Abilities.behind(ghoul, target);
        final boolean open = clever && (GhoulEntity.mending(target)
                || target.method_6032() < target.method_6063() * 0.35f);

        // react to an incoming swing first, whatever phase it's in
        if (dodge <= 0 && d < reach + 2.6 && ghoul.method_24828() && swingsAt(target)
                && ghoul.method_59922().method_43057() < 0.14f + 0.58f * iq) {
            if (parries(target)) {
                ghoul.parry();
                dodge = 28;
                if (ghoul.kaguneKind() == KaguneKind.TOUKA) ghoul.method_5783(ModSounds.UKAKU_SHARD_HIT, 1.2f, 1.1f);
                // counter right after the parry
                if (phase != Phase.FLEE) { phase = Phase.STRIKE; phaseTicks = 0; combo = 1 + (iq > 0.75f ? 1 : 0); wait = 4; }
                return;
            }
            // every ghoul dodges, but only the clever ones counter out of it
            sidestep(target, iq);
            // Math.min keeps a shorter pending wait instead of lengthening it.
            if (iq > 0.45f && phase != Phase.FLEE) { phase = Phase.STRIKE; phaseTicks = 0; combo = 1 + (iq > 0.75f ? 1 : 0); wait = Math.min(wait, 4); }
            return;
        }

        // punish a swing from just outside reach while circling
        if (clever && phase == Phase.CIRCLE && d >= reach && d < reach + 3.5
                && target.field_6252 && target.field_6279 == 3) {
            // No return, so the flee check below can still override this.
            phase = Phase.STRIKE; phaseTicks = 0; combo = blows(iq, edge); wait = 0;
        }

        // badly hurt, or (if clever) outnumbered: run
        if (phase != Phase.FLEE && (ghoul.wouldFlee(target) || (clever && ghoul.outnumbered()))) {
            // Not re-entered while already fleeing, so phaseTicks keeps counting toward the
            // 140-tick limit.
            phase = Phase.FLEE; phaseTicks = 0; repath = 0;
        }

        // leaps: at a target above, across open ground, or past a path that goes nowhere
        if (phase != Phase.FLEE && phase != Phase.BACK && leapWait <= 0 && ghoul.method_24828() && d < 22) {
            double up = target.method_23318() - ghoul.method_23318();
            boolean above = up > 1.6;
            boolean away = !ranged && d > 5.8
                    && (open || ghoul.method_59922().method_43057() < 0.04f + 0.08f * iq);
            // Counts as barred only after 20 ticks of CLOSE.
            boolean barred = phase == Phase.CLOSE && phaseTicks > 20 && d > reach + 1.4
                    && (ghoul.method_5942().method_6357() || ghoul.method_5942().method_31267());
            if (above || away || barred) {
                if (ghoul.leapAt(target)) {
                    // Example: IQ 0.5 gives 42 − 11 = 31, plus 0 to 13, so 31 to 44 ticks.
                    leapWait = 42 - (int)(22 * iq) + ghoul.method_59922().method_43048(14);
                    // repath 16 keeps STRIKE from repathing for 16 ticks after the leap.
                    phase = Phase.STRIKE; phaseTicks = 0; repath = 16;
                    combo = blows(iq, edge); wait = Math.min(wait, 5);
                    return;
                }
                if (above || barred) {
                    // Set even when no way around is found below.
                    leapWait = 8; // no leap possible: try again soon
                    // target above and right overhead, or a ceiling in the way: move out to find a way up
                    double flat = Math.hypot(target.method_23317() - ghoul.method_23317(),
                            target.method_23321() - ghoul.method_23321());
                    if (above && (flat < 2.5
                            || ghoul.method_37908().method_8320(ghoul.method_24515().method_10086(2)).method_51367())) {
                        class_243 out = class_5532.method_31511(ghoul, 6, 2, target.method_19538());
                        // The return skips the phase logic this tick; repath 12 keeps any phase
                        // from replacing this path for 12 ticks.
                        if (out != null) { ghoul.method_5942().method_6337(out.field_1352, out.field_1351, out.field_1350, 1.4); repath = 12; return; }
                    }
                }
            }
        }

        switch (phase) {
            // --- close the distance ---
            case CLOSE -> {
                if (--repath <= 0) { repath = 4; ghoul.method_5942().method_6335(target, open ? 1.45 : 1.32); }
                // Example: with reach 2.75, a melee ghoul stops closing within 4.95.
                if (d <= (ranged ? hold + 1.0 : reach + 2.2)) {
                    // rush straight in, or size the target up by circling first
                    boolean straight = !ranged
                            && (open || iq < 0.4f || ghoul.method_59922().method_43057() > iq * 0.65f);
                    phase = (wait <= 0 && straight && !guarded) ? Phase.STRIKE : Phase.CIRCLE;
                    phaseTicks = 0; combo = blows(iq, edge); repath = 0;
                }
            }
            // --- circle the target until an opening or patience runs out ---
            case CIRCLE -> {
                if (d > hold + 4.5) { phase = Phase.CLOSE; phaseTicks = 0; break; }
                // Example: IQ 0.5 with an even edge waits 15 − 4 = 11 ticks; never fewer than 6.
                int patience = Math.max(6,
                        15 - (int)(8 * iq) + (edge < 1 ? 5 : edge > 1 ? -4 : 0));
                boolean behind = Abilities.behind(ghoul, target);
                // if two pack-mates are already in reach, only go in from behind
                List<GhoulEntity> pack = clever ? pack(target) : List.of();
                int at = 0;
                for (GhoulEntity g : pack) if (g.method_5739(target) < reach + 0.8) ++at;
                boolean room = at < 2 || behind;
                boolean comes = room && (ranged
                        ? (d < 3.8 || open || behind || phaseTicks > patience + 6)
                        : (open || behind || phaseTicks > patience));
                if (wait <= 0 && !guarded && comes) {
                    phase = Phase.STRIKE; phaseTicks = 0; combo = blows(iq, edge);
                } else if (--repath <= 0) {
                    repath = 5;
                    // Clever ghouls recompute the side every repath; dull ones flip it one time in
                    // 10.
                    if (iq > 0.45f) clockwise = shorterWayBehind(target);
                    else if (ghoul.method_59922().method_43048(10) == 0) clockwise = !clockwise;
                    class_243 rel = ghoul.method_19538().method_1020(target.method_19538());
                    // Each repath aims 0.85 rad (about 49°) further round the target.
                    double ang = Math.atan2(rel.field_1350, rel.field_1352) + (clockwise ? 0.85 : -0.85);
                    // keep clear of the angles pack-mates already hold
                    for (GhoulEntity g : pack) {
                        class_243 o = g.method_19538().method_1020(target.method_19538());
                        // Wrapping through atan2(sin, cos) keeps diff within −π..π, so angles
                        // across the ±π seam compare correctly.
                        double diff = Math.atan2(Math.sin(ang - Math.atan2(o.field_1350, o.field_1352)),
                                Math.cos(ang - Math.atan2(o.field_1350, o.field_1352)));
                        // Each close pack-mate pushes the angle 0.7 rad away; a later shift can
                        // move it back next to an earlier mate.
                        if (Math.abs(diff) < 0.9) ang += Math.copySign(0.7, diff);
                    }
                    // A ghoul with the worse edge circles wider.
                    double rr = ranged ? hold : (edge < 1 ? reach + 1.6 : reach + 0.9);
                    ghoul.method_5942().method_6337(target.method_23317() + Math.cos(ang) * rr,
                            target.method_23318(), target.method_23321() + Math.sin(ang) * rr, 1.15 + 0.28 * iq);
                }
            }
            // --- go in and land the combo ---
            case STRIKE -> {
                if (--repath <= 0) { repath = 2; ghoul.method_5942().method_6335(target, 1.45); }
                // A guarding target is given up after 4 ticks of trying.
                if (guarded && phaseTicks > 4) { phase = Phase.CIRCLE; phaseTicks = 0; break; }
                if (wait <= 0 && ghoul.method_42150(target) && ghoul.method_6057(target)) {
                    ghoul.method_6121(target);
                    // 6 to 8 ticks between blows of one combo.
                    if (--combo > 0) { wait = 6 + ghoul.method_59922().method_43048(3); break; }
                    // the target is open: keep the pressure on, no retreat
                    if (open) { wait = 8; phase = Phase.CIRCLE; phaseTicks = 0; break; }
                    // Example: IQ 0.5 with an even edge gives 18 − 4 + 0..5 = 14 to 19 ticks;
                    // never under 8.
                    wait = Math.max(8, 18 - (int)(8 * iq) + ghoul.method_59922().method_43048(6)
                            + (edge < 1 ? 5 : edge > 1 ? -3 : 0));
                    phase = iq > 0.35f ? Phase.BACK : Phase.CIRCLE;
                    phaseTicks = 0;
                } else if (phaseTicks > 40) { phase = Phase.CIRCLE; phaseTicks = 0; }
            }
            // --- hop back after the combo ---
            case BACK -> {
                // phaseTicks is 1 on the first tick after entering BACK; a ghoul airborne then
                // skips the hop and just waits out the 6 ticks.
                if (phaseTicks == 1 && ghoul.method_24828()) {
                    class_243 away = ghoul.method_19538().method_1020(target.method_19538());
                    away = new class_243(away.field_1352, 0, away.field_1350);
                    // With no horizontal offset there is no direction to hop.
                    if (away.method_1027() > 1.0E-4) {
                        away = away.method_1029();
                        double far = ranged ? 0.9 : (edge < 1 ? 0.7 : 0.52);
                        class_243 side = new class_243(-away.field_1350, 0, away.field_1352);
                        // Candidates in this order: straight back, the two back diagonals at 0.7
                        // strength, then either side; null means none qualified.
                        class_243 push = Sight.firstSafe(ghoul,
                                new class_243(away.field_1352 * far, 0.22, away.field_1350 * far),
                                new class_243((away.field_1352 + side.field_1352) * far * 0.7, 0.22, (away.field_1350 + side.field_1350) * far * 0.7),
                                new class_243((away.field_1352 - side.field_1352) * far * 0.7, 0.22, (away.field_1350 - side.field_1350) * far * 0.7),
                                new class_243(side.field_1352 * far, 0.22, side.field_1350 * far),
                                new class_243(-side.field_1352 * far, 0.22, -side.field_1350 * far));
                        if (push == null) { phase = Phase.CIRCLE; phaseTicks = 0; break; } // nowhere safe to hop
                        ghoul.method_18799(push);
                        ghoul.field_6007 = true;
                    }
                }
                // BACK always ends after 6 ticks.
                if (phaseTicks > 6) { phase = Phase.CIRCLE; phaseTicks = 0; repath = 0; }
            }
            // --- flee and mend until healed, safe for a while, or out of time ---
            case FLEE -> {
                ghoul.mend();
                if (--repath <= 0) {
                    repath = 10;
                    class_243 away = class_5532.method_31511(ghoul, 16, 7, target.method_19538());
                    if (away != null) ghoul.method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.45);
                }
                boolean mended = ghoul.method_6032() > ghoul.method_6063() * 0.68f;
                boolean safe = !ghoul.wouldFlee(target) && !ghoul.outnumbered();
                // Leaving after 140 ticks at most; leapWait 0 lets the ghoul leap straight back
                // in.
                if (mended || phaseTicks > 140 || (safe && phaseTicks > 45)) {
                    phase = Phase.CLOSE; phaseTicks = 0; leapWait = 0; wait = 0;
                }
            }
        }
    }

    /** How many blows per rush: more with a higher battle IQ and a better edge, between 1 and 3. */
    private static int blows(float iq, float edge) {
        // Example: IQ 0.5 with a better edge gives 1 + 1 + 0 + 1 = 3; IQ 0.2 with a worse edge
        // gives 0, clamped to 1.
        return Math.max(1, Math.min(3, 1 + (iq > 0.32f ? 1 : 0) + (iq > 0.68f ? 1 : 0) + (edge > 1 ? 1 : edge < 1 ? -1 : 0)));
    }

    /** Whether the target is swinging (or has a kagune swing ready) while facing this ghoul. */
    private boolean swingsAt(class_1309 target) {
        if (target == null) return false;
        boolean swinging = target.field_6252 && target.field_6279 <= 4;
        if (!swinging && target instanceof class_3222 p) {
            GhoulData data = Kagune.data(p);
            // A player with an active kagune also counts when p.method_7261(0.5f) is under 0.35.
            swinging = data.isKaguneActive() && (p.field_6252 || p.method_7261(0.5f) < 0.35f);
        }
        if (!swinging) return false;
        class_243 to = ghoul.method_19538().method_1020(target.method_19538());
        // Dot product above 0.48, about 61° off the target's facing if both vectors are unit
        // length.
        return to.method_1027() > 1.0E-4 && target.method_5720().method_1026(to.method_1029()) > 0.48;
    }

    /** Which way to circle to get behind the target soonest, judged from its body facing. */
    private boolean shorterWayBehind(class_1309 target) {
        class_243 facing = class_243.method_1030(0.0F, target.field_6283);
        class_243 to = ghoul.method_19538().method_1020(target.method_19538());
        // The sign of this cross product against the target's back direction must agree with the
        // ±0.85 step in CIRCLE.
        double cross = to.field_1352 * -facing.field_1350 - to.field_1350 * -facing.field_1352;
        return cross > 0;
    }

    /**
     * Dodge direction to one side of the attacker: a clever ghoul cuts forward past it,
     * a dull one steps sideways and back.
     */
    private static class_243 dodgeWay(class_243 to, double hand, float iq) {
        // side is the direction to the attacker turned 90°; hand picks which way.
        class_243 side = new class_243(-to.field_1350 * hand, 0, to.field_1352 * hand);
        // Example: a clever ghoul moves 0.75 sideways and 0.32 toward the attacker, a dull one
        // 0.62 sideways and 0.28 away.
        class_243 go = iq > 0.55f ? side.method_1021(0.75).method_1019(to.method_1021(0.32))
                : side.method_1021(0.62).method_1019(to.method_1021(-0.28));
        return new class_243(go.field_1352, 0.28, go.field_1350);
    }

    /** Dodge: hop to the side, or back, wherever it's safe to land. */
    private void sidestep(class_1309 from, float iq) {
        class_243 to = from.method_19538().method_1020(ghoul.method_19538());
        to = new class_243(to.field_1352, 0, to.field_1350);
        // An attacker at the same horizontal spot gives no direction: no dodge and no cooldown.
        if (to.method_1027() < 1.0E-4) return;
        to = to.method_1029();
        double hand = ghoul.method_59922().method_43056() ? 1 : -1;
        class_243 push = Sight.firstSafe(ghoul,
                dodgeWay(to, hand, iq), dodgeWay(to, -hand, iq),
                new class_243(-to.field_1352 * 0.6, 0.28, -to.field_1350 * 0.6));
        // A failed dodge retries after 10 ticks.
        if (push == null) { dodge = 10; return; } // nowhere safe: stay put
        ghoul.method_18799(push);
        ghoul.field_6007 = true;
        ghoul.method_5942().method_6340();
        // Example: IQ 0.5 gives 28 ticks, IQ 1.0 gives 18.
        dodge = 38 - (int)(20 * iq); // sharper ghouls dodge again sooner
        ghoul.method_5783(ModSounds.KAGUNE_SWING, 0.5f, 1.5f);
    }
}
