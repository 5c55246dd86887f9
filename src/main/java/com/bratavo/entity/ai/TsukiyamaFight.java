/*
 * Drives one boss's combat, one call of tick() per game tick. Without a living target, tick() runs
 * the reception routine: it greets the nearest eligible player once, bows, and turns hostile when
 * huntsPlayer() says so. With a target, an active move is advanced one step, or the boss dodges,
 * ripostes, or picks a new move once its cooldown runs out. A move lives in the move field and is
 * stepped by the tick counter until done() returns the boss to idle and sets the wait before the
 * next choice. The struck set and dir hold each move's hit list and aim between steps.
 */
package com.bratavo.entity.ai;

import com.bratavo.entity.Anim;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.Fx;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Impact;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.MobMotions;
import com.bratavo.ghoul.Species;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

/**
 * Combat brain for the Tsukiyama boss: a short state machine of moves, a sidestep when the
 * target gets too close, and a riposte that answers a swinging opponent.
 */
public final class TsukiyamaFight {

    /**
     * Move identifiers held in move. NONE means idle, and busy() reports any other value.
     */
    private static final int NONE = 0;
    private static final int RIPOSTE = 1;
    private static final int CLEAVE = 2;
    private static final int LUNGE = 3;
    private static final int DRILL = 4;
    private static final int SAVOUR = 5;
    /**
     * Length of the savour stand. The move is stepped in the same call that starts it, with tick
     * already at 1, so the buffs land on the 40th step.
     */
    private static final int SAVOUR_TICKS = 40;

    /**
     * Set by the start methods and cleared only by done() or by losing the target.
     */
    private int move;
    /**
     * Set when a savour starts. It is cleared only if the savour is interrupted before its buffs
     * apply, so the buffs are granted at most once.
     */
    private boolean savoured;
    /**
     * Steps taken in the current move. Start methods reset it to 0 and tick() increments it before
     * each step, so the first step sees 1.
     */
    private int tick;
    /**
     * Idle ticks before the next move is chosen. The initial 10 delays the first attack, and
     * footwork() can lower the value to 4.
     */
    private int cooldown = 10;
    /**
     * Set to 36 when a riposte starts and counted down every tick, busy or not, which spaces
     * ripostes at least 36 ticks apart.
     */
    private int parryCooldown;
    private int stepCooldown;
    /**
     * Horizontal unit aim of the current move. Every attack start overwrites it; savour does not
     * read it.
     */
    private class_243 dir = class_243.field_1353;
    /**
     * Entity ids already hit in the current move. add() returns false for a repeat, so each sweep
     * hits a victim once per move.
     */
    private final IntSet struck = new IntOpenHashSet();
    private boolean greeted;
    private boolean provoked;
    /**
     * Ticks since the greeting while not provoked. provoke() sets it to 100.
     */
    private int receptionTicks;
    /**
     * Bow countdown, set to 24 on greeting and decremented at the top of tick().
     */
    private int bowTicks;

    public boolean busy() {
        return move != NONE;
    }

    /** Still in the bow after greeting a guest. */
    public boolean bowing() {
        return bowTicks > 0;
    }

    /** Turns the mob hostile and targets the offender if it has no target yet. */
    public void provoke(GhoulEntity me, class_1309 offender) {
        provoked = true;
        // 100 already satisfies the 40-tick linger rule in huntsPlayer().
        receptionTicks = 100;
        if (offender != null && me.method_5968() == null) me.method_5980(offender);
    }

    /**
     * Whether the mob should turn on this player: always once provoked or hurt, otherwise when
     * the player is very close, armed within 15 blocks, or has lingered long after the greeting.
     */
    public boolean huntsPlayer(GhoulEntity me, class_1657 player) {
        // The health comparison makes any damage below maximum health enough to turn hostile.
        if (provoked || me.method_6065() != null || me.method_6032() < me.method_6063()) return true;
        double distSqr = me.method_5858(player);
        // The squared distances compare against 3 blocks here and 15 blocks below (9 = 3², 225 =
        // 15²).
        if (distSqr <= 9.0) return true;
        if (player instanceof class_3222 sp) {
            GhoulData data = Kagune.data(sp);
            boolean armed = data.isKaguneActive()
                    || sp.method_6047().method_31574(ModItems.QUINQUE)
                    || sp.method_6047().method_31574(ModItems.Q_PISTOL);
            if (armed && distSqr <= 225.0) return true;
        }
        // The guest counts as having lingered 40 ticks after the greeting, which is 16 ticks past
        // the 24-tick bow.
        return greeted && receptionTicks >= 40;
    }

    public void tick(GhoulEntity me, class_1309 target) {
        // Counters run down on every tick, with or without a target, so cooldowns also expire
        // while the boss is idle.
        if (bowTicks > 0) bowTicks--;
        if (parryCooldown > 0) parryCooldown--;
        if (stepCooldown > 0) stepCooldown--;
        // An ongoing move is dropped mid-way. tick and cooldown keep their values until the next
        // start method or done() resets them.
        if (target == null || !target.method_5805()) {
            if (move == SAVOUR) savoured = false;
            move = NONE;
            tickOpponentReception(me);
            return;
        }

        class_3218 level = (class_3218) me.method_37908();
        // Enraged at or below 60% health. For example, at 120 maximum health that is 72 or less;
        // this also shortens footwork and fallback waits and raises the drill chance.
        boolean enraged = me.method_6032() <= me.method_6063() * 0.60F;

        // savoured is reset only when a savour is cut short by losing the target, so the savour
        // phase completes at most once per instance, on an idle tick at or below 60% health.
        if (enraged && !savoured && move == NONE) {
            startSavour(me, level);
        }

        // While busy, no dodge, riposte or new choice is made; only the current move advances.
        if (move != NONE) {
            tick++;
            switch (move) {
                case RIPOSTE -> stepRiposte(me, level, target);
                case CLEAVE -> stepCleave(me, level, target);
                case LUNGE -> stepLunge(me, level, target);
                case DRILL -> stepDrill(me, level, target);
                case SAVOUR -> stepSavour(me, level, target);
                default -> done(enraged ? 10 : 14);
            }
            return;
        }

        // Measured each idle tick and shared by the riposte check, footwork and the move choice
        // below.
        double dist = me.method_5739(target);

        // A swinging target, or one whose attack has only just started, is answered with a riposte.
        if (parryCooldown <= 0 && dist < 5.8 && (target.field_6252 || me.parrying() || incomingThreat(target))) {
            startRiposte(me, level, target);
            return;
        }

        // Footwork runs before the cooldown check, so the boss can sidestep while waiting, and it
        // may shorten that wait.
        footwork(me, level, target, dist, enraged);

        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // Without line of sight nothing starts and cooldown stays at 0, so the choice is retried
        // every tick.
        if (!me.method_6057(target)) return;

        // A guarding or regenerating target within reach gets the drill, which strips guards.
        boolean targetGuarding = GhoulEntity.guarded(target);
        boolean targetHealing = target instanceof class_3222 sp
                && Kagune.data(sp).regenUntil() > level.method_8510();
        // The branch order sets priority. Example, not guarding: at distance 7, the drill roll is
        // tried first (58% enraged, 42% otherwise), otherwise a lunge follows. At 2 blocks, a 42%
        // roll gives a riposte if it is off cooldown, otherwise a cleave. Lunge covers 2.8 to 9,
        // so the close branch acts only under 2.8. At 10 blocks with a failed drill roll, nothing
        // starts this tick.
        if ((targetGuarding || targetHealing) && dist <= 11.0) {
            startDrill(me, level, target);
        } else if (dist >= 3.8 && dist <= 10.5 && me.method_59922().method_43057() < (enraged ? 0.58F : 0.42F)) {
            startDrill(me, level, target);
        } else if (dist >= 2.8 && dist <= 9.0) {
            startLunge(me, level, target);
        } else if (dist < 4.5) {
            if (me.method_59922().method_43057() < 0.42F && dist < 3.6 && parryCooldown <= 0) {
                startRiposte(me, level, target);
            } else {
                startCleave(me, level, target);
            }
        }
    }

    /** Without a target: greets the nearest survival player and turns hostile once they become a threat. */
    private void tickOpponentReception(GhoulEntity me) {
        // Reception runs only on a server level; otherwise nothing happens.
        if (!(me.method_37908() instanceof class_3218 level)) return;
        // Nearest player within 20 blocks that the predicate keeps: alive and with both excluded
        // checks false, matching the survival player of the method comment.
        class_1657 guest = level.method_8604(me.method_23317(), me.method_23318(),
                me.method_23321(), 20.0, e -> e instanceof class_3222 candidate
                        && candidate.method_5805() && !candidate.method_7325() && !candidate.method_7337());
        if (!(guest instanceof class_3222 sp)) return;

        // The boss looks at the guest every tick, even after the greeting.
        me.method_5988().method_6226(sp, 30.0F, 30.0F);

        // The greeting needs the guest within 18 blocks (324 = 18²) and in sight. greeted is never
        // reset, so it happens once per instance.
        if (!greeted && me.method_5858(sp) <= 324.0 && me.method_6057(sp)) {
            greeted = true;
            receptionTicks = 0;
            bowTicks = 24;
            MobMotions.play(me, KaguneMotion.BOW);
            Anim.play(me, "tsukiyama_bow");
            level.method_8396(null, me.method_24515(), class_3417.field_14581.comp_349(),
                    class_3419.field_15251, 1.0F, 0.9F);
            appraiseGuest(sp);
        }
        if (greeted && !provoked) {
            receptionTicks++;
            // After the bow, the boss follows a guest more than 8 blocks away (64 = 8²) at speed
            // 0.75, and stops otherwise.
            if (receptionTicks > 24 && me.method_5858(sp) > 64.0) {
                me.method_5942().method_6335(sp, 0.75);
            } else {
                me.method_5942().method_6340();
            }
            // Becoming hostile here targets the guest directly, unlike provoke(), which keeps an
            // existing target.
            if (huntsPlayer(me, sp)) {
                provoked = true;
                me.method_5980(sp);
            }
        }
    }

    /** The host tells the guest what he is scenting off them. */
    private void appraiseGuest(class_3222 guest) {
        GhoulData data = Kagune.data(guest);
        String key;
        // One-eyed is checked before the general ghoul test, so it gets its own line. CCG is
        // chosen by membership or by holding either weapon.
        if (data.getSpecies() == Species.ONE_EYED) {
            key = "entity.bratavo.ghoul.tsukiyama.scent_one_eyed";
        } else if (data.isGhoul()) {
            key = "entity.bratavo.ghoul.tsukiyama.scent_ghoul";
        } else if (data.isCcgMember()
                || guest.method_6047().method_31574(ModItems.QUINQUE)
                || guest.method_6047().method_31574(ModItems.Q_PISTOL)) {
            key = "entity.bratavo.ghoul.tsukiyama.scent_ccg";
        } else {
            key = "entity.bratavo.ghoul.tsukiyama.scent_human";
        }
        guest.method_7353(class_2561.method_43471(key)
                .method_27692(class_124.field_1076), false);
    }

    /** A player whose attack cooldown has only just started counts as mid-swing. */
    private static boolean incomingThreat(class_1309 target) {
        if (target instanceof class_3222 sp) {
            // Compares the attack cooldown progress against 0.35, so a player less than 35%
            // recharged counts as mid-swing.
            return sp.method_7261(0.5F) < 0.35F;
        }
        return false;
    }

    /** Hops back and to the side when the target gets too close. */
    private void footwork(GhoulEntity me, class_3218 level, class_1309 target, double dist, boolean enraged) {
        // The step needs stepCooldown elapsed, a target closer than 2.4, the ground check to pass
        // and more than 3 ticks left on cooldown.
        if (stepCooldown > 0 || dist >= 2.4 || !me.method_24828() || cooldown <= 3) return;
        class_243 away = Horizontal(me.method_19538().method_1020(target.method_19538()));
        // Perpendicular to away, (-z, 0, x), scaled to 0.38 toward a randomly chosen side.
        class_243 side = new class_243(-away.field_1350, 0.0, away.field_1352)
                .method_1021(me.method_59922().method_43056() ? 0.38 : -0.38);
        // Candidates are tried in order: back with the chosen side, back with the other side, then
        // double sideways. Example: with away (1,0,0) and side (0,0,0.38), the candidates are
        // (0.78,0.22,0.38), (0.78,0.22,-0.38) and (0,0.22,0.76).
        class_243 step = Sight.firstSafe(me,
                new class_243(away.field_1352 * 0.78 + side.field_1352, 0.22, away.field_1350 * 0.78 + side.field_1350),
                new class_243(away.field_1352 * 0.78 - side.field_1352, 0.22, away.field_1350 * 0.78 - side.field_1350),
                new class_243(side.field_1352 * 2.0, 0.22, side.field_1350 * 2.0));
        // If no candidate is safe, the current velocity is kept, but the cooldowns, motion and
        // sound still apply.
        me.method_18799(step != null ? step : me.method_18798());
        me.field_6037 = true;
        stepCooldown = enraged ? 22 : 34;
        // Clamps the attack wait to 4 so a counter follows soon after the hop.
        cooldown = Math.min(cooldown, 4);
        // The boss faces the target, so its left is (-away.z, away.x).
        class_243 hop = me.method_18798();
        // Sign of the horizontal cross product. With away (1,0,0) and hop (0.78,_,0.38), 0.38·1 −
        // 0.78·0 = 0.38 > 0, so the hop is left.
        boolean left = hop.field_1350 * away.field_1352 - hop.field_1352 * away.field_1350 > 0;
        MobMotions.play(me, left ? KaguneMotion.SIDESTEP_LEFT : KaguneMotion.SIDESTEP_RIGHT);
        level.method_8396(null, me.method_24515(), class_3417.field_14706, class_3419.field_15251, 0.7F, 1.6F);
    }

    /** Holds a parry for a few ticks, then lunges back at the target. */
    private void startRiposte(GhoulEntity me, class_3218 level, class_1309 target) {
        move = RIPOSTE;
        tick = 0;
        // Starting the riposte arms its cooldown at once, so a second riposte cannot chain during
        // this one.
        parryCooldown = 36;
        struck.clear();
        face(me, target);
        me.method_5942().method_6340();
        me.parry();
        MobMotions.play(me, KaguneMotion.GUARD);
        level.method_8396(null, me.method_24515(), class_3417.field_15150, class_3419.field_15251, 1.1F, 0.75F);
        Fx.ring(level, tint(), me.method_19538().method_1031(0, 1.0, 0), 1.2);
    }

    private void stepRiposte(GhoulEntity me, class_3218 level, class_1309 target) {
        face(me, target);
        // Steps 1 to 6 renew the parry and stop movement every tick.
        if (tick < 7) {
            me.parry();
            me.method_5942().method_6340();
            return;
        }
        // dir is taken once at step 7 and stays fixed for the rest of the strike.
        if (tick == 7) {
            dir = Horizontal(target.method_19538().method_1020(me.method_19538()));
            MobMotions.play(me, KaguneMotion.LUNGE);
            Anim.play(me, "koukaku_lunge");
            me.method_18799(lunge(me, target, dir, 1.55, 0.22));
            me.field_6037 = true;
            level.method_8396(null, me.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15251, 1.2F, 1.3F);
            level.method_8396(null, me.method_24515(), ModSounds.KOUKAKU_SWING, class_3419.field_15251, 1.1F, 1.2F);
        }
        // Hit window at steps 7 to 14. The entity box grows by 2, and other GhoulEntity instances,
        // including the boss itself, are excluded.
        if (tick >= 7 && tick <= 14) {
            class_243 point = me.method_19538().method_1031(0, 1.0, 0).method_1019(dir.method_1021(1.4));
            level.method_14199(Kagune.dust(KaguneKind.TSUKIYAMA.glowColor(), 1.1F), point.field_1352, point.field_1351, point.field_1350,
                    4, 0.2, 0.2, 0.2, 0.0);
            for (class_1309 victim : level.method_8390(class_1309.class, me.method_5829().method_1014(2.0),
                    e -> e != me && e.method_5805() && !(e instanceof GhoulEntity))) {
                if (struck.add(victim.method_5628())) {
                    hit(me, level, victim, 1.35F);
                    // Applies a 35-tick effect at amplifier 3, with both flags false.
                    victim.method_6092(new class_1293(class_1294.field_5909, 35, 3, false, false));
                    Impact.launch(me, victim, dir, 1.15, 0.28);
                    Fx.burst(level, tint(), victim.method_19538().method_1031(0, 1.0, 0), 2.4F);
                    level.method_8396(null, victim.method_24515(), class_3417.field_15213, class_3419.field_15251, 1.1F, 0.85F);
                }
            }
        }
        // A riposte lasts 15 steps, then waits 12 ticks.
        if (tick >= 15) done(12);
    }

    /** Sweeping arc that hits everything in front of the mob. */
    private void startCleave(GhoulEntity me, class_3218 level, class_1309 target) {
        move = CLEAVE;
        tick = 0;
        struck.clear();
        face(me, target);
        // Aim is set at the start and refreshed at step 5 so the swing follows a moving target.
        dir = Horizontal(target.method_19538().method_1020(me.method_19538()));
        me.method_5942().method_6340();
        MobMotions.play(me, KaguneMotion.CLEAVE);
        Anim.play(me, "koukaku_cleave");
        level.method_8396(null, me.method_24515(), ModSounds.KOUKAKU_SWING, class_3419.field_15251, 1.1F, 0.75F);
    }

    private void stepCleave(GhoulEntity me, class_3218 level, class_1309 target) {
        face(me, target);
        // The cleave strikes on one step only, so struck is not needed.
        if (tick == 5) {
            dir = Horizontal(target.method_19538().method_1020(me.method_19538()));
            class_243 center = me.method_19538().method_1031(0, 1.1, 0);
            Fx.slash(level, tint(), center, me.method_36454(), 68.0F, 9.0F);
            level.method_8396(null, me.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.3F, 0.65F);
            level.method_8396(null, me.method_24515(), ModSounds.KOUKAKU_HIT, class_3419.field_15251, 1.1F, 0.85F);
            for (class_1309 victim : level.method_8390(class_1309.class, me.method_5829().method_1014(4.6),
                    e -> e != me && e.method_5805() && !(e instanceof GhoulEntity))) {
                class_243 to = victim.method_19538().method_1020(me.method_19538()).method_1029();
                // Frontal test using the dot product of the horizontal part of the unit offset
                // with dir. A victim directly beside scores 0 and is skipped; one at 45° on level
                // ground scores about 0.71 and is hit. A victim far above or below has a smaller
                // horizontal part and can fail.
                if (to.field_1352 * dir.field_1352 + to.field_1350 * dir.field_1350 > 0.15) {
                    hit(me, level, victim, 1.25F);
                    victim.method_6092(new class_1293(class_1294.field_5911, 70, 0));
                    Impact.launch(me, victim, dir, 1.0, 0.25);
                }
            }
        }
        // The cleave lasts 12 steps, then waits 14 ticks.
        if (tick >= 12) done(14);
    }

    /** Straight dash at the target, followed by a second strike if it is still close. */
    private void startLunge(GhoulEntity me, class_3218 level, class_1309 target) {
        move = LUNGE;
        tick = 0;
        struck.clear();
        face(me, target);
        dir = Horizontal(target.method_19538().method_1020(me.method_19538()));
        me.method_5942().method_6340();
        MobMotions.play(me, KaguneMotion.LUNGE);
        Anim.play(me, "koukaku_lunge");
        // The dash is a single velocity push at the start; the steps only check for contact.
        me.method_18799(lunge(me, target, dir, 1.45, 0.24));
        me.field_6037 = true;
        level.method_8396(null, me.method_24515(), ModSounds.KOUKAKU_SWING, class_3419.field_15251, 1.2F, 1.15F);
    }

    private void stepLunge(GhoulEntity me, class_3218 level, class_1309 target) {
        face(me, target);
        // Contact hits at steps 1 to 8, within a box grown by 1.85.
        if (tick <= 8) {
            for (class_1309 victim : level.method_8390(class_1309.class, me.method_5829().method_1014(1.85),
                    e -> e != me && e.method_5805() && !(e instanceof GhoulEntity))) {
                if (struck.add(victim.method_5628())) {
                    hit(me, level, victim, 1.20F);
                    victim.method_6092(new class_1293(class_1294.field_5909, 30, 2, false, false));
                    Impact.launch(me, victim, dir, 0.9, 0.25);
                    level.method_8396(null, victim.method_24515(), class_3417.field_15213, class_3419.field_15251, 1.0F, 0.9F);
                }
            }
        }
        // The follow-up hits only when within about 3.74 blocks (√14). It skips struck, so a
        // target hit in the dash can be hit twice.
        if (tick == 10 && me.method_5858(target) < 14.0) {
            MobMotions.play(me, KaguneMotion.ATTACK_2);
            Anim.play(me, "strike_2");
            class_243 center = me.method_19538().method_1031(0, 1.1, 0);
            Fx.slash(level, tint(), center, me.method_36454(), -42.0F, 6.2F);
            level.method_8396(null, me.method_24515(), ModSounds.KOUKAKU_SWING, class_3419.field_15251, 1.0F, 1.25F);
            hit(me, level, target, 0.95F);
        }
        // The lunge lasts 14 steps, then waits 15 ticks.
        if (tick >= 14) done(15);
    }

    /**
     * The heavy thrust: a short wind-up that tracks the target, then a dash that drives
     * straight through and strips the guard of anything it hits.
     */
    private void startDrill(GhoulEntity me, class_3218 level, class_1309 target) {
        move = DRILL;
        tick = 0;
        struck.clear();
        face(me, target);
        dir = Horizontal(target.method_19538().method_1020(me.method_19538()));
        me.method_5942().method_6340();
        MobMotions.play(me, KaguneMotion.DRILL);
        Anim.play(me, "koukaku_drill");
        Fx.ring(level, tint(), me.method_19538().method_1031(0, 1.0, 0), 1.5);
        level.method_8396(null, me.method_24515(), class_3417.field_14606.comp_349(), class_3419.field_15251, 1.2F, 0.85F);
    }

    private void stepDrill(GhoulEntity me, class_3218 level, class_1309 target) {
        // At steps 1 to 5 the aim keeps tracking the target, so the dash follows where the target
        // went during the wind-up.
        if (tick < 6) {
            face(me, target);
            dir = Horizontal(target.method_19538().method_1020(me.method_19538()));
            class_243 tip = me.method_19538().method_1031(0, 1.1, 0).method_1019(dir.method_1021(1.2));
            level.method_14199(Kagune.dust(KaguneKind.TSUKIYAMA.glowColor(), 1.3F),
                    tip.field_1352, tip.field_1351, tip.field_1350, 6, 0.25, 0.25, 0.25, 0.0);
            return;
        }
        // The dash fires at step 6 along the last tracked dir, which stays fixed afterwards.
        if (tick == 6) {
            class_243 from = me.method_19538().method_1031(0, 1.0, 0);
            class_243 to = from.method_1019(dir.method_1021(8.5));
            Fx.streak(level, tint(), from, to);
            Fx.ring(level, tint(), from.method_1019(dir.method_1021(1.8)), 1.3);
            me.method_18799(lunge(me, target, dir, 1.65, 0.2));
            me.field_6037 = true;
            level.method_8396(null, me.method_24515(), class_3417.field_14717.comp_349(), class_3419.field_15251, 1.3F, 0.95F);
        }
        // Hit window at steps 6 to 14. Guard stripping below runs for every victim in the box on
        // each of these steps, including those already struck.
        if (tick >= 6 && tick <= 14) {
            class_243 tip = me.method_19538().method_1031(0, 1.0, 0).method_1019(dir.method_1021(1.5));
            level.method_14199(Kagune.dust(KaguneKind.TSUKIYAMA.glowColor(), 1.4F),
                    tip.field_1352, tip.field_1351, tip.field_1350, 8, 0.3, 0.3, 0.3, 0.02);
            for (class_1309 victim : level.method_8390(class_1309.class, me.method_5829().method_1014(2.1),
                    e -> e != me && e.method_5805() && !(e instanceof GhoulEntity))) {
                // Strip any raised guard or block before the hit lands.
                if (victim instanceof class_3222 sp) {
                    GhoulData data = Kagune.data(sp);
                    // Both block and guard deadlines are set back to 0.
                    data.setBlockUntil(0L);
                    data.setGuardUntil(0L);
                } else if (victim.method_6115()) {
                    victim.method_6021();
                }
                if (struck.add(victim.method_5628())) {
                    hit(me, level, victim, 1.55F);
                    victim.method_6092(new class_1293(class_1294.field_5909, 45, 3, false, false));
                    Impact.launch(me, victim, dir, 1.35, 0.32);
                    Fx.burst(level, tint(), victim.method_19538().method_1031(0, 1.0, 0), 2.8F);
                    level.method_8396(null, victim.method_24515(), class_3417.field_15213, class_3419.field_15251, 1.2F, 0.7F);
                }
            }
        }
        // The drill is the longest move at 15 steps, and it waits 18 ticks.
        if (tick >= 15) done(18);
    }

    /**
     * Once below 60% health: stand still, announce it to nearby players, then resume the
     * fight faster and stronger with a small heal.
     */
    private void startSavour(GhoulEntity me, class_3218 level) {
        savoured = true;
        move = SAVOUR;
        tick = 0;
        me.method_5942().method_6340();
        MobMotions.play(me, KaguneMotion.BOW);
        class_2561 line = class_2561.method_43471("entity.bratavo.ghoul.tsukiyama.savour")
                .method_27692(class_124.field_1076);
        // Every server player within the 24-block grown box receives the line.
        for (class_3222 near : level
                .method_18467(class_3222.class, me.method_5829().method_1014(24.0))) {
            near.method_7353(line, false);
        }
        level.method_8396(null, me.method_24515(), class_3417.field_20613, class_3419.field_15251, 0.8F, 0.7F);
    }

    private void stepSavour(GhoulEntity me, class_3218 level, class_1309 target) {
        face(me, target);
        // Only horizontal velocity is zeroed, so falling still works during the stand.
        me.method_18800(0, me.method_18798().field_1351, 0); // stand planted
        // Dust every 8 steps (8, 16, …, 40). ORing in 0xFF000000 restores the full top byte that
        // tint() strips.
        if (tick % 8 == 0) {
            level.method_14199(Kagune.dust(0xFF000000 | tint(), 1.2F),
                    me.method_23317(), me.method_23318() + 1.7, me.method_23321(), 6, 0.25, 0.2, 0.25, 0.0);
        }
        if (tick >= SAVOUR_TICKS) {
            // Both base values rise 15%. The second is the attribute hit() reads, so every later
            // strike grows 15% as well.
            me.method_5996(class_5134.field_23719).method_6192(me.method_45326(class_5134.field_23719) * 1.15);
            me.method_5996(class_5134.field_23721).method_6192(me.method_45326(class_5134.field_23721) * 1.15);
            // Heals 6% of maximum health, for example 18 at 300.
            me.method_6025(me.method_6063() * 0.06F);
            level.method_8396(null, me.method_24515(), ModSounds.ROAR, class_3419.field_15251, 1.2F, 1.25F);
            Fx.ring(level, tint(), me.method_19538().method_1031(0, 0.2, 0), 4.0);
            Fx.burst(level, tint(), me.method_19538().method_1031(0, 1.2, 0), 2.0F);
            MobMotions.play(me, KaguneMotion.RELEASE);
            done(6);
        }
    }

    /**
     * The single exit of every move. The next choice waits for wait idle ticks.
     */
    private void done(int wait) {
        move = NONE;
        tick = 0;
        cooldown = wait;
    }

    private static int tint() {
        // Keeps only the low 24 colour bits, dropping the top byte.
        return KaguneKind.TSUKIYAMA.glowColor() & 0xFFFFFF;
    }

    private static class_243 Horizontal(class_243 v) {
        class_243 flat = new class_243(v.field_1352, 0, v.field_1350);
        // A flat length under 0.01 (squared under 1e-4) falls back to +z, so normalising never
        // divides by almost zero.
        return flat.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : flat.method_1029();
    }

    private static void face(GhoulEntity me, class_1309 target) {
        double dx = target.method_23317() - me.method_23317();
        double dz = target.method_23321() - me.method_23321();
        // The helper takes (dz, dx) in atan2 order; 57.29… is 180/π, converting radians to
        // degrees. The −90 shift makes a target straight along +z give yaw 0.
        float yaw = (float) (class_3532.method_15349(dz, dx) * 57.2957763671875) - 90.0F;
        // Three yaw values are set so body and head turn together within the same tick.
        me.method_36456(yaw);
        me.method_5636(yaw);
        me.method_5847(yaw);
    }

    private static void hit(GhoulEntity me, class_3218 level, class_1309 victim, float scale) {
        // Damage is the current attribute value times the move's scale; for example, base 10 in a
        // drill deals 15.5.
        float base = (float) me.method_45325(class_5134.field_23721);
        // Blood and shake appear only when the damage call returns true.
        if (victim.method_5643(me.method_48923().method_48812(me), base * scale)) {
            double y = victim.method_23318() + victim.method_17682() * 0.6;
            double spread = victim.method_17681() * 0.35;
            level.method_14199(ModParticles.BLOOD_DROP, victim.method_23317(), y, victim.method_23321(),
                    5, spread, 0.25, spread, 0.16);
            level.method_14199(ModParticles.BLOOD_MIST, victim.method_23317(), y, victim.method_23321(),
                    2, spread, 0.2, spread, 0.01);
            if (victim instanceof class_3222 player) {
                // Shake grows with the move's scale, for example 0.35 × 1.55 ≈ 0.54 for a drill.
                Impact.shake(player, 0.35F * scale);
            }
        }
    }

    private static class_243 lunge(GhoulEntity me, class_1309 target, class_243 dir, double speed, double up) {
        class_243 full = new class_243(dir.field_1352 * speed, up, dir.field_1350 * speed);
        // If the full push would not reach the target, the horizontal part shrinks to 45% and the
        // lift stays. Example: speed 1.45 along +z gives (0,0.24,1.45), or (0,0.24,0.6525). A null
        // target skips the check.
        if (target != null && !Sight.reaches(me, full, target)) {
            return new class_243(dir.field_1352 * speed * 0.45, up, dir.field_1350 * speed * 0.45);
        }
        return full;
    }
}
