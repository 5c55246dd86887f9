/*
 * Drives a set of kagune moves and heavy attacks, most of them as a per-tick task whose lambda
 * captures its own arrays and id sets and returns true once the move is over. execute maps an
 * ability id to one move, and refusal names the ground condition the sling needs; stitches and
 * counter are separate entry points. The moves share helpers: sighted picks a target, flat and
 * right give horizontal directions, floor finds the ground, hold drags a body toward a point and
 * records it in DRAGGED, tumble follows a launched body, and rope draws dust lines. Heavy blows
 * use CUTS, keyed by player UUID: open must arm a cut before swept or heavySelf can land it, and
 * clear wipes every armed cut.
 */
package com.bratavo.ghoul;

import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Rize's kagune abilities and heavy attacks. Every move runs server-side as a scheduled
 * task; every real hit goes through {@link Abilities#hurt} and then drives blood, sound,
 * effects and knockback on the victim.
 */
public final class RizeMoves {

    public static final double SLING_RANGE = 18.0D;

    private RizeMoves() {}

    // ---------------------------------------------------------------------------------- table

    /**
     * The sling needs ground to brace on at both sides; without it the move is refused
     * with a message key.
     */
    static String refusal(class_3222 player, Abilities.Def def) {
        // Both sides must yield a support point, and SlingPath.support returns null where there is
        // none. A null return from this method means the move may go ahead, and every other motion
        // passes this check unrefused.
        if (def.motion() == KaguneMotion.RIZE_SLING
                && (SlingPath.support(player, -1) == null || SlingPath.support(player, 1) == null)) {
            return "message.bratavo.rize_ground_required";
        }
        return null;
    }

    static boolean execute(class_3222 player, Abilities.Def def) {
        // Dispatches on the ability id. Each of the six listed ids starts its move and reports
        // true; any other id yields false and starts nothing.
        return switch (def.id()) {
            case "rize_sling" -> { sling(player); yield true; }
            case "rize_impale" -> { impale(player); yield true; }
            case "rize_stabs" -> { stabs(player); yield true; }
            case "rize_snatch" -> { snatch(player); yield true; }
            case "rize_embrace" -> { embrace(player); yield true; }
            case "rize_pounce" -> { pounce(player); yield true; }
            default -> false;
        };
    }

    /** How many limbs are out for the current kind and stage, never fewer than two. */
    private static int limbs(class_3222 player) {
        GhoulData data = Kagune.data(player);
        return Math.max(2, data.getKind().count(data.getStage()));
    }

    /** A small burst of block debris at the player's back where the kagune breaks out. */
    public static void breaksOut(class_3218 level, class_3222 player) {
        // A yaw-only direction built from the body yaw and flipped by -1, so the burst sits behind
        // the back rather than in front.
        class_243 forward = class_243.method_1030(0.0F, player.field_6283).method_1021(-1.0D);
        // Raised 0.85 and moved 0.2 along the reversed facing, which puts the point just behind
        // the player at roughly shoulder height.
        class_243 shoulder = player.method_19538().method_1031(0.0D, 0.85D, 0.0D).method_1019(forward.method_1021(0.2D));
        // Four block-particle puffs with a tiny spread; the block state passed in gives the debris
        // its look.
        level.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                shoulder.field_1352, shoulder.field_1351, shoulder.field_1350, 4, 0.05D, 0.05D, 0.05D, 0.08D);
    }

    /**
     * Where the player is looking first; only when the crosshair is on nothing does it fall
     * back to the nearest body inside the cone.
     */
    private static class_1309 sighted(class_3222 player, double range, double degrees) {
        // The crosshair pick wins even when another body in the cone is nearer.
        class_1309 aimed = Abilities.aimed(player, range);
        if (aimed != null) {
            return aimed;
        }
        // fall back to the nearest body inside the cone
        class_1309 best = null;
        // Chooses the body nearest the player by squared distance, and on a tie the first one
        // found is kept. An empty cone leaves null, which every caller treats as nothing to hook.
        for (class_1309 e : Abilities.cone(player, range, degrees)) {
            if (best == null || e.method_5858(player) < best.method_5858(player)) {
                best = e;
            }
        }
        return best;
    }

    /** A plain smoothstep in [0,1]. */
    private static double ease(double t) {
        // Clamping first lets callers pass raw progress ratios that stray outside [0,1]. For
        // example, t = 0.25 gives 0.0625 * 2.5 = 0.15625, t = 0.5 gives 0.5, and any t past 1
        // gives 1.
        t = Math.max(0.0D, Math.min(1.0D, t));
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Sends a launched body into a tumble: it spins while airborne, knocks into anyone it
     * passes at speed, and on landing takes damage scaled by how fast it was falling.
     */
    private static void tumble(class_3222 player, class_1309 e, int maxTicks) {
        class_3218 level = player.method_51469();
        // The tumbling body and the caster start in the set, so the bowling check below never
        // strikes either of them. Every other id goes in once, so a bystander is struck at most
        // once per tumble.
        java.util.Set<Integer> alreadyHit = new java.util.HashSet<>();
        alreadyHit.add(e.method_5628());
        alreadyHit.add(player.method_5628());
        double[] fall = {0.0D}; // the body's downward speed on the last airborne tick
        // The spin sign and rate are drawn once from the body's random source and reused on every
        // tick of the flight.
        float spin = (e.method_59922().method_43056() ? 1.0F : -1.0F) * (28.0F + e.method_59922().method_43057() * 14.0F);
        Tasks.schedule(level, (lvl, age) -> {
            // The task ends when the body dies, changes world or outlives maxTicks, so a body that
            // never lands cannot keep the task running forever.
            if (!e.method_5805() || e.method_37908() != level || age > maxTicks) {
                return true;
            }
            class_243 mv = e.method_18798();
            // The first two ticks are skipped so that a body launched from the ground is not taken
            // as landed before it has left it.
            if (age > 2 && e.method_24828()) {
                // the landing is sized by the speed it came down at
                float drop = (float) Math.min(8.0D, Math.max(0.0D, (fall[0] - 0.35D) * 9.0D));
                class_243 p = e.method_19538();
                Abilities.debris(lvl, p, 4 + (int) drop, 0.3D);
                Abilities.sound(lvl, p, ModSounds.RIZE_STEP, 1.2F, 0.7F);
                if (drop > 0.5F) {
                    Abilities.hurt(player, player, e, drop, true);
                    Impact.shake(e, 0.4F);
                }
                return true;
            }
            // The value is stored only on airborne ticks, so the landing reads the descent speed
            // of the last tick before contact, not that of the landing tick.
            fall[0] = Math.max(0.0D, -mv.field_1351);
            // Fall distance is cleared every airborne tick, which leaves the landing damage above
            // as the only impact the throw deals.
            e.field_6017 = 0.0F;
            // spin non-player bodies while they fly
            if (!(e instanceof class_3222)) {
                // All three rotation fields are set to the same new yaw so that they turn
                // together; players are left unrotated.
                e.method_36456(e.method_36454() + spin);
                e.field_6283 = e.method_36454();
                e.field_6241 = e.method_36454();
            }
            // Trail particles are drawn on even ticks only.
            if (age % 2 == 0) {
                class_243 c = e.method_5829().method_1005();
                lvl.method_14199(class_2398.field_11204, c.field_1352, c.field_1351, c.field_1350, 1, 0.1D, 0.1D, 0.1D, 0.0D);
            }
            // a fast-moving body bowls over whoever it passes
            if (mv.method_37267() > 0.35D) {
                // A bystander is hit only while the body moves faster than 0.35 per tick. It is
                // thrown along the body's own motion with strength 0.5 plus half that speed, so a
                // speed of 0.8 gives 0.9.
                for (class_1309 o : Abilities.around(player, e.method_5829().method_1005(), 1.2D)) {
                    if (alreadyHit.add(o.method_5628())
                            && Abilities.hurt(player, player, o, 4.0F, true)) {
                        Impact.launch(player, o, mv, 0.5D + mv.method_37267() * 0.5D, 0.45D);
                        Abilities.sound(lvl, o.method_19538(), ModSounds.RIZE_HIT, 1.0F, 0.8F);
                    }
                }
            }
            return false;
        });
    }

    // ------------------------------------------------------------------------------- SLING

    public static final int SLING_FLIGHT = SlingPath.SLING.flight();

    /** Braces on two ground points and slings the player forward, striking whatever the body passes through. */
    private static void sling(class_3222 player) {
        class_3218 level = player.method_51469();
        // The tick marks bite, rise, fire and flight all come from the shared SlingPath timing,
        // which keeps the sounds and the strike window in step with it.
        SlingPath.Timing t = SlingPath.SLING;
        class_243 origin = player.method_19538();
        // The facing is captured once at cast, and the backwards-motion test below compares each
        // step with this value, not with the live look.
        class_243 look = flat(player);
        class_243 high = SlingPath.support(player, -1);
        class_243 low = SlingPath.support(player, 1);
        if (high == null || low == null) {
            return; // refused in advance (refusal())
        }

        // a foe is struck if the line the player's center travelled this tick passes through it
        final class_243[] last = {player.method_5829().method_1005()};
        // Holds the ids this sling has already struck; a body is counted only once.
        Set<Integer> struck = new java.util.HashSet<>();

        Abilities.sound(level, origin, ModSounds.RIZE_DRAW, 1.0F, 0.8F);
        Tasks.schedule(level, (lvl, age) -> {
            // The task ends when the player is unusable, changes world, or two ticks after the
            // flight window has closed.
            if (!Abilities.usable(player) || player.method_37908() != level
                    || age > t.fire() + t.flight() + 2) {
                return true;
            }
            // Fall distance is reset on every tick of the move, so the landing after the sling
            // costs no fall damage.
            player.field_6017 = 0.0F;

            if (age == t.bite()) {
                for (class_243 at : List.of(high, low)) {
                    Abilities.debris(lvl, at, 4, 0.25D);
                    Abilities.crack(lvl, at, 0.6D, 25);
                }
                Abilities.sound(lvl, origin, ModSounds.RIZE_STEP, 1.2F, 0.75F);
            }
            if (age == t.rise()) {
                Abilities.sound(lvl, player.method_19538(), ModSounds.RIZE_SLING, 1.3F, 1.0F);
            }
            if (age == t.fire()) {
                Abilities.sound(lvl, player.method_19538(), ModSounds.RIZE_WHIFF, 1.4F, 0.7F);
            }

            class_243 now = player.method_5829().method_1005();
            class_243 step = now.method_1020(last[0]);
            class_243 from = last[0];
            // last is advanced before any early return below, so step always spans exactly one
            // tick, even during the wind-up.
            last[0] = now;
            // The thresholds are squared lengths. A step shorter than 0.2 blocks or longer than 3
            // blocks per tick is ignored, and so is any step whose dot product with the cast
            // facing is not positive.
            if (age <= t.fire() || step.method_1027() < 0.04D || step.method_1027() > 9.0D
                    || step.method_1026(look) <= 0.0D) {
                // not yet fired, barely moving, teleported or moving backwards
                return false;
            }
            // The whole segment from the previous centre to the current one is tested, so the
            // check covers the ground crossed between ticks and not only the end point.
            class_1309 caught = SlingPath.contact(player, from, now);
            // A body counts toward the limit of three once struck.add accepts it, even if the hurt
            // call below then refuses it.
            if (caught != null && struck.add(caught.method_5628())) {
                if (Abilities.hurt(player, player, caught, 11.0F, true)) {
                    Abilities.blood(lvl, caught);
                    Abilities.breakGuard(lvl, caught);
                    Abilities.stun(caught, 24);
                    // Knockback follows this tick's step, so the struck body flies the way the
                    // player is moving.
                    Impact.launch(player, caught, step, 1.85D, 0.5D);
                    tumble(player, caught, 26);
                    Abilities.sound(lvl, caught.method_19538(), ModSounds.RIZE_HIT, 1.6F, 0.75F);
                    Fx.cast(lvl, KaguneKind.RIZE, 4, caught.method_5829().method_1005(),
                            player.method_36454(), 0.0F, 0.0F, 1.15F, 7);
                    Impact.shake(player, 0.45F);
                }
                // at most three bodies per sling
                return struck.size() >= 3;
            }
            return false;
        });
    }

    // -------------------------------------------------------------------------------- IMPALE
    // Hook the target, whirl it around the player, then throw it - or, while sneaking, drive
    // it straight down into the ground.

    public static final double IMPALE_RANGE = 11.5D;
    public static final int IMPALE_THROW = 29;
    public static final double CLIP_REACH = 4.9D;
    public static final int STABS_FINAL = 24;

    private static void impale(class_3222 player) {
        class_3218 level = player.method_51469();
        // Searches a range of 11.5 with a 26-degree cone as the fallback.
        class_1309 target = sighted(player, IMPALE_RANGE, 26.0D);
        // bite is the motion's impact tick; the hook, or else the fallback sweep, lands on that
        // tick.
        final int bite = KaguneMotion.RIZE_IMPALE.impact();
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_DRAW, 1.0F, 0.85F);

        // A body that Grabs already holds is not hooked a second time; the fallback sweep runs
        // instead.
        if (target == null || Grabs.held(target)) {
            // nothing to hook: the spear sweeps the space in front instead
            Tasks.later(level, bite, () -> {
                if (!Abilities.usable(player)) {
                    return;
                }
                // Centres the swing effect 3.2 blocks ahead of the player and 1 block up.
                class_243 handle = player.method_19538().method_1019(flat(player).method_1021(3.2D)).method_1031(0.0D, 1.0D, 0.0D);
                Fx.cast(level, KaguneKind.RIZE, 43, handle, player.method_36454(), 0.0F, 8.0F, 1.55F, 7);
                Abilities.sound(level, player.method_19538(), ModSounds.RIZE_SWING, 1.25F, 0.85F);
                // Sweeps a cone of 4.9 blocks and 58 degrees. Every body damaged gets blood, a
                // guard break and knockback along the flat facing.
                for (class_1309 e : Abilities.cone(player, 4.9D, 58.0D)) {
                    if (Abilities.hurt(player, player, e, 7.5F, true)) {
                        Abilities.blood(level, e);
                        Abilities.breakGuard(level, e);
                        Impact.launch(player, e, flat(player), 1.15D, 0.35D);
                        Abilities.sound(level, e.method_19538(), ModSounds.RIZE_HIT, 1.15F, 0.9F);
                    }
                }
            });
            return;
        }

        // bowled starts with the target and the caster, so the whirl's area check skips both. Each
        // bystander enters the set once and is bowled at most once.
        final java.util.Set<Integer> bowled = new java.util.HashSet<>();
        bowled.add(target.method_5628());
        bowled.add(player.method_5628()); // the whirl must never strike the caster

        Tasks.schedule(level, (lvl, age) -> {
            // Every early exit clears the spear with a zero-length broadcast before it finishes.
            if (!Abilities.usable(player) || player.method_37908() != lvl
                    || !target.method_5805() || target.method_37908() != lvl) {
                Kagune.broadcastSpear(player, target.method_5628(), 0);
                return true;
            }
            // This compares a squared distance: 196 is 14 blocks, read the same way as the 81 for
            // nine blocks in counter.
            if (target.method_5858(player) > 196.0D) {
                Kagune.broadcastSpear(player, target.method_5628(), 0); // dragged out of reach -> release
                return true;
            }
            // Before the impact tick, the task only runs the abort checks above.
            if (age < bite) {
                return false;
            }
            if (age == bite) {
                // The hook needs both line of sight and a landed hit. If either fails, the task
                // ends, and no spear broadcast has been sent yet.
                if (!player.method_6057(target)
                        || !Abilities.hurt(player, player, target, 6.5F, true)) {
                    return true; // blocked or no damage: the hook fails
                }
                // The spear is shown for the ticks that remain until the throw.
                Kagune.broadcastSpear(player, target.method_5628(), IMPALE_THROW - bite);
                rope(lvl, shoulder(player), target.method_5829().method_1005());
                Fx.cast(lvl, KaguneKind.RIZE, 3, target.method_5829().method_1005(),
                        player.method_36454(), 0.0F, 0.0F, 1.0F, 6);
                Fx.cast(lvl, KaguneKind.RIZE, 46, target.method_5829().method_1005(),
                        player.method_36454(), 0.0F, 0.0F, 1.05F, 7);
                Abilities.blood(lvl, target);
                Abilities.sound(lvl, target.method_19538(), ModSounds.RIZE_PIERCE, 1.15F, 1.05F);
                Abilities.sound(lvl, target.method_19538(), ModSounds.RIZE_HOOK, 1.0F, 1.1F);
                Impact.shake(player, 0.28F);
                return false;
            }
            if (age < IMPALE_THROW) {
                // the hooked body is lifted in front, then whirled round the player
                class_243 fwd = flat(player);
                class_243 side = right(player);
                class_243 pos;
                // During the lift, k eases from 0 to 1 over four ticks. The body moves from 4.0 to
                // 3.7 blocks ahead, up to 0.45 to the right and up to 1.95 high.
                if (age <= bite + 4) { // lift: up and slightly to the side
                    double k = ease((age - bite) / 4.0D);
                    pos = player.method_19538()
                            .method_1019(fwd.method_1021(4.0D - 0.3D * k)).method_1019(side.method_1021(0.45D * k))
                            .method_1031(0.0D, 1.95D * k, 0.0D);
                } else {               // the wheel: past a full turn around the player
                    // During the wheel, k runs from 0 at bite + 4 toward 1 at IMPALE_THROW, and
                    // angle = ease(k) * 2.25π ends at 405 degrees. At k = 0.5 the angle is 1.125π
                    // and the rise peaks at 1.7 + 0.6 = 2.3.
                    double k = (double) (age - (bite + 4)) / (IMPALE_THROW - (bite + 4));
                    double angle = ease(k) * 2.25D * Math.PI;
                    double radius = 4.2D;
                    // Putting cos on forward and sin on right places angle 0 straight ahead and
                    // turns toward the right first.
                    class_243 ring = fwd.method_1021(Math.cos(angle)).method_1019(side.method_1021(Math.sin(angle)));
                    double rise = 1.7D + 0.6D * Math.sin(k * Math.PI);
                    pos = player.method_19538().method_1019(ring.method_1021(radius)).method_1031(0.0D, rise, 0.0D);
                    // A sound and a slash effect play every fourth tick, and the pitch rises with
                    // k. radYaw aims the effect along the ring direction, using the same yaw
                    // convention as flat's fallback.
                    if (age % 4 == 0) {
                        Abilities.sound(lvl, pos, ModSounds.RIZE_SWING, 1.05F,
                                0.85F + 0.35F * (float) k);
                        float radYaw = (float) Math.toDegrees(Math.atan2(-ring.field_1352, ring.field_1350));
                        Fx.cast(lvl, KaguneKind.RIZE, 43, pos, radYaw, 0.0F,
                                12.0F, 1.15F, 6);
                    }
                    // the whirled body bowls over whatever is in its path
                    for (class_1309 e : Abilities.around(player, target.method_5829().method_1005(), 2.6D)) {
                        if (bowled.add(e.method_5628()) && Abilities.hurt(player, player, e, 6.0F, true)) {
                            // tang is the derivative of ring with respect to angle, so a bowled
                            // body flies in the direction the whirl is moving.
                            class_243 tang = side.method_1021(Math.cos(angle)).method_1020(fwd.method_1021(Math.sin(angle)));
                            Impact.launch(player, e, tang, 1.25D, 0.45D);
                            Abilities.blood(lvl, e);
                            Abilities.sound(lvl, e.method_19538(), ModSounds.RIZE_HIT, 1.15F, 0.9F);
                        }
                    }
                }
                // hold never moves a boss, so it keeps its place while still taking the hook and
                // release damage.
                if (!Grabs.boss(target)) {
                    hold(target, pos);
                }
                return false;
            }

            // THE RELEASE - thrown along the look, or slammed straight down while sneaking
            final boolean slam = player.method_5715();

            // The release damage lands whether or not the body is a boss; only the velocity change
            // below is skipped for bosses.
            Abilities.hurt(player, player, target, slam ? 11.5F : 7.0F, true);
            Abilities.blood(lvl, target);
            if (!Grabs.boss(target)) {
                // A throw uses the full look direction scaled by 2.35 with 0.5 of extra lift,
                // while a slam sets a pure downward velocity of 2.2.
                class_243 throwDir = player.method_5720();
                target.method_18799(slam ? new class_243(0.0D, -2.2D, 0.0D)
                        : throwDir.method_1021(2.35D).method_1031(0.0D, 0.5D, 0.0D));
                target.field_6037 = true;
                tumble(player, target, 34);
            }
            if (slam) {
                // crater under the body and a blast that pushes everyone else away from it
                final class_243 floor = floor(lvl, player, target.method_19538());
                Abilities.crack(lvl, floor, 2.8D, 75);
                Abilities.debris(lvl, floor, 20, 0.75D);
                Fx.cast(lvl, KaguneKind.RIZE, 44, floor.method_1031(0.0D, 0.25D, 0.0D), player.method_36454(), 0.0F,
                        0.0F, 1.65F, 9);
                Fx.cast(lvl, KaguneKind.RIZE, 50, floor.method_1031(0.0D, 0.06D, 0.0D), player.method_36454(), 0.0F,
                        0.0F, 1.75F, 16);
                for (class_1309 e : Abilities.around(player, floor.method_1031(0.0D, 0.5D, 0.0D), 4.8D)) {
                    // The target is excluded by identity. The push runs only after hurt succeeds,
                    // and bosses are damaged but not pushed.
                    if (e != target && Abilities.hurt(player, player, e, 7.5F, true) && !Grabs.boss(e)) {
                        Abilities.push(player, e, floor, 1.15D, 0.5D);
                    }
                }
            } else {
                Fx.cast(lvl, KaguneKind.RIZE, 4, target.method_5829().method_1005(),
                        player.method_36454(), 0.0F, 0.0F, 1.2F, 7);
            }
            Impact.shake(player, 0.45F);
            Abilities.sound(lvl, target.method_19538(), ModSounds.RIZE_TEAR, 1.25F, 0.95F);
            // The spear is cleared on a normal finish just as it is on every abort.
            Kagune.broadcastSpear(player, target.method_5628(), 0);
            return true;
        });
    }

    /** The player's right, for the orbit. */
    private static class_243 right(class_3222 player) {
        return class_243.method_1030(0.0F, player.method_36454() + 90.0F);
    }

    // --------------------------------------------------------------------------------- STABS
    // A five-beat flurry of forward stabs; beats two and three are wide sweeps. At STABS_FINAL
    // a finisher hits everything in front and throws it.

    private static final int[]    STAB_BEATS = {6, 9, 12, 15, 18};
    /**
     * The three arrays are indexed together by beat; for example, beat 2 fires at age 12 with a
     * reach of 4.5 and an arc of 75. The loop indexes them by STAB_BEATS.length, so they must stay
     * at least that long.
     */
    private static final double[] STAB_RANGE = {4.9, 3.3, 4.5, 4.7, 4.9};
    private static final double[] STAB_ARC   = {38, 62, 75, 38, 38};
    public static final int   EMBRACE_TEAR = 33;
    public static final double WHIRL_REACH = 6.0D;
    public static final double PULL_REACH = 14.5D;
    public static final int    COUNTER_TICKS = 6;

    private static void stabs(class_3222 player) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_DRAW, 1.05F, 1.1F);
        Tasks.schedule(level, (lvl, age) -> {
            if (!Abilities.usable(player) || player.method_37908() != lvl) {
                return true;
            }
            // The beat table is scanned every tick. At most one entry matches a given age, so at
            // most one beat fires per tick.
            for (int beat = 0; beat < STAB_BEATS.length; beat++) {
                if (age != STAB_BEATS[beat]) {
                    continue;
                }
                // Beats 1 and 2 are sweeps: a louder swing, 3.6 damage instead of 3.2, and a
                // ribbon 3.4 ahead. The ribbon sits 0.75 up with a 14-degree roll on beat 1, and
                // 1.15 up with -18 on beat 2.
                boolean sweep = beat == 1 || beat == 2;
                Abilities.sound(lvl, player.method_19538(), ModSounds.RIZE_SWING, sweep ? 1.05F : 0.85F,
                        1.05F + 0.06F * beat);
                double reach = STAB_RANGE[beat];
                double arc = STAB_ARC[beat];
                float damage = sweep ? 3.6F : 3.2F;
                if (sweep) {
                    class_243 ribbon = player.method_19538().method_1019(flat(player).method_1021(3.4D))
                            .method_1031(0.0D, beat == 1 ? 0.75D : 1.15D, 0.0D);
                    Fx.cast(lvl, KaguneKind.RIZE, 43, ribbon, player.method_36454(), 0.0F,
                            beat == 1 ? 14.0F : -18.0F, 1.65F, 6);
                }
                List<class_1309> hits = Abilities.cone(player, reach, arc);
                if (hits.isEmpty()) {
                    // an empty cone still lands on whoever is aimed at
                    class_1309 aimed = sighted(player, reach, arc);
                    if (aimed != null) {
                        hits = List.of(aimed);
                    }
                }
                // landed counts the hits made in this beat. It caps them at six, and the first
                // straight stab in a beat also draws the pierce effect.
                int landed = 0;
                for (class_1309 e : hits) {
                    if (landed >= 6) {
                        break;
                    }
                    // Line of sight is required, and bodies that are blocked or refused do not
                    // count toward the cap.
                    if (player.method_6057(e) && Abilities.hurt(player, player, e, damage, true)) {
                        landed++;
                        Abilities.blood(lvl, e);
                        Abilities.stun(e, 9);
                        Abilities.sound(lvl, e.method_19538(), ModSounds.RIZE_PIERCE, 0.9F, 0.9F + 0.07F * beat);
                        if (!sweep && landed == 1) {
                            Fx.cast(lvl, KaguneKind.RIZE, 3, e.method_5829().method_1005(), player.method_36454(),
                                    0.0F, 0.0F, 0.9F, 5);
                        }
                        if (!Grabs.boss(e)) {
                            // Horizontal velocity is cut to a quarter and then nudged 0.14 along
                            // the facing, while vertical velocity is kept, so stabbed bodies stay
                            // close for the next beat.
                            e.method_18799(e.method_18798().method_18805(0.25D, 1.0D, 0.25D)
                                    .method_1019(flat(player).method_1021(0.14D)));
                            e.field_6037 = true;
                        }
                    }
                }
            }
            // Ticks after the last beat only wait until STABS_FINAL; the finisher then runs once
            // and ends the task.
            if (age < STABS_FINAL) {
                return false;
            }
            // the finisher
            Abilities.sound(lvl, player.method_19538(), ModSounds.RIZE_SWING, 1.25F, 0.78F);
            Abilities.sound(lvl, player.method_19538(), ModSounds.RIZE_TEAR, 1.15F, 0.92F);
            class_243 burst = player.method_19538().method_1019(flat(player).method_1021(3.8D))
                    .method_1031(0.0D, 1.0D, 0.0D);
            Fx.cast(lvl, KaguneKind.RIZE, 44, burst, player.method_36454(), 0.0F, 0.0F, 1.75F, 8);
            Fx.cast(lvl, KaguneKind.RIZE, 43, burst, player.method_36454(), 0.0F, 22.0F, 1.75F, 7);
            Fx.cast(lvl, KaguneKind.RIZE, 43, burst, player.method_36454(), 0.0F, -22.0F, 1.75F, 7);
            // finished stops a body that appears twice in the cone list from being hit twice.
            Set<Integer> finished = new HashSet<>();
            List<class_1309> victims = new ArrayList<>(Abilities.cone(player, 4.2D, 40.0D));
            boolean anyHit = false;
            for (class_1309 e : victims) {
                if (finished.add(e.method_5628()) && player.method_6057(e)
                        && Abilities.hurt(player, player, e, 8.5F, true)) {
                    anyHit = true;
                    Abilities.blood(lvl, e);
                    Abilities.breakGuard(lvl, e);
                    Impact.shake(e, 0.55F);
                    Abilities.sound(lvl, e.method_19538(), ModSounds.RIZE_HIT, 1.25F, 0.8F);
                    if (!Grabs.boss(e)) {
                        class_243 away = e.method_19538().method_1020(player.method_19538());
                        // The launch points away from the player with 0.6 of the facing added. A
                        // body within 0.2 blocks (0.04 squared) takes the facing alone, which
                        // avoids normalizing a near-zero vector.
                        class_243 launch = away.method_1027() > 0.04D
                                ? away.method_1029().method_1019(flat(player).method_1021(0.6D)) : flat(player);
                        Impact.launch(player, e, launch, 1.45D, 0.42D);
                        tumble(player, e, 28);
                    }
                }
            }
            if (anyHit) {
                Impact.shake(player, 0.42F);
            }
            return true;
        });
    }

    // -------------------------------------------------------------------------------- EMBRACE

    /**
     * Pulls every non-boss body within PULL_REACH toward the center: bodies beyond WHIRL_REACH are
     * reeled in, closer ones are spun around it on a shrinking ring.
     */
    private static void pullWhirl(class_3222 player, class_243 c, double k) {
        for (class_1309 e : Abilities.around(player, c.method_1031(0.0D, 0.8D, 0.0D), PULL_REACH)) {
            // Bosses and the caster are never moved.
            if (Grabs.boss(e) || e == player) {
                continue;
            }
            class_243 off = e.method_19538().method_1020(c);
            // The distance is floored at 0.5, so the scale nextRadius / dist below never divides
            // by zero for a body at the centre.
            double dist = Math.max(0.5D, off.method_37267());
            boolean far = dist > WHIRL_REACH;
            // Far bodies get a rope effect whenever the caster's field_6012 is even.
            if (far && player.field_6012 % 2 == 0) {
                rope(player.method_51469(), shoulder(player), e.method_5829().method_1005());
            }
            // For a far body, dist 10 gives a target of 7.8, so the body is pulled 2.2 closer per
            // call and never nearer than 2.4. A near body aims for a ring that shrinks from 2.75
            // at k = 0 to 1.7 at k = 1, and it only moves inward because min keeps dist when dist
            // is smaller.
            double targetRadius = far ? Math.max(2.4D, dist - 2.2D) : Math.min(dist, 2.75D - 1.05D * ease(k));
            // A near body closes 45% of the gap on each call: dist 5 at k = 0 gives 5 + (2.75 - 5)
            // * 0.45 ≈ 3.99.
            double nextRadius = far ? targetRadius : dist + (targetRadius - dist) * 0.45D;
            // Far bodies are not rotated. Near bodies turn 0.22 radians per call, rising to 0.38
            // at k = 1.
            double turn = far ? 0.0D : 0.22D + 0.16D * k;
            double cos = Math.cos(turn);
            double sin = Math.sin(turn);
            // Rotates off in the x/z plane and scales it from dist to nextRadius; the height stays
            // fixed at 0.55 above the centre.
            double nx = (off.field_1352 * cos - off.field_1350 * sin) * (nextRadius / dist);
            double nz = (off.field_1352 * sin + off.field_1350 * cos) * (nextRadius / dist);
            hold(e, new class_243(c.field_1352 + nx, c.field_1351 + 0.55D, c.field_1350 + nz));
        }
    }

    /** Draws nearby bodies in, whirls four limbs around the player, then tears outward at EMBRACE_TEAR. */
    private static void embrace(class_3222 player) {
        class_3218 level = player.method_51469();
        // open is the motion's impact tick, and before it the move only draws bodies in.
        final int open = KaguneMotion.RIZE_EMBRACE.impact();
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_DRAW, 1.1F, 0.8F);
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_SNARE, 1.0F, 0.85F);
        // One pull happens on the cast tick itself, before the task's first run.
        pullWhirl(player, player.method_19538(), 0.0D);
        Tasks.schedule(level, (lvl, age) -> {
            // The tear branch below already finishes the task at age EMBRACE_TEAR, so the age
            // check here only matters if that branch is never reached.
            if (!Abilities.usable(player) || player.method_37908() != lvl || age > EMBRACE_TEAR) {
                return true;
            }
            class_243 c = player.method_19538();
            if (age < open) {
                pullWhirl(player, c, 0.0D);
                return false;
            }
            if (age < EMBRACE_TEAR) {
                // k runs from 0 at open toward 1 on the tick before the tear.
                double k = (double) (age - open) / (EMBRACE_TEAR - open);
                // 4π * k^1.35 gives two full turns that start slow and speed up, and adding the
                // body yaw keeps the arms relative to the player's facing. At k = 0.5 the turn is
                // about 4π * 0.39, roughly 1.57π.
                double spin = 4.0D * Math.PI * Math.pow(k, 1.35D) + Math.toRadians(player.field_6283);
                for (int arm = 0; arm < 4; arm++) {
                    // Four arms sit a quarter turn apart on a ring that grows from 3.6 to 5.0.
                    // Arms 2 and 3 sit 0.55 higher and use the second dust colour.
                    double a = spin + arm * Math.PI / 2.0D;
                    double radius = 3.6D + 1.4D * k;
                    class_243 tip = c.method_1031(Math.cos(a) * radius, 0.45D + (arm >= 2 ? 0.55D : 0.0D),
                            Math.sin(a) * radius);
                    lvl.method_14199(Kagune.dust(arm >= 2 ? -9763303 : -3928026, 0.95F), tip.field_1352,
                            tip.field_1351, tip.field_1350, 2, 0.06D, 0.04D, 0.06D, 0.01D);
                    // Even arms add extra particles every third tick.
                    if (age % 3 == 0 && arm % 2 == 0) {
                        lvl.method_14199(class_2398.field_11205, tip.field_1352, tip.field_1351, tip.field_1350, 1,
                                0.05D, 0.05D, 0.05D, 0.08D);
                    }
                }
                // Two opposed slash effects play every second tick and grow with k, with a swing
                // sound every fourth tick.
                if (age % 2 == 0) {
                    if (age % 4 == 0) {
                        Abilities.sound(lvl, c, ModSounds.RIZE_SWING, 1.2F, 0.72F + 0.48F * (float) k);
                    }
                    float fxYaw = (float) Math.toDegrees(spin);
                    Fx.cast(lvl, KaguneKind.RIZE, 43, c.method_1031(0.0D, 0.78D, 0.0D), fxYaw, 0.0F, 9.0F,
                            1.95F + 0.45F * (float) k, 6);
                    Fx.cast(lvl, KaguneKind.RIZE, 43, c.method_1031(0.0D, 1.18D, 0.0D), fxYaw + 180.0F, 0.0F, -11.0F,
                            1.85F + 0.4F * (float) k, 6);
                }
                // the whirl cuts every fourth tick, harder as it speeds up
                if ((age - open) % 4 == 3) {
                    // Cuts land at open + 3, open + 7 and so on, reaching 6.8 blocks, with damage
                    // that grows from 3.0 toward 4.8 with k. No per-body set is kept, so a body
                    // that stays in range is hit on every cut.
                    for (class_1309 e : Abilities.around(player, c.method_1031(0.0D, 0.8D, 0.0D), 6.8D)) {
                        if (Abilities.hurt(player, player, e, 3.0F + 1.8F * (float) k, true)) {
                            Abilities.blood(lvl, e);
                            Abilities.sound(lvl, e.method_19538(), ModSounds.RIZE_HIT, 0.95F,
                                    1.05F + 0.2F * (float) k);
                        }
                    }
                }
                // Pulling with the current k after the cut keeps caught bodies on the shrinking
                // ring.
                pullWhirl(player, c, k);
                return false;
            }
            // the tear: everything caught is thrown outward
            Abilities.crack(lvl, c, 3.4D, 95);
            Abilities.debris(lvl, c, 24, 0.85D);
            Fx.cast(lvl, KaguneKind.RIZE, 44, c.method_1031(0.0D, 1.0D, 0.0D), player.method_36454(), 0.0F, 0.0F,
                    2.15F, 10);
            Fx.cast(lvl, KaguneKind.RIZE, 50, c.method_1031(0.0D, 0.06D, 0.0D), player.method_36454(), 0.0F, 0.0F,
                    2.0F, 18);
            Abilities.sound(lvl, c, ModSounds.RIZE_TEAR, 1.4F, 0.85F);
            Abilities.sound(lvl, c, ModSounds.RIZE_ERUPT, 1.25F, 1.0F);
            Impact.shake(player, 0.55F);
            for (class_1309 e : Abilities.around(player, c.method_1031(0.0D, 0.8D, 0.0D), 7.2D)) {
                // The tear reaches 7.2 blocks, needs line of sight and deals 10 damage.
                if (player.method_6057(e) && Abilities.hurt(player, player, e, 10.0F, true)) {
                    Abilities.blood(lvl, e);
                    Abilities.breakGuard(lvl, e);
                    if (!Grabs.boss(e)) {
                        class_243 radial = e.method_19538().method_1020(c);
                        // Bodies are thrown outward from the centre with 0.55 of the facing added,
                        // so they fly outward and slightly forward. A body at the centre falls
                        // back to the facing alone.
                        class_243 out = radial.method_1027() > 0.0001D ? radial.method_1029() : flat(player);
                        Impact.launch(player, e,
                                out.method_1021(1.25D).method_1019(flat(player).method_1021(0.55D)), 1.55D, 0.62D);
                        tumble(player, e, 36);
                    }
                }
            }
            return true;
        });
    }

    // -------------------------------------------------------------------------------- POUNCE

    /** Leaps at the sighted prey (or ahead), hangs at the apex, dives and slams the ground. */
    private static void pounce(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 origin = player.method_19538();
        class_243 fwd = flat(player);
        // The prey is the crosshair pick first, else the nearest body in a 32-degree cone within
        // 16 blocks. Without prey, the leap aims 9.5 blocks straight ahead.
        class_1309 prey = sighted(player, 16.0D, 32.0D);
        class_243 aimAt = prey != null ? prey.method_19538() : origin.method_1019(fwd.method_1021(9.5D));
        class_243 horiz = new class_243(aimAt.field_1352 - origin.field_1352, 0.0D,
                aimAt.field_1350 - origin.field_1350);
        // The horizontal distance is clamped to the range 4.5 to 14.5 and is used only to set the
        // leap speed.
        double dist = Math.min(14.5D, Math.max(4.5D, horiz.method_1033()));
        // With less than 0.2 blocks of horizontal offset, the facing is used instead of
        // normalizing a near-zero vector.
        class_243 leapDir = horiz.method_1027() > 0.04D ? horiz.method_1029() : fwd;
        // landed is set once the slam has run, and the next check then ends the task.
        boolean[] landed = {false};
        Abilities.sound(level, origin, ModSounds.RIZE_DRAW, 1.05F, 0.85F);
        Tasks.schedule(level, (lvl, age) -> {
            // The task lasts at most 32 ticks; on ticks between the fixed steps below it only
            // keeps fall distance at zero.
            if (!Abilities.usable(player) || player.method_37908() != lvl || landed[0] || age > 32) {
                return true;
            }
            player.field_6017 = 0.0F;
            if (age == 5) {
                // the leap
                double speed = Math.min(1.25D, 0.58D + dist * 0.052D);
                player.method_18799(leapDir.method_1021(speed).method_1031(0.0D, 1.04D, 0.0D));
                player.field_6037 = true;
                // The crack, debris and ring effect are left at the take-off point, not where the
                // player is later.
                Abilities.crack(lvl, floor(lvl, player, origin), 1.4D, 45);
                Abilities.debris(lvl, origin, 12, 0.55D);
                Fx.cast(lvl, KaguneKind.RIZE, 48, origin.method_1031(0.0D, 0.06D, 0.0D), player.method_36454(), 0.0F,
                        0.0F, 1.2F, 10);
                Abilities.sound(lvl, origin, ModSounds.RIZE_STEP, 1.25F, 0.8F);
                Abilities.sound(lvl, origin, ModSounds.RIZE_SLING, 1.1F, 1.15F);
                return false;
            }
            if (age == 11 || age == 12) {
                // hang at the apex
                class_243 v = player.method_18798();
                // On ticks 11 and 12, horizontal speed is cut to 65% and vertical speed to 35%,
                // never below 0.06, which holds the player near the apex.
                player.method_18800(v.field_1352 * 0.65D, Math.max(v.field_1351 * 0.35D, 0.06D), v.field_1350 * 0.65D);
                player.field_6037 = true;
                return false;
            }
            if (age == 14) {
                // dive at the prey if it is still alive and near, else at the original point
                class_243 goal = prey != null && prey.method_5805() && prey.method_5858(player) < 324.0D
                        ? prey.method_19538() : aimAt;
                class_243 dive = goal.method_1020(player.method_19538());
                class_243 flatDive = new class_243(dive.field_1352, 0.0D, dive.field_1350);
                double hLen = flatDive.method_1033();
                // The horizontal dive speed is 0.3 per block of gap, capped at 1.55, so a gap of 4
                // gives 1.2. Within 0.1 blocks, the leap direction is used at 0.95. The vertical
                // speed is then set to -1.55.
                class_243 hDir = hLen > 0.1D ? flatDive.method_1021(Math.min(1.55D, hLen * 0.3D) / hLen)
                        : leapDir.method_1021(0.95D);
                player.method_18800(hDir.field_1352, -1.55D, hDir.field_1350);
                player.field_6037 = true;
                Abilities.sound(lvl, player.method_19538(), ModSounds.RIZE_WHIFF, 1.35F, 0.72F);
                return false;
            }
            // From tick 16, the slam fires on the first grounded tick, or at tick 22 even while
            // airborne, and it runs only once.
            if (age >= 16 && (player.method_24828() || age >= 22)) {
                landed[0] = true;
                class_243 floor = floor(lvl, player, player.method_19538());
                Abilities.crack(lvl, floor, 4.2D, 110);
                Abilities.debris(lvl, floor, 32, 1.15D);
                Fx.cast(lvl, KaguneKind.RIZE, 44, floor.method_1031(0.0D, 0.5D, 0.0D), player.method_36454(),
                        0.0F, 0.0F, 2.25F, 11);
                Fx.cast(lvl, KaguneKind.RIZE, 50, floor.method_1031(0.0D, 0.05D, 0.0D), player.method_36454(),
                        0.0F, 0.0F, 2.4F, 22);
                // a ring of six spikes around the crater
                for (int i = 0; i < 6; i++) {
                    // Places six spikes 60 degrees apart, offset 30 degrees from the yaw, 2.6
                    // blocks out from the crater.
                    double a = Math.toRadians(player.method_36454() + 30.0D + i * 60.0D);
                    class_243 stone = floor.method_1031(Math.cos(a) * 2.6D, 0.05D, Math.sin(a) * 2.6D);
                    Fx.cast(lvl, KaguneKind.RIZE, 51, stone, (float) Math.toDegrees(a), 0.0F,
                            22.0F, 1.55F, 15);
                }
                Abilities.sound(lvl, floor, ModSounds.RIZE_ERUPT, 1.5F, 0.8F);
                Abilities.sound(lvl, floor, ModSounds.RIZE_TEAR, 1.3F, 0.88F);
                Impact.shake(player, 0.68F);
                for (class_1309 e : Abilities.around(player, floor.method_1031(0.0D, 0.8D, 0.0D), 6.0D)) {
                    // bodies at or below 45% health take the heavier execution damage
                    boolean finish = e.method_6032() <= e.method_6063() * 0.45F;
                    // For example, a body with a maximum of 20 and a current value of 9 is at or
                    // under 9.0 and takes 16.5, while one at 10 takes 12.5.
                    float damage = finish ? 16.5F : 12.5F;
                    // A body the hurt call refuses gets none of the follow-up effects.
                    if (!Abilities.hurt(player, player, e, damage, true)) {
                        continue;
                    }
                    Abilities.breakGuard(lvl, e);
                    Abilities.stun(e, 30);
                    Abilities.blood(lvl, e);
                    Impact.shake(e, 0.7F);
                    if (!Grabs.boss(e)) {
                        Abilities.push(player, e, floor, 1.45D, 0.62D);
                        tumble(player, e, 30);
                    }
                }
                return true;
            }
            return false;
        });
    }

    public static boolean secondHeart(class_3222 player) {
        return false;
    }

    static boolean crushShield(class_3222 player) {
        return false;
    }

    public static void fed(class_3222 player, class_1309 target, float dealt) {
    }

    /**
     * Answers a hit from a living attacker within nine blocks: a spear strike back at it
     * after the counter motion's impact frame, splashing onto anyone standing close to it.
     */
    public static boolean counter(class_3222 player, class_1282 source) {
        // Only a living direct attacker counts. The caster itself, and anything beyond 81 squared
        // (nine blocks), are ignored and false is returned.
        if (!(source.method_5529() instanceof class_1309 attacker)
                || attacker == player || attacker.method_5858(player) > 81.0D) {
            return false;
        }
        class_3218 level = player.method_51469();
        // The motion and sound start at once and true is returned now; the strike itself waits for
        // the motion's impact tick.
        Kagune.broadcastMotion(player, KaguneMotion.RIZE_COUNTER);
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_COUNTER, 1.4F, 1.0F);
        Tasks.later(level, KaguneMotion.RIZE_COUNTER.impact(), () -> {
            // At impact the caster must still be usable and the attacker alive, or the counter
            // does nothing.
            if (!Abilities.usable(player) || !attacker.method_5805()) {
                return;
            }
            class_243 prism = shoulder(player);
            rope(level, prism, attacker.method_5829().method_1005());
            if (Abilities.hurt(player, player, attacker, 7.5F, true)) {
                Abilities.blood(level, attacker);
                Abilities.breakGuard(level, attacker);
                Abilities.stun(attacker, 26);
                if (!Grabs.boss(attacker)) {
                    // The direction passed runs from the attacker's position toward the player's.
                    Impact.launch(player, attacker, player.method_19538().method_1020(attacker.method_19538()), 0.75, 0.18);
                }
                Fx.cast(level, KaguneKind.RIZE, 3, attacker.method_5829().method_1005(), player.method_36454(), 0.0F, 0.0F, 1.05F, 6);
                // bodies close to the attacker are caught too
                for (class_1309 near : Abilities.around(player, attacker.method_5829().method_1005(), 2.6D)) {
                    // Bodies within 2.6 of the attacker take 4.5 damage and are pushed away from
                    // it; bosses are only damaged.
                    if (near != attacker && Abilities.hurt(player, player, near, 4.5F, true) && !Grabs.boss(near)) {
                        Abilities.push(player, near, attacker.method_19538(), 0.75D, 0.25D);
                    }
                }
                Impact.shake(player, 0.35F);
                Impact.shake(attacker, 0.65F);
            }
        });
        return true;
    }

    // =================================================================== commanded cuts
    // Each heavy blow is armed with open(); swept() then lands it on the bodies it is given,
    // once per body, for as long as the cut lasts.

    private record Cut(KaguneMotion m, float damage, boolean charged, long start, long until, Set<Integer> done) {}

    /**
     * Holds one armed cut per player UUID, and open overwrites any earlier one. start and until
     * are world tick values, and done holds the ids this cut has already processed.
     */
    private static final Map<UUID, Cut> CUTS = new HashMap<>();

    /** Forgets every player's armed cut; its ticks count world ticks, which start over in another world. */
    public static void clear() {
        CUTS.clear();
    }

    /**
     * The snatch's haul runs through this age, and the slam follows on the next tick.
     */
    public static final int SNATCH_HOME = 20;

    /** Arms a heavy blow for the duration of its motion plus four ticks. */
    static void open(class_3222 player, KaguneMotion m, float damage, boolean charged) {
        // For example, a cut armed at tick 1000 for a motion lasting 20 ticks stays live through
        // tick 1024.
        long now = player.method_37908().method_8510();
        // Each cut gets a fresh, empty done set, so bodies hit by an earlier cut can be hit again.
        CUTS.put(player.method_5667(), new Cut(m, damage, charged, now, now + m.duration() + 4L, new HashSet<>()));
    }

    /**
     * The player's own side of a heavy blow: bodies in a narrow cone ahead are swept at once
     * (except for the downward strike), then the down strike drives the player into the
     * ground and the running strike lunges forward.
     */
    static void heavySelf(class_3222 player, KaguneMotion m, boolean charged) {
        class_3218 level = player.method_51469();
        // The whiff sound plays whether or not a cut is armed.
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_WHIFF, 1.05F, charged ? 0.8F : 0.95F);
        // HEAVY_DOWN skips the immediate cone sweep; the damage it deals here comes from the
        // landing shockwave.
        if (CUTS.get(player.method_5667()) != null && m != KaguneMotion.HEAVY_DOWN) {
            double reach = 4.9D;
            List<Integer> in = new ArrayList<>();
            for (class_1309 e : Abilities.cone(player, reach, 22.0D)) {
                // Ids already in done are filtered here as well, and swept repeats that check
                // itself.
                if (!CUTS.get(player.method_5667()).done().contains(e.method_5628())) {
                    in.add(e.method_5628());
                }
            }
            if (!in.isEmpty()) {
                // Passing Long.MIN_VALUE as from means the start check can never discard the cut.
                // Reach gets 0.4 extra for swept's eye-to-box measure, and the count swept returns
                // is ignored here.
                swept(player, in, Long.MIN_VALUE, reach + 0.4D);
            }
        }
        if (m == KaguneMotion.HEAVY_DOWN) {
            // drive down hard; the landing cracks the ground and pushes everyone nearby away
            player.method_18800(player.method_18798().field_1352 * 0.4D, -1.2D, player.method_18798().field_1350 * 0.4D);
            player.field_6037 = true;
            // Checked every tick. The first grounded tick cracks the ground and pushes; if the
            // ground is not reached, the task gives up after 30 ticks with no shockwave.
            Tasks.schedule(level, (lvl, age) -> {
                player.field_6017 = 0.0F;
                if (player.method_24828()) {
                    class_243 at = player.method_19538();
                    Abilities.crack(lvl, at, 2.2D, 65);
                    Abilities.debris(lvl, at, 18, 0.8D);
                    Fx.cast(lvl, KaguneKind.RIZE, 44, at.method_1031(0.0D, 0.35D, 0.0D), player.method_36454(), 0.0F, 0.0F, 1.45F, 8);
                    Abilities.sound(lvl, at, ModSounds.RIZE_DIG, 1.25F, 1.05F);
                    for (class_1309 e : Abilities.around(player, at, 4.2D)) {
                        // Reaches 4.2 blocks and deals 6.5 damage; bosses are hurt but not pushed.
                        if (Abilities.hurt(player, player, e, 6.5F, true) && !Grabs.boss(e)) {
                            Abilities.push(player, e, at, 0.95D, 0.5D);
                        }
                    }
                    return true;
                }
                return age > 30;
            });
        } else if (m == KaguneMotion.HEAVY_RUN) {
            class_243 fwd = flat(player);
            // Adds 0.85 of the flat facing to the current velocity instead of replacing it.
            player.method_18799(player.method_18798().method_1031(fwd.field_1352 * 0.85D, 0.0D, fwd.field_1350 * 0.85D));
            player.field_6037 = true;
        }
    }

    /**
     * Lands the armed cut on the given entity ids. Returns -1 when no cut is armed or it has
     * expired or started before {@code from}, 0 while the blow is still winding up, otherwise
     * the number of bodies hit.
     */
    static int swept(class_3222 player, List<Integer> ids, long from, double reach) {
        Cut cut = CUTS.get(player.method_5667());
        if (cut == null) {
            return -1;
        }
        long now = player.method_37908().method_8510();
        // An expired cut, or one armed before from, is removed from CUTS, so later calls also
        // return -1 until open arms a new cut.
        if (now > cut.until() || cut.start() < from) {
            CUTS.remove(player.method_5667());
            return -1;
        }
        // Hits open three ticks before the impact tick: with impact 10 and a start at tick 1000,
        // tick 1006 returns 0 and tick 1007 can strike. While this returns 0, done is left
        // untouched.
        if (now - cut.start() < cut.m().impact() - 3) {
            return 0; // still raising the edge
        }
        class_243 eyes = player.method_33571();
        class_3218 level = player.method_51469();
        int struck = 0;
        for (int id : ids) {
            // Skips ids that do not name a living entity, the player itself, and ids already in
            // done. The id joins done here, before the reach test, so a body listed once while out
            // of reach is not struck by the same cut later.
            if (!(level.method_8469(id) instanceof class_1309 target) || target == player || !cut.done().add(id)) {
                continue;
            }
            // distance from the eyes to the nearest point of the target's box
            class_238 box = target.method_5829();
            // Clamping each eye coordinate into the box gives the nearest box point. Eyes at x 0
            // against a box spanning 2 to 3 give x 2, and an axis where the eye lies inside the
            // box adds zero distance.
            class_243 near = new class_243(class_3532.method_15350(eyes.field_1352, box.field_1323, box.field_1320),
                    class_3532.method_15350(eyes.field_1351, box.field_1322, box.field_1325),
                    class_3532.method_15350(eyes.field_1350, box.field_1321, box.field_1324));
            if (near.method_1022(eyes) > reach || !Abilities.canHit(player, target)) {
                continue;
            }
            // HEAVY_DOWN deals 15% more, so an armed 10 becomes 11.5.
            float damage = cut.m() == KaguneMotion.HEAVY_DOWN ? cut.damage() * 1.15F : cut.damage();
            if (!Abilities.hurt(player, player, target, damage, false)) {
                continue;
            }
            ++struck;
            Abilities.blood(level, target);
            fed(player, target, damage);
            // the on-hit effects by motion
            boolean giant = Grabs.boss(target);
            switch (cut.m()) {
                case HEAVY_HIGH -> {   // slammed down and stunned
                    if (!giant) {
                        target.method_18800(target.method_18798().field_1352 * 0.3D, -0.9D, target.method_18798().field_1350 * 0.3D);
                        target.field_6037 = true;
                    }
                    Abilities.stun(target, cut.charged() ? 30 : 16);
                }
                case HEAVY_RUN -> { if (!giant) Impact.launch(player, target, flat(player), cut.charged() ? 1.6D : 1.1D, 0.3D); } // thrust knockback
                case HEAVY_DOWN -> Abilities.stun(target, 20);
                default -> {
                    if (!giant) {
                        Abilities.push(player, target, player.method_19538(), cut.charged() ? 1.2D : 0.6D, cut.charged() ? 0.35D : 0.15D);
                    }
                    // The effect lasts 40 ticks when charged and 20 otherwise, at amplifier 1 with
                    // both flags off.
                    target.method_6092(new class_1293(class_1294.field_5909, cut.charged() ? 40 : 20, 1, false, false));
                } // knockback away + slow
            }
            Fx.cast(level, KaguneKind.RIZE, 4, target.method_5829().method_1005(), player.method_36454(), 0.0F, 0.0F, 0.9F, 6);
            Abilities.sound(level, target.method_19538(), ModSounds.RIZE_PIERCE, 1.2F, cut.charged() ? 0.75F : 0.9F);
            // a charged cut shakes both cameras harder
            Impact.shake(player, cut.charged() ? 0.4F : 0.2F);
            Impact.shake(target, cut.charged() ? 0.6F : 0.35F);
        }
        // The count leaves out every body that was skipped or refused by hurt.
        return struck;
    }

    // --------------------------------------------------------------------------- THE SNATCH
    // Hooks a distant target, floors it, drags it along the ground to the player's feet and
    // slams it at SNATCH_HOME.

    private static void snatch(class_3222 player) {
        class_3218 level = player.method_51469();
        // The target is the crosshair pick first, else the nearest body in a 26-degree cone within
        // 16 blocks.
        class_1309 target = sighted(player, 16.0D, 26.0D);
        final int grab = KaguneMotion.RIZE_SNATCH.impact();
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_DRAW, 1.0F, 1.0F);
        // A body that Grabs already holds is not hooked; the fallback stab runs instead.
        if (target == null || Grabs.held(target)) {
            // nothing to hook: a short stab straight ahead instead
            Tasks.later(level, grab, () -> {
                if (!Abilities.usable(player)) {
                    return;
                }
                // The rope is drawn to a point 4.4 blocks along the full look from the eyes.
                class_243 tip = player.method_33571().method_1019(player.method_5720().method_1021(4.4D));
                rope(level, shoulder(player), tip);
                Fx.cast(level, KaguneKind.RIZE, 3, player.method_19538().method_1019(flat(player).method_1021(4.2D)).method_1031(0.0D, 1.0D, 0.0D), player.method_36454(), 0.0F, 0.0F, 1.25F, 6);
                Abilities.sound(level, player.method_19538(), ModSounds.RIZE_PIERCE, 1.1F, 0.95F);
                // Hits a cone of 4.9 blocks and 28 degrees for 6.5 damage and a 16-tick stun.
                for (class_1309 e : Abilities.cone(player, 4.9D, 28.0D)) {
                    if (Abilities.hurt(player, player, e, 6.5F, true)) {
                        Abilities.blood(level, e);
                        Abilities.stun(e, 16);
                    }
                }
            });
            return;
        }
        final class_243[] home = new class_243[1]; // where the body was hooked, the start of the haul
        Tasks.schedule(level, (lvl, age) -> {
            if (!Abilities.usable(player) || player.method_37908() != lvl || !target.method_5805()
                    || target.method_37908() != lvl || target.method_5858(player) > 361.0D) {
                Kagune.broadcastSpear(player, target.method_5628(), 0);
                return true;
            }
            if (age < grab) {
                return false;
            }
            if (age == grab) {
                // Without line of sight the move ends here, before any spear broadcast.
                if (!player.method_6057(target)) {
                    return true; // blocked: the hook fails
                }
                // The spear is shown through the haul plus three ticks.
                Kagune.broadcastSpear(player, target.method_5628(), SNATCH_HOME - grab + 3);
                Abilities.sound(lvl, target.method_19538(), ModSounds.RIZE_HOOK, 1.15F, 1.0F);
                // The hook's damage is not required; the drag goes on even if hurt refuses it.
                if (Abilities.hurt(player, player, target, 4.0F, true)) {
                    Abilities.blood(lvl, target);
                }
                if (Grabs.boss(target)) {
                    // bosses are only stunned, never dragged
                    Abilities.stun(target, 26);
                    Kagune.broadcastSpear(player, target.method_5628(), 6);
                    return true;
                }
                // Floors the body for 12 ticks past SNATCH_HOME, which covers the haul and the
                // slam.
                Knockdown.floor(target, SNATCH_HOME - grab + 12);
                // home is set only here, and the haul branch is reached only after this tick, so
                // it is never null there.
                home[0] = target.method_19538();
                return false;
            }
            if (age <= SNATCH_HOME) {
                // THE HAUL - along the ground from where it was hooked to just in front of the player
                class_243 wield = player.method_19538().method_1019(flat(player).method_1021(1.8D));
                // Progress eases from 0 to 1 across grab to SNATCH_HOME. With grab 8, age 14 gives
                // ease(0.5) = 0.5, halfway from home to a point 1.8 ahead of the player, which
                // floor then drops onto the ground.
                class_243 bodyAt = floor(lvl, player, home[0].method_35590(wield, ease((double) (age - grab) / (SNATCH_HOME - grab))));
                // The body is held 0.05 above the ground point. hold closes only half the gap per
                // tick, capped at 1.5, so the body trails the eased point.
                hold(target, bodyAt.method_1031(0.0D, 0.05D, 0.0D));
                // the body ploughs up the block beneath it
                class_2338 socket = class_2338.method_49637(target.method_23317(), target.method_23318() - 0.2D, target.method_23321());
                if (!lvl.method_8320(socket).method_26215()) {
                    lvl.method_14199(new class_2388(class_2398.field_11217,
                            lvl.method_8320(socket)), target.method_23317(), target.method_23318() + 0.1D, target.method_23321(),
                            4, 0.25D, 0.05D, 0.25D, 0.05D);
                }
                // Draws the rope every even tick while the body is farther than 4 from the player.
                if (age % 2 == 0 && target.method_5739(player) > 4.0D) {
                    rope(lvl, shoulder(player), target.method_5829().method_1005());
                }
                return false;
            }
            // ---- THE SLAM ----
            class_243 slamAt = target.method_19538();
            if (Abilities.hurt(player, player, target, 5.5F, true)) {
                Abilities.blood(lvl, target);
                Abilities.breakGuard(lvl, target);
                Abilities.sound(lvl, slamAt, ModSounds.RIZE_HIT, 1.25F, 0.82F);
                Impact.shake(player, 0.35F);
            }
            // The stun, crack and effects happen even if the slam hit is refused.
            Abilities.stun(target, 32);
            Abilities.crack(lvl, slamAt, 2.0D, 50);
            Abilities.debris(lvl, slamAt, 14, 0.65D);
            Fx.cast(lvl, KaguneKind.RIZE, 44, slamAt.method_1031(0.0D, 0.3D, 0.0D), player.method_36454(), 0.0F, 0.0F, 1.35F, 8);
            Fx.cast(lvl, KaguneKind.RIZE, 50, slamAt.method_1031(0.0D, 0.05D, 0.0D), player.method_36454(), 0.0F, 0.0F, 1.45F, 14);
            for (class_1309 e : Abilities.around(player, slamAt.method_1031(0.0D, 0.6D, 0.0D), 4.0D)) {
                // Hits bodies within 4.0 of the slam point, except the dragged one, for 5 damage
                // and an 18-tick stun, with a push unless the body is a boss.
                if (e != target && Abilities.hurt(player, player, e, 5.0F, true)) {
                    Abilities.blood(lvl, e);
                    Abilities.stun(e, 18);
                    if (!Grabs.boss(e)) Abilities.push(player, e, slamAt, 0.85D, 0.38D);
                }
            }
            Kagune.broadcastSpear(player, target.method_5628(), 0);
            return true;
        });
    }

    // ------------------------------------------------------------------------------ STITCHES

    /** Three quick sweeps at ticks 6, 12 and 18; the third throws, and a third landed hit restores RC. */
    static boolean stitches(class_3222 player) {
        class_3218 level = player.method_51469();
        // landed counts hits across all three sweeps of this cast.
        int[] landed = {0};
        Kagune.broadcastMotion(player, KaguneMotion.FLURRY);
        Tasks.schedule(level, (lvl, age) -> {
            if (!Abilities.usable(player) || player.method_37908() != lvl) {
                return true;
            }
            // Only these three ages act, and the task ends at age 18.
            if (age == 6 || age == 12 || age == 18) {
                boolean last = age == 18;
                class_243 fxAt = player.method_19538().method_1019(flat(player).method_1021(3.6D))
                        .method_1031(0.0D, 1.0D, 0.0D);
                // The last sweep uses effect 44 instead of 43. The first sweep is rolled +16
                // degrees and the others -16.
                Fx.cast(lvl, KaguneKind.RIZE, last ? 44 : 43, fxAt, player.method_36454(), 0.0F,
                        age == 6 ? 16.0F : -16.0F, last ? 1.55F : 1.45F, 6);
                Abilities.sound(lvl, player.method_19538(), ModSounds.RIZE_SWING, 1.05F, 0.92F + age * 0.015F);
                // Sweeps a cone of 4.6 blocks at 48 degrees; the last sweep widens to 55 and deals
                // 6 instead of 4.5.
                for (class_1309 e : Abilities.cone(player, 4.6D, last ? 55.0D : 48.0D)) {
                    if (player.method_6057(e) && Abilities.hurt(player, player, e, last ? 6.0F : 4.5F, true)) {
                        landed[0]++;
                        Abilities.blood(lvl, e);
                        Abilities.sound(lvl, e.method_19538(), ModSounds.RIZE_PIERCE, 0.95F, 0.88F + age * 0.02F);
                        if (last && !Grabs.boss(e)) {
                            Impact.launch(player, e, flat(player), 0.95D, 0.3D);
                        }
                        // The == 3 test fires once, on the third hit overall. For example, two
                        // hits at age 6 and one at 12 grant 8 RC on that hit at 12, and later hits
                        // never add more.
                        if (landed[0] == 3) {
                            Kagune.data(player).addRc(8.0F);
                        }
                    }
                }
            }
            return age >= 18;
        });
        // Returns true at once; the sweeps play out on later ticks.
        return true;
    }

    // --------------------------------------------------------------------------- shared reads

    private static class_243 shoulder(class_3222 player) {
        // where the kagune leaves the body: shoulder height, slightly behind the player
        return player.method_19538().method_1031(0.0D, 1.15D, 0.0D)
                .method_1019(class_243.method_1030(0.0F, player.field_6283).method_1021(-0.2D));
    }

    /**
     * A line of dust particles between two points, at most 48 of them, thicker over the
     * first 60% of its length.
     */
    private static void rope(class_3218 level, class_243 from, class_243 to) {
        class_243 path = to.method_1020(from);
        double len = path.method_1033();
        // Places about one particle per 0.35 blocks, capped at 48: 3.5 blocks gives 10, and 20
        // blocks gives 48 instead of 58. A zero length gives zero steps, so the loop never divides
        // by zero.
        final int steps = (int) Math.min(48, Math.ceil(len / 0.35D));
        // i starts at 1, so the first particle sits one step past from and the last one lands
        // exactly on to.
        for (int i = 1; i <= steps; i++) {
            class_243 p = from.method_1019(path.method_1021((double) i / steps));
            // The first 60% use size 1.1 and the rest 0.7, so with 10 steps, i from 1 to 5 are
            // large.
            level.method_14199(Kagune.dust(-7467752, i < steps * 0.6D ? 1.1F : 0.7F),
                    p.field_1352, p.field_1351, p.field_1350, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    // ---------------------------------------------------------------------- THE GRAB OWNER

    /** Bodies being held, with the game time they were last held at. */
    private static final Map<class_1309, Long> DRAGGED = new WeakHashMap<>();
    public static boolean dragged(class_1309 e) {
        // True within two ticks of the last hold: a body held at tick 100 reads true through 102
        // and false from 103. The weak keys let bodies that are no longer referenced drop out of
        // the map.
        Long t = DRAGGED.get(e);
        return t != null && e.method_37908().method_8510() - t <= 2;
    }

    /**
     * Moves a held body toward {@code at} by velocity: half the remaining gap per tick,
     * capped at 1.5 blocks, with fall damage reset, pathing stopped and a heavy slow.
     */
    private static void hold(class_1309 target, class_243 at) {
        // Records the hold time for dragged before the body is moved.
        DRAGGED.put(target, target.method_37908().method_8510());
        // Moves half the gap per tick: a body 1 block away moves 0.5, while one 4 blocks away
        // would move 2, which the cap below brings to 1.5.
        class_243 carry = at.method_1020(target.method_19538()).method_1021(0.5D);
        if (carry.method_1033() > 1.5D) carry = carry.method_1021(1.5D / carry.method_1033());
        target.method_18799(carry);
        target.field_6037 = true;
        target.field_6017 = 0.0F;
        // a held mob must not path away
        if (target instanceof class_1308 mob) {
            mob.method_5942().method_6340();
        }
        // Reapplied on every hold for 5 ticks at amplifier 8, so it lapses shortly after holding
        // stops.
        target.method_6092(new class_1293(class_1294.field_5909, 5, 8, false, false));
    }

    /**
     * The ground under {@code at}: probes straight down from two blocks above for up to eight
     * blocks and returns the top of the first collision shape, or the player's height if none.
     */
    static class_243 floor(class_3218 level, class_3222 player, class_243 at) {
        // Starts two blocks above the point. For feet at y 64.3 it probes 66 down to 59; with air
        // at 66 through 64 and a full block at 63, the result is 64.0.
        class_2338 top = class_2338.method_49637(at.field_1352, at.field_1351 + 2.0D, at.field_1350);
        for (int dy = 0; dy < 8; dy++) {
            class_2338 p = top.method_10087(dy);
            // The first block with a non-empty collision shape wins, and the height of its shape's
            // top face is added to the block's y.
            if (!level.method_8320(p).method_26220(level, p).method_1110()) {
                double face = p.method_10264() + level.method_8320(p).method_26220(level, p).method_1105(class_2350.class_2351.field_11052);
                return new class_243(at.field_1352, face, at.field_1350); // feet on the top face
            }
        }
        // With nothing solid in eight blocks, the player's current height is kept.
        return new class_243(at.field_1352, player.method_23318(), at.field_1350);
    }

    /** Horizontal facing (look flattened), falling back to the yaw when looking straight up or down. */
    private static class_243 flat(class_3222 player) {
        class_243 look = player.method_5720();
        class_243 f = new class_243(look.field_1352, 0.0D, look.field_1350);
        // A squared horizontal length under 1e-5 treats a near-vertical look as straight up or
        // down.
        if (f.method_1027() > 1.0E-5D) {
            return f.method_1029();
        }
        float rad = player.method_36454() * ((float) Math.PI / 180F);
        // The yaw fallback gives (0, 0, 1) at 0 degrees and (-1, 0, 0) at 90 degrees.
        return new class_243(-Math.sin(rad), 0.0D, Math.cos(rad));
    }
}
