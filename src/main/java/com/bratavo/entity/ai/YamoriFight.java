/*
 * Runs a boss fight as a small state machine: tick() counts down four per-move cooldowns, then
 * either advances the running move or, after a rest period, picks a new one by distance, crowd
 * size and form. start() and end() switch moves, and run() does per-tick work keyed to the ticks
 * counter. Timed helpers (skewer, crush, seize, release) do the hits and effects. hurt() is the
 * only outside input during a move; it can break a HOLD into a STAGGER. A CHARGE that reaches its
 * target becomes a HOLD and ends in a throw.
 */
package com.bratavo.entity.ai;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.Fx;
import com.bratavo.ghoul.Impact;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.MobMotions;
import com.bratavo.registry.ModSounds;

import net.minecraft.class_124;
import net.minecraft.class_1268;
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
import net.minecraft.class_3417;
import net.minecraft.class_5134;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/**
 * Yamori's boss moves: a knuckle greeting, a skewer along a straight line,
 * a floor crush, a charge that seizes and then throws, and the kakuja rampage.
 * While a move runs, {@link #busy()} reports true.
 */
public class YamoriFight {

    /**
     * STAGGER and KNUCKLE do nothing but wait out their tick count; HOLD is entered only through
     * seize(), never through start().
     */
    private enum Move { NONE, KNUCKLE, SKEWER, CRUSH, CHARGE, HOLD, RAMPAGE, STAGGER }

    private static final double SKEWER_REACH = 10.0;
    private static final double CRUSH_REACH = 4.4;
    /**
     * The mask keeps only the low 24 bits of the glow colour, so any top byte is dropped before
     * the value reaches Fx.
     */
    private static final int COLOUR = KaguneKind.YAMORI.glowColor() & 0xFFFFFF;

    private final GhoulEntity boss;
    private Move move = Move.NONE;
    private int ticks;
    /**
     * Idle ticks left before the next pick; the initial 16 means the first decision falls on the
     * sixteenth idle tick with a live target.
     */
    private int rest = 16;
    private int skewerWait;
    private int crushWait = 24;
    private int chargeWait = 70;
    private int rampageWait = 40;
    private boolean greeted;
    /**
     * Skewer aim, set at tick 3 of a skewer and reset to field_1353 by start().
     */
    private class_243 line = class_243.field_1353;
    private class_1309 held;
    /**
     * Damage summed since seize(), which resets it; hurt() compares it with 14.
     */
    private float hurtWhileHolding;
    /**
     * Consecutive decision ticks with the target beyond 5.5 blocks; it makes a charge more likely.
     */
    private int kept;

    public YamoriFight(GhoulEntity boss) {
        this.boss = boss;
    }

    public boolean busy() {
        return this.move != Move.NONE;
    }

    /** Enough damage taken while holding breaks the grip and staggers him. */
    public void hurt(float amount) {
        // Damage outside a HOLD is ignored. Example: hits of 5, 5 and 5 reach 15 on the third,
        // which passes 14, so the grip breaks without a throw.
        if (this.move == Move.HOLD) {
            this.hurtWhileHolding += amount;
            if (this.hurtWhileHolding >= 14.0F) {
                release(false);
                start(Move.STAGGER);
            }
        }
    }

    /** Advances the cooldowns, then runs the current move or picks the next one. */
    public void tick(class_1309 target) {
        // Cooldowns fall every tick, even during a move, and may go below zero; a move sets its
        // own cooldown when it ends.
        this.skewerWait--;
        this.crushWait--;
        this.chargeWait--;
        this.rampageWait--;
        if (this.move != Move.NONE) {
            this.ticks++;
            run(target);
            return;
        }
        // Losing the target resets the greeting and the keep-away count, so a new target gets the
        // knuckle opener again.
        if (target == null || !target.method_5805()) {
            this.greeted = false;
            this.kept = 0;
            return;
        }
        // Once rest reaches zero it stays at or below zero, so a decision is made each idle tick
        // until a move starts.
        if (--this.rest > 0) {
            return;
        }
        double distance = this.boss.method_5739(target);
        boolean sees = this.boss.method_6057(target);
        // Counts ticks the target has stayed out of close range.
        this.kept = distance > 5.5 ? this.kept + 1 : 0;
        if (!this.greeted) {
            this.greeted = true;
            start(Move.KNUCKLE);
            return;
        }
        // crowd counts non-ghoul entities within 4.5 blocks sideways and 1.5 up or down of the
        // boss, excluding the boss and those failing the filter.
        boolean kakuja = this.boss.kaguneKakuja();
        int crowd = this.boss.method_37908()
                .method_8390(class_1309.class, this.boss.method_5829().method_1009(4.5, 1.5, 4.5),
                        e -> e != this.boss && e.method_5805() && !(e instanceof GhoulEntity) && !e.method_7325()).size();
        // True when method_6032 is under 35% of method_6063; with method_6063 at 20, anything
        // below 7 counts.
        boolean dying = target.method_6032() < target.method_6063() * 0.35F;
        // Priority goes rampage, then crush, then charge, then skewer; when none fits, no move
        // starts and the next tick tries again.
        if (kakuja && this.rampageWait <= 0 && (crowd >= 2 || distance < 5.0)) {
            start(Move.RAMPAGE);
        } else if (distance <= 4.0 && this.crushWait <= 0) {
            start(Move.CRUSH);
        } else if (this.chargeWait <= 0 && sees && this.boss.method_24828()
                && distance > 3.8 && distance < 18.0
                && (dying || this.kept > 30 || distance > 8.0)) {
            start(Move.CHARGE);
        } else if (this.skewerWait <= 0 && sees && distance > 3.2 && distance < SKEWER_REACH) {
            start(Move.SKEWER);
        }
    }

    private void start(Move next) {
        // ticks restarts at zero here, and run() increments it before acting, so a move's first
        // run sees tick 1.
        this.move = next;
        this.ticks = 0;
        this.boss.method_5942().method_6340();
        switch (next) {
            case KNUCKLE -> this.boss.method_5783(ModSounds.KNUCKLE, 1.6F, 1.0F);
            case SKEWER -> {
                this.line = class_243.field_1353;
                this.boss.method_5783(ModSounds.RINKAKU_SWING, 1.2F, 0.7F);
            }
            case CRUSH -> {
                MobMotions.play(this.boss, KaguneMotion.CRUSH);
                this.boss.method_5783(ModSounds.RINKAKU_SWING, 1.3F, 0.55F);
            }
            case CHARGE -> this.boss.method_5783(class_3417.field_14733, 0.9F, 0.7F);
            case RAMPAGE -> {
                MobMotions.play(this.boss, KaguneMotion.RAMPAGE);
                this.boss.method_5783(ModSounds.ROAR, 1.4F, 1.05F);
            }
            default -> {
            }
        }
    }

    private void end(int pause) {
        this.move = Move.NONE;
        this.ticks = 0;
        // Kakuja form shortens the rest to two thirds, using integer division: 14 becomes 9, 12
        // becomes 8, and 2 becomes 1.
        this.rest = this.boss.kaguneKakuja() ? pause * 2 / 3 : pause;
    }

    private void run(class_1309 target) {
        if (target != null) {
            this.boss.method_5988().method_6226(target, 40.0F, 40.0F);
        }
        // The method_45325 value is read once per tick; each move scales it by its own factor.
        float damage = (float) this.boss.method_45325(class_5134.field_23721);
        switch (this.move) {
            case KNUCKLE -> { if (this.ticks >= 18) end(2); }
            case SKEWER -> {
                if (this.ticks == 3 && target != null) {
                    // The aim is taken once, at tick 3, slightly below the target's method_33571
                    // point. If the target is null then, line keeps its reset value and the impact
                    // check fails.
                    this.line = target.method_33571().method_1023(0.0, 0.3, 0.0)
                            .method_1020(origin()).method_1029();
                    face(this.line);
                }
                if (this.ticks == 6) {
                    MobMotions.play(this.boss, KaguneMotion.IMPALE);
                }
                // The hit lands IMPALE.impact() ticks after the motion starts at tick 6, and the
                // move ends IMPALE.duration() ticks after it.
                if (this.ticks == 6 + KaguneMotion.IMPALE.impact() && this.line.method_1027() > 0.5) {
                    skewer(damage * 1.15F);
                }
                if (this.ticks >= 6 + KaguneMotion.IMPALE.duration()) {
                    // The skewer cooldown is 36 to 59 ticks, since method_43048(24) yields 0 to
                    // 23.
                    this.skewerWait = 36 + this.boss.method_59922().method_43048(24);
                    end(12);
                }
            }
            case CRUSH -> {
                if (this.ticks == 8) {
                    crush(damage * 1.35F);
                }
                if (this.ticks >= KaguneMotion.CRUSH.duration() + 2) {
                    this.crushWait = 42 + this.boss.method_59922().method_43048(20);
                    end(14);
                }
            }
            case CHARGE -> {
                // A charge fails if the target is gone or not alive, if it runs past 32 ticks, or
                // if field_5976 is set after tick 4. It then staggers with an 85-tick cooldown.
                if (target == null || !target.method_5805() || this.ticks > 32
                        || (this.ticks > 4 && this.boss.field_5976)) {
                    this.chargeWait = 85; // missed or blocked: short cooldown, then stagger
                    start(Move.STAGGER);
                    return;
                }
                class_243 to = target.method_19538().method_1020(this.boss.method_19538());
                class_243 flat = new class_243(to.field_1352, 0.0, to.field_1350);
                if (flat.method_1027() > 1.0E-4) {
                    // Only horizontal speed is set, to 0.66 a tick toward the target; the boss
                    // keeps his vertical speed.
                    flat = flat.method_1029().method_1021(0.66);
                    this.boss.method_18800(flat.field_1352, this.boss.method_18798().field_1351, flat.field_1350);
                    this.boss.field_6007 = true;
                    face(flat);
                }
                if (this.ticks % 4 == 0) {
                    this.boss.method_5783(class_3417.field_14929, 1.0F, 0.8F);
                }
                // Within 2.2 blocks and passing method_6057, the charge turns into a hold on the
                // same tick.
                if (this.boss.method_5739(target) < 2.2 && this.boss.method_6057(target)) {
                    seize(target);
                }
            }
            case HOLD -> {
                // The grip drops with no throw if the held entity is gone or not alive, leaves the
                // world, is more than 6 blocks away, fails method_6057 or passes method_7325.
                if (this.held == null || !this.held.method_5805() || this.held.method_7325()
                        || this.held.method_37908() != this.boss.method_37908()
                        || this.boss.method_5739(this.held) > 6.0
                        || !this.boss.method_6057(held)) {
                    release(false);
                    end(12);
                    return;
                }
                // Each tick reapplies a 6-tick field_5909 effect at amplifier 7, zeroes horizontal
                // speed and caps vertical speed at zero, so the held entity cannot rise.
                this.held.method_6092(new class_1293(class_1294.field_5909, 6, 7, false, false, false));
                class_243 motion = this.held.method_18798();
                this.held.method_18800(0.0, Math.min(0.0, motion.field_1351), 0.0);
                this.held.field_6037 = true;
                // Three squeezes at ticks 10, 22 and 34, each for 35% of the damage value.
                if (this.ticks == 10 || this.ticks == 22 || this.ticks == 34) {
                    this.held.method_5643(this.boss.method_48923().method_48812(this.boss), damage * 0.35F);
                    this.boss.method_6104(class_1268.field_5808);
                }
                if (this.ticks >= 42) {
                    // release() raises chargeWait to at least 120, then this line replaces it with
                    // 120 to 159.
                    release(true);
                    this.chargeWait = 120 + this.boss.method_59922().method_43048(40);
                    end(16);
                }
            }
            case RAMPAGE -> {
                // Every fourth tick the boss re-paths toward the target at speed 1.4.
                if (target != null && this.ticks % 4 == 0) {
                    this.boss.method_5942().method_6335(target, 1.4);
                }
                if (this.ticks == 8 || this.ticks == 16 || this.ticks == 24) {
                    this.boss.sweep(damage * 0.75F, 1.2, CRUSH_REACH);
                }
                if (this.ticks >= KaguneMotion.RAMPAGE.duration()) {
                    this.rampageWait = 90 + this.boss.method_59922().method_43048(35);
                    end(14);
                }
            }
            case STAGGER -> { if (this.ticks >= 16) end(6); }
            default -> end(6);
        }
    }

    private class_243 origin() {
        // Skewers start from 62% of the boss's height above his position, not from his feet.
        return this.boss.method_19538().method_1031(0.0, this.boss.method_17682() * 0.62, 0.0);
    }

    /** Turns his body and head toward a direction. */
    private void face(class_243 direction) {
        // Yaw is atan2(z, x) in degrees minus 90. Direction (0, 0, 1) gives 90 − 90 = 0; direction
        // (1, 0, 0) gives −90. All three angle fields get the same value, so body and head turn
        // together.
        float yaw = (float) (Math.atan2(direction.field_1350, direction.field_1352) * 180.0 / Math.PI) - 90.0F;
        this.boss.method_36456(yaw);
        this.boss.field_6283 = yaw;
        this.boss.field_6241 = yaw;
    }

    /** Hits every living thing within a narrow cylinder along the aimed line. */
    private void skewer(float damage) {
        class_243 from = origin();
        class_243 to = from.method_1019(this.line.method_1021(SKEWER_REACH));
        // The search box spans the whole line, padded by 1.3; the projection test below trims it
        // to a cylinder.
        class_238 box = new class_238(from, to).method_1014(1.3);
        boolean struck = false;
        for (class_1309 near : this.boss.method_37908().method_8390(class_1309.class, box,
                e -> e != this.boss && e.method_5805() && !(e instanceof GhoulEntity))) {
            class_243 centre = near.method_19538().method_1031(0.0, near.method_17682() * 0.5, 0.0);
            // along is the centre's distance down the line; those behind the origin or past
            // SKEWER_REACH are skipped.
            double along = centre.method_1020(from).method_1026(this.line);
            if (along < 0.0 || along > SKEWER_REACH) {
                continue;
            }
            // off is the centre's sideways distance from the line. The limit widens with
            // method_17681: at 0.6 it is 0.75 + 0.3 = 1.05.
            double off = centre.method_1020(from.method_1019(this.line.method_1021(along))).method_1033();
            if (off > 0.75 + near.method_17681() * 0.5 || near.method_7325()
                    || !this.boss.method_6057(near)) {
                continue;
            }
            // Knockback, shake and the effect happen only when method_5643 returns true; a failed
            // hit changes nothing but the sound.
            if (near.method_5643(this.boss.method_48923().method_48812(this.boss), damage)) {
                Impact.launch(this.boss, near, this.line, 0.9, 0.25);
                Impact.shake(near, 0.7F);
                near.method_6092(new class_1293(class_1294.field_5909, 24, 1, false, false, true));
                struck = true;
            }
        }
        this.boss.method_5783(struck ? ModSounds.RINKAKU_HIT : class_3417.field_14706, 1.2F, 0.8F);
        if (this.boss.method_37908() instanceof class_3218 server) {
            Fx.streak(server, COLOUR, from, to);
            Fx.burst(server, COLOUR, to, struck ? 2.0F : 1.2F);
        }
    }

    /** Ground slam hitting everything in front of him within reach; in kakuja form, all around. */
    private void crush(float damage) {
        // The facing vector comes from method_1030(0, field_6283), so it has no vertical part.
        class_243 facing = class_243.method_1030(0.0F, this.boss.field_6283);
        boolean all = this.boss.kaguneKakuja(); // Kakuja Yamori swings at everything
        for (class_1309 near : this.boss.method_37908().method_8390(class_1309.class,
                this.boss.method_5829().method_1009(CRUSH_REACH, 1.2, CRUSH_REACH),
                e -> e != this.boss && e.method_5805() && !(e instanceof GhoulEntity))) {
            class_243 to = near.method_19538().method_1020(this.boss.method_19538());
            class_243 flat = new class_243(to.field_1352, 0.0, to.field_1350);
            if (near.method_7325() || !this.boss.method_6057(near)
                    || flat.method_1033() > CRUSH_REACH + near.method_17681() * 0.5) {
                continue;
            }
            // The front-only test runs only beyond 1 block flat. A dot of at least 0.1 with facing
            // is allowed, which is within about 84 degrees of straight ahead.
            if (!all && flat.method_1027() > 1.0
                    && facing.method_1026(flat.method_1029()) < 0.1) {
                continue; // outside the +/-84 degree fan in front of him
            }
            if (near.method_5643(this.boss.method_48923().method_48812(this.boss), damage)) {
                near.method_18799(near.method_18798().method_1031(0.0, 0.5, 0.0));
                near.field_6037 = true;
                Impact.shake(near, 0.9F);
                near.method_6092(new class_1293(class_1294.field_5909, 36, 2, false, false, true));
            }
        }
        this.boss.method_5783(class_3417.field_15152.comp_349(), 0.7F, 0.6F);
        if (this.boss.method_37908() instanceof class_3218 server) {
            // Block particles spawn only when the block under the boss passes the method_26215
            // check; they sit 2.2 blocks ahead, while the rings sit 2.0 ahead.
            class_2680 ground = server.method_8320(this.boss.method_24515().method_10074());
            if (!ground.method_26215()) {
                class_243 at = this.boss.method_19538().method_1019(facing.method_1021(2.2));
                server.method_14199(new class_2388(class_2398.field_11217, ground),
                        at.field_1352, at.field_1351 + 0.1, at.field_1350, 60, 1.6, 0.2, 1.6, 0.2);
            }
            class_243 on = this.boss.method_19538().method_1019(facing.method_1021(2.0)).method_1031(0.0, 0.1, 0.0);
            Fx.ring(server, COLOUR, on, CRUSH_REACH);
            Fx.ring(server, 0xFFFFFF, on, CRUSH_REACH * 0.55);
        }
    }

    /** Grabs the target and starts the hold. */
    private void seize(class_1309 target) {
        // seize() sets move and ticks itself rather than calling start(), so it repeats start()'s
        // navigation call and resets the damage counter.
        this.held = target;
        this.hurtWhileHolding = 0.0F;
        this.move = Move.HOLD;
        this.ticks = 0;
        this.boss.method_5942().method_6340();
        this.boss.method_18799(class_243.field_1353);
        MobMotions.play(this.boss, KaguneMotion.IMPALE);
        this.boss.method_5783(ModSounds.RINKAKU_HIT, 1.2F, 0.7F);
        // The grab deals a fixed 3 damage, whatever the attack value; its result is not checked.
        target.method_5643(this.boss.method_48923().method_48812(this.boss), 3.0F);
        // Only class_3222 targets get the three packets: one built from 4, 34 and 10, the
        // translated text coloured with field_1079, and one holding a single space.
        if (target instanceof class_3222 player) {
            player.field_13987.method_14364(new class_5905(4, 34, 10));
            player.field_13987.method_14364(new class_5903(
                    class_2561.method_43471("entity.bratavo.ghoul.yamori.count")
                            .method_27692(class_124.field_1079)));
            player.field_13987.method_14364(new class_5904(class_2561.method_43470(" ")));
        }
    }

    /** Lets go of the held target, throwing it if asked. */
    private void release(boolean thrown) {
        // Any release, thrown or not, leaves chargeWait at 120 or more; a stagger or early break
        // still keeps the charge from coming back soon.
        this.chargeWait = Math.max(this.chargeWait, 120);
        if (this.held != null && this.held.method_5805() && thrown) {
            class_243 away = this.held.method_19538().method_1020(this.boss.method_19538());
            class_243 flat = new class_243(away.field_1352, 0.0, away.field_1350);
            // When the held entity sits almost exactly on the boss, so the flat vector is too
            // short to normalise, the throw goes the way he faces.
            flat = flat.method_1027() > 1.0E-4 ? flat.method_1029()
                    : class_243.method_1030(0.0F, this.boss.field_6283);
            this.held.method_5643(this.boss.method_48923().method_48812(this.boss),
                    (float) this.boss.method_45325(class_5134.field_23721) * 0.5F);
            Impact.launch(this.boss, this.held, flat, 1.5, 0.55);
            this.boss.method_5783(class_3417.field_14999, 1.2F, 0.7F);
        }
        // held is cleared in every case, so a later HOLD check never finds a stale entity.
        this.held = null;
    }
}
