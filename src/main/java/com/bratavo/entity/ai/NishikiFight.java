/*
 * Drives one boss entity's fight as a tick-based state machine. Each call to tick first counts
 * down the per-move wait counters. It then either advances the running manoeuvre or, when idle,
 * picks a new one from distance, form, line of sight and ground contact. Every start method sets
 * move, zeroes ticks and applies the opening motion; run then acts on exact tick counts, and end
 * returns to idle while loading the shared cooldown that gates the next pick. The coiledTarget and
 * thrustDir fields are shared between moves, and hurt can cut in with a vault outside the normal
 * selection.
 */
package com.bratavo.entity.ai;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.Fx;
import com.bratavo.ghoul.Impact;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.MobMotions;
import com.bratavo.ghoul.NishikiFx;
import com.bratavo.registry.ModSounds;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * Nishiki's fight. Two move sets, one for the Bikaku form and one for the
 * Kakuja form, each made of timed manoeuvres:
 *
 * - Spring vault: a leap away from the prey (both forms).
 * - Diving kick: leap toward the prey, then slam down on its spot (both forms).
 * - Low sweep (Bikaku): a whip that hits everything close.
 * - Tail thrust (Bikaku): a piercing lunge along a line.
 * - Serpent coil (Bikaku): drags the prey close, then a heavy kick.
 * - Kakuja spin: a spinning kick that hits everything in front.
 * - Kakuja heel: a rising heel that lifts the target, possibly into a dive.
 * - Kakuja slide: a sliding kick toward the prey.
 *
 * The driver picks a move by range and cooldowns.
 */
public class NishikiFight {
    /**
     * NONE means idle; any other value makes tick hand control to run until a branch calls end or,
     * from the heel, starts the dive.
     */
    private enum Move {
        NONE, SPRING_VAULT, DIVING_KICK, LOW_SWEEP, TAIL_THRUST, SERPENT_COIL,
        KAKUJA_SPIN, KAKUJA_HEEL, KAKUJA_SLIDE
    }

    /**
     * Keeps only the low 24 bits of the form's glow colour, dropping the top byte; it is passed to
     * every slash, streak and ring effect.
     */
    private static final int COLOUR = KaguneKind.NISHIKI.glowColor() & 0x00FFFFFF;

    private final GhoulEntity boss;

    /**
     * Current manoeuvre; the start methods set it away from NONE and end sets it back.
     */
    private Move move = Move.NONE;
    /**
     * Counts from 0 at each start and is raised before run, so run first sees 1; every timing in
     * run is measured on this count.
     */
    private int ticks;
    /**
     * Shared pause after a move. It counts down only on idle ticks that reach selection with a
     * live target in the same world, so it stays frozen while the prey is absent or a move is
     * running.
     */
    private int cooldown = 8;
    /**
     * Per-move waits, counted down every tick whether or not a move runs. The start values stagger
     * when each move first becomes available, e.g. the sweep after 30 ticks and the coil after
     * 110. The Kakuja moves reuse them: heel waits on coilWait, slide on thrustWait, spin on
     * sweepWait.
     */
    private int springWait = 40;
    private int diveWait = 70;
    private int sweepWait = 30;
    private int thrustWait = 50;
    private int coilWait = 110;
    private int tauntWait = 60;
    /**
     * Landing point for the dive, set at start and refreshed during the crouch ticks; zero until a
     * dive starts.
     */
    private class_243 diveTarget = class_243.field_1353;
    /**
     * Unit direction set by the thrust (eye to target centre, in 3D) or by the slide (flat), and
     * read while that move runs.
     */
    private class_243 thrustDir = class_243.field_1353;
    /**
     * Entity tied to the current move: the coil's grabbed prey, the heel's lifted target, or the
     * slide's first victim, which also blocks further slide hits. The coil sets it at start; heel
     * and slide clear it at start.
     */
    private class_1309 coiledTarget;

    public NishikiFight(GhoulEntity boss) {
        this.boss = boss;
    }

    public boolean busy() {
        return move != Move.NONE;
    }

    /** Instinct vault when hurt up close. */
    public void hurt(float amount) {
        // Runs only when idle, with the vault off its wait and the current target within 4 blocks
        // (squared distance under 16).
        if (move == Move.NONE && springWait <= 0
                && boss.method_5968() != null && boss.method_5858(boss.method_5968()) < 16.0) {
            startSpringVault(boss.method_5968());
        }
    }

    public void tick(class_1309 target) {
        // All six waits drop by one each tick before anything else, including ticks spent inside a
        // move.
        if (springWait > 0) {
            springWait--;
        }
        if (diveWait > 0) {
            diveWait--;
        }
        if (sweepWait > 0) {
            sweepWait--;
        }
        if (thrustWait > 0) {
            thrustWait--;
        }
        if (coilWait > 0) {
            coilWait--;
        }
        if (tauntWait > 0) {
            tauntWait--;
        }
        // A running move takes the whole tick; taunts and selection are skipped until it ends.
        if (move != Move.NONE) {
            ticks++;
            run(target);
            return;
        }
        // No selection without a live target in the boss's own world, and the shared cooldown
        // stays frozen here too.
        if (target == null || !target.method_5805() || target.method_37908() != boss.method_37908()) {
            return;
        }
        double dist = boss.method_5739(target);
        // Taunts need the target within 16 blocks and in sight, and are rescheduled 160 to 259
        // ticks later. They are checked before the cooldown gate, so the boss can taunt while
        // pausing between moves.
        if (tauntWait <= 0 && dist <= 16.0 && boss.method_6057(target)) {
            taunt(target);
            tauntWait = 160 + boss.method_59922().method_43048(100);
        }
        if (cooldown > 0) {
            cooldown--;
            return;
        }

        boolean kakuja = boss.kaguneKakuja();

        // Vault away when the prey gets too close.
        if (dist < 2.6 && springWait <= 0 && boss.method_24828()) {
            startSpringVault(target);
            return;
        }

        // Branches are tried in order and the first match starts. Ranges overlap, so order
        // decides: at 3.0 blocks in Kakuja form the heel wins over the slide when both waits are
        // clear.
        if (kakuja) {
            // Kakuja tree: heel when close, slide in at mid range, dive at
            // long range, spin when nothing else fits.
            if (dist < 3.1 && coilWait <= 0 && boss.method_24828() && boss.method_6057(target)) {
                startKakujaHeel(target);
                return;
            }
            if (dist >= 2.8 && dist <= 6.5 && thrustWait <= 0 && boss.method_24828() && boss.method_6057(target)) {
                startKakujaSlide(target);
                return;
            }
            if (dist >= 4.0 && dist <= 12.0 && diveWait <= 0 && boss.method_24828() && boss.method_6057(target)) {
                startDivingKick(target);
                return;
            }
            // The spin is the only Kakuja option without a ground check.
            if (dist < 3.8 && sweepWait <= 0 && boss.method_6057(target)) {
                startKakujaSpin(target);
                return;
            }
        } else {
            // Bikaku tree: serpent coil at mid range, dive at long range,
            // thrust at spearing distance, sweep when crowded.
            if (dist >= 3.5 && dist <= 7.0 && coilWait <= 0 && boss.method_6057(target)) {
                // In Bikaku form the coil wins at 4 to 7 blocks when ready, ahead of the dive and
                // the thrust, whose ranges it overlaps.
                startSerpentCoil(target);
                return;
            }
            if (dist >= 4.0 && dist <= 12.0 && diveWait <= 0 && boss.method_24828() && boss.method_6057(target)) {
                startDivingKick(target);
                return;
            }
            if (dist >= 3.0 && dist <= 8.5 && thrustWait <= 0 && boss.method_6057(target)) {
                startTailThrust(target);
                return;
            }
            // The sweep needs no sight of the target; its victims are filtered by sight at impact
            // instead.
            if (dist < 4.2 && sweepWait <= 0) {
                startLowSweep(target);
                return;
            }
        }
        // Fallback when no branch matched: each such idle tick has a 25% chance to vault if the
        // prey is within 3.2 blocks.
        if (dist < 3.2 && boss.method_59922().method_43057() < 0.25F && springWait <= 0) {
            startSpringVault(target);
        }
    }

    /**
     * Advances the current move by one tick, using ticks to schedule sounds, hits and the exit.
     * Base damage is re-read from the boss's attribute value on each call, so changes to it apply
     * at the moment of impact.
     */
    private void run(class_1309 target) {
        // Moves act only on a server world; elsewhere the move ends at once with zero cooldown.
        if (!(boss.method_37908() instanceof class_3218 level)) {
            end(0);
            return;
        }
        float damage = (float) boss.method_45325(class_5134.field_23721);
        switch (move) {
            case SPRING_VAULT -> {
                // Early in the vault: no fall damage and a particle trail.
                if (ticks < 8) {
                    boss.field_6017 = 0.0F;
                    if (ticks % 2 == 0) {
                        level.method_14199(class_2398.field_11204, boss.method_23317(), boss.method_23318() + 0.1,
                                boss.method_23321(), 3, 0.15, 0.05, 0.15, 0.02);
                    }
                }
                // Ends on the 10th run tick. The vault's own wait resets to 60 to 89 ticks, and
                // the shared cooldown of 3 lets the next move follow quickly.
                if (ticks >= 10) {
                    springWait = 60 + boss.method_59922().method_43048(30);
                    cooldown = 3;
                    end(cooldown);
                }
            }
            case DIVING_KICK -> {
                // Run ticks 1 to 5 are the crouch: the boss keeps aiming and the landing point
                // follows the prey.
                if (ticks < 6) {
                    boss.field_6017 = 0.0F;
                    // Track the prey while coiling.
                    if (target != null && target.method_5805()) {
                        diveTarget = target.method_19538().method_1031(0, 0.2, 0);
                        boss.method_5988().method_6226(target, 40.0F, 40.0F);
                    }
                    return;
                }
                // On tick 6 the boss is thrown flat toward the stored point at 1.45 horizontal
                // speed and 1.35 downward. A point straight below leaves almost only the downward
                // part, because a near-zero flat vector is not normalised.
                if (ticks == 6) {
                    MobMotions.play(boss, KaguneMotion.KICK);
                    // The slam: hurled at the spot the prey stood on.
                    class_243 toTarget = diveTarget.method_1020(boss.method_19538());
                    class_243 diveVec = new class_243(toTarget.field_1352, 0.0, toTarget.field_1350);
                    if (diveVec.method_1027() > 1.0E-4) {
                        diveVec = diveVec.method_1029().method_1021(1.45);
                    }
                    boss.method_18800(diveVec.field_1352, -1.35, diveVec.field_1350);
                    boss.field_6007 = true;
                    boss.method_5783(ModSounds.BIKAKU_KICK, 1.4F, 1.2F);
                    return;
                }
                // From tick 7 on, the fall continues until ground contact, tick 16, or the target
                // within 2 blocks (squared distance under 4), whichever comes first. Fall distance
                // is reset on each of these ticks, as during the crouch.
                boss.field_6017 = 0.0F;
                class_243 fallPos = boss.method_19538().method_1031(0, 0.5, 0);
                level.method_14199(class_2398.field_11205, fallPos.field_1352, fallPos.field_1351, fallPos.field_1350,
                        3, 0.2, 0.2, 0.2, 0.05);
                boolean hitGround = boss.method_24828() || ticks >= 16;
                boolean hitTarget = target != null && boss.method_5858(target) < 4.0;
                if (hitGround || hitTarget) {
                    executeDivingKickImpact(level, damage);
                    // The dive's wait becomes 90 to 129 ticks, and a cooldown of 12 follows the
                    // landing.
                    diveWait = 90 + boss.method_59922().method_43048(40);
                    end(12);
                }
            }
            case LOW_SWEEP -> {
                // Hits once, on the whip motion's impact tick. Every living, non-spectator entity
                // in sight inside the boss box grown 4.2 sideways and 1 vertically takes 95%
                // damage and is launched away from the boss.
                if (ticks == KaguneMotion.WHIP.impact()) {
                    boss.method_5783(ModSounds.BIKAKU_WHIP, 1.5F, 1.0F);
                    Fx.slash(level, COLOUR, boss.method_19538().method_1031(0, 0.4, 0), boss.method_36454(), 0.0F, 5.0F);
                    List<class_1309> victims = level.method_8390(class_1309.class,
                            boss.method_5829().method_1009(4.2, 1.0, 4.2),
                            e -> e != boss && e.method_5805() && !e.method_7325() && boss.method_6057(e));
                    for (class_1309 victim : victims) {
                        victim.method_5643(boss.method_48923().method_48812(boss), damage * 0.95F);
                        class_243 push = victim.method_19538().method_1020(boss.method_19538());
                        Impact.launch(boss, victim, push, 0.95, 0.28);
                        Fx.burst(level, 0x8E0D18, victim.method_19538().method_1031(0, 0.8, 0), 1.8F);
                    }
                }
                // Ends at the whip motion's duration, so changing the WHIP timing shifts both the
                // hit and the exit.
                if (ticks >= KaguneMotion.WHIP.duration()) {
                    sweepWait = 45 + boss.method_59922().method_43048(25);
                    end(8);
                }
            }
            case TAIL_THRUST -> {
                // On the sting impact tick, a 7.5-block line runs from just below the eyes along
                // thrustDir; the box around that line is only a coarse first filter.
                if (ticks == KaguneMotion.STING.impact()) {
                    boss.method_5783(ModSounds.BIKAKU_THRUST, 1.5F, 1.05F);
                    class_243 eye = boss.method_33571().method_1031(0, -0.25, 0);
                    class_243 reachPoint = eye.method_1019(thrustDir.method_1021(7.5));
                    Fx.streak(level, COLOUR, eye, reachPoint);
                    class_238 lineBox = new class_238(eye, reachPoint).method_1014(0.85);
                    List<class_1309> victims = level.method_8390(class_1309.class, lineBox,
                            e -> e != boss && e.method_5805() && !e.method_7325());
                    for (class_1309 victim : victims) {
                        // Keeps only victims whose box, grown by 0.3, the eye-to-reach segment
                        // actually crosses; an empty raycast result means the line passes beside
                        // them.
                        if (victim.method_5829().method_1014(0.3).method_992(eye, reachPoint).isEmpty()) {
                            continue;
                        }
                        victim.method_5643(boss.method_48923().method_48812(boss), damage * 1.2F);
                        // Launched along the thrust line rather than directly away from the boss.
                        Impact.launch(boss, victim, thrustDir, 1.15, 0.25);
                        Fx.burst(level, 0x8E0D18, victim.method_19538().method_1031(0, 1.0, 0), 2.2F);
                        level.method_8396(null, victim.method_24515(), ModSounds.KAGUNE_HIT, class_3419.field_15251, 1.0F, 1.15F);
                    }
                }
                if (ticks >= KaguneMotion.STING.duration()) {
                    thrustWait = 55 + boss.method_59922().method_43048(30);
                    end(10);
                }
            }
            case SERPENT_COIL -> {
                // The coil ends early with cooldown 6 if its prey dies or changes world.
                if (coiledTarget == null || !coiledTarget.method_5805()
                        || coiledTarget.method_37908() != boss.method_37908()) {
                    end(6);
                    return;
                }
                // On ticks 1 to 11 the prey is pulled toward the boss at 0.48 horizontally with a
                // 0.15 lift while it is farther than about 1.22 blocks (squared 1.5). A 10-tick
                // effect at amplifier 8 is reapplied on each of these ticks.
                if (ticks < 12) {
                    // Wrap-and-drag pull.
                    class_243 pull = boss.method_19538().method_1020(coiledTarget.method_19538());
                    if (pull.method_1027() > 1.5) {
                        class_243 pullMotion = pull.method_1029().method_1021(0.48);
                        coiledTarget.method_18800(pullMotion.field_1352, 0.15, pullMotion.field_1350);
                        coiledTarget.field_6037 = true;
                    }
                    coiledTarget.method_6092(new class_1293(class_1294.field_5909, 10, 8, false, false));
                } else if (ticks == 12) {
                    MobMotions.play(boss, KaguneMotion.KICK);
                    boss.method_5783(ModSounds.BIKAKU_KICK, 1.6F, 1.0F);
                    if (boss.method_5858(coiledTarget) <= 25.0) {
                        coiledTarget.method_5643(boss.method_48923().method_48812(boss), damage * 1.45F);
                        class_243 blast = coiledTarget.method_19538().method_1020(boss.method_19538());
                        Impact.launch(boss, coiledTarget, blast, 1.85, 0.55);
                        Fx.slash(level, COLOUR, boss.method_19538().method_1031(0, 1.0, 0), boss.method_36454(), 15.0F, 6.0F);
                        Fx.burst(level, 0x8E0D18, coiledTarget.method_19538().method_1031(0, 1.0, 0), 2.5F);
                        if (coiledTarget instanceof class_3222 sp) {
                            Impact.shake(sp, 0.7F);
                        }
                    }
                }
                // The coil always runs to tick 20, hit or miss, then waits 130 to 169 ticks.
                if (ticks >= 20) {
                    coilWait = 130 + boss.method_59922().method_43048(40);
                    coiledTarget = null;
                    end(14);
                }
            }
            case KAKUJA_SPIN -> {
                // The spin tracks the target for ticks 1 to 9, sounds on tick 9 and hits on tick
                // 12.
                if (target != null && target.method_5805() && ticks < 10) {
                    boss.method_5988().method_6226(target, 40.0F, 40.0F);
                }
                if (ticks == 9) {
                    boss.method_5783(ModSounds.NISHIKI_KICK_SPIN, 1.1F, 0.9F);
                }
                if (ticks == 12) {
                    // Facing is built from yaw alone; pitch 0 keeps the comparison on the ground
                    // plane.
                    class_243 ahead = class_243.method_1030(0.0F, boss.method_36454());
                    List<class_1309> victims = level.method_8390(class_1309.class,
                            boss.method_5829().method_1009(3.4, 1.0, 3.4),
                            e -> e != boss && e.method_5805() && !e.method_7325() && boss.method_6057(e));
                    for (class_1309 victim : victims) {
                        class_243 to = victim.method_19538().method_1020(boss.method_19538()).method_18805(1, 0, 1);
                        // Victims more than about 99 degrees off the facing (dot product below
                        // -0.15) are skipped, so the spin covers the front and the sides. A victim
                        // at the boss's exact position is never skipped.
                        if (to.method_1027() > 1.0E-4 && to.method_1029().method_1026(ahead) < -0.15) {
                            continue;
                        }
                        // Effects and knockback follow only when the damage call reports a hit.
                        if (victim.method_5643(boss.method_48923().method_48812(boss), damage * 1.15F)) {
                            class_243 at = victim.method_5829().method_1005();
                            NishikiFx.kick(level, at, true);
                            Fx.mesh(level, 58, at, boss.method_36454(), 0.0F, -50.0F, 1.0F, 6);
                            Impact.launch(boss, victim, victim.method_19538().method_1020(boss.method_19538()), 1.05, 0.22);
                            Fx.burst(level, 0x8E0D18, at, 1.8F);
                        }
                    }
                }
                // Ends at tick 22; sweepWait, which the spin shares with the Bikaku sweep, resets
                // to 42 to 65.
                if (ticks >= 22) {
                    sweepWait = 42 + boss.method_59922().method_43048(24);
                    end(7);
                }
            }
            case KAKUJA_HEEL -> {
                if (target != null && target.method_5805() && ticks < 6) {
                    boss.method_5988().method_6226(target, 45.0F, 45.0F);
                }
                if (ticks == 5) {
                    boss.method_5783(ModSounds.NISHIKI_KICK_SPIN, 0.95F, 1.15F);
                }
                // The rising heel lifts the target; a diving kick follows if
                // it is still airborne when the move ends.
                if (ticks == 7 && target != null && target.method_5805()
                        && boss.method_5858(target) <= 12.25 && boss.method_6057(target)) {
                    // The heel hits at tick 7 within 3.5 blocks (squared 12.25) and in sight. On a
                    // landed hit the target keeps 20% of its horizontal motion, rises at no less
                    // than 0.78, and is stored for the end check.
                    if (target.method_5643(boss.method_48923().method_48812(boss), damage * 0.9F)) {
                        class_243 at = target.method_5829().method_1005();
                        NishikiFx.kick(level, at, false);
                        boss.method_5783(ModSounds.NISHIKI_KICK_RISE, 1.05F, 1.0F);
                        Fx.mesh(level, 59, at, boss.method_36454(), 0.0F, 0.0F, 0.9F, 7);
                        target.method_18800(target.method_18798().field_1352 * 0.2,
                                Math.max(target.method_18798().field_1351, 0.78),
                                target.method_18798().field_1350 * 0.2);
                        target.method_24830(false);
                        target.field_6037 = true;
                        target.field_6007 = true;
                        coiledTarget = target;
                    }
                }
                // At tick 13 the dive chains only if the stored target is alive and still
                // airborne, the boss is grounded, and diveWait is 20 or less. The chain can
                // therefore come up to 20 ticks before a normal dive is allowed, and it skips the
                // shared cooldown.
                if (ticks >= 13) {
                    coilWait = 80 + boss.method_59922().method_43048(35);
                    class_1309 lifted = coiledTarget;
                    coiledTarget = null;
                    if (lifted != null && lifted.method_5805() && !lifted.method_24828()
                            && diveWait <= 20 && boss.method_24828()) {
                        startDivingKick(lifted);
                    } else {
                        end(8);
                    }
                }
            }
            case KAKUJA_SLIDE -> {
                if (ticks == 2) {
                    boss.method_5783(ModSounds.NISHIKI_KICK_SLIDE, 1.05F, 1.1F);
                }
                // Ticks 3 to 9 drive the boss along thrustDir while keeping its own vertical
                // motion, easing 0.05 per tick from 0.74 at tick 3 to 0.44 at tick 9.
                if (ticks >= 3 && ticks <= 9) {
                    double speed = 0.74 - 0.05 * (ticks - 3);
                    boss.method_18800(thrustDir.field_1352 * speed,
                            boss.method_18798().field_1351, thrustDir.field_1350 * speed);
                    boss.field_6007 = true;
                    boss.field_6037 = true;
                    if (ticks % 2 == 0) {
                        // Dust from the block under the boss on even drive ticks, skipped over
                        // air.
                        class_2680 state = level.method_8320(boss.method_24515().method_10074());
                        if (!state.method_26215()) {
                            level.method_14199(new class_2388(class_2398.field_11217, state),
                                    boss.method_23317(), boss.method_23318() + 0.05, boss.method_23321(), 4, 0.2, 0.05, 0.2, 0.05);
                        }
                    }
                    // Hits the first entity the slide runs into, once.
                    if (coiledTarget == null) {
                        List<class_1309> swept = level.method_8390(class_1309.class,
                                boss.method_5829().method_1009(1.1, 0.4, 1.1),
                                e -> e != boss && e.method_5805() && !e.method_7325() && boss.method_6057(e));
                        for (class_1309 victim : swept) {
                            if (victim.method_5643(boss.method_48923().method_48812(boss), damage * 0.85F)) {
                                class_243 at = victim.method_5829().method_1005();
                                NishikiFx.kick(level, at, false);
                                // The victim gets a 40-tick effect at amplifier 1 and a small push
                                // against the slide direction plus 0.24 upward.
                                victim.method_6092(new class_1293(class_1294.field_5909, 40, 1));
                                victim.method_18800(thrustDir.field_1352 * -0.12, 0.24, thrustDir.field_1350 * -0.12);
                                victim.field_6037 = true;
                                Fx.burst(level, 0x8E0D18, at, 1.5F);
                                coiledTarget = victim;
                                break;
                            }
                        }
                    }
                }
                // Ends at tick 14 and clears the victim so the next slide can hit again;
                // thrustWait becomes 50 to 74.
                if (ticks >= 14) {
                    thrustWait = 50 + boss.method_59922().method_43048(25);
                    coiledTarget = null;
                    end(6);
                }
            }
            // NONE never reaches here, because tick calls run only while a move is set.
            default -> { }
        }
    }

    /**
     * The dive's landing effects are placed at the boss's feet, and players within 14 blocks of
     * its box get a shake. Area damage covers the box grown 4.2 sideways and 2 vertically: targets
     * within 2 blocks take 150% damage and the rest 85%, so 8 base damage gives 12 against 6.8.
     */
    private void executeDivingKickImpact(class_3218 level, float damage) {
        class_243 impactPos = boss.method_19538();
        
        // Impact audio and visual spread
        boss.method_5783(ModSounds.BIKAKU_KICK, 1.8F, 0.95F);
        level.method_8396(null, boss.method_24515(), class_3417.field_15152.comp_349(),
                class_3419.field_15251, 0.85F, 1.25F);
        
        // Ground ring effect
        Fx.ring(level, COLOUR, impactPos.method_1031(0, 0.2, 0), 4.0);
        Fx.burst(level, 0xFFFFFF, impactPos.method_1031(0, 0.5, 0), 3.0F);
        
        class_2680 state = level.method_8320(boss.method_24515().method_10074());
        level.method_14199(new class_2388(class_2398.field_11217, state),
                impactPos.field_1352, impactPos.field_1351 + 0.1, impactPos.field_1350, 30, 1.2, 0.2, 1.2, 0.15);
                
        // Nearby player screen shaking
        for (class_3222 player : level.method_18467(class_3222.class,
                boss.method_5829().method_1014(14.0))) {
            Impact.shake(player, 0.85F);
        }

        // Area damage around the impact
        List<class_1309> targets = level.method_8390(class_1309.class,
                boss.method_5829().method_1009(4.2, 2.0, 4.2),
                e -> e != boss && e.method_5805() && !e.method_7325());
        
        for (class_1309 entity : targets) {
            double d = boss.method_5739(entity);
            float hitDamage = d <= 2.0 ? damage * 1.5F : damage * 0.85F;
            entity.method_5643(boss.method_48923().method_48812(boss), hitDamage);
            
            // Push targets away from the impact point
            class_243 launchDir = entity.method_19538().method_1020(impactPos);
            Impact.launch(boss, entity, launchDir, 1.45, 0.45);
            
            // add blood splash burst visuals
            Fx.burst(level, 0x8E0D18, entity.method_19538().method_1031(0, 0.8, 0), 2.0F);
        }
        
        // bounce the boss back off the impact
        boss.method_18800(boss.method_18798().field_1352 * -0.2, 0.25, boss.method_18798().field_1350 * -0.2);
        boss.field_6037 = true;
    }

    /** Leap away from the prey and up. */
    private void startSpringVault(class_1309 target) {
        move = Move.SPRING_VAULT;
        ticks = 0;
        if (boss.kaguneKakuja()) {
            boss.method_5783(ModSounds.NISHIKI_KICK_VAULT, 1.1F, 1.05F);
            MobMotions.play(boss, KaguneMotion.SCORPION_CHARGE);
        } else {
            boss.method_5783(ModSounds.BIKAKU_COIL, 1.35F, 1.1F);
            MobMotions.play(boss, KaguneMotion.DODGE);
        }
        // Direction is the flat vector from target to boss. When the two overlap, the boss backs
        // off opposite its facing instead.
        class_243 away = boss.method_19538().method_1020(target.method_19538());
        class_243 flat = new class_243(away.field_1352, 0.0, away.field_1350);
        if (flat.method_1027() > 1.0E-4) {
            flat = flat.method_1029();
        } else {
            flat = class_243.method_1030(0.0F, boss.method_36454()).method_1021(-1.0);
        }
        // A random side offset of 0.35 either way. Sight.firstSafe is offered away-plus-side,
        // away-minus-side, then pure sideways, all 0.52 up. With the prey due west and side 0.35,
        // these are (0.95, 0.52, 0.35), (0.95, 0.52, -0.35) and (0, 0.52, 0.35).
        double sideAngle = boss.method_59922().method_43056() ? 0.35 : -0.35;
        class_243 side = new class_243(-flat.field_1350, 0.0, flat.field_1352).method_1021(sideAngle);
        class_243 push = Sight.firstSafe(boss,
                new class_243(flat.field_1352 * 0.95 + side.field_1352, 0.52, flat.field_1350 * 0.95 + side.field_1350),
                new class_243(flat.field_1352 * 0.95 - side.field_1352, 0.52, flat.field_1350 * 0.95 - side.field_1350),
                new class_243(side.field_1352, 0.52, side.field_1350));
        // If firstSafe returns null, the boss just hops straight up at 0.42.
        boss.method_18799(push != null ? push : new class_243(0.0, 0.42, 0.0));
        boss.field_6007 = true;
        boss.field_6037 = true;
    }

    private void startDivingKick(class_1309 target) {
        move = Move.DIVING_KICK;
        ticks = 0;
        diveTarget = target.method_19538().method_1031(0, 0.2, 0);
        if (boss.kaguneKakuja()) {
            // Kakuja uses the heel wave motion for the leap.
            boss.method_5783(ModSounds.NISHIKI_KICK_VAULT, 1.15F, 0.95F);
            MobMotions.play(boss, KaguneMotion.HEEL_WAVE);
        } else {
            boss.method_5783(ModSounds.BIKAKU_COIL, 1.4F, 1.0F);
            MobMotions.play(boss, KaguneMotion.KICK);
        }
        class_243 to = diveTarget.method_1020(boss.method_19538());
        class_243 flat = new class_243(to.field_1352, 0.0, to.field_1350);
        if (flat.method_1027() > 1.0E-4) {
            // Leap speed grows 0.18 per block of flat distance, capped at 1.2: 5 blocks gives 0.9,
            // and 10 blocks is capped.
            flat = flat.method_1029().method_1021(Math.min(1.2, flat.method_1033() * 0.18));
        }
        // Jump straight up if the leap would run into a wall.
        if (Sight.fly(boss, new class_243(flat.field_1352, 0.68, flat.field_1350), null, 12).wall()) {
            flat = class_243.field_1353;
        }
        boss.method_18800(flat.field_1352, 0.68, flat.field_1350);
        boss.field_6007 = true;
        // A 45% chance to send a player target the dive's warning line.
        if (boss.method_59922().method_43057() < 0.45F && target instanceof class_3222 sp) {
            sp.method_7353(class_2561.method_43471("entity.bratavo.ghoul.nishiki.diving_kick")
                    .method_27695(class_124.field_1075, class_124.field_1056), false);
        }
    }

    private void startLowSweep(class_1309 target) {
        move = Move.LOW_SWEEP;
        ticks = 0;
        MobMotions.play(boss, KaguneMotion.WHIP);
    }

    /** A piercing lunge along the line from the eyes to the target. */
    private void startTailThrust(class_1309 target) {
        move = Move.TAIL_THRUST;
        ticks = 0;
        MobMotions.play(boss, KaguneMotion.STING);
        // Aims from the same lowered eye point that the hit uses, so the stored direction matches
        // the line checked at impact. If the target centre and the eye coincide, the look vector
        // is used.
        class_243 eye = boss.method_33571().method_1031(0, -0.25, 0);
        class_243 targetCenter = target.method_5829().method_1005();
        thrustDir = targetCenter.method_1020(eye);
        if (thrustDir.method_1027() > 1.0E-4) {
            thrustDir = thrustDir.method_1029();
        } else {
            thrustDir = boss.method_5720();
        }
    }

    private void startSerpentCoil(class_1309 target) {
        move = Move.SERPENT_COIL;
        ticks = 0;
        // The coil's prey is fixed at start; a different current target later does not change it.
        coiledTarget = target;
        boss.method_5783(ModSounds.BIKAKU_COIL, 1.45F, 0.95F);
        MobMotions.play(boss, KaguneMotion.STING);
        // The grab reads as an aimed reach toward the coil target.
        if (boss.method_37908() instanceof class_3218 level) {
            Fx.streak(level, COLOUR, boss.method_33571(), target.method_5829().method_1005());
        }
    }

    private void startKakujaSpin(class_1309 target) {
        move = Move.KAKUJA_SPIN;
        ticks = 0;
        MobMotions.play(boss, KaguneMotion.VIPER);
    }

    private void startKakujaHeel(class_1309 target) {
        move = Move.KAKUJA_HEEL;
        ticks = 0;
        // Cleared so that a leftover coil or slide entity is not taken for a lifted target at the
        // end check.
        coiledTarget = null;
        MobMotions.play(boss, KaguneMotion.HEEL_WAVE);
    }

    private void startKakujaSlide(class_1309 target) {
        move = Move.KAKUJA_SLIDE;
        ticks = 0;
        // Cleared so that the slide's single-hit check starts open.
        coiledTarget = null;
        // Direction is flattened to the ground plane; with the target straight above or below, the
        // facing yaw is used.
        class_243 to = target.method_19538().method_1020(boss.method_19538()).method_18805(1, 0, 1);
        thrustDir = to.method_1027() > 1.0E-4 ? to.method_1029() : class_243.method_1030(0.0F, boss.method_36454());
        MobMotions.play(boss, KaguneMotion.TREMOR);
    }

    /**
     * The only way back to idle: cd replaces the shared cooldown, and ticks is zeroed for the next
     * start.
     */
    private void end(int cd) {
        move = Move.NONE;
        ticks = 0;
        cooldown = cd;
    }

    /** Sends a random taunt line to players within 20 blocks. */
    private void taunt(class_1309 target) {
        if (!(boss.method_37908() instanceof class_3218 level)) {
            return;
        }
        // One of four taunt keys, index 0 to 3, sent to every player near the boss's box rather
        // than only to the target.
        int index = boss.method_59922().method_43048(4);
        class_2561 line = class_2561.method_43471("entity.bratavo.ghoul.nishiki.taunt." + index)
                .method_27695(class_124.field_1075, class_124.field_1056);
        for (class_3222 player : level.method_18467(class_3222.class,
                boss.method_5829().method_1014(20.0))) {
            player.method_7353(line, false);
        }
    }
}
