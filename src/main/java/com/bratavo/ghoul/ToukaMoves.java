/*
 * Carries out one kagune kind's abilities for a server player. execute takes an ability id and the
 * motion variant chosen from her stance, applies some effects at once and defers the rest through
 * Tasks.later or per-tick Tasks.schedule callbacks, most of which re-check Abilities.usable before
 * acting. Most moves spawn UkakuShardEntity shots; mode-1 shards stuck in a body act as marks that
 * later moves tear, burn, detonate or overload. Melee cuts work in two steps: open records a Cut
 * per player, and swept later resolves reported entity ids against it. Per-player state lives in
 * four static collections keyed by UUID (CUTS, HELD, COCOON, BEATS), and forget clears all four.
 */
package com.bratavo.ghoul;

import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

/**
 * Touka's ukaku kit: wing slashes, shard volleys, the flare, mines, the feather
 * anchor, the comet dive and the shard flurry. Shards planted in a target act as
 * marks that other moves tear out, burn or detonate.
 */
public final class ToukaMoves {

    /** Ticks a hit window stays open after its listed end. */
    private static final int LATE = 6;

    /**
     * Holds only static members and shared static state, so it is never instantiated.
     */
    private ToukaMoves() {}

    /**
     * Drops every per-player entry the class keeps under her UUID. Removing the HELD entry makes a
     * volley still waiting for its impact tick fire plain instead of charging. Removing COCOON
     * closes the flurry's absorb window early, and its wind-up then reads zero absorbed hits.
     */
    public static void forget(class_3222 player) {
        UUID id = player.method_5667();
        CUTS.remove(id);
        HELD.remove(id);
        COCOON.remove(id);
        BEATS.remove(id);
    }

    /** Picks the variant for what she is doing: airborne, sprinting, or standing. */
    private static KaguneMotion pick(class_3222 player, KaguneMotion stand,
                                     KaguneMotion air, KaguneMotion run) {
        // Airborne takes precedence: a player who is both in the air and reported as RUN gets the
        // air variant.
        if (YamoriMoves.air(player)) return air;
        return YamoriMoves.sit(player) == YamoriMoves.Sit.RUN ? run : stand;
    }

    /**
     * Resolves the motion variant for an ability. execute calls this itself, so the impact delay
     * it reads from MoveTiming matches the variant it dispatches on. Unknown ids fall back to the
     * ability's default motion.
     */
    public static KaguneMotion motion(class_3222 player, Abilities.Def def) {
        YamoriMoves.Sit sit = YamoriMoves.sit(player);
        boolean air = YamoriMoves.air(player);
        return switch (def.id()) {
            // The slash variant is chosen by KaguneMotion.toukaRight from method_36455 plus the
            // air and run flags, rather than through pick.
            case "wing_slash" -> KaguneMotion.toukaRight(player.method_36455(), air, sit == YamoriMoves.Sit.RUN);
            case "wing_flare" -> pick(player, KaguneMotion.FLARE, KaguneMotion.FLARE_AIR, KaguneMotion.FLARE_RUN);
            case "shard_mines" -> pick(player, KaguneMotion.MINES, KaguneMotion.MINES_AIR, KaguneMotion.MINES_RUN);
            case "shard_volley" -> {
                // Stances are checked in order: DIVE or LOW gives the downward ring, HIGH the
                // vertical column, RUN the running spread. Any other stance keeps the ability's
                // default motion, which volley fires through its default fan branch.
                if (sit == YamoriMoves.Sit.DIVE || sit == YamoriMoves.Sit.LOW)
                    yield KaguneMotion.VOLLEY_DOWN;
                if (sit == YamoriMoves.Sit.HIGH) yield KaguneMotion.VOLLEY_HIGH;
                if (sit == YamoriMoves.Sit.RUN) yield KaguneMotion.VOLLEY_RUN;
                yield def.motion();
            }
            case "feather_anchor" -> pick(player, KaguneMotion.ANCHOR, KaguneMotion.ANCHOR_AIR, KaguneMotion.ANCHOR_RUN);
            case "wing_comet" -> pick(player, KaguneMotion.COMET, KaguneMotion.COMET_AIR, KaguneMotion.COMET_RUN);
            case "shard_flurry" -> pick(player, KaguneMotion.SHARD_FLURRY,
                    KaguneMotion.SHARD_FLURRY_AIR, KaguneMotion.SHARD_FLURRY_RUN);
            default -> def.motion();
        };
    }

    // ----- dispatch ------------------------------------------------------

    static boolean execute(class_3222 player, Abilities.Def def) {
        // The variant is fixed once at cast, so every deferred step of this cast uses the same m
        // even if her stance changes before impact.
        KaguneMotion m = motion(player, def);
        class_3218 level = player.method_51469();
        // impact is the delay in ticks from cast to the hit for this kind and variant; the cases
        // below schedule their main effect that far ahead.
        int impact = MoveTiming.impact(KaguneKind.TOUKA, m);

        switch (def.id()) {
            case "wing_slash" -> {
                // The cut opens at cast so swept can accept blows reported during the swing. Her
                // swing sound and lunge (self) wait for the impact tick.
                open(player, m, 9.5F);
                Tasks.later(level, impact, () -> {
                    // If she can no longer act by impact, self is skipped. The cut stays open
                    // regardless until swept finds it expired.
                    if (Abilities.usable(player)) self(player, m);
                });
            }

            case "shard_volley" -> {
                // Still held at impact: it becomes a charge; released before that: a plain volley.
                HELD.add(player.method_5667());
                UUID me = player.method_5667();
                Tasks.later(level, impact, () -> {
                    // The choice is made at impact: if release has not removed her UUID by then
                    // she enters charge, otherwise she fires volley with the cast-time variant.
                    if (HELD.contains(me)) charge(player);
                    else volley(player, m);
                });
            }

            case "wing_flare" -> flareStart(player, m);
            case "shard_mines" -> mines(player, m);
            case "feather_anchor" -> {
                // hold only acts if she is airborne now, and then keeps her aloft for the same
                // number of ticks the anchor waits.
                hold(player, m, impact);
                // The target is locked at cast time, not at release.
                class_1309 locked = Abilities.aimed(player, 30.0);
                // locked may be null, or may have died by then; anchor re-checks it and re-aims at
                // fire time.
                Tasks.later(level, impact, () -> anchor(player, m, locked));
            }
            case "wing_comet" -> comet(player, m);
            case "shard_flurry" -> flurry(player, m);
            // false tells the caller that no move here handles this id. Every handled id returns
            // true, even if its deferred step later bails out.
            default -> { return false; }
        }
        return true;
    }

    /** Keeps her hovering (slowed, barely sinking) for {@code ticks} while airborne. */
    private static void hold(class_3222 player, KaguneMotion m, int ticks) {
        // A grounded cast gets no hover at all: the task is only scheduled if she is airborne at
        // the moment of the call.
        if (!YamoriMoves.air(player)) return;
        Tasks.schedule(player.method_51469(), (lvl, age) -> {
            // The per-tick task ends by returning true once she is unusable, older than ticks, or
            // the ground check method_24828 reports true. Returning false runs it again next tick.
            if (!Abilities.usable(player) || age > ticks || player.method_24828()) return true;
            class_243 v = player.method_18798();
            // Horizontal speed decays by 20% per tick (1.0, 0.8, 0.64, ...). Downward speed is
            // clamped to at most 0.04 per tick, and any upward speed is kept.
            player.method_18800(v.field_1352 * 0.8, Math.max(v.field_1351, -0.04), v.field_1350 * 0.8);
            player.field_6037 = true;
            // Zeroing field_6017 every tick, as the landing code does to cancel fall damage, keeps
            // the slow sink from building any up.
            player.field_6017 = 0.0F;
            return false;
        });
    }

    // ----- shared --------------------------------------------------------

    /** Tip of her left wing, above and beside her, pushed {@code fwd} ahead. */
    static class_243 tip(class_3222 player, double fwd) {
        // Offsets use the body yaw field_6283. With yaw 0, left is (1, 0, 0) and ahead is (0, 0,
        // 1), so tip(player, 0.45) is her position plus (1.3, 2.2, 0.45). The height drops to 1.85
        // when method_18276 is true.
        double rad = Math.toRadians(player.field_6283);
        class_243 left = new class_243(Math.cos(rad), 0.0, Math.sin(rad));
        class_243 ahead = new class_243(-Math.sin(rad), 0.0, Math.cos(rad));
        return player.method_19538()
                .method_1031(0.0, player.method_18276() ? 1.85 : 2.2, 0.0)
                .method_1019(left.method_1021(1.3))
                .method_1019(ahead.method_1021(fwd));
    }

    /** The centre of the first living thing on her sight line, or the look point if none. */
    static class_243 aim(class_3222 player, double range) {
        // along is queried from her eyes to the look point with a 0.3 margin. The first entry it
        // returns is used, so the order along produces decides which body is aimed at.
        List<class_1309> hit = Abilities.along(player, player.method_33571(), Abilities.lookPoint(player, range), 0.3);
        class_1309 best = hit.isEmpty() ? null : hit.get(0);
        // Aiming at the box centre rather than the ray contact makes every shot aimed with aim
        // converge on the middle of the body.
        return best != null ? best.method_5829().method_1005()
                : Abilities.lookPoint(player, range);
    }

    /**
     * Converts the from-to line into yaw and pitch, adds the degree offsets dYaw and dPitch, and
     * spawns a shard launched along the result. Example: to = from + (0, 0, 10) gives yaw 0 and
     * pitch 0, so dYaw 3 turns the shot 3 degrees sideways. The shard is already in the world on
     * return, so callers set fields on a live entity.
     */
    static UkakuShardEntity shot(class_3222 player, class_243 from, class_243 to,
                                 float dYaw, float dPitch, float damage,
                                 float speed, int pierce, boolean marking) {
        class_243 d = to.method_1020(from);
        double h = Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350);
        // atan2(-dx, dz) follows the same yaw frame as tip, where ahead is (-sin, 0, cos).
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        // Pitch is negated: a target above the origin (dy > 0) gives a negative pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, h));
        class_243 dir = class_243.method_1030(pitch + dPitch, yaw + dYaw);
        UkakuShardEntity s = new UkakuShardEntity(player.method_37908(), player, damage, pierce);
        s.method_5814(from.field_1352, from.field_1351, from.field_1350);
        s.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, speed, 0.4F);
        // The anchor passes false here. Every volley, twin burst, heavy bolt and flurry shot
        // passes true.
        s.marking = marking;
        player.method_37908().method_8649(s);
        return s;
    }

    /**
     * Packed colour for ring effects, derived from her kagune colour through Abilities.tint.
     */
    private static int hue(class_3222 player) {
        return Abilities.tint(Abilities.color(player));
    }

    /**
     * A small burst of n particles in her colour at a point, with a 0.15 spread on each axis.
     */
    private static void puff(class_3218 level, class_3222 player, class_243 at, int n) {
        level.method_14199(Abilities.color(player),
                at.field_1352, at.field_1351, at.field_1350, n, 0.15, 0.15, 0.15, 0.02);
    }

    // =======================================================================
    // Wing Slash and the other melee cuts.
    // =======================================================================

    /** An open cut: who it already hit, overall and per hit window. */
    private record Cut(KaguneMotion m, float damage, long start, long until,
                       Set<Integer> done, List<Set<Integer>> windows) {}
    /**
     * Holds at most one open cut per player. A new open replaces the previous Cut together with
     * its hit sets. Entries are removed when swept finds them stale, or by forget.
     */
    private static final Map<UUID, Cut> CUTS = new HashMap<>();
    /** Reach of a cut, measured from her eyes to the nearest point of the target's box. */
    private static final double SPAN = 5.0;

    /**
     * True for the slash variants, the three twin volley variants and the flurry variants;
     * flurryMotion supplies the last group.
     */
    static boolean cut(KaguneMotion m) {
        return m == KaguneMotion.WING_SLASH || m == KaguneMotion.SLASH_HIGH
                || m == KaguneMotion.SLASH_LOW || m == KaguneMotion.SLASH_DOWN
                || m == KaguneMotion.SLASH_RUN || m == KaguneMotion.TWIN_VOLLEY
                || m == KaguneMotion.TWIN_VOLLEY_DOWN || m == KaguneMotion.TWIN_VOLLEY_RUN
                || flurryMotion(m);
    }

    /**
     * The three flurry variants share the two-mark behaviour in hit, and count as multi-hit even
     * without timing.
     */
    private static boolean flurryMotion(KaguneMotion m) {
        return m == KaguneMotion.SHARD_FLURRY || m == KaguneMotion.SHARD_FLURRY_AIR
                || m == KaguneMotion.SHARD_FLURRY_RUN;
    }

    /**
     * Opens a cut that starts on the current tick.
     */
    static void open(class_3222 player, KaguneMotion m, float damage) {
        open(player, m, damage, 0);
    }

    /** Opens a cut that started {@code into} ticks ago. */
    static void open(class_3222 player, KaguneMotion m, float damage, int into) {
        // into backdates the start. flurry passes its age of 6, so window offsets from MoveTiming
        // count from the cast tick rather than from the dash.
        long start = player.method_37908().method_8510() - into;
        MoveTiming.Timing t = MoveTiming.get(KaguneKind.TOUKA, m);
        List<Set<Integer>> windows = new ArrayList<>();
        // until is the last tick on which a blow is accepted. Example: duration 10 with windows
        // [3,5] and [8,14] gives until = start + max(10 + 6, 5 + 6, 14 + 6) = start + 20.
        long until = start + m.duration() + LATE;
        // One empty hit set is made per timing window, in the same order as t.hits(), so takes can
        // pair window i with hits().get(i). Without timing the list stays empty and takes uses the
        // overall set.
        if (t != null) for (int[] w : t.hits()) {
            windows.add(new HashSet<>());
            until = Math.max(until, start + w[1] + LATE);
        }
        CUTS.put(player.method_5667(), new Cut(m, damage, start, until, new HashSet<>(), windows));
    }

    /** Whether the cut may hit this entity now: once per hit window, or once overall without timing. */
    private static boolean takes(Cut cut, long age, int id) {
        // Timing is looked up again by motion. The window list built in open must still line up
        // with these hits for the indices to match.
        MoveTiming.Timing t = MoveTiming.get(KaguneKind.TOUKA, cut.m());
        // With no windows, each entity is hit at most once for the whole cut, because add returns
        // false for a repeated id.
        if (t == null || cut.windows().isEmpty()) return cut.done().add(id);
        for (int i = 0; i < cut.windows().size(); i++) {
            int[] w = t.hits().get(i);
            // Window i accepts ages from one tick before its start to LATE ticks after its end;
            // [3,5] accepts ages 2 through 11.
            if (age < w[0] - 1 || age > w[1] + LATE) continue;
            // The first open window that has not seen this id takes it, and done records it for
            // the cut as a whole. An id already in every open window is refused, so overlapping
            // windows can each land one hit.
            if (cut.windows().get(i).add(id)) { cut.done().add(id); return true; }
        }
        return false;
    }

    /** Her own sound and movement for the swing. */
    static void self(class_3222 player, KaguneMotion m) {
        // Plays her swing and applies her own movement for the variant. The damage itself comes
        // from swept and hit, not from here.
        class_3218 level = player.method_51469();
        class_243 pos = player.method_19538();
        class_243 look = player.method_5720();
        // Horizontal unit look direction, used by the running lunges below.
        class_243 flat = new class_243(look.field_1352, 0.0, look.field_1350).method_1029();
        switch (m) {
            case SLASH_HIGH -> Abilities.sound(level, pos, ModSounds.UKAKU_SWING, 1.2F, 1.35F);
            case SLASH_LOW -> Abilities.sound(level, pos, ModSounds.UKAKU_SWING, 1.2F, 0.95F);
            case SLASH_DOWN -> {
                Abilities.sound(level, pos, ModSounds.UKAKU_SWING, 1.3F, 0.8F);
                // The downward slash sets her vertical speed to 0.55 and halves her horizontal
                // speed, a hop before the blow comes down.
                player.method_18800(player.method_18798().field_1352 * 0.5, 0.55,
                        player.method_18798().field_1350 * 0.5);
                player.field_6037 = true;
                player.field_6017 = 0.0F;
            }
            case SLASH_RUN -> {
                // The running variants add to her current velocity instead of replacing it: 0.9
                // along her look for SLASH_RUN, 0.5 for TWIN_VOLLEY_RUN.
                player.method_18799(player.method_18798().method_1019(flat.method_1021(0.9)));
                player.field_6037 = true;
                Abilities.sound(level, pos, ModSounds.UKAKU_DASH, 1.0F, 1.5F);
            }
            case TWIN_VOLLEY_DOWN -> {
                Abilities.sound(level, pos, ModSounds.UKAKU_SWING, 1.3F, 0.9F);
                player.method_18800(player.method_18798().field_1352 * 0.6, 0.22,
                        player.method_18798().field_1350 * 0.6);
                player.field_6037 = true;
                player.field_6017 = 0.0F;
            }
            case TWIN_VOLLEY_RUN -> {
                player.method_18799(player.method_18798().method_1019(flat.method_1021(0.5)));
                player.field_6037 = true;
                Abilities.sound(level, pos, ModSounds.UKAKU_DASH, 1.0F, 1.6F);
            }
            default -> Abilities.sound(level, pos, ModSounds.KAGUNE_SWING, 1.2F, 1.25F);
        }
        // Every variant ends with the wing flap sound on top of its swing sound.
        Abilities.sound(level, pos, ModSounds.UKAKU_FLAP, 1.1F, 1.4F);
    }

    /**
     * Resolves the entities swept by a blow against her open cut. Returns -1 when
     * no cut is open or it is stale (expired, or older than the blow), otherwise
     * how many were hit.
     */
    static int swept(class_3222 player, List<Integer> ids, long since) {
        // ids are candidate entity ids from the caller. since is the earliest cut start the caller
        // accepts, so a cut opened before it is treated as stale.
        Cut cut = CUTS.get(player.method_5667());
        if (cut == null) return -1;
        long now = player.method_37908().method_8510();
        // A stale cut is removed here, so a late blow both fails and clears the entry.
        if (now > cut.until() || cut.start() < since) {
            CUTS.remove(player.method_5667());
            return -1;
        }
        class_243 eye = player.method_33571();
        int n = 0;
        for (int id : ids) {
            // Ids that do not resolve to a living entity, or that resolve to her, are skipped.
            if (!(player.method_37908().method_8469(id) instanceof class_1309 target) || target == player) continue;
            class_238 box = target.method_5829();
            // Each axis of her eye point is clamped into the box, which gives the box point
            // nearest her eye. If her eye is inside the box, this is the eye itself at distance 0.
            class_243 near = new class_243(
                    class_3532.method_15350(eye.field_1352, box.field_1323, box.field_1320),
                    class_3532.method_15350(eye.field_1351, box.field_1322, box.field_1325),
                    class_3532.method_15350(eye.field_1350, box.field_1321, box.field_1324));
            // Reach is measured to the box surface: a target whose nearest face is 5.2 blocks from
            // her eyes is out of reach.
            if (near.method_1022(eye) > SPAN) continue;
            if (!Abilities.canHit(player, target)) continue;
            // takes runs before hit, so an id is used up in its window even when hit then fails to
            // hurt it.
            if (!takes(cut, now - cut.start(), id)) continue;
            // n counts only the bodies that hurt actually damaged.
            if (hit(player, cut.m(), cut.damage(), target)) n++;
        }
        return n;
    }

    private static boolean hit(class_3222 player, KaguneMotion m, float damage, class_1309 target) {
        MoveTiming.Timing timed = MoveTiming.get(KaguneKind.TOUKA, m);
        // multi is passed to Abilities.hurt: true for flurry motions, and for any timed motion
        // with more than one window.
        boolean multi = flurryMotion(m) || timed != null && timed.hits().size() > 1;
        if (!Abilities.hurt(player, player, target,
                m == KaguneMotion.SLASH_DOWN ? damage * 1.15F : damage, multi)) return false;
        class_3218 level = player.method_51469();
        class_243 pos = player.method_19538();
        // The flurry plants two marks; every other cut tears out the marks already there.
        if (flurryMotion(m)) {
            // Two marks, one at the box centre and one 0.25 above it; each goes through mark's
            // MARKS cap.
            mark(player, target, target.method_5829().method_1005());
            mark(player, target, target.method_5829().method_1005().method_1031(0.0, 0.25, 0.0));
        } else tear(player, target);

        switch (m) {
            // The push strength pair differs per variant. The low cut also applies a 40-tick
            // effect at amplifier 2.
            case SLASH_HIGH -> Abilities.push(player, target, pos, 0.35, 0.8);
            case SLASH_LOW -> {
                Abilities.push(player, target, pos, 0.5, 0.05);
                target.method_37222(new class_1293(class_1294.field_5909, 40, 2), player);
            }
            case SLASH_DOWN -> {
                // The downward slash sets the target's vertical speed to -0.9 and keeps 40% of its
                // horizontal speed, slamming it down instead of pushing it away.
                target.method_18800(target.method_18798().field_1352 * 0.4, -0.9,
                        target.method_18798().field_1350 * 0.4);
                target.field_6037 = true;
            }
            case SLASH_RUN -> Abilities.push(player, target, pos, 1.3, 0.35);
            case SHARD_FLURRY, SHARD_FLURRY_AIR, SHARD_FLURRY_RUN -> {
                Abilities.push(player, target, pos, 0.55, 0.25);
                Abilities.blood(level, target);
                Fx.cast(level, KaguneKind.TOUKA,
                        42, target.method_5829().method_1005(),
                        player.method_36454(), 0.0F, 24.0F, 1.15F, 6);
            }
            default -> Abilities.push(player, target, pos, 0.95, 0.3);
        }

        // The tilt, in degrees, orients the slash effect drawn at 55% of the target's height.
        float tilt = switch (m) {
            case SLASH_HIGH -> -65.0F; // up and over
            case SLASH_LOW -> 0.0F;    // level, skimming
            case SLASH_DOWN -> 90.0F;  // crashing down
            case SLASH_RUN -> 12.0F;   // wide and level
            default -> 70.0F;
        };
        Fx.slash(level, Abilities.tint(Abilities.color(player)),
                target.method_19538().method_1031(0.0, target.method_17682() * 0.55, 0.0),
                player.method_36454(), tilt, 3.5F);
        Abilities.blood(level, target);
        Abilities.sound(level, target.method_19538(), ModSounds.UKAKU_SHARD_HIT, 1.1F, 1.0F);
        return true;
    }

    /**
     * The most marks one player keeps in one target. mark fades the oldest ones to stay within
     * this.
     */
    public static final int MARKS = 5;
    /**
     * Lifetime in ticks passed to stick for each new mark.
     */
    public static final int MARK_LIFE = 120;

    /**
     * Damage of each standard volley shard; the running volley uses 2.75 instead.
     */
    private static final float VOLLEY_SHARD = 2.5F;

    /** Ticks for a held volley to reach full charge. */
    private static final int CHARGE = 20;

    /** Two bursts on the motion's "shot" cues; from stage II the second comes from the other wing and pierces. */
    static void twinVolley(class_3222 player, KaguneMotion m) {
        // Both bursts are timed relative to impact. cue returns the motion's shot ticks (default
        // impact and impact + 5), and each burst is delayed by its offset from impact, floored at
        // 0. A call at the impact tick therefore lands on the cues.
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        // Stage II or later makes the second burst come from the right wing with pierce 1.
        boolean twin = Kagune.data(player).getStage().ordinal() >= KaguneStage.II.ordinal();
        int base = MoveTiming.impact(KaguneKind.TOUKA, m);
        int[] shots = MoveTiming.cue(KaguneKind.TOUKA, m, "shot", base, base + 5);
        Tasks.later(level, Math.max(0, shots[0] - base), () -> {
            if (!Abilities.usable(player)) return;
            self(player, m);
            // The first burst comes from the left wing (side 1) with no pierce, together with her
            // swing sound and movement.
            fireTwinBurst(player, level, 1, 0);
        });
        // With a single cue, only the first burst fires.
        if (shots.length > 1) Tasks.later(level, Math.max(0, shots[1] - base), () -> {
            if (!Abilities.usable(player)) return;
            // Below stage II, the second burst repeats the left-wing, no-pierce burst.
            fireTwinBurst(player, level, twin ? -1 : 1, twin ? 1 : 0);
            Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 1.05F, 1.55F);
        });
    }

    /** Four marking shards from one wing tip. */
    private static void fireTwinBurst(class_3222 player, class_3218 level, int side, int pierce) {
        // Four shots with yaw offsets -3.6, -1.2, 1.2 and 3.6 degrees (k times 2.4) and pitch
        // alternating -0.9 and 0.9. Each deals 2.2 at speed 3.2.
        class_243 from = tipSide(player, side, 0.45);
        class_243 to = aim(player, 24.0);
        for (int i = 0; i < 4; i++) {
            float k = i - 1.5F;
            shot(player, from, to, k * 2.4F, i % 2 == 0 ? -0.9F : 0.9F, 2.2F, 3.2F, pierce, true);
        }
        puff(level, player, from, 7);
        // The right wing's burst plays at a higher pitch, so the two bursts sound distinct.
        Abilities.sound(level, player.method_19538(), ModSounds.SHARD, 1.15F, side > 0 ? 1.18F : 1.32F);
    }

    /** Players still holding the volley button. */
    private static final Set<UUID> HELD = new HashSet<>();

    /** Lets go of the charge. */
    public static void release(class_3222 player) {
        // Only clears the flag. A running charge sees it missing on its next tick and fires; a
        // release before impact makes execute fire a plain volley.
        HELD.remove(player.method_5667());
    }

    /** Like {@link #tip}, but on either wing: {@code side} 1 is the left, -1 the right. */
    private static class_243 tipSide(class_3222 player, int side, double fwd) {
        // Uses the same yaw frame as tip, but 0.25 lower (1.95, or 1.55 when method_18276 is true)
        // and 1.25 sideways scaled by side. Side -1 is the mirror point on the right.
        double rad = Math.toRadians(player.field_6283);
        class_243 left = new class_243(Math.cos(rad), 0.0, Math.sin(rad));
        class_243 ahead = new class_243(-Math.sin(rad), 0.0, Math.cos(rad));
        return player.method_19538()
                .method_1031(0.0, player.method_18276() ? 1.55 : 1.95, 0.0)
                .method_1019(left.method_1021(side * 1.25))
                .method_1019(ahead.method_1021(fwd));
    }

    // =======================================================================
    // Marks: her shards stuck in a target.
    // =======================================================================

    /** Her shards stuck in this target (mode 1). */
    public static List<UkakuShardEntity> marks(class_3222 player, class_1309 target) {
        // Searches 1.5 blocks around the target's box for mode-1 shards whose host id is this
        // target and whose owner is her. Other players' marks in the same target are not returned.
        return target.method_37908().method_8390(UkakuShardEntity.class,
                target.method_5829().method_1014(1.5),
                s -> s.mode() == 1 && s.host() == target.method_5628() && s.method_24921() == player);
    }

    /** Living hosts of her marks within {@code r} of {@code c}. */
    private static List<class_1309> marked(class_3222 player, class_243 c, double r) {
        Set<class_1309> out = new LinkedHashSet<>();
        for (UkakuShardEntity s : player.method_37908().method_8390(UkakuShardEntity.class,
                new class_238(c, c).method_1014(r),
                s1 -> s1.mode() == 1 && s1.method_24921() == player)) {
            if (player.method_37908().method_8469(s.host()) instanceof class_1309 host && host.method_5805())
                out.add(host);
        }
        return new ArrayList<>(out);
    }

    /** Sticks a new mark in the target; at the cap the oldest fades to make room. */
    public static void mark(class_3222 player, class_1309 target, class_243 at) {
        // A dead target gets no mark.
        if (!target.method_5805()) return;
        List<UkakuShardEntity> have = new ArrayList<>(marks(player, target));
        // Fades marks until fewer than MARKS remain, so there are at most MARKS after the new one.
        // The shard with the largest age counts as the oldest. A faded shard is only dropped from
        // this local list; fade itself decides when it leaves the world.
        while (have.size() >= MARKS) {
            UkakuShardEntity oldest = have.stream()
                    .max(Comparator.comparingInt(UkakuShardEntity::age)).orElseThrow();
            oldest.fade();
            have.remove(oldest);
        }
        class_238 box = target.method_5829();
        class_243 c = box.method_1005();
        // The point is clamped into the box, keeping 0.25 off the bottom and 0.2 off the top.
        // Example: a box spanning x -0.3 to 0.3 and a hit at x 1.0 clamps to 0.3, and the pull
        // below moves it to 0.3 + (0 - 0.3) * 0.3 = 0.21.
        class_243 on = new class_243(class_3532.method_15350(at.field_1352, box.field_1323, box.field_1320),
                class_3532.method_15350(at.field_1351, box.field_1322 + 0.25, box.field_1325 - 0.2),
                class_3532.method_15350(at.field_1350, box.field_1321, box.field_1324));
        // Pulled 30% of the way in toward the box's vertical axis.
        on = on.method_1019(new class_243(c.field_1352 - on.field_1352, 0.0, c.field_1350 - on.field_1350)
                .method_1021(0.3));
        // A mark is a zero-damage, zero-pierce shard owned by her. stick attaches it to the target
        // for MARK_LIFE ticks before it is spawned.
        UkakuShardEntity s = new UkakuShardEntity(player.method_37908(), player, 0.0F, 0);
        s.stick(target, on, MARK_LIFE);
        player.method_37908().method_8649(s);
    }

    /** Rips out all her marks in the target for 2.5 damage each; returns how many. */
    static int tear(class_3222 player, class_1309 target) {
        // With no marks, returns 0 with no damage, sound or effect.
        List<UkakuShardEntity> have = marks(player, target);
        if (have.isEmpty()) return 0;
        class_3218 level = player.method_51469();
        for (UkakuShardEntity s : have) {
            level.method_14199(Abilities.color(player),
                    s.method_23317(), s.method_23318(), s.method_23321(), 5, 0.1, 0.1, 0.1, 0.08);
            // Each mark is discarded with a small particle burst at its own position, before the
            // combined damage is applied.
            s.method_31472();
        }
        int n = have.size();
        // A single hurt call covers all marks: 3 marks give 7.5 damage, an effect burst of size
        // 0.95 and a sound volume of 1.18. The return value counts the marks removed, whether or
        // not hurt succeeded.
        Abilities.hurt(player, player, target, 2.5F * n, true);
        Fx.burst(level, 0, target.method_5829().method_1005(),
                0.5F + 0.15F * n);
        Abilities.sound(level, target.method_19538(), ModSounds.TOUKA_TEAR,
                1.0F + 0.06F * n, 1.0F);
        return n;
    }

    /** Blows up one shard: a mark hurts its host, anything else hurts everything around it. */
    private static void detonate(class_3222 player, UkakuShardEntity s) {
        class_3218 level = player.method_51469();
        class_243 at = s.method_19538();
        // A mark whose host id still resolves to a living entity hurts only that host, for 4. Any
        // other shard, including a mark whose host is gone, hurts every body within 2.2 for 5.
        if (s.mode() == 1 && level.method_8469(s.host()) instanceof class_1309 host) {
            if (Abilities.hurt(player, s, host, 4.0F, true)) {
                Abilities.push(player, host, at, 0.25, 0.15);
                Abilities.blood(level, host);
            }
        } else for (class_1309 e : Abilities.around(player, at, 2.2)) {
            // The shard is passed as the damage source, and the blast point is the knockback
            // origin.
            if (Abilities.hurt(player, s, e, 5.0F, true)) Abilities.push(player, e, at, 0.6, 0.35);
        }
        level.method_14199(Abilities.color(player),
                at.field_1352, at.field_1351, at.field_1350, 12, 0.2, 0.2, 0.2, 0.08);
        level.method_14199(Kagune.dust(-1560502, 0.8F),
                at.field_1352, at.field_1351, at.field_1350, 5, 0.1, 0.1, 0.1, 0.03);
        level.method_14199(class_2398.field_29644,
                at.field_1352, at.field_1351, at.field_1350, 6, 0.18, 0.18, 0.18, 0.12);
        Abilities.sound(level, at, ModSounds.TOUKA_DETONATE,
                0.9F, 0.9F + player.method_59922().method_43057() * 0.25F);
        Abilities.sound(level, at, ModSounds.TOUKA_ZAP,
                0.5F, 1.15F + player.method_59922().method_43057() * 0.2F);
        // The shard is discarded after the blast in both branches.
        s.method_31472();
    }

    // =======================================================================
    // Shard Volley
    // =======================================================================

    static void rmbShards(class_3222 player, KaguneMotion m, float charge) {
        // Fires four marking shards from the left wing, each piercing once, with damage scaled by
        // charge: 2.4 * min(1.4, 0.85 * charge). charge 1 gives 2.04. charge 2 would give a factor
        // of 1.7, which is capped at 1.4, for 3.36.
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_243 from = tip(player, 0.45);
        class_243 to = aim(player, 24.0);
        float dmg = 2.4F * Math.min(1.4F, charge * 0.85F);
        for (int i = 0; i < 4; i++) {
            float k = i - 1.5F;
            // Yaw offsets are -4.5, -1.5, 1.5 and 4.5 degrees, with pitch alternating -0.8 and
            // 0.8.
            shot(player, from, to, k * 3.0F, i % 2 == 0 ? -0.8F : 0.8F, dmg, 3.1F, 1, true);
        }
        puff(level, player, from, 8);
        Abilities.sound(level, player.method_19538(), ModSounds.SHARD, 1.1F, 1.25F);
    }

    /** Seven shards in a pattern set by the motion; from stage II every other one leaves the right wing. */
    static void volley(class_3222 player, KaguneMotion m) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        // From stage II the odd-numbered shots (1, 3, 5) leave the right wing. Below it, both
        // origins are the left tip.
        boolean twin = Kagune.data(player).getStage().ordinal() >= KaguneStage.II.ordinal();

        class_243 fromL = tip(player, 0.4);
        class_243 fromR = twin ? tipSide(player, -1, 0.35) : fromL;
        class_243 to = aim(player, 24.0);
        switch (m) {
            // The high volley is a vertical column, with pitch offsets from -6.6 to 6.6 in steps
            // of 2.2 and yaw alternating -1 and 1.
            case VOLLEY_HIGH -> {
                for (int i = 0; i < 7; i++) {
                    class_243 from = twin && i % 2 == 1 ? fromR : fromL;
                    shot(player, from, to, i % 2 == 0 ? -1.0F : 1.0F,
                            (i - 3) * 2.2F, VOLLEY_SHARD, 3.0F, 0, true);
                }
            }
            case VOLLEY_DOWN -> {
                // A ring around the aim line.
                for (int i = 0; i < 7; i++) {
                    // The angle step is 2π/7, so each shot sits on a circle 8 degrees around the
                    // aim line; i = 0 gives yaw +8 and pitch 0.
                    double a = i * Math.PI * 2.0 / 7.0;
                    class_243 from = twin && i % 2 == 1 ? fromR : fromL;
                    shot(player, from, to, (float) Math.cos(a) * 8.0F,
                            (float) Math.sin(a) * 8.0F, VOLLEY_SHARD, 2.8F, 0, true);
                }
                // In the air the downward volley lifts her a little.
                if (YamoriMoves.air(player)) {
                    // Keeps 60% of her horizontal speed and raises her vertical speed to at least
                    // 0.32, without slowing a faster rise.
                    player.method_18800(player.method_18798().field_1352 * 0.6,
                            Math.max(player.method_18798().field_1351, 0.32),
                            player.method_18798().field_1350 * 0.6);
                    player.field_6037 = true;
                    player.field_6017 = 0.0F;
                }
            }
            case VOLLEY_RUN -> {
                for (int i = 0; i < 7; i++) {
                    class_243 from = twin && i % 2 == 1 ? fromR : fromL;
                    // The running volley uses a flatter spread in 1.4-degree yaw steps. Its shots
                    // are faster (3.6), deal 2.75 and pierce once.
                    shot(player, from, to, (i - 3) * 1.4F,
                            i % 2 == 0 ? -0.6F : 0.6F, 2.75F, 3.6F, 1, true);
                }
            }
            default -> {
                for (int i = 0; i < 7; i++) {
                    // The default fan steps yaw by 2 degrees from -6 to 6. Outer shots are
                    // slightly slower: 3.1 in the middle, 2.86 at k = ±3.
                    float k = i - 3;
                    class_243 from = twin && i % 2 == 1 ? fromR : fromL;
                    shot(player, from, to, k * 2.0F, i % 2 == 0 ? -0.8F : 0.8F,
                            VOLLEY_SHARD, 3.1F - Math.abs(k) * 0.08F, 0, true);
                }
            }
        }
        puff(level, player, fromL, 8);
        if (twin) puff(level, player, fromR, 6);
        Abilities.sound(level, player.method_19538(), ModSounds.SHARD, 1.25F, 1.15F);
        Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 1.0F, 1.6F);
    }

    /** Builds the charge while the button is held; fires on release or at full charge. */
    static void charge(class_3222 player) {
        UUID id = player.method_5667();
        // If she cannot act, the hold flag is cleared and nothing fires.
        if (!Abilities.usable(player)) { HELD.remove(id); return; }
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.VOLLEY_CHARGE);
        Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_CHARGE, 1.0F, 1.0F);
        Tasks.schedule(level, (lvl, age) -> {
            if (!Abilities.usable(player)) { HELD.remove(id); return true; }
            // k rises linearly to 1 over CHARGE ticks: age 5 gives 0.25, age 10 gives 0.5, and
            // anything from 20 on gives 1.
            float k = Math.min(1.0F, age / (float) CHARGE);
            class_243 t = tip(player, 0.1);
            // Particles at the wing tip grow with the charge.
            lvl.method_14199(Abilities.color(player),
                    t.field_1352, t.field_1351, t.field_1350, 1 + Math.round(k * 4.0F),
                    0.08 + 0.2 * k, 0.08 + 0.2 * k, 0.08 + 0.2 * k, 0.0);
            // Sparks are added once k passes 0.45, on every third tick.
            if (k > 0.45F && age % 3 == 0)
                lvl.method_14199(class_2398.field_29644,
                        t.field_1352, t.field_1351, t.field_1350, 2, 0.15, 0.15, 0.15, 0.08);
            // Fires when the hold is gone or at age 20, passing the k reached so far. Releasing at
            // age 6 gives 0.3, under heavy's 0.35 threshold; releasing at age 10 gives 0.5 and a
            // heavy shot.
            if (!HELD.contains(id) || age >= CHARGE) {
                HELD.remove(id);
                heavy(player, k);
                return true;
            }
            return false;
        });
    }

    /** The charged shot: three electric bolts and a recoil. A weak charge, or no Rc, gives a plain volley. */
    private static void heavy(class_3222 player, float k) {
        GhoulData data = Kagune.data(player);
        // A k below 0.35 falls back to the default volley, and no Rc is spent.
        if (k < 0.35F) {
            volley(player, KaguneMotion.VOLLEY);
            return;
        }
        // Rc is charged only past the threshold and only when freeRc is false, with
        // KaguneTraits.cost applied to a base of 8. If she cannot pay, she gets a hint and fires a
        // plain volley instead.
        if (!Kagune.freeRc(player)
                && !data.tryConsumeRc(KaguneTraits.cost(data, 8.0F))) {
            Kagune.hint(player, "message.bratavo.no_rc");
            volley(player, KaguneMotion.VOLLEY);
            return;
        }
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.VOLLEY_HEAVY);
        // The bolts wait VOLLEY_HEAVY's impact delay after its motion is broadcast, and re-check
        // usable at that point.
        Tasks.later(level, KaguneMotion.VOLLEY_HEAVY.impact(), () -> {
            if (!Abilities.usable(player)) return;
            class_243 from = tip(player, 0.5);
            class_243 to = aim(player, 32.0);
            for (int i = 0; i < 3; i++) {
                // Three bolts at yaw -2.5, 0 and 2.5 degrees, aimed up to 32 blocks out, each
                // dealing 6 at speed 4.2 and piercing 3 bodies.
                UkakuShardEntity bolt = shot(player, from, to, (i - 1) * 2.5F,
                        0.0F, 6.0F, 4.2F, 3, true);
                bolt.setElectric(true);
            }
            // Recoil pushes her back; in the air also slightly up.
            class_243 back = flat(player).method_1021(-1.0);
            // The recoil adds to her velocity: 0.35 backward on the ground, or 0.5 backward plus
            // 0.12 upward in the air.
            boolean air = YamoriMoves.air(player);
            player.method_18799(player.method_18798()
                    .method_1019(back.method_1021(air ? 0.5 : 0.35))
                    .method_1031(0.0, air ? 0.12 : 0.0, 0.0));
            player.field_6037 = true;
            puff(level, player, from, 16);
            level.method_14199(class_2398.field_29644,
                    from.field_1352, from.field_1351, from.field_1350, 12, 0.22, 0.22, 0.22, 0.18);
            Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_HEAVY, 1.3F, 1.0F);
            Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_ZAP, 0.85F, 1.15F);
        });
    }

    // =======================================================================
    // Wing Flare: a burst around her that also sets off her marks and mines.
    // =======================================================================

    static void flareStart(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        // The wind-up length is the motion's own impact value, not the MoveTiming value that
        // execute computed.
        int impact = m.impact();

        Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_CHARGE, 0.7F, 1.5F);
        // Only the air flare hovers her during the wind-up.
        if (m == KaguneMotion.FLARE_AIR) hold(player, m, impact);
        Tasks.schedule(level, (lvl, age) -> {
            if (!Abilities.usable(player)) return true;
            // Before impact, each tick puffs three particles just behind the wing tip. If she
            // becomes unusable first, the task ends without a flare.
            if (age < impact) {
                puff(lvl, player, tip(player, -0.2), 3);
                return false;
            }
            flare(player, m);
            return true;
        });
    }

    static void flare(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        class_243 c = player.method_19538().method_1031(0.0, 1.0, 0.0);
        // The default flare has radius 4, centred 1 above her feet.
        double r = 4.0;
        if (m == KaguneMotion.FLARE_RUN) {
            // Centred ahead of her, and she keeps moving.
            c = c.method_1019(f.method_1021(1.8));
            // The running flare uses a smaller radius and a centre 1.8 ahead, and adds 0.5 along
            // her heading to her speed.
            r = 3.6;
            player.method_18799(player.method_18798().method_1019(f.method_1021(0.5)));
            player.field_6037 = true;
        } else if (m == KaguneMotion.FLARE_AIR) {
            // Centred at her feet; she bounces up.
            c = player.method_19538().method_1031(0.0, 0.2, 0.0);
            class_243 v = player.method_18798();
            // Her vertical speed is set to 0.45 and her horizontal speed is halved.
            player.method_18800(v.field_1352 * 0.5, 0.45, v.field_1350 * 0.5);
            player.field_6037 = true;
            player.field_6017 = 0.0F;
        }
        for (class_1309 e : Abilities.around(player, c, r)) {
            // Bodies hurt for 7 are knocked away from the centre. The air flare gives no lift and
            // instead sets their vertical speed to -0.5, driving them down.
            if (!Abilities.hurt(player, player, e, 7.0F, false)) continue;
            Abilities.push(player, e, c, 1.1, m == KaguneMotion.FLARE_AIR ? 0.0 : 0.4);
            if (m == KaguneMotion.FLARE_AIR) {
                e.method_18800(e.method_18798().field_1352, -0.5, e.method_18798().field_1350);
                e.field_6037 = true;
            }
            e.method_5639(3.0F);
            // The squared distance is compared with 6.25, so only bodies whose centre is within
            // 2.5 of the flare centre get the 30-tick effect.
            if (e.method_5829().method_1005().method_1025(c) < 2.5 * 2.5)
                e.method_37222(new class_1293(class_1294.field_5919, 30, 0), player);
        }
        Fx.ring(level, hue(player), c, r);

        level.method_14199(Abilities.color(player),
                c.field_1352, c.field_1351, c.field_1350, 40, r * 0.35, 0.5, r * 0.35, 0.05);
        level.method_14199(Kagune.dust(-1560502, 0.8F),
                c.field_1352, c.field_1351, c.field_1350, 18, r * 0.3, 0.4, r * 0.3, 0.06);

        Abilities.sound(level, c, ModSounds.TOUKA_FLARE, 1.3F, 1.0F);
        // Her marks and mines within 12 blocks go off nearest first, two per tick.
        List<UkakuShardEntity> fuse = new ArrayList<>(level.method_8390(
                UkakuShardEntity.class,
                player.method_5829().method_1014(12.0),
                s1 -> (s1.mode() == 1 || s1.mode() == 2) && s1.method_24921() == player));
        // Sorted by squared distance to her, nearest first.
        fuse.sort(Comparator.comparingDouble(s1 -> s1.method_5858(player)));
        for (int i = 0; i < fuse.size(); i++) {
            UkakuShardEntity s = fuse.get(i);
            // The delay 1 + i / 2 uses integer division: shards 0 and 1 go off at tick 1, shards 2
            // and 3 at tick 2, and so on. Each shard is re-checked at its tick, because an earlier
            // step may already have removed it.
            Tasks.later(level, 1 + i / 2, () -> {
                if (s.method_5805() && Abilities.usable(player)) detonate(player, s);
            });
        }
    }

    // =======================================================================
    // Shard Mines: shards lobbed onto the ground that wait for someone.
    // =======================================================================

    public static final int MINE_LIFE = 100;
    /** Most mines she may have laid at once; the oldest fades first. */
    private static final int MINES_MAX = 16;

    static void mines(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        int impact = m.impact();
        // The air mines hover her until impact, like the air flare.
        if (m == KaguneMotion.MINES_AIR) hold(player, m, impact);

        Tasks.later(level, impact, () -> {
            if (!Abilities.usable(player)) return;
            Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_SCATTER, 1.1F, 1.0F);
            if (m == KaguneMotion.MINES_RUN) {
                // One mine a tick behind her for eight ticks.
                Tasks.schedule(level, (lvl, age) -> {
                    // The running trail lasts eight ticks, ages 0 to 7, with one mine per tick.
                    if (!Abilities.usable(player) || age >= 8) return true;
                    class_243 f = flat(player);
                    // side is perpendicular to her heading, scaled by a random value from -1.2 to
                    // 1.2. The target is 1.4 behind her and raised 0.5 before ground looks for the
                    // floor under it.
                    class_243 side = new class_243(-f.field_1350, 0.0, f.field_1352).method_1021(
                            (player.method_59922().method_43058() - 0.5) * 2.4);
                    class_243 at = ground(player, player.method_19538().method_1020(f.method_1021(1.4))
                            .method_1019(side).method_1031(0.0, 0.5, 0.0));
                    // Trail mines take 6 ticks to land and are thrown from just behind her wing
                    // tip.
                    lob(player, tip(player, -0.3), at, 6);
                    return false;
                });
                return;
            }
            boolean air = m == KaguneMotion.MINES_AIR;
            class_243 f = flat(player);
            class_243 from = tip(player, 0.6);
            // In the air, the fan is centred on the floor under her rather than on her mid-air
            // position.
            class_243 center = air ? ground(player, player.method_19538()) : player.method_19538();
            for (int i = 0; i < 6; i++) {
                // A fan ahead of her, each lobbed to its own spot on the floor.
                double a = Math.toRadians(-55.0 + i * 22.0 + (player.method_59922().method_43058() - 0.5) * 8.0);
                // Alternate mines land about 2.2 or 3.5 blocks away, plus up to 0.5 at random.
                double d = 2.2 + (i % 2) * 1.3 + player.method_59922().method_43058() * 0.5;
                // Rotates the flat heading f by angle a around the vertical axis.
                class_243 dir = new class_243(f.field_1352 * Math.cos(a) - f.field_1350 * Math.sin(a), 0.0,
                        f.field_1350 * Math.cos(a) + f.field_1352 * Math.sin(a));
                lob(player, from, ground(player, center.method_1019(dir.method_1021(d)).method_1031(0.0, 0.5, 0.0)),
                        air ? 7 : 8);
            }
            // She hops back and up from the field she laid.
            class_243 v = player.method_18798();
            // The hop replaces her velocity with 30% of it minus 0.85 along her heading, and sets
            // a vertical speed of at least 0.38 (0.25 in the air).
            player.method_18800(v.field_1352 * 0.3 - f.field_1352 * 0.85,
                    Math.max(v.field_1351, air ? 0.25 : 0.38),
                    v.field_1350 * 0.3 - f.field_1350 * 0.85);
            player.field_6037 = true;
            player.field_6017 = 0.0F;
            puff(level, player, from, 12);
            Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 1.2F, 0.9F);
        });
    }

    /**
     * Throws a mine from {@code from} so it lands at {@code to} after {@code ticks},
     * the vertical speed compensating for gravity. Over the cap the oldest mine fades.
     */
    private static void lob(class_3222 player, class_243 from, class_243 to, int ticks) {
        class_3218 level = player.method_51469();
        // Counts her mode-2 and mode-4 shards within 48 blocks of her. Mines farther away do not
        // count toward MINES_MAX.
        List<UkakuShardEntity> laid = new ArrayList<>(level.method_8390(
                UkakuShardEntity.class,
                player.method_5829().method_1014(48.0),
                s1 -> (s1.mode() == 2 || s1.mode() == 4) && s1.method_24921() == player));
        // Fades the highest-age mines until there is room for one more, so at most MINES_MAX
        // remain after this throw.
        while (laid.size() >= MINES_MAX) {
            UkakuShardEntity oldest = laid.stream()
                    .max(Comparator.comparingInt(UkakuShardEntity::age)).orElseThrow();
            oldest.fade();
            laid.remove(oldest);
        }
        // The mine carries 5 damage, which mineTripped reads back through getDamage. setMode(4,
        // MINE_LIFE) is applied before launch.
        UkakuShardEntity s = new UkakuShardEntity(level, player, 5.0F, 0);
        s.method_5814(from.field_1352, from.field_1351, from.field_1350);
        s.setMode(4, MINE_LIFE);
        double t = ticks;
        class_243 d = to.method_1020(from);
        // Horizontal speed is distance divided by ticks. The vertical part adds 0.06 * (1 + 2 +
        // ... + t), the total that a loss of 0.06 per tick would remove over t ticks. Example: t =
        // 8 and a drop of 2 gives (-2 + 2.16) / 8 = 0.02.
        s.method_18800(d.field_1352 / t, (d.field_1351 + 0.06 * t * (t + 1.0) / 2.0) / t, d.field_1350 / t);
        level.method_8649(s);
    }

    /**
     * detonate takes the area branch for any shard that is not in mode 1.
     */
    public static void mineExpired(class_3222 player, UkakuShardEntity s) {
        detonate(player, s);
    }

    /** Someone stepped on a mine: it hurts, marks and slows them, then is gone. */
    public static void mineTripped(class_3222 player, UkakuShardEntity s, class_1309 target) {
        class_3218 level = player.method_51469();
        class_243 at = s.method_19538();
        // The damage, a mark 0.5 above the mine and a 30-tick effect at amplifier 1 apply only if
        // hurt succeeds. The particles, sound and removal happen either way.
        if (Abilities.hurt(player, s, target, s.getDamage(), true)) {
            mark(player, target, at.method_1031(0.0, 0.5, 0.0));
            target.method_37222(new class_1293(class_1294.field_5909, 30, 1), player);
            Abilities.blood(level, target);
        }
        level.method_14199(Abilities.color(player),
                at.field_1352, at.field_1351 + 0.2, at.field_1350, 10, 0.15, 0.2, 0.15, 0.08);
        Abilities.sound(level, at, ModSounds.TOUKA_MINE,
                1.0F, 1.0F + player.method_59922().method_43057() * 0.2F);
        s.method_31472();
    }

    // =======================================================================
    // Feather Anchor: a roped shard. On a block it reels her in; on a body it
    // drags the body to her.
    // =======================================================================

    /** Fires the anchor at the locked target if it is still alive and within 34 blocks, else at whatever she aims at. */
    static void anchor(class_3222 player, KaguneMotion m, class_1309 locked) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_243 from = tip(player, 0.6);
        // The cast-time lock is kept only while it is alive and within 34. Otherwise she re-aims
        // with a 30-block range, and with no body found the shard flies at the aim point.
        class_1309 target = locked != null && locked.method_5805() && locked.method_5739(player) < 34.0
                ? locked : Abilities.aimed(player, 30.0);
        class_243 to = target != null ? target.method_5829().method_1005() : aim(player, 30.0);
        // The anchor shard deals 4 at speed 3.4, with no pierce and no marking. anchorEntity adds
        // the marks instead.
        UkakuShardEntity s = shot(player, from, to, 0.0F, 0.0F, 4.0F, 3.4F, 0, false);
        s.seek = target;
        s.anchor = true;
        // seek, anchor and life are set on the shard after it has already been spawned.
        s.life = 10;
        puff(level, player, from, 8);
        Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_ANCHOR, 1.2F, 1.0F);
        // The rope follows the shard while it flies.
        Tasks.schedule(level, (lvl, age) -> {
            // The rope is drawn each tick up to age 12 while the shard still exists.
            if (!s.method_5805() || age > 12 || !Abilities.usable(player)) return true;
            line(lvl, player, tip(player, 0.3), s.method_19538());
            return false;
        });
    }

    /** The anchor struck a block: she is pulled toward it, and popped up when she arrives. */
    public static void anchorBlock(class_3222 player, UkakuShardEntity s, class_243 at) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, at, ModSounds.SHARD, 1.0F, 0.9F);
        Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_PULL, 1.2F, 1.0F);
        level.method_14199(Abilities.color(player),
                at.field_1352, at.field_1351, at.field_1350, 10, 0.15, 0.15, 0.15, 0.06);
        // The reel speed cap is 1.9 when method_5624 is true, else 1.5.
        double speed = player.method_5624() ? 1.9 : 1.5;
        Tasks.schedule(level, (lvl, age) -> {
            // The pull stops after 16 ticks even if she never arrives.
            if (!Abilities.usable(player) || age > 16) return true;
            class_243 to = at.method_1020(player.method_19538().method_1031(0.0, 0.9, 0.0));
            // She is pulled from 0.9 above her feet toward the hit point. With a cap of 1.5, d = 4
            // gives min(1.5, 2.3) = 1.5, and d = 2 gives 1.3.
            double d = to.method_1033();
            line(lvl, player, tip(player, 0.3), at);
            player.field_6017 = 0.0F;
            // Under 1.6 blocks the pull ends: her velocity drops to 30% of its value and gains
            // 0.45 upward.
            if (d < 1.6) {
                player.method_18799(player.method_18798().method_1021(0.3).method_1031(0.0, 0.45, 0.0));
                player.field_6037 = true;
                return true;
            }
            // Slower the closer she gets, capped at the reel speed.
            player.method_18799(to.method_1029().method_1021(
                    Math.min(speed, d * 0.5 + 0.3)));
            player.field_6037 = true;
            return false;
        });
    }

    /** The anchor struck a body: two marks and a stun, then it is dragged toward her. */
    public static void anchorEntity(class_3222 player, UkakuShardEntity s, class_1309 target) {
        class_3218 level = player.method_51469();
        // The marks and the 10-tick stun land only if hurt succeeds. The drag below runs either
        // way.
        if (Abilities.hurt(player, s, target, 4.0F, false)) {
            class_243 c = target.method_5829().method_1005();
            mark(player, target, c.method_1031(0.0, 0.3, 0.0));
            mark(player, target, c.method_1031(0.0, -0.3, 0.0));
            Abilities.stun(target, 10);
            Abilities.blood(level, target);
        }
        Abilities.sound(level, target.method_19538(), ModSounds.TOUKA_PULL, 1.2F, 1.15F);
        Tasks.schedule(level, (lvl, age) -> {
            // The drag runs for up to 10 ticks and ends early if the target dies.
            if (!target.method_5805() || !Abilities.usable(player) || age > 10) return true;
            class_243 to = player.method_19538().method_1020(target.method_19538());
            double d = to.method_1033();
            line(lvl, player, tip(player, 0.3), target.method_5829().method_1005());
            // Within 2 blocks of her, the target is stopped dead.
            if (d < 2.0) {
                target.method_18799(class_243.field_1353);
                target.field_6037 = true;
                return true;
            }
            // Speed toward her is min(1.3, 0.45 * d) plus 0.08 of lift: d = 5 gives 1.3, and d =
            // 2.5 gives 1.125.
            class_243 v = to.method_1029().method_1021(Math.min(1.3, d * 0.45));
            target.method_18800(v.field_1352, v.field_1351 + 0.08, v.field_1350);
            target.field_6037 = true;
            return false;
        });
    }

    /**
     * A missed anchor leaves only a small puff of its trail particles, and only when the shard is
     * in a server world.
     */
    public static void anchorMissed(UkakuShardEntity s) {
        if (s.method_37908() instanceof class_3218 level)
            level.method_14199(s.trail(), s.method_23317(), s.method_23318(), s.method_23321(),
                    6, 0.1, 0.1, 0.1, 0.03);
    }

    /** Particle rope from {@code a} to {@code b}, at most 80 particles. */
    private static void line(class_3218 level, class_3222 player, class_243 a, class_243 b) {
        // Draws about 2.5 particles per block, capped at 80: 10 blocks gives 25, and 32 or more
        // gives 80. Points run from k = 1 to n, so a itself gets none; under 0.4 blocks n is 0 and
        // nothing is drawn.
        int n = Math.min(80, (int) (a.method_1022(b) * 2.5));
        for (int k = 1; k <= n; k++) {
            class_243 q = a.method_35590(b, k / (double) n);
            level.method_14199(Abilities.color(player), q.field_1352, q.field_1351, q.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    // =======================================================================
    // Wing Comet: she launches up, then dives at what she is looking at.
    // =======================================================================

    static void comet(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        if (m != KaguneMotion.COMET_AIR) {
            // From the ground she first leaps; the running version also carries her forward.
            boolean run = m == KaguneMotion.COMET_RUN;
            // 0.017453292 is π/180, turning yaw degrees into radians. -sin and cos then give her
            // forward heading, the same frame used by shot and tip.
            float yaw = player.method_36454() * 0.017453292F;
            double fwd = run ? 0.75 : 0.0;
            // The standing leap is 1.05 up with no forward speed; the running leap is 0.8 up and
            // 0.75 forward.
            player.method_18800(-class_3532.method_15374(yaw) * fwd,
                    run ? 0.8 : 1.05, class_3532.method_15362(yaw) * fwd);
            player.field_6037 = true;
            player.field_6017 = 0.0F;
            Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_BEAT, 1.1F, 0.9F);
            class_243 at = player.method_19538();
            level.method_14199(Abilities.color(player),
                    at.field_1352, at.field_1351 + 0.1, at.field_1350, 18, 0.6, 0.05, 0.6, 0.04);
        } else {
            // In the air there is no leap; she hovers until the dive starts.
            hold(player, m, m.impact());
        }
        // The dive starts after at least one tick, even if impact is 0.
        Tasks.later(level, Math.max(1, m.impact()), () -> dive(player));
    }

    private static void dive(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();

        // Dive at the aim point; if that isn't steep enough, dive forward and down instead.
        class_243 eye = player.method_33571();
        class_243 way = aim(player, 26.0).method_1020(eye);
        // The aim counts as too shallow when its vertical part is above -0.35 of its length, i.e.
        // less than about 20 degrees down. The fallback, flat * 1.6 plus 1 down, dives at about 32
        // degrees.
        if (way.field_1351 > -0.35 * way.method_1033()) way = flat(player).method_1021(1.6).method_1031(0.0, -1.0, 0.0);
        class_243 dir = way.method_1029();
        // done records each body struck during the dive and is handed to land, where those bodies
        // take less damage.
        Set<Integer> done = new HashSet<>();
        Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_DIVE, 1.3F, 1.0F);

        Tasks.schedule(level, (lvl, age) -> {
            if (!Abilities.usable(player)) return true;
            player.field_6017 = 0.0F;
            // Ends on ground, a wall or water, or after 25 ticks.
            if (age > 1 && (player.method_24828() || player.field_5976 || player.method_5799()) || age > 25) {
                land(player, done);
                return true;
            }

            // Her velocity is overwritten every tick to 1.75 along dir, so the dive path stays
            // straight.
            player.method_18799(dir.method_1021(1.75));
            player.field_6037 = true;

            class_243 c = player.method_19538().method_1031(0.0, 0.9, 0.0);
            lvl.method_14199(Abilities.color(player),
                    c.field_1352, c.field_1351, c.field_1350, 6, 0.25, 0.35, 0.25, 0.01);
            lvl.method_14199(Kagune.dust(-1560502, 0.8F),
                    c.field_1352, c.field_1351 + 0.6, c.field_1350, 2, 0.15, 0.15, 0.15, 0.01);

            // Each body is struck at most once on the way down.
            for (class_1309 e : Abilities.around(player, c, 1.9)) {
                if (!done.add(e.method_5628())) continue;
                // Each body takes 7 damage and gets 0.8 along the dive added to its velocity. Its
                // id is recorded even if hurt fails.
                Abilities.hurt(player, player, e, 7.0F, true);
                e.method_18799(e.method_18798().method_1019(dir.method_1021(0.8)));
                e.field_6037 = true;
            }
            return false;
        });
    }

    /** The landing: a shockwave that burns the marks it finds; bodies already hit in the dive take less. */
    private static void land(class_3222 player, Set<Integer> done) {
        class_3218 level = player.method_51469();
        class_243 at = player.method_19538();
        // Keeps 15% of her horizontal speed, zeroes her vertical speed, then adds 0.3 upward.
        player.method_18799(player.method_18798().method_18805(0.15, 0.0, 0.15).method_1031(0.0, 0.3, 0.0));
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        // Keep cancelling fall damage for a few ticks after landing.
        Tasks.schedule(level, (l, a) -> {
            // Runs until age 8 or until she dies.
            if (!player.method_5805() || a > 8) return true;
            player.field_6017 = 0.0F;
            return false;
        });
        Abilities.sound(level, at, ModSounds.TOUKA_LAND, 1.5F, 1.0F);
        Fx.ring(level, hue(player), at.method_1031(0.0, 0.15, 0.0), 3.5);
        level.method_14199(Abilities.color(player),
                at.field_1352, at.field_1351 + 0.2, at.field_1350, 40, 1.6, 0.1, 1.6, 0.08);
        level.method_14199(Kagune.dust(-1560502, 0.8F),
                at.field_1352, at.field_1351 + 0.2, at.field_1350, 16, 1.2, 0.1, 1.2, 0.04);

        for (class_1309 e : Abilities.around(player, at, 3.5)) {
            // Marks are burned before the hit, so they are gone even if hurt fails. Example: a
            // body struck in the dive with two marks takes 4 + 2 * 2.5 = 9, and an unstruck body
            // with none takes 6.
            int burned = burn(player, e);
            Abilities.hurt(player, player, e,
                    (done.contains(e.method_5628()) ? 4.0F : 6.0F) + 2.5F * burned, true);
            Abilities.push(player, e, at, 0.9, 0.55);
        }
    }

    /** Consumes all her marks in the target; returns how many there were. */
    private static int burn(class_3222 player, class_1309 target) {
        // Unlike tear, burn deals no damage itself; it returns the count for land to add.
        List<UkakuShardEntity> have = marks(player, target);
        for (UkakuShardEntity s : have) {
            player.method_51469().method_14199(class_2398.field_29644,
                    s.method_23317(), s.method_23318(), s.method_23321(), 4, 0.05, 0.05, 0.05, 0.1);
            s.method_31472();
        }
        return have.size();
    }

    /** With three or more marks in the target, three are spent for a hit and a stun. */
    public static void overloadMarks(class_3222 player, class_1309 target) {
        if (!target.method_5805()) return;
        List<UkakuShardEntity> have = marks(player, target);
        if (have.size() < 3) return;
        class_3218 level = player.method_51469();
        // Removes the first three in search order, not necessarily the oldest. Any marks beyond
        // three stay in place.
        for (int i = 0; i < 3; i++) have.get(i).method_31472();
        class_243 c = target.method_5829().method_1005();
        // 4.5 damage and a 12-tick stun, applied after the three marks are removed.
        Abilities.hurt(player, player, target, 4.5F, true);
        Abilities.stun(target, 12);
        Fx.cast(level, KaguneKind.TOUKA, 4, c, player.method_36454(), 0.0F, 0.0F, 1.25F, 8);
        level.method_14199(class_2398.field_29644,
                c.field_1352, c.field_1351, c.field_1350, 16, 0.35, 0.4, 0.35, 0.25);
        level.method_14199(Kagune.dust(-51622, 1.0F),
                c.field_1352, c.field_1351, c.field_1350, 14, 0.3, 0.35, 0.3, 0.05);
        Abilities.sound(level, c, ModSounds.TOUKA_ZAP, 1.1F, 1.2F);
        Abilities.sound(level, c, ModSounds.TOUKA_DETONATE, 0.9F, 1.15F);
    }

    /**
     * Electric contact gives a 6-tick stun plus spark particles and a sound, with no damage here.
     * Dead targets are ignored.
     */
    public static void electricHit(class_3222 player, class_1309 target) {
        if (!target.method_5805()) return;
        Abilities.stun(target, 6);
        class_3218 level = player.method_51469();
        level.method_14199(class_2398.field_29644, target.method_23317(), target.method_23323(0.5),
                target.method_23321(), 10, 0.25, 0.3, 0.25, 0.18);
        Abilities.sound(level, target.method_19538(), ModSounds.TOUKA_ZAP, 0.85F, 1.2F);
    }

    // =======================================================================
    // Shard Flurry: a short guarded wind-up, a dash, then three waves of
    // homing shards on the motion's "shot" cues.
    // =======================================================================

    static void flurry(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        UUID id = player.method_5667();
        // Clearing HELD stops a pending volley from this player from turning into a charge.
        HELD.remove(id);
        // A fresh counter opens the absorb window; cocooned increments it until age 6 collects it.
        COCOON.put(id, new int[1]);
        boolean air = m == KaguneMotion.SHARD_FLURRY_AIR;
        boolean run = m == KaguneMotion.SHARD_FLURRY_RUN;
        // Hits absorbed during the wind-up, each one an extra shard on the finisher.
        int[] parryBonus = {0};
        Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 1.1F, 0.9F);
        Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_CHARGE, 0.7F, 1.25F);
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) {
                COCOON.remove(id);
                return true;
            }
            player.field_6017 = 0.0F;
            // During an airborne wind-up, horizontal speed decays by 25% per tick and sinking is
            // capped at 0.05.
            if (age < 6 && air && !player.method_24828()) {
                class_243 v = player.method_18798();
                player.method_18800(v.field_1352 * 0.75, Math.max(v.field_1351, -0.05), v.field_1350 * 0.75);
                player.field_6037 = true;
            }
            if (age == 6) {
                // Removing the entry at age 6 closes the absorb window. The bonus is capped at 4.
                int[] absorbed = COCOON.remove(id);
                parryBonus[0] = absorbed == null ? 0 : Math.min(4, absorbed[0]);
                // into = 6 backdates the cut's start to the cast tick, so its timing windows count
                // from when the flurry began.
                open(player, m, 5.5F, age);
                class_243 f = flat(player);
                class_243 at = player.method_19538().method_1031(0.0, 1.2, 0.0);
                if (air) {
                    class_243 v = player.method_18798();
                    player.method_18800(v.field_1352 * 0.5 + f.field_1352 * 0.35, 0.58,
                            v.field_1350 * 0.5 + f.field_1350 * 0.35);
                    Abilities.sound(l, at, ModSounds.TOUKA_BEAT, 1.2F, 1.15F);
                } else {
                    // On the ground the dash replaces her velocity: 1.15 along her heading (1.45
                    // when running) plus 0.22 up.
                    player.method_18799(f.method_1021(run ? 1.45 : 1.15).method_1031(0.0, 0.22, 0.0));
                    Abilities.sound(l, at, ModSounds.UKAKU_DASH, 1.15F, 1.25F);
                }
                player.field_6037 = true;
                Abilities.sound(l, at, ModSounds.TOUKA_ZAP, 1.0F, 1.1F);
                Abilities.sound(l, at, ModSounds.UKAKU_SWING, 1.2F, 1.2F);
                Fx.cast(l, KaguneKind.TOUKA, 45, at.method_1019(f.method_1021(1.1)), player.method_36454(),
                        class_3532.method_15363(player.method_36455(), -40.0F, 40.0F), air ? 12.0F : -14.0F, 1.75F, 10);
                Impact.shake(player, 0.35F);
            } else if (age >= 7 && age <= 24) {
                class_243 v = player.method_18798();
                if (air) {
                    player.method_18800(v.field_1352 * 0.72, 0.02, v.field_1350 * 0.72);
                    player.field_6037 = true;
                } else if (age >= 9 && age <= 12) {
                    player.method_18800(v.field_1352 * 0.74, v.field_1351, v.field_1350 * 0.74);
                    player.field_6037 = true;
                }
            }
            // Shot ticks come from the motion's cues, defaulting to 14, 18 and 22. binarySearch
            // only finds the age if hail is sorted ascending, and the index it finds is the wave
            // number.
            int[] hail = MoveTiming.cue(KaguneKind.TOUKA, m, "shot", 14, 18, 22);
            int beat = Arrays.binarySearch(hail, age);
            if (beat >= 0) {
                // The last cue is the finisher; the earlier waves are numbered 0 and 1.
                boolean finisher = beat == hail.length - 1;
                class_243 to = aim(player, 26.0);
                class_243 f = flat(player);
                class_243 chest = player.method_19538().method_1031(0.0, 1.35, 0.0);
                // Wave 0, wave 1 and the finisher use pitch -2, -3 and -1.5, with spreads of
                // ±20/±8, ±22/±9 and ±18/±7 degrees.
                float basePitch = finisher ? -1.5F : beat == 1 ? -3.0F : -2.0F;
                float[] spreads = finisher ? new float[]{-18.0F, -7.0F, 7.0F, 18.0F}
                        : beat == 0 ? new float[]{-20.0F, -8.0F, 8.0F, 20.0F}
                        : new float[]{-22.0F, -9.0F, 9.0F, 22.0F};
                for (int i = 0; i < spreads.length; i++) {
                    // The first two shots leave the left wing and the last two the right.
                    int side = i < spreads.length / 2 ? 1 : -1;
                    class_243 from = tipSide(player, side, 0.45);
                    UkakuShardEntity s = shot(player, from, to, spreads[i], basePitch + (i % 2 == 0 ? -2.0F : 2.0F),
                            finisher ? 2.1F : 1.75F, finisher ? 2.8F : 2.55F, finisher ? 1 : 0, true);
                    // Each shot steers toward the aim point fixed for this wave. Finisher shots
                    // turn harder (0.28), pierce once, deal 2.1 at speed 2.8 and are flagged
                    // stormOverload.
                    s.steerTarget = to;
                    s.steerTurn = finisher ? 0.28F : 0.24F;
                    s.stormOverload = finisher;
                    // Bonus shards are added once, alongside the first finisher shot, one per
                    // absorbed hit. They fan 16 degrees apart around 0 (three give -16, 0 and 16)
                    // and alternate wings.
                    if (finisher && i == 0 && parryBonus[0] > 0) {
                        for (int b = 0; b < parryBonus[0]; b++) {
                            float ang = (b - (parryBonus[0] - 1) * 0.5F) * 16.0F;
                            UkakuShardEntity bonus = shot(player, tipSide(player, b % 2 == 0 ? 1 : -1, 0.5), to, ang,
                                    -8.0F, 2.1F, 2.9F, 1, true);
                            bonus.steerTarget = to;
                            bonus.steerTurn = 0.28F;
                            bonus.stormOverload = true;
                        }
                    }
                }
                puff(l, player, tipSide(player, 1, 0.4), 6);
                puff(l, player, tipSide(player, -1, 0.4), 6);
                // The pitch rises by wave age: 1.15 at 14, 1.25 at 18, otherwise 1.35.
                Abilities.sound(l, chest, ModSounds.SHARD, 1.15F, age == 14 ? 1.15F : age == 18 ? 1.25F : 1.35F);
                Abilities.sound(l, chest, ModSounds.UKAKU_FLAP, 0.9F, 1.3F);
                if (finisher) {
                    Fx.cast(l, KaguneKind.TOUKA, 45, chest.method_1019(f.method_1021(0.9)), player.method_36454(),
                            class_3532.method_15363(player.method_36455(), -45.0F, 45.0F), 0.0F, 2.15F, 11);
                    Abilities.sound(l, chest, ModSounds.TOUKA_ZAP, 1.15F, 1.25F);
                    // The finisher pushes her back 0.28 against her heading.
                    player.method_18799(player.method_18798().method_1019(f.method_1021(-0.28)));
                    player.field_6037 = true;
                    Impact.shake(player, 0.45F);
                }
            }
            // At age 29 the task ends and the COCOON entry is removed again.
            if (age >= 29) {
                COCOON.remove(id);
                return true;
            }
            return false;
        });
    }

    /** Players in the flurry's wind-up, with the count of hits absorbed so far. */
    private static final Map<UUID, int[]> COCOON = new HashMap<>();

    /**
     * During the flurry's wind-up, a hit from another attacker is absorbed and
     * counted (at most four). Returns whether it was.
     */
    public static boolean cocooned(class_3222 player, class_1282 source) {
        int[] took = COCOON.get(player.method_5667());
        // Nothing is absorbed when she has no open window, when the source has no attacker
        // (method_5529 is null), or when she is the attacker.
        if (took == null || source.method_5529() == null || source.method_5529() == player) return false;
        // The count stops at 4; further hits are still absorbed but add nothing to the bonus.
        took[0] = Math.min(4, took[0] + 1);
        class_3218 level = player.method_51469();
        class_243 c = player.method_19538().method_1031(0.0, 1.1, 0.0);
        level.method_14199(Abilities.color(player),
                c.field_1352, c.field_1351, c.field_1350, 10, 0.35, 0.45, 0.35, 0.08);
        level.method_14199(class_2398.field_29644,
                c.field_1352, c.field_1351, c.field_1350, 8, 0.3, 0.4, 0.3, 0.15);
        Abilities.sound(level, c, ModSounds.TOUKA_KAKUJA_MIRROR, 1.0F,
                1.1F + player.method_59922().method_43057() * 0.2F);
        return true;
    }

    /**
     * Pushes the target away from her position with small strengths.
     */
    public static void ringCut(class_3222 player, UkakuShardEntity s, class_1309 target) {
        Abilities.push(player, target, player.method_19538(), 0.35, 0.1);
    }

    // =======================================================================
    // Wing beat: a mid-air jump.
    // =======================================================================

    /** Beats used since she last touched the ground. */
    private static final Map<UUID, Integer> BEATS = new HashMap<>();

    /**
     * A mid-air wing beat that lifts her and nudges her forward. One per fall,
     * two from stage II; each costs Rc. The count resets when she lands.
     */
    public static void beat(class_3222 player) {
        GhoulData data = Kagune.data(player);
        UUID id = player.method_5667();
        // Every guard must pass: she can act, is of this kind, has kakuja off, is off the ground,
        // and the remaining player-state checks are all false.
        if (!Abilities.usable(player) || data.getKind() != KaguneKind.TOUKA
                || data.isKakujaActive() || player.method_24828()
                || player.method_5799() || player.method_31549().field_7479 || player.method_5765()) {
            return;
        }
        // One beat per airborne spell below stage II, two from stage II.
        int most = data.getStage().ordinal() >= KaguneStage.II.ordinal() ? 2 : 1;
        int used = BEATS.getOrDefault(id, 0);
        if (used >= most) return;
        // Rc is paid only after the count check, so a refused beat costs nothing. The base cost is
        // 3, through KaguneTraits.cost.
        if (!Kagune.freeRc(player) && !data.tryConsumeRc(KaguneTraits.cost(data, 3.0F)))
            return;
        BEATS.put(id, used + 1);
        class_3218 level = player.method_51469();
        // The reset task starts only on the first beat; later beats rely on that same task.
        if (used == 0) {
            // Reset on landing, death, or after 600 ticks.
            Tasks.schedule(level, (lvl, age) -> {
                // age > 2 skips the first ticks, so the ground check cannot clear the count right
                // after the beat. The 600-tick limit ends the wait regardless.
                if (age > 2 && (player.method_24828() || !player.method_5805() || age > 600)) {
                    BEATS.remove(id);
                    return true;
                }
                return false;
            });
        }

        class_243 v = player.method_18798();
        class_243 f = flat(player);
        // Her vertical speed is set to 0.62; horizontal speed keeps 60% and gains 0.25 along her
        // heading.
        player.method_18800(v.field_1352 * 0.6 + f.field_1352 * 0.25,
                0.62, v.field_1350 * 0.6 + f.field_1350 * 0.25);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        Kagune.broadcastMotion(player, KaguneMotion.WING_BEAT);

        class_243 t = tip(player, -0.3);
        level.method_14199(Abilities.color(player),
                t.field_1352, t.field_1351 - 0.6, t.field_1350, 10, 0.4, 0.15, 0.4, 0.02);
        Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_BEAT, 1.1F,
                0.95F + player.method_59922().method_43057() * 0.1F);
    }

    /** The floor under {@code at} (searched from 2 above to 12 below), or {@code at} itself if there is none. */
    private static class_243 ground(class_3222 player, class_243 at) {
        // Casts a block ray downward from 2 above to 12 below. On a miss the point comes back
        // unchanged, so a mine aimed over a deeper drop flies to the aimed point itself.
        class_239 hit = player.method_51469().method_17742(new class_3959(
                at.method_1031(0.0, 2.0, 0.0), at.method_1031(0.0, -12.0, 0.0),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        return hit.method_17783() == class_239.class_240.field_1333
                ? at : hit.method_17784();
    }

    /** Her look direction flattened to the horizontal; falls back to her yaw when looking straight up or down. */
    private static class_243 flat(class_3222 player) {
        class_243 look = player.method_5720();
        class_243 f = new class_243(look.field_1352, 0.0, look.field_1350);
        // A squared length under 0.0001 (a length under 0.01) means she is looking nearly straight
        // up or down. The fallback is the unit vector for pitch 0 at her yaw.
        return f.method_1027() < 0.0001 ? class_243.method_1030(0.0F, player.method_36454())
                : f.method_1029();
    }
}
