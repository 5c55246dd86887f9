/*
 * Carries out the YAMORI kagune moves and the kakuja moves for a player. execute reads the ability
 * id, sorts the player into a Sit stance from pitch, footing, sprinting and the aimed target's
 * height, and maps that through motion() to a KaguneMotion. The move then acts at once or through
 * closures given to Tasks.later and Tasks.schedule, so the blow lands on the motion's impact tick.
 * Multi-tick moves are per-tick callbacks that get an age counter and end by returning true; most
 * re-check Abilities.usable and their target on each tick. Static maps keyed by player UUID carry
 * state between entry points: HELD, HELD_VEL and HURLED tie impale's hold to hurl, GUARD and SHELL
 * let countered() absorb a hit, LAUNCHED lets followUp chase an uppercut, and IMPALE_READY is a
 * cooldown. Shared helpers such as flat, right, drag, impactFloor, struck and swept turn the
 * facing and local offsets into world points and steer targets.
 */
package com.bratavo.ghoul;

import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_8103;

/**
 * Has only static members. Per-player state lives in the UUID-keyed maps declared further down;
 * those maps belong to the class, not to any one world.
 */
final class YamoriMoves {
    private YamoriMoves() {}

    /**
     * Returns false only for an id this switch does not know, so the caller can treat that ability
     * as unhandled. Every known id returns true, whether or not anything is hit. The stance s and
     * motion m are read once here, so a delayed closure acts on the stance the player had when the
     * move began, not on the stance at the impact tick.
     */
    static boolean execute(class_3222 player, Abilities.Def def) {
        class_3218 level = player.method_51469();
        def.id().startsWith("kakuja_");
        Sit s = sit(player);
        KaguneMotion m = motion(player, def);
        // impact is the motion's own delay before the blow. Clamping it to 1 means the delayed hit
        // is never asked for with zero or a negative delay, so it always lands on a later tick
        // than the wind-up.
        int impact = Math.max(1, m.impact());

        // The sprinting variants keep the run going. Horizontal motion is set to 0.55 along the
        // flat facing and the current vertical part is kept, so a jump already in progress is not
        // cancelled.
        if (s == Sit.RUN && (m == KaguneMotion.HAMMER_RUN
                || m == KaguneMotion.VISE_RUN || m == KaguneMotion.IMPALE_RUN)) {
            class_243 f = flat(player);
            player.method_18800(f.field_1352 * 0.55, player.method_18798().field_1351, f.field_1350 * 0.55);
            player.field_6037 = true;
        }

        switch (def.id()) {
            // Dive and pound act at once. The pound first hops the player, with vertical 0.46 and
            // the horizontal cut to 30%, so pound() strikes the ground as the player comes back
            // down impact ticks later. Every other stance defers hammer(), passing the stance
            // captured above.
            case "hammer" -> {
                if (m == KaguneMotion.HAMMER_DIVE) diveHammer(player);
                else if (m == KaguneMotion.HAMMER_POUND) {
                    player.method_18800(player.method_18798().field_1352 * 0.3, 0.46,
                            player.method_18798().field_1350 * 0.3);
                    player.field_6037 = true;
                    Tasks.later(level, impact, () -> pound(player));
                } else Tasks.later(level, impact, () -> hammer(player, s));
            }
            case "vise" -> Tasks.later(level, impact, () -> vise(player, s));
            case "intercept" -> Tasks.later(level, impact, () -> intercept(player));
            // Charge has no impact delay: charge() and diveCharge() start their own per-tick tasks
            // on this tick.
            case "charge" -> {
                if (m == KaguneMotion.CHARGE_DIVE) diveCharge(player);
                else charge(player, m == KaguneMotion.CHARGE_RUN);
            }
            case "rebound" -> Tasks.later(level, impact, () -> rebound(player, m));
            // counter() arms its guard right away, so a hit arriving on the very next damage check
            // can already be countered.
            case "counter" -> counter(player, m);
            case "frenzy" -> fury(player);
            // Kakuja ids are routed by this table, not by matching method names: kakuja_ram goes
            // to punch, kakuja_backhand to ram, kakuja_maul to quake, kakuja_uppercut to launcher,
            // kakuja_pierce to shell and kakuja_frenzy to execution. refusal() and followUp() test
            // the same id strings, so they must stay in step with this table.
            case "kakuja_ram" -> punch(player);
            case "kakuja_backhand" -> ram(player);
            case "kakuja_maul" -> quake(player);
            case "kakuja_uppercut" -> launcher(player);
            case "kakuja_pierce" -> shell(player);
            case "kakuja_frenzy" -> execution(player);
            case "kakuja_roar" -> roar(player);
            case "kakuja_through" -> through(player);
            default -> { return false; }
        }
        return true;
    }

    /**
     * The stance buckets that sit() returns. vise and motion treat DIVE the same as LOW. RUN needs
     * the player on the ground.
     */
    enum Sit { LEVEL, LOW, HIGH, DIVE, RUN }

    /**
     * True only when method_24828, method_5799 and method_6101 are all false. canCharge and
     * canRebound return true early when any one of the three is true, which is the reverse of this
     * test.
     */
    static boolean air(class_3222 player) {
        return !player.method_24828() && !player.method_5799() && !player.method_6101();
    }

    /**
     * The checks run in a fixed order and the first match wins: airborne with pitch over 30 is
     * DIVE, then pitch over 28 is LOW, pitch under -18 is HIGH, sprinting on the ground is RUN,
     * and only after all that does the aimed target's height count. So a grounded player at pitch
     * 29 is LOW even while sprinting, and an airborne player at pitch 29 is LOW rather than DIVE.
     */
    static Sit sit(class_3222 player) {
        float pitch = player.method_36455();
        if (air(player) && pitch > 30f) return Sit.DIVE;
        if (pitch > 28f) return Sit.LOW;
        if (pitch < -18f) return Sit.HIGH;
        if (player.method_5624() && player.method_24828()) return Sit.RUN;

        // Within 7 blocks the aimed target decides, with dy as the target's feet minus the
        // player's feet. A target standing 1.5 above gives HIGH, and so does an airborne target
        // 0.8 above. A target 1.3 below, or any target shorter than 0.9, gives LOW. Anything else
        // stays LEVEL.
        class_1309 t = Abilities.aimed(player, 7.0);
        if (t != null) {
            double dy = t.method_23318() - player.method_23318();
            if (dy > 1.4 || (!t.method_24828() && dy > 0.6)) return Sit.HIGH;
            if (dy < -1.2 || t.method_17682() < 0.9f) return Sit.LOW;
        }
        return Sit.LEVEL;
    }

    /**
     * Kakuja ids keep the fixed motion from their Def. The others are chosen from a fresh sit()
     * call, and ids not listed below also fall back to def.motion(). execute uses the result both
     * to choose the branch and to fix the delay before the impact.
     */
    static KaguneMotion motion(class_3222 player, Abilities.Def def) {
        if (def.id().startsWith("kakuja_")) return def.motion();
        Sit s = sit(player);
        boolean low = s == Sit.LOW || s == Sit.DIVE;
        return switch (def.id()) {
            // The LEVEL stance falls through to HAMMER_POUND, and execute turns that into the
            // hop-and-pound path instead of a hammer() call.
            case "hammer" -> s == Sit.DIVE ? KaguneMotion.HAMMER_DIVE
                    : s == Sit.HIGH ? KaguneMotion.HAMMER_RISE
                    : s == Sit.LOW ? KaguneMotion.HAMMER
                    : s == Sit.RUN ? KaguneMotion.HAMMER_RUN : KaguneMotion.HAMMER_POUND;
            case "vise" -> low ? KaguneMotion.VISE_LOW
                    : s == Sit.HIGH ? KaguneMotion.VISE_HIGH
                    : s == Sit.RUN ? KaguneMotion.VISE_RUN : KaguneMotion.YAMORI_REND;
            // Charge checks air() as well as HIGH, so any charge started in the air becomes
            // CHARGE_DIVE, even one at a LOW pitch. Rebound checks air() before RUN.
            case "charge" -> (air(player) || s == Sit.HIGH) ? KaguneMotion.CHARGE_DIVE
                    : s == Sit.RUN ? KaguneMotion.CHARGE_RUN : KaguneMotion.LUNGE;
            case "rebound" -> air(player) ? KaguneMotion.REBOUND_AIR
                    : s == Sit.RUN ? KaguneMotion.REBOUND_RUN : KaguneMotion.REBOUND;
            case "counter" -> s == Sit.RUN ? KaguneMotion.COUNTER_RUN : KaguneMotion.COUNTER;
            default -> def.motion();
        };
    }

    /**
     * Shared hit feedback at the centre of the target's box: cast 37 scaled by size, then blood,
     * gash and the flesh sound through landed, then 14 dust particles. It calls no hurt of its
     * own, so callers run it only after a successful Abilities.hurt.
     */
    private static void struck(class_3218 level, class_3222 player, class_1309 target, float size) {
        class_243 at = target.method_5829().method_1005();
        Fx.cast(level, KaguneKind.YAMORI, 37, at, player.method_36454(),
                0, 0, size, 7);
        landed(level, player, target, size, true);
        level.method_14199(Kagune.dust(-8779758, 1.4f), at.field_1352, at.field_1351, at.field_1350, 14,
                0.3, 0.3, 0.3, 0.12);
    }

    /**
     * struck plus a second cast, number 6, rolled by roll and 1.4 times as large. Rising swings
     * pass -80 and the side swings pass roll values such as plus or minus 20.
     */
    private static void slashed(class_3218 level, class_3222 player, class_1309 target,
                                float size, float roll) {
        struck(level, player, target, size);
        Fx.cast(level, KaguneKind.YAMORI, 6, target.method_5829().method_1005(),
                player.method_36454(), 0, roll, size * 1.4f, 8);
    }

    /**
     * Waits for a thrown target to come down. The task's second argument counts ticks. The slam
     * fires on the first tick after tick 0 on which the target is on the ground, or at tick 10 in
     * any case, so a target caught in the air is still hit. A dead target ends the task with
     * nothing done.
     */
    private static void slamWhenLands(class_3222 player, class_1309 target, float damage, float size) {
        Tasks.schedule(player.method_51469(), (l, fall) -> {
            if (!target.method_5805()) return true;
            if ((fall > 0 && target.method_24828()) || fall >= 10) {
                target.field_6008 = 0;
                // Damage here passes false as the last argument, unlike most swings in this class.
                // Stun, knockdown and blood follow only when the hurt succeeds, but the floor
                // impact and the shake happen regardless.
                if (Abilities.hurt(player, player, target, damage, false)) {
                    Abilities.blood(l, target);
                    Abilities.stun(target, 25);
                    Knockdown.floor(target, 50);
                }
                // The floor effect is drawn heavy only when size is over 2, which is true for
                // every caller in this class (2.1 to 2.4).
                impactFloor(l, target.method_19538(), size, size > 2f);
                Impact.shake(player, 0.5f);
                return true;
            }
            return false;
        });
    }

    /**
     * Wind-up visuals only, with no damage. The kakuja form starts the signature at the chest,
     * 0.45 to the side and 0.3 forward, and adds a third cast turned 90 degrees. Otherwise the
     * signature starts 1 block up and 0.5 behind the feet.
     */
    private static void opening(class_3218 level, class_3222 player, boolean kakuja) {
        class_243 flat = flat(player);
        class_243 side = right(flat);
        class_243 from = kakuja ? chest(player).method_1019(side.method_1021(0.45)).method_1019(flat.method_1021(0.3))
                : player.method_19538().method_1031(0, 1.0, 0).method_1020(flat.method_1021(0.5));
        AbilityFx.signature(level, KaguneKind.YAMORI, from, kakuja ? 1.3f : 1.1f);
        Fx.cast(level, KaguneKind.YAMORI, 11, player.method_19538().method_1031(0, 0.05, 0),
                player.method_36454(), 0, 0, kakuja ? 1.3f : 1.0f, 12);
        if (kakuja)
            Fx.cast(level, KaguneKind.YAMORI, 9, from, player.method_36454() + 90, 0, 0,
                    0.9f, 8);
    }

    /**
     * Horizontal unit facing. Looking straight up or down leaves a near-zero vector (squared
     * length under 1e-4), which is replaced by (0,0,1) so it is never normalised. Almost every
     * direction in this class is built on this result.
     */
    private static class_243 flat(class_3222 p) {
        class_243 look = p.method_5720();
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        return flat.method_1027() < 1.0e-4 ? new class_243(0, 0, 1) : flat.method_1029();
    }

    /**
     * Turns a horizontal vector a quarter turn: (x,0,z) becomes (-z,0,x), so (0,0,1) gives
     * (-1,0,0). The length is kept, and callers scale the result themselves.
     */
    private static class_243 right(class_243 flat) {
        return new class_243(-flat.field_1350, 0, flat.field_1352);
    }

    /**
     * A point 1.05 above the feet, used as the origin for front hit zones and for sounds.
     */
    private static class_243 chest(class_3222 p) {
        return p.method_19538().method_1031(0, 1.05, 0);
    }

    /**
     * Moves a target toward point by giving it a velocity, not by moving it directly: the gap
     * times rate. Called every tick by the hold and pull tasks, the target closes in over several
     * ticks. field_6017 is zeroed, as leap() does for its jump that takes no fall damage.
     */
    private static void drag(class_1309 target, class_243 point, double rate) {
        class_243 pull = point.method_1020(target.method_19538()).method_1021(rate);
        // Caps the pull at length 1.5. A target 4 blocks away at rate 0.85 gets 3.4, cut to 1.5.
        // One block away at rate 0.55 gets 0.55 unchanged.
        if (pull.method_1033() > 1.5) pull = pull.method_1021(1.5 / pull.method_1033());
        target.method_18799(pull);
        target.field_6037 = true;
        target.field_6007 = true;
        target.field_6017 = 0;
    }

    /**
     * Closest entity among those Abilities.around returns for a point 1 block above the feet.
     * Comparing squared distances to the player against range squared also drops anything around()
     * returns that is farther than range from the player. Returns null when nothing qualifies.
     */
    private static class_1309 nearest(class_3222 player, double range) {
        class_1309 best = null;
        double most = range * range;
        for (class_1309 e : Abilities.around(player, player.method_19538().method_1031(0, 1.0, 0), range)) {
            double d = e.method_5858(player);
            if (d < most) { most = d; best = e; }
        }
        return best;
    }

    /**
     * Ground-slam visuals and sound at the block top under at. heavy adds a third cast, raises the
     * crack from 45 to 70 and the debris from 20 to 40, and makes the sound louder and lower. It
     * deals no damage.
     */
    private static void impactFloor(class_3218 level, class_243 at, float size, boolean heavy) {
        // Floor height rounds down after adding 0.2, then adds 0.06. Feet at 64.9 give 65.06, so
        // standing just below a block top counts as that top. Feet at 64.1 give 64.06.
        class_243 floor = new class_243(at.field_1352, Math.floor(at.field_1351 + 0.2) + 0.06, at.field_1350);
        Fx.cast(level, KaguneKind.YAMORI, 5, floor, level.field_9229.method_43057() * 360,
                0, 0, size, 12);
        Fx.cast(level, KaguneKind.YAMORI, 2, floor, 0, 0, 0, size * 1.4f, 10);
        if (heavy)
            Fx.cast(level, KaguneKind.YAMORI, 1, floor,
                    level.field_9229.method_43057() * 360, 0, 0, size * 0.85f, 12);
        Abilities.crack(level, floor, size, heavy ? 70 : 45);
        Abilities.debris(level, floor, heavy ? 40 : 20, size * 0.5);
        Abilities.sound(level, floor, ModSounds.BODY_SLAM, heavy ? 1.3f : 1.0f, heavy ? 0.7f : 0.85f);
    }

    /**
     * A fixed, lighter version of impactFloor for the kakuja moves: the same floor snapping, no
     * heavy option, a crack of 60 and 18 debris.
     */
    private static void kakujaFloor(class_3218 level, class_243 at, float size) {
        class_243 floor = new class_243(at.field_1352, Math.floor(at.field_1351 + 0.2) + 0.06, at.field_1350);
        Fx.cast(level, KaguneKind.YAMORI, 5, floor, level.field_9229.method_43057() * 360,
                0, 0, size, 10);
        Fx.cast(level, KaguneKind.YAMORI, 2, floor, 0, 0, 0, size * 0.9f, 7);
        Abilities.crack(level, floor, size, 60);
        Abilities.debris(level, floor, 18, size * 0.4);
        Abilities.sound(level, floor, ModSounds.BODY_SLAM, 1.2f, 0.75f);
    }

    /**
     * Blood and gash always. The flesh sound plays only when flesh is set, with its pitch drawn at
     * random between 0.85 and 1.1.
     */
    private static void landed(class_3218 level, class_3222 player,
                               class_1309 target, float gash, boolean flesh) {
        Abilities.blood(level, target);
        Abilities.gash(level, player, target, gash);
        if (flesh)
            Abilities.sound(level, target.method_19538(),
                    AbilityFx.form(player, ModSounds.YAMORI_FLESH),
                    1.0f, 0.85f + 0.25f * level.field_9229.method_43057());
    }

    private static void stabHail(class_3222 player) {
        class_3218 level = player.method_51469();
        // Entity ids whose guard was already broken. Guard breaking happens only on the first
        // successful stab against each entity, while damage and pulls repeat on every stab.
        Set<Integer> broken = new HashSet<>();
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            if (age % 2 == 0) {
                int blow = age / 2;
                boolean last = blow == 4;
                class_243 look = player.method_5720();
                class_243 side = right(flat(player)).method_1021(blow % 2 == 0 ? 0.55 : -0.55);
                class_243 from = player.method_33571().method_1031(0, -0.45, 0).method_1019(side);
                class_243 tip = from.method_1019(look.method_1021(6));
                Fx.cast(l, KaguneKind.YAMORI, 7, from, player.method_36454(), player.method_36455(),
                        blow * 70f, last ? 4.2f : 3.4f, 5);
                Abilities.sound(l, from, AbilityFx.form(player, ModSounds.YAMORI_SWING),
                        0.9f, 1.1f + 0.08f * blow);
                Impact.shake(player, last ? 0.45f : 0.14f);
                for (class_1309 target : Abilities.along(player, from, tip, 1.1)) {
                    // Stabs 0 to 3 deal 3.5 and the fifth deals 6. The flesh sound plays on the
                    // even stabs and on the last one.
                    if (!Abilities.hurt(player, player, target, last ? 6.0f : 3.5f, true)) continue;
                    if (broken.add(target.method_5628())) Abilities.breakGuard(l, target);
                    landed(l, player, target, last ? 1.5f : 0.9f, blow % 2 == 0 || last);
                    if (last) {
                        Fx.cast(l, KaguneKind.YAMORI, 37,
                                target.method_5829().method_1005(), player.method_36454(), 0, 0, 1.5f, 6);
                        Impact.launch(player, target, look, 1.3, 0.35);
                    } else {
                        // Non-final hits pull the target onto the stab line at its current
                        // distance less 0.3, but never nearer than 2. The point is lowered by half
                        // the target's height so its middle, not its feet, sits on the line, which
                        // keeps it in reach of the next stab.
                        class_243 at = from.method_1019(look.method_1021(Math.max(2.0,
                                target.method_5829().method_1005().method_1022(from) - 0.3)));
                        drag(target, at.method_1023(0, target.method_17682() * 0.5, 0), 0.4);
                    }
                }
            }
            return age >= 8;
        });
    }

    /**
     * A low sweep. Everything within 4.6 of a point 0.65 above the feet takes 7. Non-bosses are
     * popped up (vertical 0.82, outward 0.15) and stunned for 30. Six ticks later only those
     * popped targets are hit again.
     */
    private static void trip(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 low = player.method_19538().method_1031(0, 0.25, 0);
        Fx.cast(level, KaguneKind.YAMORI, 38, low, player.method_36454(), 0, 2f,
                4.8f, 8);
        Fx.cast(level, KaguneKind.YAMORI, 38, low.method_1031(0, 0.1, 0),
                player.method_36454() + 180, 0, -2f, 4.6f, 8);
        // Debris at eight points on a ring of radius 3, one every 45 degrees (i times pi/4).
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            Abilities.debris(level, player.method_19538().method_1031(Math.sin(a) * 3, 0.1, Math.cos(a) * 3), 6, 0.6);
        }
        Abilities.sound(level, low, AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.3f, 0.85f);
        Impact.shake(player, 0.35f);

        Set<class_1309> up = new HashSet<>();
        for (class_1309 target : Abilities.around(player, low.method_1031(0, 0.4, 0), 4.6)) {
            if (!Abilities.hurt(player, player, target, 7f, true)) continue;
            landed(level, player, target, 1.0f, true);
            Abilities.breakGuard(level, target);
            if (Grabs.boss(target)) continue;
            class_243 out = target.method_19538().method_1020(player.method_19538());
            out = new class_243(out.field_1352, 0, out.field_1350);
            // A target at the player's exact horizontal position gets no outward push, so a zero
            // vector is never normalised.
            out = out.method_1027() < 1.0e-4 ? class_243.field_1353
                    : out.method_1029().method_1021(0.15);
            target.method_18800(out.field_1352, 0.82, out.field_1350);
            target.field_6037 = true;
            Abilities.stun(target, 30);
            up.add(target);
        }
        // With nobody popped up, no follow-up is scheduled at all.
        if (up.isEmpty()) return;

        // The follow-up re-checks each popped target. Dead ones, and ones more than 6 from the
        // player, are skipped. The others take 7 and are launched straight away from the player.
        Tasks.later(level, 6, () -> {
            if (!Abilities.usable(player)) return;
            class_243 mid = player.method_19538().method_1031(0, 1.6, 0);
            Fx.cast(level, KaguneKind.YAMORI, 35, mid, player.method_36454() + 180,
                    0, 8f, 4.4f, 7);
            Abilities.sound(level, mid, AbilityFx.form(player, ModSounds.YAMORI_HIT), 1.2f, 0.9f);
            Impact.shake(player, 0.4f);
            for (class_1309 target : up) {
                if (!target.method_5805() || target.method_5739(player) > 6) continue;
                if (Abilities.hurt(player, player, target, 7f, true)) {
                    landed(level, player, target, 1.3f, false);
                    Impact.launch(player, target, target.method_19538().method_1020(player.method_19538()),
                            1.5, 0.15);
                }
            }
        });
    }

    /**
     * Maps a player to the entity impale is holding. hoist puts the entry. The hold tasks remove
     * it on release or failure, and hurl removes it when throwing. hurl reads it to know what to
     * throw.
     */
    private static final Map<UUID, class_1309> HELD = new HashMap<>();
    /**
     * The last per-tick movement of the hold point, written on every hold tick. hurl removes it
     * and adds it to the throw, so the sweep of the spear carries into the launch.
     */
    private static final Map<UUID, class_243> HELD_VEL = new HashMap<>();
    /**
     * A handoff flag. hurl adds the player, and the running hold task (hoist's spring or
     * pinInFloor) removes it on its next tick and stops, so one more drag cannot overwrite the
     * throw's velocity. hoist removes any old flag before a new hold starts, so a flag left by an
     * earlier throw cannot end the new hold at once.
     */
    private static final Set<UUID> HURLED = new HashSet<>();

    /**
     * The aimed entity within 6.5, or else the first entry of a 4.5-block cone 50 wide. Returns
     * null when both find nothing. impale calls this before it looks at the cooldown.
     */
    static class_1309 goreTarget(class_3222 player) {
        class_1309 target = Abilities.aimed(player, 6.5);
        if (target == null) {
            var near = Abilities.cone(player, 4.5, 50);
            target = near.isEmpty() ? null : near.get(0);
        }
        return target;
    }

    /**
     * Runs at impale's impact tick on the target chosen at the press. It returns false with no
     * effect if that target died, changed world or is more than 8.5 away, which lets impale refund
     * the cooldown. Every other outcome returns true.
     */
    private static boolean hoist(class_3222 player, class_1309 locked) {
        if (locked == null || !locked.method_5805() || locked.method_37908() != player.method_37908()
                || locked.method_5739(player) > 8.5f) return false;
        class_3218 level = player.method_51469();
        class_1309 target = locked;
        {
            class_243 eye = player.method_33571().method_1031(0, -0.4, 0);
            class_243 end = target.method_5829().method_1005();
            Abilities.sound(level, player.method_19538(),
                    AbilityFx.form(player, ModSounds.YAMORI_DRAW), 1.1f, 0.8f);
            target.field_6008 = 0;
            Abilities.hurtAlive(player, player, target, 4.0f, true);
            Fx.cast(level, KaguneKind.YAMORI, 36, eye, player.method_36454(),
                    player.method_36455(), 0, (float) Math.max(2.0, eye.method_1022(end)), 8);
            Abilities.breakGuard(level, target);
            Abilities.blood(level, target);
            landed(level, player, target, 1.5f, false);
            Abilities.sound(level, target.method_19538(),
                    AbilityFx.form(player, ModSounds.YAMORI_PIERCE), 1.3f, 0.9f);
            Fx.cast(level, KaguneKind.YAMORI, 37, target.method_5829().method_1005(),
                    player.method_36454(), 0, 0, 1.3f, 6);
            Impact.shake(player, 0.4f);
            // Bosses take the draw hit plus 6 more and bleed, but are never lifted, held or
            // entered in HELD.
            if (Grabs.boss(target)) {
                Abilities.hurt(player, player, target, 6.0f, true);
                Abilities.bleed(player, target, 1.5f);
                return true;
            }

            // raise him off his feet
            Abilities.stun(target, 44);
            // the room under the roof decides how high he goes
            class_243 top = target.method_19538().method_1031(0, target.method_17682(), 0);
            // Casts a ray 3.6 up from the top of the target's head to measure headroom.
            class_3965 roof = level.method_17742(new class_3959(top, top.method_1031(0, 3.6, 0),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, target));
            // A miss, reported as field_1333, gives the full 3.6. A hit gives the gap less 0.15,
            // so a ceiling 2 blocks above the head gives 1.85.
            double room = roof.method_17783() == class_239.class_240.field_1333 ? 3.6
                    : roof.method_17784().field_1351 - top.field_1351 - 0.15;
            // The starting reach, at least 2. In the lift phase the anchor eases from the target's
            // current distance out to 3.05 instead of jumping there.
            double from = Math.max(2, target.method_19538().method_1022(player.method_19538()));

            // HELD is set before either branch, so hurl can throw from the pin as well as from the
            // lift.
            HELD.put(player.method_5667(), target);
            HURLED.remove(player.method_5667());
            // Under 1.2 of headroom there is no room to raise the target, so the hold becomes
            // pinInFloor, and the spear is broadcast as 30 instead of 36.
            if (room < 1.2) {
                Kagune.broadcastSpear(player, target.method_5628(), 30);
                pinInFloor(player, target, from);
                return true;
            }

            // The lift height is capped at 3.4 even with open sky above.
            double lift = Math.min(3.4, room);
            // Seeded with zero, so a hurl before the first spring tick throws with no carry.
            HELD_VEL.put(player.method_5667(), class_243.field_1353);
            Kagune.broadcastSpear(player, target.method_5628(), 36);
            // a damped spring drags him after the spear's anchor point
            class_243[] simPos = { target.method_19538() };
            class_243[] simVel = { new class_243(0, 0.38, 0) };
            Tasks.schedule(level, (l, age) -> {
                // Checked first, so a throw ends this task with no further drag and no spear-0
                // broadcast; hurl has already sent that broadcast.
                if (HURLED.remove(player.method_5667())) {
                    HELD_VEL.remove(player.method_5667());
                    return true;
                }
                // Losing the player, the target, the world or the range of 12 drops the hold
                // entirely: both maps are cleared, the spear is broadcast as 0, and there is no
                // slam.
                if (!Abilities.usable(player) || !target.method_5805()
                        || target.method_37908() != player.method_37908()
                        || target.method_5739(player) > 12f) {
                    HELD.remove(player.method_5667());
                    HELD_VEL.remove(player.method_5667());
                    Kagune.broadcastSpear(player, target.method_5628(), 0);
                    return true;
                }
                // The facing is re-read every tick, so the held target follows the player as they
                // turn. It is carried 0.58 to the right.
                class_243 f = flat(player);
                class_243 side0 = right(f);
                class_243 side = side0.method_1021(0.58);
                // Ages 0 to 7 raise the target, 8 to 26 hover and sway, and 27 to 30 swing forward
                // and down. Age 31 falls through to the release below.
                if (age < 31) {
                    // lift, sway while held up, then swing forward and down
                    double reach;
                    double up;
                    // Smoothstep, s = t*t*(3-2t), eases in and out, plus a sine heave that peaks
                    // at 0.28 mid-lift. Example at age 4 with from 2 and lift 3.4: t is 0.5 and s
                    // is 0.5, so reach is 2.525 and up is 0.35 + 1.525 + 0.28 = 2.155.
                    if (age < 8) {
                        double t = age / 8.0;
                        double s = t * t * (3 - 2 * t);
                        double heave = Math.sin(t * Math.PI) * 0.28;
                        reach = from + (3.05 - from) * s;
                        up = 0.35 + (lift - 0.35) * s + heave;
                    } else if (age < 27) {
                        // The hover bobs around reach 3.05 and height lift, with small sine waves
                        // at different rates so it does not look mechanical.
                        reach = 3.05 + 0.14 * Math.sin(age * 0.48);
                        up = lift + 0.2 * Math.sin(age * 0.85);
                    } else {
                        // t runs from 0.25 to 1 over ages 27 to 30. Reach grows to 3.7 while the
                        // height falls quadratically from lift to 0.45; the release picks up the
                        // spring velocity of this forward-and-down swing.
                        double t = (age - 26) / 4.0;
                        reach = 3.05 + 0.65 * t;
                        up = lift - (lift - 0.45) * t * t;
                    }
                    // Sideways sway only while hovering. Outside ages 8 to 26 its scale is 0.
                    class_243 sway = side0.method_1021(age >= 8 && age < 27 ? 0.24 * Math.sin(age * 1.15) : 0);
                    class_243 anchor = player.method_19538().method_1019(f.method_1021(reach)).method_1019(side)
                            .method_1019(sway).method_1031(0, up, 0);
                    // The spring step: the velocity is damped, pulled toward the anchor by stiff
                    // times the error and given sag, then added to simPos.
                    class_243 err = anchor.method_1020(simPos[0]);
                    // Stiffer and less damped in the swing-down so the point keeps up with the
                    // fast-moving anchor. The hover is looser and sags 0.045 each tick, which
                    // gives the target weight.
                    double stiff = age < 8 ? 0.52 : age >= 27 ? 0.68 : 0.34;
                    double damp = age >= 27 ? 0.55 : 0.66;
                    double sag = age >= 8 && age < 27 ? -0.045 : 0;
                    class_243 nextVel = simVel[0].method_1021(damp).method_1019(err.method_1021(stiff))
                            .method_1031(0, sag, 0);
                    double speed = nextVel.method_1033();
                    // Caps the simulated speed at 1.85; drag's own cap of 1.5 then limits how fast
                    // the target itself moves.
                    if (speed > 1.85) nextVel = nextVel.method_1021(1.85 / speed);
                    simVel[0] = nextVel;
                    simPos[0] = simPos[0].method_1019(nextVel);
                    // Written every tick, so hurl always sees the latest swing of the tip.
                    HELD_VEL.put(player.method_5667(), nextVel);
                    drag(target, simPos[0], age >= 27 ? 0.95 : 0.85);
                    if (age % 3 == 0) {
                        l.method_14199(Kagune.dust(-8779758, 1.3f),
                                target.method_23317(), target.method_23323(0.3), target.method_23321(),
                                4, 0.15, 0.2, 0.15, 0);
                    }
                    // Two flesh pulses, at ages 6 and 18, each dealing 3 through hurtAlive.
                    if (age == 6 || age == 18) {
                        Abilities.sound(l, target.method_19538(),
                                AbilityFx.form(player, ModSounds.YAMORI_FLESH),
                                1.1f, 0.7f + 0.1f * l.field_9229.method_43057());
                        Abilities.hurtAlive(player, player, target, 3.0f, true);
                        Abilities.blood(l, target);
                    }
                    if (age == 27)
                        Abilities.sound(l, target.method_19538(),
                                AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.2f, 0.8f);
                    return false;
                }
                // let go and drive him down
                class_243 endVel = HELD_VEL.remove(player.method_5667());
                HELD.remove(player.method_5667());
                // The release adds 45% of the last spring velocity's horizontal part to a 0.35
                // forward push, and sets the vertical to -2.55 to drive the target down. If the
                // swing velocity is already gone, only the forward push is used.
                double sx = endVel != null ? endVel.field_1352 * 0.45 : 0;
                double sz = endVel != null ? endVel.field_1350 * 0.45 : 0;
                target.method_18800(f.field_1352 * 0.35 + sx, -2.55, f.field_1350 * 0.35 + sz);
                target.field_6037 = true;
                Fx.cast(l, KaguneKind.YAMORI, 35, target.method_5829().method_1005(),
                        player.method_36454(), 0, 90, 2.2f, 6);
                // The slam deals 12 once the target touches the ground, or after 10 ticks.
                slamWhenLands(player, target, 12, 2.4f);
                return true;
            });
            return true;
        }
    }

    /**
     * The world tick from which the player may impale again. It is set 120 ticks ahead on each
     * accepted impale and removed again when the hoist does not happen.
     */
    private static final Map<UUID, Long> IMPALE_READY = new HashMap<>();
    private static final double HOLD_REACH = 4.5;
    private static final double TOUCH = 3.0;

    /**
     * Refuses, returning false, while now is before the stored tick or when goreTarget finds
     * nothing. && binds tighter than ||, so a missing target refuses even with no cooldown stored.
     */
    static boolean impale(class_3222 player) {
        long now = player.method_37908().method_8510();
        Long ready = IMPALE_READY.get(player.method_5667());
        class_1309 locked = goreTarget(player);
        if (ready != null && now < ready || locked == null) return false;
        // The cooldown is booked as soon as the impale is accepted, so a second press during the
        // wind-up is refused.
        IMPALE_READY.put(player.method_5667(), now + 120);
        KaguneMotion m = sit(player) == Sit.RUN
                ? KaguneMotion.IMPALE_RUN : KaguneMotion.IMPALE_HOLD;
        if (m == KaguneMotion.IMPALE_RUN) {
            class_243 f = flat(player);
            player.method_18800(f.field_1352 * 0.55, player.method_18798().field_1351, f.field_1350 * 0.55);
            player.field_6037 = true;
        }
        // Recovery, the motion broadcast and the delayed hoist all use the same motion, so the
        // animation and the hit stay in sync.
        KaguneAttacks.recover(player, m.duration());
        Kagune.broadcastMotion(player, m);
        // If the player is unusable at impact, hoist is skipped because of short-circuiting. In
        // that case, or when hoist returns false, the cooldown is removed so a whiffed impale does
        // not use it up.
        Tasks.later(player.method_51469(), Math.max(1, m.impact()), () -> {
            if (!Abilities.usable(player) || !hoist(player, locked))
                IMPALE_READY.remove(player.method_5667());
        });
        return true;
    }

    /**
     * Reaches for the aimed target within 8, or the first entity in a 7-block cone 35 wide. The
     * tendril cast and the sound play even on a miss, drawn out to the look point 8 ahead.
     */
    private static void intercept(class_3222 player) {
        class_3218 level = player.method_51469();
        class_1309 found = Abilities.aimed(player, 8.0);
        if (found == null) {
            var near = Abilities.cone(player, 7, 35);
            found = near.isEmpty() ? null : near.get(0);
        }
        class_1309 target = found;
        class_243 eye = player.method_33571().method_1031(0, -0.4, 0);
        class_243 end = target != null ? target.method_19538().method_1031(0, 0.3, 0)
                : Abilities.lookPoint(player, 8.0);
        Fx.cast(level, KaguneKind.YAMORI, 36, eye, player.method_36454(),
                player.method_36455(), 0, (float) Math.max(2.0, eye.method_1022(end)), 8);
        Abilities.sound(level, player.method_19538(),
                AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.2f, 0.9f);
        // From here on there is a target, but the damage may still fail while the guard break,
        // sound and lift go on anyway.
        if (target == null) return;

        // Read before the hit. It raises the first hit from 6 to 9 and the later slam from 9 to
        // 11.
        boolean airborne = !target.method_24828();
        target.field_6008 = 0;
        if (Abilities.hurt(player, player, target, airborne ? 9f : 6f, true))
            struck(level, player, target, airborne ? 1.4f : 1.1f);
        Abilities.breakGuard(level, target);
        Abilities.sound(level, target.method_19538(),
                AbilityFx.form(player, ModSounds.YAMORI_FLESH), 1.2f, 0.8f);
        Impact.shake(player, 0.35f);

        // Bosses are only stunned for 12 and are never hoisted.
        if (Grabs.boss(target)) {
            Abilities.stun(target, 12);
            return;
        }
        Abilities.stun(target, 36);
        class_243 top = target.method_19538().method_1031(0, target.method_17682(), 0);
        // Headroom ray 2.6 up from the top of the head.
        class_3965 roof = level.method_17742(new class_3959(top, top.method_1031(0, 2.6, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, target));
        // A miss lifts 2.4. A hit lifts the gap less 0.2, but at least 0.3, so even a low ceiling
        // gives a small hoist.
        double lift = roof.method_17783() == class_239.class_240.field_1333 ? 2.4
                : Math.max(0.3, roof.method_17784().field_1351 - top.field_1351 - 0.2);

        // hoist him, then begin the slam
        Tasks.schedule(level, (l, age) -> {
            // Losing the player, the target or the range ends the hoist with no slam.
            if (!Abilities.usable(player) || !target.method_5805()
                    || target.method_37908() != player.method_37908()
                    || target.method_5739(player) > 12f) return true;
            class_243 f = flat(player);
            // For ten ticks the target is dragged to a point 2.4 ahead, rising from 0.2 to lift
            // along smoothstep. At age 5, t is 0.5, so a lift of 2.4 puts the point 1.3 up.
            if (age < 10) {
                double t = age / 10.0;
                t = t * t * (3 - 2 * t);
                drag(target, player.method_19538().method_1019(f.method_1021(2.4))
                        .method_1031(0, 0.2 + (lift - 0.2) * t, 0), 0.45);
                if (age % 3 == 0)
                    l.method_14199(Kagune.dust(-8779758, 1.2f),
                            target.method_23317(), target.method_23323(0.2), target.method_23321(),
                            3, 0.15, 0.1, 0.15, 0);
                return false;
            }
            // At age 10 the target is thrown down at -2.2 with a little forward motion, and
            // slamWhenLands waits for it to land.
            target.method_18800(f.field_1352 * 0.25, -2.2, f.field_1350 * 0.25);
            target.field_6037 = true;
            Fx.cast(l, KaguneKind.YAMORI, 35, target.method_5829().method_1005(),
                    player.method_36454(), 0, 90, 2f, 6);
            Abilities.sound(l, target.method_19538(),
                    AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.2f, 0.75f);
            slamWhenLands(player, target, airborne ? 11f : 9f, 2.2f);
            return true;
        });
    }

    /**
     * The hold used when there is too little headroom: 26 ticks of pinning the target beside the
     * player. The heavy hit lands once at age 5 for 12, with a floor impact at the player's
     * height, and after that there is dust every fourth tick.
     */
    private static void pinInFloor(class_3222 player, class_1309 target, double from) {
        class_3218 level = player.method_51469();
        // Seeded so hurl has a defined value even before the first pin tick.
        HELD_VEL.put(player.method_5667(), class_243.field_1353);
        // The previous pin point, kept in an array so the lambda can compare it from one tick to
        // the next.
        class_243[] prevPin = { target.method_19538() };
        Tasks.schedule(level, (l, age) -> {
            // A throw ends the pin without a spear broadcast, just as in hoist's spring.
            if (HURLED.remove(player.method_5667())) {
                HELD_VEL.remove(player.method_5667());
                return true;
            }
            // The pin also ends on its own at age 26, which clears HELD so hurl no longer finds
            // the target.
            if (!Abilities.usable(player) || !target.method_5805()
                    || target.method_37908() != player.method_37908() || age >= 26) {
                HELD.remove(player.method_5667());
                HELD_VEL.remove(player.method_5667());
                Kagune.broadcastSpear(player, target.method_5628(), 0);
                return true;
            }
            class_243 f = flat(player);
            // The reach eases linearly from from to 2.4 over six ticks. With from 4, age 3 gives
            // 3.2.
            double reach = age < 6 ? from + (2.4 - from) * (age / 6.0) : 2.4;
            class_243 at = player.method_19538().method_1019(f.method_1021(reach))
                    .method_1019(right(f).method_1021(0.4));
            // pinned just below the lower of his feet and the player's
            class_243 pinTarget = new class_243(at.field_1352,
                    Math.min(target.method_23318(), player.method_23318()) - 0.12, at.field_1350);
            // hurl is given the pin point's movement since the last tick, not the target's own
            // velocity.
            HELD_VEL.put(player.method_5667(), pinTarget.method_1020(prevPin[0]));
            prevPin[0] = pinTarget;
            drag(target, pinTarget, age < 6 ? 0.9 : 0.68);
            // The single heavy hit waits until the reach has settled (age 5). It passes false as
            // the last hurt argument.
            if (age == 5) {
                target.field_6008 = 0;
                if (Abilities.hurt(player, player, target, 12.0f, false)) {
                    Abilities.blood(l, target);
                    Abilities.bleed(player, target, 1.5f);
                    Knockdown.floor(target, 50);
                }
                // The floor impact is placed at the player's height beside the pin point, not at
                // the target's feet.
                impactFloor(l, new class_243(at.field_1352, player.method_23318(), at.field_1350), 1.8f, true);
                Abilities.sound(l, target.method_19538(),
                        AbilityFx.form(player, ModSounds.YAMORI_HAMMER), 1.3f, 0.9f);
                Impact.shake(player, 0.55f);
            }
            if (age > 5 && age % 4 == 0) {
                l.method_14199(Kagune.dust(-8779758, 1.3f),
                        target.method_23317(), target.method_23323(0.2), target.method_23321(),
                        5, 0.2, 0.1, 0.2, 0);
            }
            return false;
        });
    }

    /**
     * Throws whatever the player is holding. The swing vector is removed even when nothing is
     * held, so a stale one cannot leak into a later throw. It returns false when nothing is held
     * or the hold is no longer valid.
     */
    static boolean hurl(class_3222 player) {
        class_1309 target = HELD.get(player.method_5667());
        class_243 swing = HELD_VEL.remove(player.method_5667());
        if (target == null) return false;
        HELD.remove(player.method_5667());
        // On this failure HELD is already cleared but HURLED is not set. The hold task then ends
        // through its own checks, which cover the same conditions.
        if (!target.method_5805() || !Abilities.usable(player)
                || target.method_37908() != player.method_37908()) return false;

        // Tells the running hold task to stop on its next tick, before another drag can replace
        // this throw's velocity.
        HURLED.add(player.method_5667());
        class_3218 level = player.method_51469();
        Kagune.broadcastSpear(player, target.method_5628(), 0);
        KaguneAttacks.recover(player, KaguneMotion.HEAVY_SWING.duration());
        Kagune.broadcastMotion(player, KaguneMotion.HEAVY_SWING);

        class_243 look = player.method_5720();
        class_243 playerVel = player.method_18798();
        // tip's sweep carries into the throw
        class_243 tangential = swing != null
                ? new class_243(swing.field_1352, swing.field_1351 * 0.45, swing.field_1350).method_1021(0.95)
                : class_243.field_1353;
        // Looking well down (look y under -0.45) throws downward at 1.85 times the look. Otherwise
        // the lift is 1.65 times look y plus 0.34, but at least 0.28. A level look gives 0.34,
        // look y 0.4 gives 1.0, and look y -0.6 gives -1.11.
        double baseY = look.field_1351 < -0.45 ? look.field_1351 * 1.85
                : Math.max(0.28, look.field_1351 * 1.65 + 0.34);
        // Horizontal: 2.25 times the look, plus the tangential carry, plus 60% of the player's own
        // motion. The tangential vertical part, already scaled by 0.45 and 0.95, is cut again by
        // 0.35 here.
        class_243 launch = new class_243(
                look.field_1352 * 2.25 + tangential.field_1352 + playerVel.field_1352 * 0.6,
                baseY + tangential.field_1351 * 0.35,
                look.field_1350 * 2.25 + tangential.field_1350 + playerVel.field_1350 * 0.6);
        double spd = launch.method_1033();
        // Caps the total speed at 3.2. A launch of length 4 is scaled by 0.8.
        if (spd > 3.2) launch = launch.method_1021(3.2 / spd);
        target.method_18799(launch);
        target.field_6037 = true;
        target.field_6017 = 0;
        Abilities.sound(level, target.method_19538(),
                AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.4f, 0.7f);
        Fx.cast(level, KaguneKind.YAMORI, 35, target.method_5829().method_1005(),
                player.method_36454(), 0, 0, 2f, 6);
        Impact.shake(player, 0.45f);

        // met starts with the thrown target so it never counts as hitting itself. Anyone else
        // whose box comes within 0.6 of it is hit once for 9 and, unless a boss, knocked along the
        // thrown target's current motion.
        Set<Integer> met = new HashSet<>();
        met.add(target.method_5628());
        Tasks.schedule(level, (l, age) -> {
            // The flight gives up silently after 30 ticks, or as soon as the target dies.
            if (!target.method_5805() || age > 30) return true;
            for (class_1309 other : l.method_8390(class_1309.class,
                    target.method_5829().method_1014(0.6),
                    e -> e != player && e.method_5805() && !met.contains(e.method_5628()))) {
                met.add(other.method_5628());
                if (Abilities.hurt(player, player, other, 9.0f, true)) {
                    struck(l, player, other, 1.3f);
                    if (!Grabs.boss(other)) {
                        Impact.launch(player, other, target.method_18798(), 1.1, 0.4);
                        Abilities.stun(other, 20);
                    }
                }
            }
            // Ages 0 and 1 are skipped so the launch can clear the ground. After that the first
            // field_5976 or ground contact ends the flight.
            if (age <= 1 || (!target.field_5976 && !target.method_24828())) return false;
            // the throw hits again at the stop
            target.field_6008 = 0;
            // The stop hits again: 12 when it ends on field_5976, otherwise 8, passing false as
            // the last argument.
            if (Abilities.hurt(player, player, target, target.field_5976 ? 12f : 8f, false)) {
                Abilities.blood(l, target);
                Abilities.stun(target, 30);
            }
            impactFloor(l, target.method_19538(), 2.0f, true);
            Abilities.sound(l, target.method_19538(),
                    AbilityFx.form(player, ModSounds.YAMORI_SMASH), 1.3f, 0.8f);
            Impact.shake(player, 0.4f);
            return true;
        });
        return true;
    }

    /**
     * Runs after the hop. The centre is 2.4 ahead. Everything within 3.5 of a point 0.8 above it
     * takes 13, and non-bosses pop up at 0.95 with 0.35 outward and a 22-tick stun.
     */
    private static void pound(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        class_243 at = player.method_19538().method_1019(f.method_1021(2.4));
        impactFloor(level, at, 2.8f, true);
        Abilities.sound(level, at, AbilityFx.form(player, ModSounds.YAMORI_HAMMER), 1.5f,
                0.85f + 0.1f * level.field_9229.method_43057());
        Impact.shake(player, 0.75f);

        // Ids hit by the first blast, so the later shockwave does not hit them again.
        Set<Integer> hit = new HashSet<>();
        for (class_1309 target : Abilities.around(player, at.method_1031(0, 0.8, 0), 3.5)) {
            if (!Abilities.hurt(player, player, target, 13f, true)) continue;
            hit.add(target.method_5628());
            Abilities.breakGuard(level, target);
            struck(level, player, target, 1.5f);
            if (Grabs.boss(target)) continue;
            class_243 out = target.method_19538().method_1020(at);
            // A target almost exactly at the centre (squared offset under 1e-3) is pushed along
            // the facing instead.
            out = out.method_1027() < 1.0e-3 ? f : new class_243(out.field_1352, 0, out.field_1350).method_1029();
            target.method_18800(out.field_1352 * 0.35, 0.95, out.field_1350 * 0.35);
            target.field_6037 = true;
            Abilities.stun(target, 22);
        }
        // Three ticks later a shockwave of radius 6 catches only targets that were not hit and are
        // still on the ground, for 5 each. Non-bosses are launched out and stunned for 12.
        Tasks.later(level, 3, () -> {
            if (!Abilities.usable(player)) return;
            Fx.cast(level, KaguneKind.YAMORI, 2,
                    new class_243(at.field_1352, Math.floor(at.field_1351 + 0.2) + 0.06, at.field_1350),
                    0, 0, 0, 5.5f, 12);
            Abilities.debris(level, at, 30, 3.0);
            for (class_1309 target : Abilities.around(player, at.method_1031(0, 0.8, 0), 6.0)) {
                // Targets popped up by the first blast are in hit anyway, and anyone else who is
                // in the air dodges the shockwave.
                if (hit.contains(target.method_5628()) || !target.method_24828()) continue;
                if (Abilities.hurt(player, player, target, 5f, true)) {
                    if (Grabs.boss(target)) continue;
                    Impact.launch(player, target, target.method_19538().method_1020(at), 0.7, 0.45);
                    Abilities.stun(target, 12);
                }
            }
        });
    }

    /**
     * Charge is allowed when any of the footing checks holds, on field_5976, or in the air when
     * there is something to push off.
     */
    static boolean canCharge(class_3222 player) {
        if (player.method_24828() || player.method_6101() || player.method_5799() || player.field_5976)
            return true;
        class_3218 level = player.method_51469();
        class_243 eye = player.method_33571();
        // Seven rays of length 3 from the eye: along the look, straight down, forward, back, right
        // and left of the flat facing, and along the look tipped 0.8 downward.
        class_243[] rays = {
                player.method_5720(),
                new class_243(0, -1, 0),
                flat(player),
                flat(player).method_1021(-1),
                right(flat(player)),
                right(flat(player)).method_1021(-1),
                player.method_5720().method_1031(0, -0.8, 0).method_1029()
        };
        for (class_243 ray : rays)
            if (solid(level, player, eye, eye.method_1019(ray.method_1021(3.0)))) return true;
        // With no block in reach, any entity within 3 of the chest also allows the charge.
        return !Abilities.around(player, chest(player), 3.0).isEmpty();
    }

    /**
     * The same footing shortcut. In the air it needs a block or an entity within 1.3 of the
     * 4.2-long look line from the chest, the same line that rebound() strikes along when airborne.
     */
    static boolean canRebound(class_3222 player) {
        if (player.method_24828() || player.method_6101() || player.method_5799() || player.field_5976)
            return true;
        class_243 from = chest(player);
        class_243 to = from.method_1019(player.method_5720().method_1021(4.2));
        return solid(player.method_51469(), player, from, to) || !Abilities.along(player, from, to, 1.3).isEmpty();
    }

    /**
     * True when a ray from from to to hits anything other than field_1333, with the player
     * excluded. It uses the same two shape arguments as the headroom rays.
     */
    private static boolean solid(class_3218 level, class_3222 player, class_243 from, class_243 to) {
        class_3965 hit = level.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        return hit.method_17783() != class_239.class_240.field_1333;
    }

    /**
     * A straight rush along the facing taken at the start; dir stays fixed even if the player
     * turns. It lasts 10 ticks (13 when run), or ends early on field_5976 after age 2. Each entity
     * is met only once.
     */
    private static void charge(class_3222 player, boolean run) {
        class_3218 level = player.method_51469();
        class_243 dir = flat(player);
        Abilities.sound(level, player.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_RUSH),
                1.3f, 0.95f);
        // The first non-boss hit becomes the carried target, kept in an array so the lambda can
        // set it. Later hits are knocked aside.
        class_1309[] on = new class_1309[1];
        Set<Integer> met = new HashSet<>();
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            // The end tick still runs the hit zone once more and then resolves the carried target.
            boolean end = age >= (run ? 13 : 10) || (age > 2 && player.field_5976);
            if (!end) {
                double speed = run ? 1.9 : 1.6;
                // Impact.rise is floored at 0, so the rush can climb but is never pushed down by
                // it.
                player.method_18800(dir.field_1352 * speed, Math.max(0, Impact.rise(player)), dir.field_1350 * speed);
                player.field_6037 = true;
                player.field_6017 = 0;
                if (age % 2 == 0)
                    Abilities.debris(l, player.method_19538().method_1019(dir.method_1021(-0.6))
                            .method_1031(0, 0.1, 0), 6, 0.5);
            }
            class_243 front = chest(player).method_1019(dir.method_1021(1.6));
            for (class_1309 target : Abilities.around(player, front, 1.7)) {
                if (!met.add(target.method_5628())) continue;
                // A target that is already bleeding takes 13 instead of 8 and gets a bigger
                // effect.
                boolean deeper = Abilities.bleeding(target);
                if (!Abilities.hurt(player, player, target, deeper ? 13f : 8f, true)) continue;
                struck(l, player, target, deeper ? 1.7f : 1.2f);
                Abilities.sound(l, target.method_19538(),
                        AbilityFx.form(player, ModSounds.YAMORI_PIERCE), 1.2f, 1.0f);
                Abilities.bleed(player, target, 1.5f);
                Impact.shake(player, 0.35f);
                // The carry slot is filled once. Bosses are never carried, and are knocked aside
                // like everyone after the first.
                if (on[0] == null && !Grabs.boss(target)) { on[0] = target; continue; }
                // The side depends on which side of the path the target stands. Adding 0.001 sends
                // a target dead ahead (dot 0) to the positive right side instead of giving signum
                // 0 and no sideways push.
                class_243 aside = right(dir).method_1021(Math.signum(right(dir)
                        .method_1026(target.method_19538().method_1020(player.method_19538())) + 0.001));
                Impact.launch(player, target, aside.method_1019(dir.method_1021(0.4)), 1.0, 0.4);
            }
            class_1309 carried = on[0];
            if (carried != null && carried.method_5805()) {
                if (!end) {
                    // The carried target is held 0.4 ahead of the hit zone and lowered by half its
                    // height less 0.3, so it rides at about chest level.
                    drag(carried, front.method_1019(dir.method_1021(0.4))
                            .method_1023(0, carried.method_17682() * 0.5 - 0.3, 0), 0.7);
                } else {
                    carried.field_6008 = 0;
                    Abilities.hurt(player, player, carried, 6f, false);
                    Fx.cast(l, KaguneKind.YAMORI, 37, carried.method_5829().method_1005(),
                            player.method_36454(), 0, 0, 1.5f, 6);
                    Abilities.sound(l, carried.method_19538(),
                            AbilityFx.form(player, ModSounds.YAMORI_SMASH), 1.2f, 0.9f);
                    Impact.launch(player, carried, dir, 1.9, 0.3);
                    Impact.shake(player, 0.5f);
                }
            }
            // On ending, the player's own motion is cut to 20% so the rush does not slide on.
            if (end) {
                player.method_18799(player.method_18798().method_1021(0.2));
                player.field_6037 = true;
            }
            return end;
        });
    }

    /**
     * Runs at impact with the motion chosen at the press. Hits deal 8 (10 when run), bleed, stun
     * for 12 and cut the target's horizontal motion to 20%. The player always recoils backward and
     * upward afterward, hit or miss.
     */
    private static void rebound(class_3222 player, KaguneMotion m) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        boolean inAir = m == KaguneMotion.REBOUND_AIR;
        boolean run = m == KaguneMotion.REBOUND_RUN;
        // Airborne strikes go along the look for 4.2. Grounded strikes go along the flat facing
        // for 4.0 (4.6 when run), ending 0.3 lower.
        class_243 from = chest(player);
        class_243 to = inAir ? from.method_1019(player.method_5720().method_1021(4.2))
                : from.method_1019(f.method_1021(run ? 4.6 : 4.0)).method_1031(0, -0.3, 0);
        Abilities.sound(level, from, AbilityFx.form(player, ModSounds.YAMORI_PIERCE), 1.2f, 1.05f);
        boolean any = false;
        for (class_1309 target : Abilities.along(player, from, to, 1.3)) {
            if (!Abilities.hurt(player, player, target, run ? 10f : 8f, true)) continue;
            any = true;
            struck(level, player, target, 1.3f);
            Abilities.bleed(player, target, 1.0f);
            Abilities.stun(target, 12);
            // Only the horizontal parts are scaled, so a target that is already falling or rising
            // keeps its vertical motion.
            target.method_18799(target.method_18798().method_18805(0.2, 1, 0.2));
            target.field_6037 = true;
        }
        // a grounded miss still breaks the floor ahead
        if (!any && !inAir)
            impactFloor(level, player.method_19538().method_1019(f.method_1021(2.4)), 1.0f, false);
        // Recoil is 0.6 back when run, 0.45 in the air and 0.5 otherwise. The vertical is 0.3 in
        // the air and 0.42 otherwise.
        double back = run ? 0.6 : inAir ? 0.45 : 0.5;
        player.method_18800(-f.field_1352 * back, inAir ? 0.3 : 0.42, -f.field_1350 * back);
        player.field_6037 = true;
        player.field_6017 = 0;
        Impact.shake(player, any ? 0.35f : 0.2f);
    }

    /**
     * The world tick until which a counter guard is active. countered() reads it and consumes it.
     */
    private static final Map<UUID, Long> GUARD = new HashMap<>();
    private static final double CLUB_REACH = 0.55;
    static final double QUAKE_RADIUS = 4.0;

    /** Forgets every player's impale and guard ticks; they count world ticks, which start over in another world. */
    static void clear() {
        IMPALE_READY.clear();
        GUARD.clear();
    }

    /**
     * Plays the guard sound and arms a guard. The standing counter arms 20 ticks and does nothing
     * else.
     */
    private static void counter(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, chest(player), AbilityFx.form(player, ModSounds.YAMORI_VISE),
                1.1f, 1.2f);
        // The running counter arms only 14 ticks, but also shoves forward and hits along the way.
        if (m != KaguneMotion.COUNTER_RUN) {
            GUARD.put(player.method_5667(), level.method_8510() + 20);
            return;
        }
        GUARD.put(player.method_5667(), level.method_8510() + 14);
        class_243 f = flat(player);
        Set<Integer> met = new HashSet<>();
        Tasks.schedule(level, (l, age) -> {
            // For 12 ticks it keeps pushing forward at 0.55 while grounded. Each entity within 1.5
            // of a point 1.4 ahead of the chest is hit once for 7, with a fling.
            if (!Abilities.usable(player) || age >= 12) return true;
            if (player.method_24828()) {
                player.method_18800(f.field_1352 * 0.55, player.method_18798().field_1351, f.field_1350 * 0.55);
                player.field_6037 = true;
            }
            for (class_1309 target : Abilities.around(player, chest(player).method_1019(f.method_1021(1.4)), 1.5)) {
                if (!met.add(target.method_5628())) continue;
                if (Abilities.hurt(player, player, target, 7f, true)) fling(player, target, 1.0f);
            }
            return false;
        });
    }

    /**
     * Returns true when the incoming hit is absorbed. An active shell is tried first, and without
     * a shell hit the guard is checked.
     */
    static boolean countered(class_3222 player, class_1282 source) {
        if (shelled(player, source)) return true;
        Long until = GUARD.get(player.method_5667());
        if (until == null) return false;
        // An expired guard, or a player no longer usable, drops the guard and lets the hit
        // through.
        if (until < player.method_37908().method_8510() || !Abilities.usable(player)) {
            GUARD.remove(player.method_5667());
            return false;
        }
        // Only a living attacker other than the player counts, and sources tagged
        // class_8103.field_42242 are never countered. The guard stays armed when one of these
        // checks fails.
        if (!(source.method_5529() instanceof class_1309 attacker)
                || attacker == player || source.method_48789(class_8103.field_42242)) return false;
        class_243 to = attacker.method_19538().method_1020(player.method_19538());
        // Compares the horizontal direction to the attacker with the facing. Below -0.2, which is
        // more than about 101.5 degrees from straight ahead, the hit comes from behind and is
        // taken. An attacker exactly to the side gives 0 and is countered.
        if (new class_243(to.field_1352, 0, to.field_1350).method_1029().method_1026(flat(player)) < -0.2) return false;
        // Success consumes the guard, so one guard answers exactly one hit.
        GUARD.remove(player.method_5667());
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.COUNTER_HIT);
        Abilities.sound(level, chest(player), AbilityFx.form(player, ModSounds.YAMORI_SMASH),
                1.3f, 1.0f);
        Impact.shake(player, 0.4f);
        // The retaliation needs the attacker within 6 and comes after COUNTER_HIT's impact delay.
        // Either way the hit is absorbed.
        if (attacker.method_5739(player) < 6.0f)
            Tasks.later(level, KaguneMotion.COUNTER_HIT.impact(), () -> {
                if (!Abilities.usable(player) || !attacker.method_5805()) return;
                attacker.field_6008 = 0;
                Abilities.hurt(player, player, attacker, 10f, true);
                fling(player, attacker, 1.6f);
            });
        return true;
    }

    /**
     * Guard break, slash effect and a 15-tick stun, then, for non-bosses, a flat launch along the
     * facing at 1.4 times k. countered passes 1.6 and the running counter passes 1.0.
     */
    private static void fling(class_3222 player, class_1309 target, float k) {
        class_3218 level = player.method_51469();
        Abilities.breakGuard(level, target);
        slashed(level, player, target, 1.4f, 0);
        Abilities.stun(target, 15);
        if (!Grabs.boss(target))
            Impact.launch(player, target, flat(player), 1.4 * k, 0.5);
    }

    /**
     * Runs at impact with the stance from the press and does nothing if the player is no longer
     * usable.
     */
    private static void hammer(class_3222 player, Sit s) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        // HIGH swings a rising line from 0.8 ahead at waist height to 3.6 ahead and 4.4 up, 1.7
        // wide. Hits deal 10, and non-bosses pop up at 1.15 with a 20-tick stun.
        if (s == Sit.HIGH) {
            class_243 from = player.method_19538().method_1019(f.method_1021(0.8)).method_1031(0, 0.4, 0);
            class_243 to = player.method_19538().method_1019(f.method_1021(3.6)).method_1031(0, 4.4, 0);
            Abilities.sound(level, from, AbilityFx.form(player, ModSounds.YAMORI_SMASH), 1.3f, 0.9f);
            boolean any = false;
            for (class_1309 target : Abilities.along(player, from, to, 1.7)) {
                if (!Abilities.hurt(player, player, target, 10f, true)) continue;
                any = true;
                Abilities.breakGuard(level, target);
                slashed(level, player, target, 1.6f, -80);
                if (!Grabs.boss(target)) {
                    target.method_18800(f.field_1352 * 0.2, 1.15, f.field_1350 * 0.2);
                    target.field_6037 = true;
                    Abilities.stun(target, 20);
                }
            }
            if (any) Impact.shake(player, 0.45f);
            return;
        }
        // LEVEL hands over to turn for a wide side swing.
        if (s == Sit.LEVEL) {
            turn(player, f);
            return;
        }

        boolean low = s == Sit.LOW;
        class_243 base = player.method_19538().method_1031(0, 0.6, 0);
        class_243 from = base.method_1019(f.method_1021(low ? 0.4 : 0.6));
        class_243 to = base.method_1019(f.method_1021(low ? 3.8 : 5.6));
        class_243 ground = player.method_19538().method_1019(f.method_1021(low ? 2.2 : 3.2));

        // punch the ground first, then hit along the swing
        impactFloor(level, ground, low ? 2.0f : 2.4f, true);
        // The ground impact plays whether or not anything is in the swing.
        Abilities.sound(level, ground, AbilityFx.form(player, ModSounds.YAMORI_HAMMER),
                1.4f, 0.95f + 0.1f * level.field_9229.method_43057());
        Impact.shake(player, 0.6f);

        // LOW deals 13 and the other stances 12. LOW presses targets down with a 25-tick stun, and
        // the rest are launched mostly upward.
        for (class_1309 target : Abilities.along(player, from, to, 1.4)) {
            if (!Abilities.hurt(player, player, target, low ? 13f : 12f, true)) continue;
            Abilities.breakGuard(level, target);
            struck(level, player, target, 1.5f);
            if (low) {
                // crushed flat against the ground
                target.method_18800(0, -0.5, 0);
                target.field_6037 = true;
                Abilities.stun(target, 25);
            } else {
                Impact.launch(player, target, f, 0.2, 0.7);
            }
        }
    }

    /**
     * A wide horizontal swing: a cone 4.6 long and 100 wide, dealing 12 and launching targets to
     * the left and a little forward.
     */
    private static void turn(class_3222 player, class_243 f) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, chest(player), AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.3f, 0.85f);
        class_243 left = right(f).method_1021(-1);
        boolean any = false;
        for (class_1309 target : Abilities.cone(player, 4.6, 100)) {
            if (!Abilities.hurt(player, player, target, 12f, true)) continue;
            any = true;
            Abilities.breakGuard(level, target);
            slashed(level, player, target, 1.6f, 0);
            Impact.launch(player, target, left.method_1021(0.8).method_1019(f.method_1021(0.6)), 1.1, 0.45);
        }
        if (any) {
            Abilities.sound(level, chest(player), AbilityFx.form(player, ModSounds.YAMORI_SMASH), 1.2f, 0.9f);
            Impact.shake(player, 0.5f);
        }
        // the momentum carries him back
        Tasks.later(level, 2, () -> {
            // Two ticks later, if the player is still on the ground, they hop back 0.6 with 0.36
            // up, whether or not the swing connected.
            if (!Abilities.usable(player) || !player.method_24828()) return;
            player.method_18800(-f.field_1352 * 0.6, 0.36, -f.field_1350 * 0.6);
            player.field_6037 = true;
        });
    }

    /**
     * A downward hammer dive. top is the height when the dive starts.
     */
    private static void diveHammer(class_3222 player) {
        class_3218 level = player.method_51469();
        double top = player.method_23318();
        Abilities.sound(level, player.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_RUSH),
                1.1f, 0.8f);

        // Each tick field_6017 is cleared and the player is driven down at -1.9 with 35% of the
        // look horizontally, until the landing check passes.
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            player.field_6017 = 0;
            // The landing check waits until age 2. Age 24 forces the impact wherever the player
            // is.
            if ((age >= 2 && (player.method_24828() || player.method_5799())) || age >= 24) {
                // fall is the drop, clamped to 0..8, and everything scales with it. A 5-block dive
                // gives size 2.8, radius 3.7 and 15 damage.
                float fall = (float) Math.min(8, Math.max(0, top - player.method_23318()));
                class_243 at = player.method_19538();
                impactFloor(l, at, 2.2f + fall * 0.12f, true);
                Abilities.sound(l, at, AbilityFx.form(player, ModSounds.YAMORI_HAMMER),
                        1.5f, 0.85f);
                Impact.shake(player, 0.7f);
                for (class_1309 target : Abilities.around(player, at.method_1031(0, 0.6, 0),
                        3.2 + fall * 0.1)) {
                    if (!Abilities.hurt(player, player, target, 11f + fall * 0.8f, true)) continue;
                    Abilities.breakGuard(l, target);
                    struck(l, player, target, 1.6f);
                    class_243 out = target.method_19538().method_1020(at);
                    out = new class_243(out.field_1352, 0, out.field_1350);
                    // Targets are launched straight out from the impact; one at the exact centre
                    // goes along the facing instead.
                    Impact.launch(player, target, out.method_1027() < 1.0e-4 ? flat(player)
                            : out.method_1029(), 0.9, 0.55);
                }
                return true;
            }
            class_243 look = player.method_5720();
            player.method_18800(look.field_1352 * 0.35, -1.9, look.field_1350 * 0.35);
            player.field_6037 = true;
            return false;
        });
    }

    /**
     * A two-stage pincer. At impact each target in the first sweep takes 6.5 (7 when run), bleeds,
     * is stunned for 16 and is remembered in caught. The pull follows, and then the rip.
     */
    private static void vise(class_3222 player, Sit s) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        boolean low = s == Sit.LOW || s == Sit.DIVE;
        boolean high = s == Sit.HIGH;
        boolean run = s == Sit.RUN;
        // The running vise keeps the player moving forward at 0.85 through the strike.
        if (run) {
            player.method_18800(f.field_1352 * 0.85, player.method_18798().field_1351, f.field_1350 * 0.85);
            player.field_6037 = true;
        }

        // lock on where the tips meet
        double yOff = low ? 0.35 : high ? 2.4 : 1.05;
        // The cone reaches 4.6, or 4.2 when HIGH. The meet point sits yOff high (0.35 low, 2.4
        // high, else 1.05) and 2.5 to 3.0 ahead depending on stance.
        double reach = high ? 4.2 : 4.6;
        class_243 meet = player.method_19538().method_1031(0, yOff, 0)
                .method_1019(f.method_1021(run ? 3.0 : low ? 2.5 : high ? 2.6 : 2.8));
        Abilities.sound(level, meet, AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.35f,
                low ? 0.8f : high ? 1.12f : 0.92f);
        Abilities.sound(level, meet, AbilityFx.form(player, ModSounds.YAMORI_VISE), 1.05f,
                low ? 0.85f : 1.05f);
        Fx.cast(level, KaguneKind.YAMORI, 35, meet, player.method_36454(), 0,
                low ? 10 : high ? -28 : 0, 3.2f, 7);

        // caught keeps first-hit order so the pull and the rip handle targets in the order they
        // were struck.
        Set<class_1309> caught = new LinkedHashSet<>();
        Set<Integer> bleedingBefore = new HashSet<>();
        // The cone is 85 wide for run and low, otherwise 80.
        List<class_1309> swept = new ArrayList<>(
                Abilities.cone(player, reach, run || low ? 85 : 80));
        // Entities near the meet point that the cone missed are appended, so a target high above
        // or right at the tips is not lost. The list check keeps anyone from being added twice.
        for (class_1309 extra : Abilities.around(player, meet, high ? 3.4 : low ? 3.0 : 2.5))
            if (!swept.contains(extra)) swept.add(extra);
        for (class_1309 target : swept) {
            // Bleeding is read before the hurt because this same pass applies bleed.
            // bleedingBefore therefore holds only the targets that were bleeding beforehand, and
            // they take 4 more in the rip.
            boolean wasBleeding = Abilities.bleeding(target);
            if (!Abilities.hurt(player, player, target, run ? 7f : 6.5f, true)) continue;
            if (wasBleeding) bleedingBefore.add(target.method_5628());
            caught.add(target);
            Abilities.breakGuard(level, target);
            slashed(level, player, target, 1.35f, 18);
            Abilities.bleed(player, target, 1.5f);
            Abilities.stun(target, 16);
        }
        if (!caught.isEmpty()) Impact.shake(player, 0.35f);

        // pull the caught together, then rip
        Tasks.schedule(level, (l, age) -> {
            // The rip re-reads the facing each tick, so the zone follows the player's turn during
            // the pull.
            if (!Abilities.usable(player)) return true;
            class_243 fwd = flat(player);
            class_243 side = right(fwd);
            // The zone is a little nearer than the meet point (2.4 to 3.0 ahead) at the same
            // height.
            class_243 zone = player.method_19538().method_1031(0, yOff, 0)
                    .method_1019(fwd.method_1021(run ? 3.0 : low ? 2.4 : high ? 2.5 : 2.75));
            // Ages 0 to 3 are the pull. Each caught non-boss within 9 is dragged to the zone, with
            // dust once at age 2.
            if (age < 4) {
                for (class_1309 target : caught) {
                    if (!target.method_5805() || Grabs.boss(target)) continue;
                    if (target.method_5739(player) < 9) {
                        // The pull point is lowered by 0.45 of each target's height so their
                        // middles, not their feet, meet.
                        drag(target, zone.method_1023(0, target.method_17682() * 0.45, 0), 0.55);
                        if (age == 2) l.method_14199(Kagune.dust(-8779758, 1.25f),
                                target.method_23317(), target.method_23323(0.5), target.method_23321(),
                                4, 0.18, 0.18, 0.18, 0.04);
                    }
                }
                return false;
            }

            // On the rip tick a running vise gives the player one more forward push of 0.65.
            if (run) {
                player.method_18800(fwd.field_1352 * 0.65, player.method_18798().field_1351, fwd.field_1350 * 0.65);
                player.field_6037 = true;
            }
            Abilities.sound(l, zone, AbilityFx.form(player, ModSounds.YAMORI_SMASH),
                    1.4f, low ? 0.78f : 0.92f);
            Abilities.sound(l, zone, AbilityFx.form(player, ModSounds.YAMORI_FLESH),
                    1.15f, 0.85f);
            Fx.cast(l, KaguneKind.YAMORI, 6, zone, player.method_36454(), 0, 42, 3.0f, 8);
            Fx.cast(l, KaguneKind.YAMORI, 6, zone, player.method_36454(), 0, -42, 3.0f, 8);
            Fx.cast(l, KaguneKind.YAMORI, 39, zone, player.method_36454(), 0, 0, 1.85f, 9);
            // The rip happens on age 4 with casts crossed at plus and minus 42 and a shatter
            // around the zone. A low rip also breaks the floor.
            Abilities.shatter(player, zone, 2.8, 2.2);
            if (low) impactFloor(l, zone, 2.2f, true);

            // The rip set merges the survivors of caught that are still in this world and within
            // 6.8, anything within 2.8 of the zone, and a cone 4.8 long and 70 wide. The
            // LinkedHashSet keeps that order and drops duplicates, so nobody is hit twice.
            Set<class_1309> ripTargets = new LinkedHashSet<>();
            for (class_1309 t : caught)
                if (t.method_5805() && t.method_37908() == l && t.method_5739(player) <= 6.8f)
                    ripTargets.add(t);
            for (class_1309 t : Abilities.around(player, zone, 2.8)) ripTargets.add(t);
            for (class_1309 t : Abilities.cone(player, 4.8, 70)) ripTargets.add(t);

            boolean any = false;
            for (class_1309 target : ripTargets) {
                boolean primed = bleedingBefore.contains(target.method_5628());
                // Damage is 12 for low or 10.5 otherwise, plus 4 if primed. A level rip on a
                // target that was bleeding before the first pass deals 14.5.
                float dmg = (low ? 12f : 10.5f) + (primed ? 4f : 0);
                target.field_6008 = 0;
                if (!Abilities.hurt(player, player, target, dmg, true)) continue;
                any = true;
                Abilities.breakGuard(l, target);
                struck(l, player, target, primed ? 1.9f : 1.6f);
                Abilities.bleed(player, target, 2.0f);
                // Bosses keep the damage and bleed but only get a 16-tick stun. The stance
                // branches below move non-bosses only.
                if (Grabs.boss(target)) { Abilities.stun(target, 16); continue; }
                // HIGH smashes the target down at -2.0 and lets slamWhenLands deal 10 on landing.
                // LOW presses it down with a knockdown of 45.
                if (high) {
                    target.method_18800(fwd.field_1352 * 0.35, -2.0, fwd.field_1350 * 0.35);
                    target.field_6037 = true;
                    Abilities.stun(target, 24);
                    slamWhenLands(player, target, 10f, 2.2f);
                } else if (low) {
                    target.method_18800(0, -1.2, 0);
                    target.field_6037 = true;
                    Abilities.stun(target, 25);
                    Knockdown.floor(target, 45);
                } else if (run) {
                    // The running rip flings each target outward to whichever side of the player
                    // it is on, plus forward.
                    double sign = side.method_1026(target.method_19538().method_1020(player.method_19538())) >= 0 ? 1 : -1;
                    Impact.launch(player, target, side.method_1021(sign * 0.85).method_1019(fwd.method_1021(0.55)),
                            1.45, 0.42);
                    Abilities.stun(target, 18);
                } else {
                    class_243 out = target.method_19538().method_1020(zone);
                    out = new class_243(out.field_1352, 0, out.field_1350);
                    // The default throw is mostly forward, plus 0.35 of the target's horizontal
                    // offset from the zone when that offset is over 0.4 (squared 0.16); otherwise
                    // straight forward.
                    class_243 dir = out.method_1027() > 0.16
                            ? fwd.method_1021(0.85).method_1019(out.method_1029().method_1021(0.35)).method_1029() : fwd;
                    Impact.launch(player, target, dir, 1.5, 0.38);
                    Abilities.stun(target, 22);
                }
            }
            // The shake is harder when anyone in the rip set was primed. This looks at the whole
            // set, including targets the rip failed to hurt, and a low rip shakes even with no
            // hit.
            if (any || low) Impact.shake(player, bleedingAny(ripTargets, bleedingBefore) ? 0.72f : 0.58f);
            return true;
        });
    }

    /**
     * True at the first target whose entity id is in primed. Ids are compared because that is how
     * vise recorded bleeding.
     */
    private static boolean bleedingAny(Set<class_1309> targets, Set<Integer> primed) {
        for (class_1309 t : targets) if (primed.contains(t.method_5628())) return true;
        return false;
    }

    /**
     * A pinning stab on the aimed target within 6.5, for 11. The draw sound plays even when there
     * is no target or the hurt fails.
     */
    private static void pinDown(class_3222 player, boolean dive) {
        class_3218 level = player.method_51469();
        class_1309 target = Abilities.aimed(player, 6.5);
        class_243 eye = player.method_33571().method_1031(0, -0.4, 0);
        Abilities.sound(level, player.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_DRAW),
                1.1f, 0.75f);
        // Nothing after this runs without a successful hit.
        if (target == null || !Abilities.hurt(player, player, target, 11f, true)) return;

        class_243 at = target.method_5829().method_1005();
        Abilities.breakGuard(level, target);
        Fx.cast(level, KaguneKind.YAMORI, 36, eye, player.method_36454(), player.method_36455(),
                0, (float) Math.max(2, eye.method_1022(at)), 8);
        struck(level, player, target, 1.5f);
        Abilities.sound(level, target.method_19538(),
                AbilityFx.form(player, ModSounds.YAMORI_PIERCE), 1.3f, 0.8f);
        impactFloor(level, target.method_19538(), 1.3f, false);
        Abilities.bleed(player, target, 2.0f);
        Impact.shake(player, 0.45f);
        // dive drops the player straight down behind the point and clears field_6017.
        if (dive) {
            // the plunge follows the point into the ground
            player.method_18800(0, -1.2, 0);
            player.field_6037 = true;
            player.field_6017 = 0;
        }

        // Bosses get only the stab. Non-bosses are held for 16 ticks through Abilities.hold.
        if (Grabs.boss(target)) return;
        Abilities.hold(level, target, 16, true);
        // When the hold ends, a target still alive and within 9 is struck again for 6 and stunned
        // for 15.
        Tasks.later(level, 16, () -> {
            if (!Abilities.usable(player) || !target.method_5805()
                    || target.method_5739(player) > 9) return;
            if (Abilities.hurt(player, player, target, 6f, true)) {
                struck(level, player, target, 1.3f);
                Abilities.sound(level, target.method_19538(),
                        AbilityFx.form(player, ModSounds.YAMORI_FLESH), 1.1f, 0.7f);
                Abilities.stun(target, 15);
            }
        });
    }

    /**
     * Draws the aimed target within 7 with a 4-damage hurtAlive, breaks its guard and bleeds it.
     * Then non-bosses are carried over the player's head and slammed down behind.
     */
    private static void overhead(class_3222 player) {
        class_3218 level = player.method_51469();
        class_1309 target = Abilities.aimed(player, 7.0);
        class_243 eye = player.method_33571().method_1031(0, -0.4, 0);
        Abilities.sound(level, player.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_DRAW),
                1.1f, 0.85f);
        // With no aimed target only the draw sound plays.
        if (target == null) return;

        target.field_6008 = 0;
        Abilities.hurtAlive(player, player, target, 4.0f, true);
        Abilities.breakGuard(level, target);
        Fx.cast(level, KaguneKind.YAMORI, 36, eye, player.method_36454(), player.method_36455(),
                0, (float) Math.max(2, eye.method_1022(target.method_5829().method_1005())), 8);
        struck(level, player, target, 1.5f);
        Abilities.sound(level, target.method_19538(),
                AbilityFx.form(player, ModSounds.YAMORI_PIERCE), 1.3f, 0.95f);
        Abilities.bleed(player, target, 1.5f);
        Impact.shake(player, 0.4f);

        // he goes over the player and comes down behind him
        if (Grabs.boss(target)) return;
        // The facing is fixed at the start, so the arc keeps its path even if the player turns.
        class_243 f0 = flat(player);
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || !target.method_5805()
                    || target.method_37908() != player.method_37908() || target.method_5739(player) > 10) return true;
            // Ages 0 to 8 carry the target along the arc; age 9 throws it.
            if (age < 9) {
                // a goes from 0 to pi over ages 0 to 8. The forward offset 3 cos a runs from 3
                // ahead to 3 behind, and the height 1.2 + 2.6 sin a peaks at 3.8, right overhead
                // at age 4.
                double a = Math.PI * Math.min(1, age / 8.0);
                drag(target, player.method_19538().method_1019(f0.method_1021(3.0 * Math.cos(a)))
                        .method_1031(0, 1.2 + 2.6 * Math.sin(a), 0), 0.6);
                if (age == 4) Abilities.sound(l, target.method_19538(),
                        AbilityFx.form(player, ModSounds.YAMORI_WHIRL), 1.1f, 0.8f);
                return false;
            }
            // Thrown down at -1.7 and backward along the starting facing. slamWhenLands deals 10
            // on landing.
            target.method_18800(-f0.field_1352 * 0.4, -1.7, -f0.field_1350 * 0.4);
            target.field_6037 = true;
            slamWhenLands(player, target, 10f, 2.1f);
            return true;
        });
    }

    /**
     * An aerial charge that ends in a ground impact.
     */
    private static void diveCharge(class_3222 player) {
        class_3218 level = player.method_51469();
        // Starting on the ground means a five-tick leap comes first.
        boolean leap = player.method_24828();
        // top tracks the highest point reached during the leap. It is an array so the lambda can
        // raise it.
        double[] top = { player.method_23318() };
        Abilities.sound(level, player.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_RUSH),
                1.3f, 0.85f);
        class_1309[] on = new class_1309[1];
        Set<Integer> met = new HashSet<>();
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            player.field_6017 = 0;
            class_243 f = flat(player);
            // Leap ticks: 0.95 up at age 0, and after that the existing vertical motion is kept
            // while moving 0.9 forward.
            if (leap && age < 5) {
                player.method_18800(f.field_1352 * 0.9,
                        age == 0 ? 0.95 : player.method_18798().field_1351, f.field_1350 * 0.9);
                player.field_6037 = true;
                top[0] = Math.max(top[0], player.method_23318());
                return false;
            }

            class_243 look = player.method_5720();
            // The dive follows the look but is tipped at least 0.45 downward, then normalised, so
            // it always descends. It moves at 1.5 a tick.
            class_243 dir = new class_243(look.field_1352, Math.min(look.field_1351, -0.45), look.field_1350)
                    .method_1029();
            // && binds before ||: contact with ground, field_5976 or water after the grace ticks
            // (6 with the leap, 1 without), or reaching age 22, ends the dive.
            boolean down = (age > (leap ? 6 : 1))
                    && (player.method_24828() || player.field_5976 || player.method_5799())
                    || age >= 22;
            class_243 front = chest(player).method_1019(dir.method_1021(1.4));
            if (!down) {
                player.method_18799(dir.method_1021(1.5));
                player.field_6037 = true;
                for (class_1309 target : Abilities.around(player, front, 1.6)) {
                    if (!met.add(target.method_5628())
                            || !Abilities.hurt(player, player, target, 8f, true)) continue;
                    struck(l, player, target, 1.3f);
                    Abilities.sound(l, target.method_19538(),
                            AbilityFx.form(player, ModSounds.YAMORI_PIERCE), 1.2f, 1.0f);
                    Abilities.bleed(player, target, 1.5f);
                    Impact.shake(player, 0.35f);
                    // The first non-boss hit is carried in front, and later ones are knocked to
                    // their side.
                    if (on[0] == null && !Grabs.boss(target)) { on[0] = target; continue; }
                    Impact.launch(player, target, right(f).method_1021(Math.signum(right(f)
                            .method_1026(target.method_19538().method_1020(player.method_19538())) + 0.001)),
                            1.0, 0.4);
                }
                class_1309 carried = on[0];
                if (carried != null && carried.method_5805()) {
                    drag(carried, front.method_1019(dir.method_1021(0.4))
                            .method_1023(0, carried.method_17682() * 0.5, 0), 0.7);
                }
                return false;
            }

            // The impact tick cuts the player's motion to 20%.
            player.method_18799(player.method_18798().method_1021(0.2));
            player.field_6037 = true;
            // fall is measured from the highest point and clamped to 0..8. A 4-block drop gives
            // impact size 2.3 and 11 damage to the carried target.
            float fall = (float) Math.min(8, Math.max(0, top[0] - player.method_23318()));
            class_243 at = player.method_19538().method_1019(f.method_1021(1.2));
            impactFloor(l, at, 1.9f + fall * 0.1f, true);
            Abilities.sound(l, at, AbilityFx.form(player, ModSounds.YAMORI_HAMMER), 1.3f, 0.9f);
            Impact.shake(player, 0.6f);
            class_1309 carried = on[0];
            if (carried != null && carried.method_5805()) {
                carried.field_6008 = 0;
                if (Abilities.hurt(player, player, carried, 9f + fall * 0.5f, true)) {
                    struck(l, player, carried, 1.7f);
                    Abilities.stun(carried, 25);
                }
            }
            // The landing splash within 2.8 skips the carried target and anyone already met in
            // flight. It deals 8 and launches targets outward.
            for (class_1309 target : Abilities.around(player, at.method_1031(0, 0.6, 0), 2.8)) {
                if (target == carried || !met.add(target.method_5628())
                        || !Abilities.hurt(player, player, target, 8f, true)) continue;
                struck(l, player, target, 1.3f);
                class_243 out = target.method_19538().method_1020(at);
                out = new class_243(out.field_1352, 0, out.field_1350);
                Impact.launch(player, target, out.method_1027() < 1.0e-4 ? f : out.method_1029(), 0.9, 0.5);
            }
            return true;
        });
    }

    /**
     * Six blows five ticks apart. On ages 0, 5, ... 25 a motion is chosen and broadcast, and on
     * ages 3, 8, ... 28 it is resolved, so each blow lands three ticks after its motion starts.
     */
    private static void fury(class_3222 player) {
        class_3218 level = player.method_51469();
        Fx.cast(level, KaguneKind.YAMORI, 11, player.method_19538().method_1031(0, 0.05, 0),
                0, 0, 0, 1.4f, 20);
        Abilities.sound(level, player.method_19538(), ModSounds.YAMORI_RAGE, 1.3f, 1.0f);

        // Base damage for a side blow. The down blows scale it by 1.2, or 1.6 on the last.
        float hit = 6f;
        // Carries the chosen motion from the choosing tick to the resolving tick.
        KaguneMotion[] now = { KaguneMotion.RAGE_R };
        // Read once at the start, so only the first blow can become the running lunge.
        boolean ran = player.method_5624() && player.method_24828();

        // The task ends at age 30, when blow reaches 6.
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            // The blow index comes from age; the resolving tick of blow n is age 5n + 3.
            int blow = age / 5;
            if (blow >= 6) return true;

            // track the mark and commit the motion
            if (age % 5 == 0) {
                // The nearest entity within 9 steers movement and the up or down choice.
                class_1309 prey = nearest(player, 9.0);
                // The default pattern alternates R and L from blow 0 and ends with RAGE_DOWN on
                // blow 5.
                KaguneMotion m = blow == 5 ? KaguneMotion.RAGE_DOWN
                        : (blow % 2 == 0 ? KaguneMotion.RAGE_R : KaguneMotion.RAGE_L);
                // The running opening lunges forward at 0.9 with 0.3 up and ignores the prey for
                // this blow.
                if (blow == 0 && ran) {
                    m = KaguneMotion.RAGE_RUN;
                    class_243 f = flat(player);
                    player.method_18800(f.field_1352 * 0.9, 0.3, f.field_1350 * 0.9);
                    player.field_6037 = true;
                } else if (prey != null) {
                    if (player.method_24828()) {
                        class_243 to = prey.method_19538().method_1020(player.method_19538());
                        to = new class_243(to.field_1352, 0, to.field_1350);
                        double gap = to.method_1033();
                        // The player closes in only when more than 2.2 away: speed is (gap - 1.8)
                        // * 0.35, at most 0.9. A gap of 4 gives 0.77, and a gap of 6 gives 1.47,
                        // capped to 0.9.
                        if (gap > 2.2) {
                            class_243 go = to.method_1021(Math.min(0.9, (gap - 1.8) * 0.35) / gap);
                            player.method_18800(go.field_1352, Impact.rise(player), go.field_1350);
                            player.field_6037 = true;
                        }
                    }
                    // The prey's height can turn blows 0 to 4 into RAGE_UP or RAGE_DOWN. The last
                    // blow always stays down.
                    double dy = prey.method_23318() - player.method_23318();
                    if (blow < 5 && (dy > 1.3 || (!prey.method_24828() && dy > 0.5))) m = KaguneMotion.RAGE_UP;
                    else if (blow < 5
                            && (dy < -1.0 || prey.method_17682() < 0.9f || (air(player) && dy < -0.3)))
                        m = KaguneMotion.RAGE_DOWN;
                }
                // Stored and broadcast, so the resolve on tick +3 uses the same motion the
                // animation shows.
                now[0] = m;
                Kagune.broadcastMotion(player, m);
            }

            // Only the resolving tick goes past here.
            if (age % 5 != 3) return false;
            KaguneMotion m = now[0];
            boolean last = blow == 5;
            class_243 f = flat(player);
            class_243 mid = chest(player).method_1019(f.method_1021(0.6));
            Abilities.sound(l, mid, AbilityFx.form(player,
                    blow % 2 == 0 ? ModSounds.YAMORI_SMASH : ModSounds.YAMORI_HIT),
                    1.1f, 0.85f + 0.06f * blow);

            // A down blow deals 7.2 (9.6 on the last blow) around a floor point ahead. Targets are
            // pressed down at -0.6 with their horizontal motion cut to 20%.
            if (m == KaguneMotion.RAGE_DOWN) {
                class_243 floor = player.method_19538().method_1019(f.method_1021(last ? 2.0 : 1.8));
                impactFloor(l, floor, last ? 2.2f : 1.4f, last);
                Impact.shake(player, last ? 0.6f : 0.3f);
                for (class_1309 target : Abilities.around(player, floor.method_1031(0, 0.6, 0),
                        last ? 2.8 : 2.0)) {
                    if (Abilities.hurt(player, player, target, hit * (last ? 1.6f : 1.2f), true)) {
                        struck(l, player, target, last ? 1.6f : 1.2f);
                        Abilities.stun(target, last ? 25 : 10);
                        class_243 v = target.method_18798();
                        target.method_18800(v.field_1352 * 0.2, -0.6, v.field_1350 * 0.2);
                        target.field_6037 = true;
                    }
                }
            } else if (m == KaguneMotion.RAGE_UP) {
                // An up blow hits along a rising line from 0.8 ahead at waist height to 3.4 ahead
                // and 4.2 up, popping non-bosses up at 0.9.
                class_243 from = player.method_19538().method_1019(f.method_1021(0.8)).method_1031(0, 0.5, 0);
                for (class_1309 target : Abilities.along(player, from,
                        player.method_19538().method_1019(f.method_1021(3.4)).method_1031(0, 4.2, 0), 1.6)) {
                    if (Abilities.hurt(player, player, target, hit, true)) {
                        slashed(l, player, target, 1.2f, -80);
                        Impact.shake(player, 0.25f);
                        if (!Grabs.boss(target)) {
                            target.method_18800(f.field_1352 * 0.2, 0.9, f.field_1350 * 0.2);
                            target.field_6037 = true;
                        }
                    }
                }
            } else {
                // Side blows, and RAGE_RUN, which lands here with side -1, slash the cone 4.8 long
                // and 75 wide. RAGE_R throws targets along -right, and the others along +right,
                // plus half the facing.
                float side = m == KaguneMotion.RAGE_R ? 1 : -1;
                class_243 across = right(f).method_1021(-side);
                for (class_1309 target : Abilities.cone(player, 4.8, 75)) {
                    if (Abilities.hurt(player, player, target, hit, true)) {
                        slashed(l, player, target, 1.2f, 20 * side);
                        Impact.shake(player, 0.22f);
                        Impact.launch(player, target, across.method_1019(f.method_1021(0.5)), 0.75, 0.3);
                    }
                }
            }
            return false;
        });
    }

    /**
     * A six-blow flurry like fury, but without choosing motions: side swings that alternate at
     * ages 3, 8, 13, 18 and 23, then a floor slam at age 28. The task runs until age 30.
     */
    private static void rampage(class_3222 player, boolean kakuja) {
        class_3218 level = player.method_51469();
        Fx.cast(level, KaguneKind.YAMORI, 11, player.method_19538().method_1031(0, 0.05, 0),
                0, 0, 0, kakuja ? 1.8f : 1.4f, 20);
        if (kakuja) Fx.cast(level, KaguneKind.YAMORI, 8, player.method_33571(),
                player.method_36454(), 0, 0, 2.2f, 14);
        Abilities.sound(level, player.method_19538(), ModSounds.YAMORI_RAGE, 1.3f, kakuja ? 0.85f : 1.0f);
        Impact.shake(player, 0.4f);

        // kakuja hits 8 instead of 6, but in a shorter 3.4 cone, with bigger opening effects and a
        // lower roar.
        float hit = kakuja ? 8f : 6f;
        double reach = kakuja ? 3.4 : 4.6;
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            int blow = age / 5;
            // Closing in works as in fury: only when more than 2.2 from the nearest entity within
            // 9, at (gap - 1.8) * 0.35, capped at 0.9.
            if (age % 5 == 0 && blow < 6) {
                class_1309 prey = nearest(player, 9.0);
                if (prey != null && player.method_24828()) {
                    class_243 to = prey.method_19538().method_1020(player.method_19538());
                    to = new class_243(to.field_1352, 0, to.field_1350);
                    double gap = to.method_1033();
                    if (gap > 2.2) {
                        class_243 go = to.method_1021(Math.min(0.9, (gap - 1.8) * 0.35) / gap);
                        player.method_18800(go.field_1352, Impact.rise(player), go.field_1350);
                        player.field_6037 = true;
                    }
                }
            }
            // The last blow is a floor slam dealing 1.6 times the hit, and it presses targets
            // down.
            if (age % 5 == 3 && blow < 6) {
                boolean last = blow == 5;
                // alternate sides each blow
                float side = blow % 2 == 0 ? 1 : -1;
                // Each blow re-reads the facing, so the player can turn between blows.
                class_243 f = flat(player);
                class_243 mid = chest(player).method_1019(f.method_1021(0.6));
                Abilities.sound(l, mid, AbilityFx.form(player,
                        blow % 2 == 0 ? ModSounds.YAMORI_SMASH : ModSounds.YAMORI_HIT),
                        1.1f, 0.85f + 0.06f * blow);
                if (last) {
                    class_243 floor = player.method_19538().method_1019(f.method_1021(2.0));
                    impactFloor(l, floor, 2.2f, true);
                    Impact.shake(player, 0.6f);
                    for (class_1309 target : Abilities.around(player, floor.method_1031(0, 0.6, 0), 2.8)) {
                        if (Abilities.hurt(player, player, target, hit * 1.6f, true)) {
                            landed(l, player, target, 1.6f, true);
                            Abilities.stun(target, 25);
                            class_243 v = target.method_18798();
                            target.method_18800(v.field_1352 * 0.2, -0.6, v.field_1350 * 0.2);
                            target.field_6037 = true;
                        }
                    }
                    return false;
                }
                Impact.shake(player, 0.22f);
                class_243 across = right(f).method_1021(-side);
                boolean hitAny = false;
                for (class_1309 target : Abilities.cone(player, reach, 75)) {
                    if (Abilities.hurt(player, player, target, hit, true)) {
                        // The swing effect is cast once per blow, on the first successful hit. The
                        // third blow adds 50 to its roll.
                        if (!hitAny) {
                            Fx.cast(l, KaguneKind.YAMORI, kakuja ? 38 : 35, mid,
                                    player.method_36454() - 25 * side, 0, (kakuja ? 40 : 20) * side
                                    + (blow == 2 ? 50 : 0), kakuja ? 3.3f : 3.4f, 9);
                            hitAny = true;
                        }
                        landed(l, player, target, 1.2f, true);
                        Impact.launch(player, target, across.method_1019(f.method_1021(0.5)), 0.75, 0.3);
                    }
                }
            }
            // Runs until age 30, one tick past the last blow's age of 28.
            return age >= 30;
        });
    }

    /**
     * The aimed entity within sight, or else the nearest within close.
     */
    private static class_1309 mark(class_3222 player, double sight, double close) {
        class_1309 aimed = Abilities.aimed(player, sight);
        return aimed != null ? aimed : nearest(player, close);
    }

    /**
     * Reads three numbers from q starting at o: forward distance, height and sideways distance
     * along right(f), measured from the player's feet.
     */
    private static class_243 onHim(class_3222 player, class_243 f, float[] q, int o) {
        return player.method_19538().method_1019(f.method_1021(q[o]))
                .method_1031(0, q[o + 1], 0).method_1019(right(f).method_1021(q[o + 2]));
    }

    /**
     * Picks the motion whose extension curve goes with one of the known YamoriReach paths. The
     * match is by array identity, not content, and the fallback is NONE.
     */
    private static List<class_1309> swept(class_3222 player, float[][] path,
                                          int a, int b) {
        KaguneMotion m = path == YamoriReach.UPPERCUT ? KaguneMotion.TITAN_SMASH
                : path == YamoriReach.BACKHAND ? KaguneMotion.SWEEP
                : path == YamoriReach.COMBO ? KaguneMotion.RAMPAGE
                : path == YamoriReach.CLAWS ? KaguneMotion.IMPALE : KaguneMotion.NONE;
        return swept(player, path, m, a, b);
    }

    /**
     * Binds YamoriExtend.at for motion m as the length curve, with the time in ticks as its
     * argument.
     */
    private static List<class_1309> swept(class_3222 player, float[][] path,
                                          KaguneMotion m, int a, int b) {
        return swept(player, path, t -> YamoriExtend.at(m, (float) t), a, b);
    }

    /**
     * Sweep for basic blows: index 0, 1, and 2 or more give attack_1, attack_2 and attack_3.
     */
    static List<class_1309> blowSwept(class_3222 player, int index, int a, int b) {
        String move = "attack_" + (Math.min(index, 2) + 1);
        float pitch = player.method_36455();
        boolean air = !player.method_24828() && !player.method_5799();
        // The stance string uses its own thresholds (25 degrees both ways, not sit()'s values) and
        // is null for a level blow. YamoriReach.of gets it along with own, the default path for
        // each index.
        String sit = air && pitch > 30f ? "down"
                : player.method_5624() && player.method_24828() ? "run"
                : pitch > 25f ? "low" : pitch < -25f ? "high" : null;
        float[][] own = index <= 0 ? YamoriReach.ATTACK_1
                : index == 1 ? YamoriReach.ATTACK_2 : YamoriReach.ATTACK_3;
        return swept(player, YamoriReach.of(move, sit, own),
                t -> YamoriExtend.blow((float) t, 7f), a, b);
    }

    /**
     * Tests a swept path against entities: four samples per tick, each a tip built from one row of
     * path stretched by the length curve at that time.
     */
    private static List<class_1309> swept(class_3222 player, float[][] path,
                                          DoubleUnaryOperator len, int a, int b) {
        class_243 f = flat(player);
        // A LinkedHashSet, so an entity crossed by several segments is reported once.
        Set<class_1309> met = new LinkedHashSet<>();
        // i runs from a*4 to b*4, clipped to the last row of the path. With a 11 and b 15, samples
        // 44 to 60 are tested if the path is that long.
        int to = Math.min(path.length - 1, b * 4);
        for (int i = Math.max(0, a * 4); i <= to; i++) {
            // i/4.0 is the time in ticks at this sample, passed to len for the stretch factor.
            float k = (float) len.applyAsDouble(i / 4.0);
            class_243 tip = onHim(player, f, YamoriExtend.stretch(path[i], 0, k), 0);
            // Rows longer than three values also yield a second point, built with offset 3, and
            // the segment from it to the tip is tested.
            if (path[i].length > 3)
                met.addAll(Abilities.along(player,
                        onHim(player, f, YamoriExtend.stretch(path[i], 3, k), 0), tip, 0.55));
            // Each tip is joined to the next sample's tip, so nothing slips between two samples.
            if (i < to) {
                float k1 = (float) len.applyAsDouble((i + 1) / 4.0);
                met.addAll(Abilities.along(player, tip,
                        onHim(player, f, YamoriExtend.stretch(path[i + 1], 0, k1), 0), 0.55));
            }
        }
        List<class_1309> out = new ArrayList<>(met);
        // Sorted nearest first, so first() falls back to the closest hit.
        out.sort(Comparator.comparingDouble(e -> e.method_5858(player)));
        return out;
    }

    /**
     * Prefers the marked entity when the sweep touched it, then the nearest hit, then null.
     */
    private static class_1309 first(List<class_1309> met, class_1309 marked) {
        return marked != null && met.contains(marked) ? marked
                : met.isEmpty() ? null : met.get(0);
    }

    /**
     * Steps toward the target to stand reach away, horizontally only, keeping the vertical motion.
     */
    private static void closeIn(class_3222 player, class_1309 target, double reach) {
        if (target == null || !target.method_5805()) return;
        class_243 to = target.method_19538().method_1020(player.method_19538());
        to = new class_243(to.field_1352, 0, to.field_1350);
        // gap is the horizontal distance still to cover beyond reach.
        double gap = to.method_1033() - reach;
        // No step when already within 0.05 of reach or more than 5 away.
        if (gap <= 0.05 || to.method_1033() > 5) return;
        // Speed is gap * 0.42 + 0.05, capped at 0.75. At 3 away with reach 1.9 that gives 0.512.
        class_243 v = to.method_1029().method_1021(Math.min(0.75, gap * 0.42 + 0.05));
        player.method_18800(v.field_1352, player.method_18798().field_1351, v.field_1350);
        player.field_6037 = true;
    }

    /**
     * Light floor marks scaled by size. Size 1.0 gives 8 debris and a crack of 0.6.
     */
    private static void scuff(class_3218 level, class_243 at, double size) {
        class_243 floor = new class_243(at.field_1352, Math.floor(at.field_1351 + 0.2) + 0.06, at.field_1350);
        // Skipped when the block 0.3 under the snapped floor point reports method_26215, so
        // nothing is drawn in mid-air.
        if (level.method_8320(class_2338.method_49638(floor.method_1031(0, -0.3, 0))).method_26215()) return;
        Abilities.debris(level, floor, (int) (8 * size), 0.35 * size);
        Abilities.crack(level, floor, 0.6 * size, 30);
    }

    /**
     * Kakuja punch feedback: blood, the punch sound at the given pitch, two casts at 0.8 and 0.6
     * of size, and a shake of 0.2 + 0.15 times size. It deals no damage, so callers hurt first.
     */
    private static void fist(class_3218 level, class_3222 player, class_1309 target,
                             float size, float pitch) {
        class_243 at = target.method_5829().method_1005();
        Abilities.blood(level, target);
        Abilities.sound(level, at, ModSounds.KAKUJA_YAMORI_PUNCH, 1.2f, pitch);
        Fx.cast(level, KaguneKind.YAMORI, 39, at, player.method_36454(),
                0, 0, size * 0.8f, 6);
        Fx.cast(level, KaguneKind.YAMORI, 4, at, player.method_36454(),
                player.method_36455(), 0, size * 0.6f, 5);
        Impact.shake(player, 0.2f + 0.15f * size);
    }

    /**
     * Returns a message key explaining why a move cannot start, or null to allow it. Only
     * kakuja_frenzy is checked, using the same downed() search and 3.5 range that execution uses.
     */
    static String refusal(class_3222 player, Abilities.Def def) {
        return switch (def.id()) {
            case "kakuja_frenzy" -> downed(player, 3.5) == null
                    ? "message.bratavo.kakuja_nobody_down" : null;
            default -> null;
        };
    }

    /**
     * The nearest entity within range whose horizontal direction from the player is within cos of
     * the facing. Cos 0.8 accepts about 37 degrees either side, and cos -0.2, as swat uses, about
     * 101.5.
     */
    private static class_1309 ahead(class_3222 player, double range, double cos) {
        class_243 f = flat(player);
        class_1309 best = null;
        double most = range * range;
        for (class_1309 e : Abilities.around(player, player.method_19538().method_1031(0, 1.0, 0), range)) {
            class_243 to = e.method_19538().method_1020(player.method_19538());
            to = new class_243(to.field_1352, 0, to.field_1350);
            double d = e.method_5858(player);
            if (d >= most) continue;
            // Anything within 0.5 horizontally counts whatever its direction, since its direction
            // would be unreliable.
            if (to.method_1027() < 0.25 || to.method_1029().method_1026(f) >= cos) {
                most = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * The nearest entity in range that counts as beaten.
     */
    private static class_1309 downed(class_3222 player, double range) {
        class_1309 best = null;
        double most = range * range;
        for (class_1309 e : Abilities.around(player, player.method_19538().method_1031(0, 1.0, 0), range)) {
            class_1293 slow = e.method_6112(class_1294.field_5909);
            // Beaten means knocked down per Knockdown, carrying class_1294.field_5909 at amplifier
            // 9 or more, or having method_6032 at or below a quarter of method_6063. With 20 for
            // method_6063 the threshold is 5.
            boolean done = Knockdown.down(e)
                    || (slow != null && slow.method_5578() >= 9)
                    || e.method_6032() <= e.method_6063() * 0.25f;
            double d = e.method_5858(player);
            if (done && d < most) {
                most = d;
                best = e;
            }
        }
        return best;
    }

    // does the wall meet his shoulder or his head
    private static boolean solid(class_3218 level, class_243 at) {
        // Samples the block positions 0.5 and 1.4 above at.
        for (double up : new double[] { 0.5, 1.4 }) {
            class_2338 pos = class_2338.method_49637(at.field_1352, at.field_1351 + up, at.field_1350);
            // True as soon as either position has a collision shape that does not report
            // method_1110.
            if (!level.method_8320(pos).method_26220(level, pos).method_1110()) return true;
        }
        return false;
    }

    /**
     * A charging tackle toward the entity ahead within 12 and about 37 degrees. The rush is aimed
     * at it when the move starts and keeps that direction.
     */
    private static void ram(class_3222 player) {
        class_3218 level = player.method_51469();
        // A mark may be carried even when it is not the first entity met. When there is no mark,
        // the first non-boss met is taken instead.
        class_1309 marked = ahead(player, 12.0, 0.8);
        class_243 to = marked == null ? flat(player) : marked.method_19538().method_1020(player.method_19538());
        // With no mark, or a mark standing right on the player, the flat facing is used.
        class_243 f = new class_243(to.field_1352, 0, to.field_1350).method_1027() < 1.0e-4 ? flat(player)
                : new class_243(to.field_1352, 0, to.field_1350).method_1029();
        class_243 start = player.method_19538();
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_CHARGE, 1.1f, 0.9f);

        // Ids already met, so each entity is handled once during the rush.
        Set<Integer> brushed = new HashSet<>();
        // The carried target is kept in an array so the lambda can set it while running.
        class_1309[] carried = { null };
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            // Four ticks of winding up in place, with horizontal motion zeroed and vertical kept.
            if (age < 4) {
                player.method_18800(0, player.method_18798().field_1351, 0);
                player.field_6037 = true;
                return false;
            }
            if (age == 4) Abilities.sound(l, player.method_19538(),
                    ModSounds.KAKUJA_YAMORI_RUSH, 1.2f, 0.9f);
            // A carried target that has died no longer counts.
            class_1309 c = carried[0] != null && carried[0].method_5805() ? carried[0] : null;
            // The wall test starts after age 5. It checks the player's field_5976, blocks 0.9
            // ahead of the player and, with a carried target, that target's field_5976 or blocks
            // 0.7 ahead of it, so the target meets the wall before the player does.
            boolean wall = age > 5 && (player.field_5976
                    || solid(l, player.method_19538().method_1019(f.method_1021(0.9)))
                    || (c != null && (c.field_5976
                    || solid(l, c.method_19538().method_1019(f.method_1021(0.7))))));
            // A wall ends the rush: the carried target takes 12 with a 40-tick stun and knockdown,
            // and the player bounces back 0.25.
            if (wall) {
                if (c != null) {
                    c.field_6008 = 0;
                    if (Abilities.hurt(player, player, c, 12f, true)) {
                        fist(l, player, c, 1.7f, 0.7f);
                        Abilities.stun(c, 40);
                        Knockdown.floor(c, 40);
                    }
                    Abilities.debris(l, c.method_19538().method_1019(f.method_1021(0.5)).method_1031(0, 1, 0), 26, 0.7);
                } else {
                    Abilities.debris(l, player.method_19538().method_1019(f.method_1021(0.8)).method_1031(0, 1.2, 0),
                            14, 0.5);
                }
                Abilities.sound(l, player.method_19538(), ModSounds.KAKUJA_YAMORI_SLAM, 1.3f, 0.85f);
                Impact.shake(player, 0.6f);
                player.method_18800(-f.field_1352 * 0.25, player.method_18798().field_1351, -f.field_1350 * 0.25);
                player.field_6037 = true;
                return true;
            }
            // Running 18 ticks or 12.5 blocks ends the rush with a throw instead: the carried
            // target takes 8, is launched forward and is watched for a wall hit.
            if (age >= 18 || player.method_19538().method_1022(start) >= 12.5) {
                if (c != null) {
                    c.field_6008 = 0;
                    if (Abilities.hurt(player, player, c, 8f, true)) {
                        struck(l, player, c, 1.4f);
                        Impact.launch(player, c, f, 1.6, 0.4);
                        intoWall(l, player, c);
                    }
                }
                player.method_18800(f.field_1352 * 0.2, player.method_18798().field_1351, f.field_1350 * 0.2);
                player.field_6037 = true;
                return true;
            }

            // 1.05 a tick along the rush direction, keeping the vertical motion.
            push(player, f, 1.05);
            for (class_1309 e : Abilities.around(player,
                    chest(player).method_1019(f.method_1021(1.1)), 1.4)) {
                // The carried target is skipped, and so is anyone already met.
                if (e == c || !brushed.add(e.method_5628())) continue;
                e.field_6008 = 0;
                // Meeting a boss stops the rush at once. The boss takes 10 and a 20-tick stun, and
                // the player halts.
                if (Grabs.boss(e)) {
                    if (Abilities.hurt(player, player, e, 10f, true)) {
                        fist(l, player, e, 1.5f, 0.75f);
                        Abilities.stun(e, 20);
                    }
                    Abilities.sound(l, player.method_19538(), ModSounds.KAKUJA_YAMORI_HELMET, 1.2f, 0.8f);
                    player.method_18800(0, player.method_18798().field_1351, 0);
                    player.field_6037 = true;
                    return true;
                }
                // the marked one is the one carried
                if (c == null && (e == marked || marked == null || !marked.method_5805())) {
                    // The carry is taken even if the pickup hurt fails, which then skips only the
                    // sound, blood, guard break and stun.
                    carried[0] = e;
                    c = e;
                    if (Abilities.hurt(player, player, e, 4f, true)) {
                        Abilities.sound(l, e.method_19538(), ModSounds.KAKUJA_YAMORI_HELMET,
                                1.2f, 0.95f);
                        Abilities.blood(l, e);
                        Abilities.breakGuard(l, e);
                        Abilities.stun(e, 20);
                    }
                } else if (Abilities.hurt(player, player, e, 4f, true)) {
                    // Bystanders take 4 and are shoved out to whichever side of the path they
                    // stand on.
                    class_243 side = right(f);
                    double sign = e.method_19538().method_1020(player.method_19538()).method_1026(side) >= 0 ? 1 : -1;
                    struck(l, player, e, 1.0f);
                    Impact.launch(player, e, side.method_1021(sign).method_1019(f.method_1021(0.4)), 1.0, 0.35);
                }
            }
            // drag at rate 1.0 turns the whole gap into velocity, still capped at 1.5, so the
            // carried target keeps pace with the 1.05 rush.
            if (c != null) drag(c, player.method_19538().method_1019(f.method_1021(2.35)), 1.0);
            return false;
        });
    }

    /**
     * A charged punch at the mark ahead within 5 and about 53 degrees.
     */
    private static void punch(class_3222 player) {
        class_3218 level = player.method_51469();
        class_1309 marked = ahead(player, 5.0, 0.6);
        // Starts the swell on the player's data at this world tick.
        Kagune.data(player).triggerYamoriSwell(level.method_8510(), 1.65f, 17, 1.0f, 0);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_SWELL, 1.1f, 0.9f);

        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            // Eleven wind-up ticks that cut the player's horizontal motion to 30% each tick.
            if (age < 11) {
                class_243 v = player.method_18798();
                player.method_18800(v.field_1352 * 0.3, v.field_1351, v.field_1350 * 0.3);
                player.field_6037 = true;
                if (age == 5) Abilities.sound(l, player.method_19538(),
                        ModSounds.KAKUJA_YAMORI_CHARGE, 0.8f, 0.75f);
                return false;
            }
            // A step in to 1.9 at age 11. Age 12 only waits.
            if (age == 11) {
                closeIn(player, marked, 1.9);
                return false;
            }
            // Below age 13 nothing further happens; age 13 is the only tick that strikes.
            if (age < 13) return false;

            // Sweeps the PUNCH path over ticks 11 to 15 and prefers the mark if it is touched.
            class_1309 t = first(swept(player, YamoriReach.PUNCH,
                    KaguneMotion.TITAN_PUNCH, 11, 15), marked);
            // If the sweep missed, the mark still counts when within 3 and in front, with a dot
            // over 0.6 using the full direction, so a height difference narrows the cone.
            if (t == null && marked != null && marked.method_5805()
                    && marked.method_5739(player) < 3.0
                    && marked.method_19538().method_1020(player.method_19538()).method_1029()
                    .method_1026(flat(player)) > 0.6) t = marked;
            // One blow only: every path from here ends the task.
            if (t == null) return true;

            t.field_6008 = 0;
            if (!Abilities.hurt(player, player, t, 14f, true)) return true;
            fist(l, player, t, 1.1f, 0.75f);
            Abilities.sound(l, t.method_19538(), ModSounds.KAKUJA_YAMORI_TITAN, 1.3f, 1.0f);
            Abilities.breakGuard(l, t);
            // Bosses take 14 and a 25-tick stun. Others are stunned 30, launched along the facing
            // and watched for a wall hit.
            if (Grabs.boss(t)) { Abilities.stun(t, 25); return true; }
            Abilities.stun(t, 30);
            Impact.launch(player, t, flat(player), 1.45, 0.45);
            intoWall(l, player, t);
            return true;
        });
    }

    /**
     * A backhand that can also turn projectiles. It steps in to 1.6 toward the mark within 4.5.
     */
    private static void swat(class_3222 player) {
        class_3218 level = player.method_51469();
        // Cos -0.2 makes the mark search nearly all-round, excluding only what is well behind.
        class_1309 marked = ahead(player, 4.5, -0.2);
        closeIn(player, marked, 1.6);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_DRAW, 0.9f, 0.95f);

        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            class_243 f = flat(player);
            // projectiles in front are turned back and now belong to him
            if (age >= 5 && age <= 10) {
                // From age 5 until the blow at age 8 ends the task, each projectile within 3 of
                // the player's box is checked.
                for (class_1676 p : l.method_18467(class_1676.class, player.method_5829().method_1014(3.0))) {
                    class_243 rel = p.method_19538().method_1020(player.method_19538());
                    // Only projectiles in the front half, and not owned by the player, are
                    // reversed at 1.2 times their speed and given the player as owner. That
                    // ownership also stops a turned projectile from being turned back on later
                    // ticks.
                    if (p.method_24921() != player
                            && new class_243(rel.field_1352, 0, rel.field_1350).method_1029().method_1026(f) > 0) {
                        p.method_18799(p.method_18798().method_1021(-1.2));
                        p.method_7432(player);
                        p.field_6037 = true;
                        Abilities.sound(l, p.method_19538(), ModSounds.KAKUJA_YAMORI_SHELL, 1.0f, 1.3f);
                    }
                }
            }
            // The blow lands at age 8, and the task ends with it.
            if (age < 8) return false;

            // The throw direction: -0.8 along right plus 0.6 forward, normalised.
            class_243 away = right(f).method_1021(-0.8).method_1019(f.method_1021(0.6)).method_1029();
            Abilities.sound(l, chest(player), ModSounds.KAKUJA_YAMORI_BACKHAND, 1.2f, 0.9f);
            // Sweeps the SWAT path over ticks 6 to 10. Each hit deals 9 and stuns 20, and
            // non-bosses are launched and watched for a wall hit.
            for (class_1309 e : swept(player, YamoriReach.SWAT, KaguneMotion.SWAT, 6, 10)) {
                e.field_6008 = 0;
                if (!Abilities.hurt(player, player, e, 9f, true)) continue;
                Abilities.breakGuard(l, e);
                fist(l, player, e, 1.0f, 0.85f);
                Abilities.stun(e, 20);
                if (!Grabs.boss(e)) {
                    Impact.launch(player, e, away, 2.0, 0.45);
                    intoWall(l, player, e);
                }
            }
            return true;
        });
    }

    /**
     * The delay in ticks from the roar's wind-up sound to its effect.
     */
    static final int ROAR_AT = 8;

    /**
     * A frontal shell that absorbs hits and then pays them back.
     */
    private static void shell(class_3222 player) {
        class_3218 level = player.method_51469();
        long now = level.method_8510();
        // The window runs from 3 to 26 ticks ahead. It is stored before the task starts, so
        // shelled() can see it at once.
        Shell s = new Shell(now + 3, now + 26);
        SHELL.put(player.method_5667(), s);
        Abilities.sound(level, chest(player), ModSounds.KAKUJA_YAMORI_SHELL, 1.0f, 0.75f);
        // The player gets class_1294.field_5909 at amplifier 2 for the 26 ticks of the window.
        player.method_6092(new class_1293(class_1294.field_5909, 26, 2, false, false, false));

        Tasks.schedule(level, (l, age) -> {
            // The task stops quietly when a newer shell replaced this one; the identity check
            // compares objects, not contents.
            if (SHELL.get(player.method_5667()) != s) return true;
            if (!Abilities.usable(player)) { SHELL.remove(player.method_5667()); return true; }
            // After 26 ticks or 3 absorbed hits the window closes and payBack runs. An unusable
            // player closes it without payback.
            if (age >= 26 || s.taken >= 3) {
                SHELL.remove(player.method_5667());
                payBack(l, player, s);
                return true;
            }
            return false;
        });
    }

    /**
     * Hits back whoever struck the shell.
     */
    private static void payBack(class_3218 level, class_3222 player, Shell s) {
        // Attackers must be alive and within 6 now. After SWAT's impact delay they must still be
        // alive and within 6.5.
        List<class_1309> near = s.by.stream()
                .filter(e -> e.method_5805() && e.method_5739(player) < 6).toList();
        if (near.isEmpty()) return;
        Kagune.broadcastMotion(player, KaguneMotion.SWAT);
        // Damage grows with the hits taken: 8 + 3 per hit, capped at 17. One hit gives 11, and
        // three give 17.
        float damage = Math.min(17f, 8f + 3f * s.taken);
        Tasks.later(level, KaguneMotion.SWAT.impact(), () -> {
            if (!Abilities.usable(player)) return;
            Abilities.sound(level, chest(player), ModSounds.KAKUJA_YAMORI_BACKHAND, 1.3f, 0.8f);
            for (class_1309 e : near) {
                // The hit is re-checked after the delay, so an attacker who has since left is
                // spared.
                if (!e.method_5805() || e.method_5739(player) > 6.5) continue;
                e.field_6008 = 0;
                if (!Abilities.hurt(player, player, e, damage, true)) continue;
                fist(level, player, e, 1.0f, 0.8f);
                Abilities.breakGuard(level, e);
                if (Grabs.boss(e)) { Abilities.stun(e, 25); continue; }
                class_243 to = e.method_19538().method_1020(player.method_19538());
                Impact.launch(player, e, new class_243(to.field_1352, 0, to.field_1350).method_1029(), 1.8, 0.45);
                intoWall(level, player, e);
            }
        });
    }

    /**
     * from and until are world ticks bounding the window, and shelled() treats both ends as
     * inside. taken counts absorbed hits, and by keeps the attackers in first-hit order without
     * repeats.
     */
    private static final class Shell {
        final long from, until;
        int taken;
        final Set<class_1309> by = new LinkedHashSet<>();
        Shell(long from, long until) { this.from = from; this.until = until; }
    }

    /**
     * The active shell for each player. A newer shell replaces the entry, which makes the older
     * shell's task stop.
     */
    private static final Map<UUID, Shell> SHELL = new HashMap<>();

    /**
     * Absorbs a hit during the window when it comes from in front, and returns true.
     */
    private static boolean shelled(class_3222 player, class_1282 source) {
        Shell s = SHELL.get(player.method_5667());
        if (s == null) return false;
        long now = player.method_37908().method_8510();
        // Outside the window, or for sources tagged class_8103.field_42242, the hit goes through.
        if (now < s.from || now > s.until
                || source.method_48789(class_8103.field_42242)) return false;
        class_243 from = source.method_5510();
        // A source with no position from method_5510 cannot be placed, so it is not absorbed.
        if (from == null) return false;
        class_243 to = from.method_1020(player.method_19538());
        to = new class_243(to.field_1352, 0, to.field_1350);
        // A source more than about 101.5 degrees off the facing is behind and goes through. A
        // source straight above or below, with zero horizontal offset, passes this check.
        if (to.method_1027() > 1.0e-4 && to.method_1029().method_1026(flat(player)) < -0.2) return false;

        // Each absorbed hit counts toward payBack and raises the clink pitch by 0.1.
        s.taken++;
        // Only a living attacker other than the player is remembered for payback. Hits without a
        // living attacker still count toward taken.
        if (source.method_5529() instanceof class_1309 attacker && attacker != player)
            s.by.add(attacker);
        class_3218 level = player.method_51469();
        class_243 at = chest(player).method_1019(flat(player).method_1021(0.5))
                .method_1019(right(flat(player)).method_1021(0.3));
        Abilities.sound(level, at, ModSounds.KAKUJA_YAMORI_SHELL, 1.2f, 0.9f + 0.1f * s.taken);
        level.method_14199(class_2398.field_11205, at.field_1352, at.field_1351, at.field_1350, 10,
                0.15, 0.15, 0.15, 0.4);
        Impact.shake(player, 0.25f);
        return true;
    }

    /**
     * A finisher on a downed target within 3.5. It steps in, knocks the target down for 45 and
     * stuns it for 40. The checks match refusal, so a kakuja_frenzy that passed refusal normally
     * finds its target here.
     */
    private static void execution(class_3222 player) {
        class_3218 level = player.method_51469();
        class_1309 t = downed(player, 3.5);
        if (t == null) return;
        closeIn(player, t, 1.2);
        Knockdown.floor(t, 45);
        Abilities.stun(t, 40);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_DRAW, 1.0f, 0.8f);

        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || !t.method_5805()) return true;
            // hold him under
            if (age <= 24) {
                // Until the final blow, the target's horizontal motion is zeroed each tick and any
                // upward motion is removed, so it stays down.
                t.method_18800(0, Math.min(0, t.method_18798().field_1351), 0);
                t.field_6037 = true;
            }
            // Three blows at ages 4, 10 and 16 deal 5 each. Their pitch rises 0.01 per tick of
            // age: 0.84, 0.9 and 0.96.
            if ((age == 4 || age == 10 || age == 16)) {
                t.field_6008 = 0;
                if (Abilities.hurt(player, player, t, 5f, true)) {
                    fist(l, player, t, 0.8f, 0.8f + age * 0.01f);
                    Abilities.sound(l, t.method_19538(), ModSounds.KAKUJA_YAMORI_POUND, 1.1f, 0.9f);
                    scuff(l, t.method_19538(), 1.0);
                }
            }
            // Age 23 deals 16, cracks the floor and ends the task whether or not the hit landed.
            if (age == 23) {
                t.field_6008 = 0;
                if (Abilities.hurt(player, player, t, 16f, true)) {
                    fist(l, player, t, 1.1f, 0.7f);
                    Abilities.sound(l, t.method_19538(), ModSounds.KAKUJA_YAMORI_CRUNCH, 1.3f, 0.9f);
                    kakujaFloor(l, t.method_19538(), 1.3f);
                    Impact.shake(player, 0.6f);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * A roar whose effect lands ROAR_AT ticks after the first sound.
     */
    private static void roar(class_3222 player) {
        class_3218 level = player.method_51469();

        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_DRAW, 1.0f, 0.6f);

        // Re-checks the player when the effect is due. A player who became unusable produces
        // nothing.
        Tasks.later(level, ROAR_AT, () -> {
            if (!Abilities.usable(player)) return;
            class_243 f = flat(player);
            class_243 head = player.method_33571();
            Abilities.sound(level, head, ModSounds.KAKUJA_YAMORI_HELMET, 1.6f, 0.5f);
            Abilities.sound(level, head, ModSounds.KAKUJA_YAMORI_QUAKE, 1.0f, 0.75f);
            Impact.shake(player, 0.45f);
            scuff(level, player.method_19538(), 1.4);

            // Projectiles within 9 of the player's box that the player does not own are
            // considered.
            for (class_1676 p : level.method_8390(class_1676.class,
                    player.method_5829().method_1014(9.0),
                    p -> p.method_24921() != player)) {
                class_243 to = p.method_19538().method_1020(player.method_19538());
                // A projectile sitting on the player, or outside the front (horizontal dot under
                // 0.3, about 72.5 degrees), is left alone.
                if (to.method_1027() < 0.01
                        || new class_243(to.field_1352, 0, to.field_1350).method_1029().method_1026(f) < 0.3) continue;
                // Redirected outward slowly, 0.35 away plus 0.2 down, so it falls short.
                p.method_18799(to.method_1029().method_1021(0.35).method_1031(0, -0.2, 0));
                p.field_6037 = true;
            }
            // Entities within 9 are affected when in front, or when within 0.5 horizontally.
            for (class_1309 e : Abilities.around(player, player.method_19538().method_1031(0, 1, 0), 9)) {
                class_243 to = e.method_19538().method_1020(player.method_19538());
                class_243 flatTo = new class_243(to.field_1352, 0, to.field_1350);
                if (flatTo.method_1027() > 0.25 && flatTo.method_1029().method_1026(f) < 0.3) continue;
                // near is 1 at the player and 0 at 9 blocks. At 3 blocks near is 0.667, which
                // gives a 26-tick stun and a launch of about 0.72.
                float near = (float) Math.max(0, 1 - to.method_1033() / 9.0);
                Abilities.breakGuard(level, e);
                if (Grabs.boss(e)) { Abilities.stun(e, 8); continue; }
                Abilities.stun(e, 14 + (int) (18f * near));
                e.method_6092(new class_1293(class_1294.field_5909, 60, 1));
                Impact.launch(player, e, flatTo.method_1027() > 0.01 ? flatTo.method_1029() : f,
                        0.35 + 0.55 * near, 0.12);
            }
            // The player gets class_1294.field_5907 for 80 ticks after the roar.
            player.method_6092(new class_1293(class_1294.field_5907, 80, 0, false, false, true));
        });
    }

    /**
     * The tick at which through strikes. The hold runs from here to THROUGH_THROW.
     */
    static final int THROUGH_HIT = 12;
    static final int THROUGH_THROW = 22;
    static final double LEAP_RADIUS = 3.2;

    /**
     * A run-through: swell, wind-up, rush, one strike, a short hold on the tip, then a throw.
     */
    private static void through(class_3222 player) {
        class_3218 level = player.method_51469();
        // The mark is ahead within 7 and about 46 degrees.
        class_1309 marked = ahead(player, 7.0, 0.7);
        Kagune.data(player).triggerYamoriSwell(level.method_8510(), 1.35f, 14, 1.0f, 0);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_DRAW, 1.0f, 0.75f);

        // The held target, set only on a successful strike against a non-boss.
        class_1309[] held = { null };
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            class_243 f = flat(player);

            // Six ticks of slowed wind-up with horizontal motion at 30%.
            if (age < 6) {
                class_243 v = player.method_18798();
                player.method_18800(v.field_1352 * 0.3, v.field_1351, v.field_1350 * 0.3);
                player.field_6037 = true;
                return false;
            }
            // Ages 6 to 11 rush at 0.8, scuffing the floor each tick.
            if (age < THROUGH_HIT) {
                if (age == 6) Abilities.sound(l, player.method_19538(),
                        ModSounds.KAKUJA_YAMORI_RUSH, 1.0f, 0.85f);
                // stop pushing once he is close
                boolean there = marked != null && marked.method_5805()
                        && marked.method_5739(player) < 2.0;
                // Stops pushing once the mark is within 2, so the player does not run past it.
                push(player, f, there ? 0 : 0.8);
                scuff(l, player.method_19538(), 0.6);
                return false;
            }
            // One strike at THROUGH_HIT. The player stops, and a miss ends with a swing sound.
            if (age == THROUGH_HIT) {
                // The target is the nearest within 2.8 ahead (about 57 degrees).
                class_1309 t = ahead(player, 2.8, 0.55);
                // The mark overrides that choice when it is within 3.2 and in front, with a dot
                // over 0.45 using the full direction.
                if (marked != null && marked.method_5805() && marked.method_5739(player) < 3.2
                        && marked.method_19538().method_1020(player.method_19538()).method_1029()
                        .method_1026(f) > 0.45) t = marked;
                push(player, f, 0);
                if (t == null) {
                    Abilities.sound(l, player.method_19538(), ModSounds.KAKUJA_YAMORI_SWING, 1.0f, 0.8f);
                    return true;
                }
                t.field_6008 = 0;
                if (!Abilities.hurt(player, player, t, 15f, true)) return true;
                fist(l, player, t, 1.0f, 0.85f);
                Abilities.sound(l, t.method_19538(), ModSounds.KAKUJA_YAMORI_PIERCE, 1.3f, 0.85f);
                Abilities.sound(l, t.method_19538(), ModSounds.KAKUJA_YAMORI_CRUNCH, 1.0f, 1.0f);
                Abilities.breakGuard(l, t);
                if (Grabs.boss(t)) { Abilities.stun(t, 20); return true; }
                Abilities.stun(t, 34);
                // Only a successful hit on a non-boss starts the hold. Bosses are stunned for 20
                // and the move ends.
                held[0] = t;
                return false;
            }
            // The hold ends early if the target dies.
            class_1309 t = held[0];
            if (t == null || !t.method_5805()) return true;
            if (age < THROUGH_THROW) {
                // it stays run through until the throw
                float u = (age - THROUGH_HIT) / 10f;
                // u runs from 0.1 to 0.9 over ages 13 to 21, so the hold point rises from 0.6 +
                // sin(u pi/2), about 0.76 at age 13, to about 1.59 at age 21.
                class_243 at = player.method_19538().method_1019(f.method_1021(1.9))
                        .method_1031(0, 0.6 + Math.sin(u * Math.PI * 0.5), 0);
                // Pulled at 0.6 of the gap every tick, with no cap, unlike drag.
                t.method_18799(at.method_1020(t.method_19538()).method_1021(0.6));
                t.field_6037 = true;
                t.field_6017 = 0;
                if (age % 3 == 0) Abilities.blood(l, t);
                return false;
            }
            // At THROUGH_THROW the target takes 5 more, is launched along the facing and is
            // watched for a wall hit.
            t.field_6008 = 0;
            Abilities.hurt(player, player, t, 5f, true);
            Abilities.sound(l, t.method_19538(), ModSounds.KAKUJA_YAMORI_BACKHAND, 1.2f, 0.8f);
            Impact.shake(player, 0.35f);
            Impact.launch(player, t, f, 1.6, 0.35);
            intoWall(l, player, t);
            return true;
        });
    }

    /**
     * Sets horizontal motion to speed along f and keeps the vertical part. A speed of 0 stops
     * forward movement without cancelling a fall.
     */
    private static void push(class_3222 player, class_243 f, double speed) {
        player.method_18800(f.field_1352 * speed, player.method_18798().field_1351, f.field_1350 * speed);
        player.field_6037 = true;
    }

    /**
     * A ten-tick rush at 1.35 along the starting facing, ending early on field_5976 after age 2,
     * when the player's motion is cut to 25%.
     */
    private static void sweepingRush(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 dir = flat(player);
        float yaw = player.method_36454();
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_RUSH, 1.3f, 0.85f);
        Set<Integer> hit = new HashSet<>();

        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            boolean end = age >= 10 || (age > 2 && player.field_5976);
            if (end) {
                player.method_18799(player.method_18798().method_1021(0.25));
                player.field_6037 = true;
                return true;
            }

            player.method_18800(dir.field_1352 * 1.35, player.method_18798().field_1351, dir.field_1350 * 1.35);
            player.field_6037 = true;
            player.field_6017 = 0;
            class_243 side = right(dir);
            // The hit bar is 0.8 ahead and 1.1 to the right of the chest, so the sweep swings out
            // to one side.
            class_243 bar = chest(player).method_1019(dir.method_1021(0.8)).method_1019(side.method_1021(1.1));

            Abilities.debris(l, player.method_19538().method_1031(0, 0.1, 0), 6, 0.6);
            if (age % 2 == 0)
                Fx.cast(l, KaguneKind.YAMORI, 38, bar, yaw, 0, 6, 2.5f, 7);

            // Each entity within 2.2 of the bar is handled once.
            for (class_1309 target : Abilities.around(player, bar, 2.2)) {
                if (!hit.add(target.method_5628())) continue;
                // The guard is broken even when the hurt then fails. Hits deal 14 and launch the
                // target sideways and forward.
                Abilities.breakGuard(l, target);
                if (Abilities.hurt(player, player, target, 14f, true)) {
                    landed(l, player, target, 1.5f, true);
                    Fx.cast(l, KaguneKind.YAMORI, 39, target.method_5829().method_1005(),
                            yaw, 0, 0, 2.0f, 9);
                    Abilities.sound(l, target.method_19538(),
                            ModSounds.KAKUJA_YAMORI_HIT, 1.2f, 0.9f);
                    Impact.launch(player, target, side.method_1019(dir.method_1021(0.9)), 1.6, 0.5);
                    Abilities.stun(target, 15);
                    Impact.shake(player, 0.4f);
                }
            }
            return false;
        });
    }

    /**
     * An uppercut. It steps in to 1.5 toward the mark within 5 and about 60 degrees.
     */
    private static void launcher(class_3222 player) {
        class_3218 level = player.method_51469();
        class_1309 marked = ahead(player, 5.0, 0.5);
        closeIn(player, marked, 1.5);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_DRAW, 0.9f, 1.1f);

        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            // Waits until age 7, then strikes once and ends.
            if (age < 7) return false;
            // Sweeps the LAUNCH path over ticks 5 to 9, preferring the mark.
            class_1309 t = first(swept(player, YamoriReach.LAUNCH,
                    KaguneMotion.LAUNCHER, 5, 9), marked);
            if (t == null) return true;

            t.field_6008 = 0;
            if (!Abilities.hurt(player, player, t, 8f, true)) return true;
            fist(l, player, t, 0.9f, 1.1f);
            Abilities.breakGuard(l, t);
            if (Grabs.boss(t)) { Abilities.stun(t, 20); return true; }
            Abilities.sound(l, t.method_19538(), ModSounds.KAKUJA_YAMORI_LAUNCH, 1.2f, 1.0f);
            Abilities.stun(t, 40);
            // A non-boss hit for 8 is sent straight up at 1.5 and stunned for 40.
            t.method_18800(0, 1.5, 0);
            t.field_6037 = true;
            t.field_6007 = true;
            // Records the target and a deadline FOLLOW_WINDOW ticks ahead for followUp.
            LAUNCHED.put(player.method_5667(), t);
            LAUNCHED_UNTIL.put(player.method_5667(), l.method_8510() + FOLLOW_WINDOW);
            // Tells the player, through method_7353 with the key message.bratavo.kakuja_follow,
            // that the follow-up is ready.
            player.method_7353(class_2561.method_43471("message.bratavo.kakuja_follow"), true);
            hang(l, player, t);
            return true;
        });
    }

    /**
     * The target of the last uppercut for each player. followUp removes it, and a new launcher
     * overwrites it; either one makes hang stop.
     */
    private static final Map<UUID, class_1309> LAUNCHED = new HashMap<>();
    /**
     * The world tick after which followUp refuses.
     */
    private static final Map<UUID, Long> LAUNCHED_UNTIL = new HashMap<>();
    /**
     * The follow-up window in ticks, counted from the launch.
     */
    private static final int FOLLOW_WINDOW = 50;

    /**
     * Holds a launched target at the top of its rise.
     */
    private static void hang(class_3218 level, class_3222 player, class_1309 t) {
        // The age at which the apex was seen, or -1 while still rising.
        int[] top = { -1 };
        Tasks.schedule(level, (l, age) -> {
            // Stops if the target dies, at age 60, or when LAUNCHED no longer names this target
            // for the player. That is how followUp or a newer launch takes over.
            if (!t.method_5805() || age > 60 || LAUNCHED.get(player.method_5667()) != t) return true;
            if (top[0] < 0) {
                // The apex is the first tick after age 3 with upward motion of at most 0.05.
                if (age > 3 && t.method_18798().field_1351 <= 0.05) top[0] = age;
                return false;
            }
            // The target is frozen for 24 ticks from the apex, then released.
            if (age - top[0] < 24) {
                t.method_18800(0, 0, 0);
                t.field_6037 = true;
                return false;
            }
            return true;
        });
    }

    /**
     * The second press of kakuja_uppercut; any other id returns false. The player leaps up to the
     * launched target and slams it down.
     */
    static boolean followUp(class_3222 player, Abilities.Def def) {
        if (!def.id().equals("kakuja_uppercut")) return false;
        UUID id = player.method_5667();
        // Both entries are removed before the checks, so a stale or failed follow-up cannot be
        // retried, and hang stops either way.
        class_1309 t = LAUNCHED.remove(id);
        Long until = LAUNCHED_UNTIL.remove(id);
        class_3218 level = player.method_51469();
        // Refuses past the deadline, for a dead target, for another world, beyond 14, or when the
        // player is unusable.
        if (t == null || until == null || level.method_8510() > until
                || !t.method_5805() || t.method_37908() != level || t.method_5739(player) > 14
                || !Abilities.usable(player)) return false;

        // the leap up to him, then the slam
        Kagune.broadcastMotion(player, KaguneMotion.LAUNCHER_SLAM);
        Kagune.data(player).triggerYamoriSwell(level.method_8510(), 1.7f, 12, 1.0f, 0);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_LEAP, 1.2f, 1.05f);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_SWELL, 0.9f, 1.15f);
        scuff(level, player.method_19538(), 0.8);

        // The facing is fixed for the whole follow-up. It sets the approach offset, the slam
        // direction and the skid.
        class_243 f0 = flat(player);
        // Whether the strike has happened, in an array so the lambda can flip it.
        boolean[] struck = { false };
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            player.field_6017 = 0;
            // Before the strike the player homes in on the target each tick.
            if (!struck[0]) {
                if (!t.method_5805()) return true;
                // home in on a point just short of him
                class_243 to = t.method_19538().method_1031(0, 0.6, 0).method_1020(f0)
                        .method_1020(player.method_19538());
                // The gap is covered in shrinking instalments: divided by 9 at age 0, by 8 at age
                // 1, and down to 1 at age 8, so the player arrives on the strike tick. Speed is
                // capped at 2.2 a tick. The aim point is 0.6 above the target's feet and one block
                // back along the starting facing.
                class_243 v = to.method_1021(1.0 / Math.max(1, 9 - age));
                if (v.method_1033() > 2.2) v = v.method_1021(2.2 / v.method_1033());
                player.method_18799(v);
                player.field_6037 = true;
                // The target is frozen in place while the player closes in.
                t.method_18800(0, 0, 0);
                t.field_6037 = true;

                // The strike comes at age 9, once, whether or not the player arrived.
                if (age < 9) return false;
                struck[0] = true;
                t.field_6008 = 0;
                if (Abilities.hurt(player, player, t, 10f, true)) {
                    fist(l, player, t, 1.0f, 0.65f);
                    Abilities.sound(l, t.method_19538(), ModSounds.KAKUJA_YAMORI_HAMMER, 1.3f, 1.0f);
                    // A hit drives the target down at -2.4 with a little forward motion, and
                    // slamThenSkid takes over.
                    t.method_18800(f0.field_1352 * 0.55, -2.4, f0.field_1350 * 0.55);
                    t.field_6037 = true;
                    t.field_6007 = true;
                    t.field_6017 = 0;
                    slamThenSkid(player, t, f0);
                }
                // The player drops gently after the strike. A miss also comes here.
                player.method_18800(f0.field_1352 * 0.15, -0.3, f0.field_1350 * 0.15);
                player.field_6037 = true;
                return false;
            }
            // After the strike the player falls forward at -1.3 until reaching ground or water,
            // giving up after age 60.
            if (age > 60) return true;
            if (player.method_24828() || player.method_5799()) {
                scuff(l, player.method_19538(), 1.0);
                Abilities.sound(l, player.method_19538(), ModSounds.KAKUJA_YAMORI_LAND, 0.9f, 1.1f);
                return true;
            }
            fall(player, f0, 0.15, -1.3);
            return false;
        });
        return true;
    }

    /**
     * Waits for the target to land, at any tick after age 0, or stops waiting at age 14. The
     * target then takes 8 with false as the last argument, knockdown 50 and a floor impact,
     * followed by a skid launch along f and a wall check.
     */
    private static void slamThenSkid(class_3222 player, class_1309 t, class_243 f) {
        Tasks.schedule(player.method_51469(), (l, age) -> {
            if (!t.method_5805()) return true;
            // A target already on the ground at age 0 is not counted, so the downward spike has
            // one tick to move it.
            if ((age > 0 && t.method_24828()) || age >= 14) {
                t.field_6008 = 0;
                if (Abilities.hurt(player, player, t, 8f, false)) {
                    Abilities.blood(l, t);
                    Abilities.stun(t, 30);
                    Knockdown.floor(t, 50);
                }
                kakujaFloor(l, t.method_19538(), 1.3f);
                Impact.shake(player, 0.6f);
                Impact.launch(player, t, f, 1.1, 0.3);
                intoWall(l, player, t);
                return true;
            }
            return false;
        });
    }

    /**
     * Forces a fall with vy and a small forward share of f. Does nothing on the ground.
     */
    private static void fall(class_3222 player, class_243 f, double ahead, double vy) {
        if (player.method_24828()) return;
        player.method_18800(f.field_1352 * ahead, vy, f.field_1350 * ahead);
        player.field_6037 = true;
        player.field_6017 = 0;
    }

    /**
     * Crouch, leap and land.
     */
    private static void quake(class_3222 player) {
        class_3218 level = player.method_51469();
        // The mark may be up to 14 away within about 60 degrees; without one the player jumps 4
        // ahead.
        class_1309 marked = ahead(player, 14.0, 0.5);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_YAMORI_CROUCH, 1.0f, 0.9f);
        Kagune.data(player).triggerYamoriSwell(level.method_8510(), 1.35f, 24, 1.0f, 0);

        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            // Ten crouch ticks: horizontal motion zeroed and upward motion removed, with a scuff
            // at age 4.
            if (age < 10) {
                class_243 v = player.method_18798();
                player.method_18800(0, Math.min(0, v.field_1351), 0);
                player.field_6037 = true;
                if (age == 4) scuff(l, player.method_19538(), 0.6);
                return false;
            }
            // The jump is set up at age 10.
            if (age == 10) {
                class_243 at = marked != null && marked.method_5805() ? marked.method_19538()
                        : player.method_19538().method_1019(flat(player).method_1021(4));
                class_243 to = at.method_1020(player.method_19538());
                class_243 way = new class_243(to.field_1352, 0, to.field_1350);
                // The jump stops one block short of the target point.
                double d = Math.max(0, way.method_1033() - 1.0);
                class_243 f = way.method_1027() < 1.0e-4 ? flat(player) : way.method_1029();
                int flight = 10;
                // Horizontal speed is the distance over 10 ticks, and vy is 0.5 plus the height
                // gap over 10, clamped to -0.3..0.6. A mark 7 away on level ground gives 0.6 a
                // tick and vy 0.5.
                double vy = 0.04 * flight + 0.1 + Math.max(-0.3, Math.min(0.6, to.field_1351 / flight));
                player.method_18800(f.field_1352 * d / flight, vy, f.field_1350 * d / flight);
                player.field_6037 = true;
                player.field_6017 = 0;
                Abilities.sound(l, player.method_19538(), ModSounds.KAKUJA_YAMORI_LEAP, 1.2f, 0.9f);
                scuff(l, player.method_19538(), 1.0);
                return false;
            }

            player.field_6017 = 0;
            // From age 13, touching the ground triggers quakeAt. From age 21 the player is forced
            // down at -1.5 until reaching ground or water, giving up after age 60.
            if (age >= 13 && (player.method_24828() || age >= 21)) {
                if (player.method_24828() || player.method_5799()) {
                    quakeAt(l, player);
                    return true;
                }
                fall(player, flat(player), 0.05, -1.5);
                return age > 60;
            }
            return false;
        });
    }

    /**
     * Lands the quake: floor effects 0.8 ahead, a debris ring, and damage around the player's
     * feet.
     */
    private static void quakeAt(class_3218 level, class_3222 player) {
        class_243 at = player.method_19538();
        kakujaFloor(level, at.method_1019(flat(player).method_1021(0.8)), 1.5f);
        Abilities.sound(level, at, ModSounds.KAKUJA_YAMORI_QUAKE, 1.4f, 1.0f);
        Impact.shake(player, 0.7f);
        // debris in a ring wherever there is ground
        for (int i = 0; i < 12; i++) {
            // Twelve points 30 degrees apart on a ring of radius 4. Each gets debris only where
            // grounded finds a block beneath.
            double a = i * Math.PI * 2 / 12;
            class_243 p = at.method_1031(Math.cos(a) * 4, 0, Math.sin(a) * 4);
            if (grounded(level, p.method_1031(0, 0.3, 0)))
                Abilities.debris(level, p, 2, 0.3);
        }
        // damage falls off with distance from the center
        for (class_1309 e : Abilities.around(player, at.method_1031(0, 1, 0), 4.0)) {
            // Only entities whose feet are from 1.2 below to 0.8 above the landing point are hit,
            // so targets on a ledge are skipped.
            double dy = e.method_23318() - at.field_1351;
            // dy is the entity's feet minus the landing height; the bounds are asymmetric.
            if (dy > 0.8 || dy < -1.2) continue;
            class_243 off = e.method_19538().method_1020(at);
            double d = Math.sqrt(off.field_1352 * off.field_1352 + off.field_1350 * off.field_1350);
            // near is 1 at the centre and 0 at 4 blocks horizontally. Damage is 6 + 8 near, which
            // is 14 at the centre and 10 at 2 blocks, and knockdown is 30 + 20 near.
            float near = (float) Math.max(0, 1 - d / 4.0);
            e.field_6008 = 0;
            if (!Abilities.hurt(player, player, e, 6 + 8 * near, true)) continue;
            Abilities.blood(level, e);
            Abilities.breakGuard(level, e);
            if (Grabs.boss(e)) { Abilities.stun(e, 15); continue; }
            // A target at the centre is launched along the facing instead of straight out.
            class_243 out = d < 0.2 ? flat(player) : new class_243(off.field_1352 / d, 0, off.field_1350 / d);
            Knockdown.floor(e, 30 + (int) (20f * near));
            Impact.launch(player, e, out, 0.5 + 0.6 * near, 0.4 + 0.2 * near);
        }
    }

    /**
     * Checks for a block under at.
     */
    private static boolean grounded(class_3218 level, class_243 at) {
        // Depths 0.3, 0.9 and 1.5 below at. Returns true at the first block that does not report
        // method_26215.
        for (double d = 0.3; d <= 1.5; d += 0.6)
            if (!level.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - d, at.field_1350))
                    .method_26215())
                return true;
        return false;
    }

    // follows a kakuja Yamori jump: no fall damage, cracks the ground at takeoff and lands with a blast
    static void leap(class_3222 player) {
        GhoulData data = Kagune.data(player);
        // Acts only for a live player whose kakuja is active with the YAMORI kind.
        if (!player.method_5805() || !data.isKakujaActive() || data.getKind() != KaguneKind.YAMORI) return;
        class_3218 level = player.method_51469();
        // The task ends on death or method_31481, and field_6017 is cleared every tick until then.
        Tasks.schedule(level, (l, age) -> {
            if (!player.method_5805() || player.method_31481()) return true;
            player.field_6017 = 0;
            // The takeoff crack and debris appear 0.6 ahead at age 7.
            if (age == 7) {
                class_243 push = player.method_19538().method_1019(flat(player).method_1021(0.6));
                Abilities.sound(l, push, ModSounds.KAKUJA_YAMORI_LEAP, 1.3f, 1.0f);
                Abilities.crack(l, new class_243(push.field_1352, Math.floor(push.field_1351 + 0.2) + 0.06,
                        push.field_1350), 1.0, 40);
                Abilities.debris(l, push, 14, 0.5);
            }
            // Landing counts only after age 11, so the takeoff is not read as a landing. Past age
            // 90 the task ends with no landing blast.
            if ((age > 11 && (player.method_24828() || player.method_5799())) || age > 90) {
                if (age <= 90) land(l, player);
                return true;
            }
            return false;
        });
    }

    /**
     * The landing blast.
     */
    private static void land(class_3218 level, class_3222 player) {
        class_243 at = player.method_19538();
        kakujaFloor(level, at, 1.6f);
        // A wide crack of 3.2 on top of the kakuja floor effect.
        Abilities.crack(level, new class_243(at.field_1352, Math.floor(at.field_1351 + 0.2) + 0.06, at.field_1350),
                3.2, 80);
        Abilities.debris(level, at, 14, 0.8);
        Abilities.sound(level, at, ModSounds.KAKUJA_YAMORI_LAND, 1.5f, 1.0f);
        Impact.shake(player, 0.7f);

        // Everyone within 3.2 of a point 0.5 above the feet is a candidate.
        for (class_1309 target : Abilities.around(player, at.method_1031(0, 0.5, 0), 3.2)) {
            class_243 off = target.method_19538().method_1020(at);
            double d = Math.sqrt(off.field_1352 * off.field_1352 + off.field_1350 * off.field_1350);
            // near is 1 at the centre and 0 at 3.2 horizontally. Damage is 6 + 8 near, so at 1.6
            // blocks it is 10.
            float near = (float) Math.max(0, 1 - d / 3.2);
            if (!Abilities.hurt(player, player, target, 6 + 8 * near, true)) continue;
            Abilities.blood(level, target);
            Impact.shake(target, 0.5f);
            Abilities.breakGuard(level, target);
            // Hit targets also shake. Non-bosses are launched outward, and bosses are stunned for
            // 20 instead.
            class_243 out = d < 0.2 ? flat(player) : new class_243(off.field_1352 / d, 0, off.field_1350 / d);
            if (Grabs.boss(target)) { Abilities.stun(target, 20); continue; }
            Impact.launch(player, target, out, 0.6 + 0.6 * near, 0.45);
        }
    }

    /**
     * Watches a launched target for up to 14 ticks.
     */
    private static void intoWall(class_3218 level, class_3222 player, class_1309 target) {
        Tasks.schedule(level, (l, age) -> {
            if (!target.method_5805() || age > 14) return true;
            // From age 2, field_5976 on the target counts as hitting a wall: 8 more damage,
            // debris, a sound and a 30-tick stun, once, and then the watch ends.
            if (age > 1 && target.field_5976) {
                target.field_6008 = 0;
                Abilities.hurt(player, player, target, 8f, true);
                Abilities.debris(l, target.method_19538().method_1031(0, 1, 0), 10, 0.5);
                Abilities.sound(l, target.method_19538(),
                        ModSounds.KAKUJA_YAMORI_SLAM, 1.1f, 1.15f);
                Impact.shake(player, 0.3f);
                Abilities.stun(target, 30);
                return true;
            }
            return false;
        });
    }
}
