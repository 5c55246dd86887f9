/*
 * Runs the server side of the tail kagune moveset. motion() picks the animation a move broadcasts
 * from the player's stance and context, and execute() sends each ability id to a private routine
 * that finds targets with crosshair and cone searches, deals damage through Abilities.hurt and
 * plays sounds and effects. Most moves are spread over several ticks through Tasks.later or
 * Tasks.schedule callbacks, and each callback checks Abilities.usable before acting. Two static
 * maps carry state between calls: VAULT_UNTIL holds a per-player vault window that turns the next
 * kick into a dive, and TRIPPED_UNTIL holds per-entity trip expiry ticks that turn the next kick
 * into an axe stomp. tick() updates a hint value on the player data and sweeps out expired trips.
 */
package com.bratavo.ghoul;

import com.bratavo.network.CooldownPayload;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Nishiki (tail) kagune moves: lash, sting, vault, kick, spin, pendulum, constrict and viper rush.
 * The kick is contextual: a dive kick after a vault or when looking down in the air, an axe stomp
 * on a held or tripped target, otherwise a standing or running kick.
 */
public final class NishikiMoves {
    /**
     * Colour for light hits, trip rings, flurry rings outside overdrive and projectile bursts;
     * CORE is used for heavy hit flashes, vault and deflect rings and the overdrive slam ring.
     */
    private static final int CYAN = 0x48F0FF;
    private static final int CORE = 0xEBFCFF;
    /**
     * Length of the dive window after a vault. markVaulted stores now + 44 as an absolute game
     * tick, and the check is inclusive, so a vault at tick 1000 still counts at tick 1044.
     */
    private static final long VAULT_BONUS_TICKS = 44;
    /**
     * Trip length applied by onMeleeLanded after a crouching sweep. It is held as a long and cast
     * to int at the call.
     */
    private static final long TRIP_TICKS = 65;
    /**
     * R.C. cost of one deflection. It is charged once per deflect however many projectiles turn
     * back, and it is not charged when Kagune.freeRc holds.
     */
    private static final float DEFLECT_RC = 30.0f;
    /**
     * R.C. that flurry tries to spend for its overdrive form. If the spend fails and R.C. is not
     * free, flurry still runs in its normal form instead of aborting.
     */
    private static final float OVERDRIVE_RC = 90.0f;

    /**
     * Player UUID mapped to the last game tick at which vault momentum still counts. markVaulted
     * writes it, hasVaultMomentum only peeks, and consumeVaultMomentum and forget remove the
     * entry. Because the map is private, only this class touches it.
     */
    private static final Map<UUID, Long> VAULT_UNTIL = new ConcurrentHashMap<>();
    /**
     * Entity integer id mapped to the game tick at which its trip ends. Entries leave through
     * isTripped once they are dead or expired, through axeStomp when the trip is spent, and
     * through the bulk sweep in tick.
     */
    private static final Map<Integer, Long> TRIPPED_UNTIL = new ConcurrentHashMap<>();

    /**
     * The value matches the delay at which pendulum schedules its anchor strike (4 ticks).
     */
    public static final int PEND_BITE = 4;
    /**
     * The value matches the tick at which pendulum ends the swing with its ground shock (14).
     */
    public static final int PEND_LAND = 14;
    /**
     * The value matches pendulum's swing length when no target is found, before scaling (6.5 *
     * scale).
     */
    public static final double PEND_KEYED = 6.5;

    /**
     * The class only holds static move logic and is never instantiated.
     */
    private NishikiMoves() {
    }

    /**
     * Maps an ability id to the animation for the player's stance at call time. air means neither
     * method_24828 nor method_5799 holds, run means method_5624 while on the ground, and crouch
     * means method_18276. In every stance-dependent case air is tested before run. Ids not listed
     * fall back to the definition's own motion.
     */
    public static KaguneMotion motion(class_3222 player, Abilities.Def def) {
        boolean air = !player.method_24828() && !player.method_5799();
        boolean run = player.method_5624() && player.method_24828();
        boolean crouch = player.method_18276();
        return switch (def.id()) {
            case "whip" -> air ? KaguneMotion.NISHIKI_WHIP_AIR
                : run ? KaguneMotion.NISHIKI_WHIP_RUN : KaguneMotion.WHIP;
            case "serpent_lash" -> KaguneMotion.NISHIKI_WHIP_DOUBLE;
            case "sting", "twin_impale" -> air ? KaguneMotion.NISHIKI_STING_AIR
                : run ? KaguneMotion.NISHIKI_STING_RUN : KaguneMotion.STING;
            case "tail_vault" -> air ? KaguneMotion.NISHIKI_VAULT_AIR
                : KaguneMotion.NISHIKI_VAULT_GROUND;
            case "kick" -> {
                // The dive case comes first, as in coiledKick: either an open vault window, or
                // airborne with pitch above 14 degrees. Unlike coiledKick, this only peeks at the
                // window, so picking the animation does not spend it.
                if (hasVaultMomentum(player) || (air && player.method_36455() > 14.0f)) {
                    yield KaguneMotion.NISHIKI_DIVE_KICK;
                }
                // The stomp is chosen while the player holds a grab or when a tripped target sits
                // in a 55-degree cone. The cone reaches 4.6 blocks times the stage scale, for
                // example 4.6 * 1.24 = 5.7 at stage III.
                if (Grabs.holding(player) || findTrippedAhead(player, 4.6 * scale(player)) != null) {
                    yield KaguneMotion.NISHIKI_AXE_STOMP;
                }
                yield run ? KaguneMotion.NISHIKI_KICK_RUN : KaguneMotion.KICK;
            }
            case "pendulum" -> KaguneMotion.NISHIKI_PENDULUM;
            case "spin" -> air ? KaguneMotion.NISHIKI_SPIN_AIR
                : run ? KaguneMotion.NISHIKI_SPIN_RUN : KaguneMotion.NISHIKI_SPIN_GROUND;
            // Crouching picks the overhead slam animation, which matches the branch constrict
            // takes on method_18276.
            case "coil" -> crouch ? KaguneMotion.NISHIKI_COIL_SLAM
                : KaguneMotion.GRAB;
            case "viper_rush" -> air ? KaguneMotion.NISHIKI_VIPER_AIR
                : run ? KaguneMotion.NISHIKI_VIPER_RUN : KaguneMotion.NISHIKI_VIPER_GROUND;
            // Ids this moveset does not override keep the animation set in their definition.
            default -> def.motion();
        };
    }

    /**
     * Runs the move for a known ability id and returns true. It returns false for ids not handled
     * here and whenever kakuja is active, so the caller can tell the ability was not consumed.
     * Apart from flurry, which is not reached from here, no move broadcasts its own animation.
     */
    static boolean execute(class_3222 player, Abilities.Def def) {
        // Kakuja turns off the whole moveset, the same guard tick and onMeleeLanded apply.
        if (Kagune.data(player).isKakujaActive()) {
            return false;
        }
        switch (def.id()) {
            case "whip" -> lash(player, false);
            case "serpent_lash" -> lash(player, true);
            case "sting" -> fang(player, false);
            case "twin_impale" -> fang(player, true);
            case "tail_vault" -> vault(player);
            case "kick" -> coiledKick(player);
            case "spin" -> whirl(player);
            case "pendulum" -> pendulum(player);
            case "coil" -> constrict(player);
            case "viper_rush" -> viper(player);
            // The switch arrows cannot fall through, so this branch is the only path that returns
            // false after the kakuja check.
            default -> {
                return false;
            }
        }
        return true;
    }

    /// Tail jab on the target ahead; the charged form breaks guard, bleeds and stuns.
    static void pierce(class_3222 player, float charge, double reach, boolean longJab) {
        class_3218 world = player.method_51469();
        // The crosshair target is tried first, then the first entity in a 34-degree cone within
        // reach. A miss only plays a whiff, pitched lower for the long jab.
        class_1309 hit = findAhead(player, reach, 34.0);
        if (hit == null) {
            Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_WHIFF, 0.85F, longJab ? 0.88F : 1.08F);
            return;
        }
        // Charge has a floor of 0.75 but no cap. A charge of 0.5 on a short jab gives 7.5 * 0.75 =
        // 5.625, and a long jab at charge 1.2 gives 9.8 * 1.2 = 11.76.
        float dmg = (longJab ? 9.8F : 7.5F) * Math.max(0.75F, charge);
        // If the hurt call reports no damage, none of the guard break, effects, status or push
        // below happens.
        if (!Abilities.hurt(player, player, hit, dmg, false)) {
            return;
        }
        if (longJab) {
            Abilities.breakGuard(world, hit);
            Abilities.bleed(player, hit, 1.5F);
        }
        class_243 at = hit.method_5829().method_1005();
        player.method_5720();
        Fx.cast(world, KaguneKind.NISHIKI, 15, at, player.method_36454(), player.method_36455(), 0.0f,
            longJab ? 1.45f : 1.1f, 7);
        hitFlash(world, player, hit, at, longJab ? 1.0f : 0.7f, longJab);
        class_3414 prick = longJab ? ModSounds.NISHIKI_SKEWER : ModSounds.NISHIKI_FANG;
        Abilities.sound(world, at, prick, 1.15f, longJab ? 0.92f : 1.05f);
        Abilities.sound(world, at, ModSounds.NISHIKI_STRIKE, 1.0f, longJab ? 0.88f : 1.02f);
        // Both forms apply the field_5909 effect at amplifier 1, for 36 ticks on a long jab and 16
        // ticks otherwise. trip() uses the same effect type at amplifier 2.
        hit.method_6092(new class_1293(class_1294.field_5909,
            longJab ? 36 : 16, 1, false, false));
        // The push comes from the player's position, at 1.25 horizontal and 0.30 vertical for a
        // long jab and 0.65 and 0.14 for a short one.
        Abilities.push(player, hit, player.method_19538(), longJab ? 1.25 : 0.65, longJab ? 0.30 : 0.14);
        if (longJab) {
            Abilities.stun(hit, 10);
        }
    }

    /**
     * Clears only the vault window, so a later kick from this player is not treated as a dive.
     * Trips are keyed by entity id and are not touched.
     */
    public static void forget(class_3222 player) {
        VAULT_UNTIL.remove(player.method_5667());
    }

    /**
     * Per-tick update of the Nishiki hint: 2 while holding a grab, 1 when a tripped target is in
     * the stomp cone, and 0 otherwise. It also resets to 0 whenever the player is not an active
     * Nishiki ghoul with kagune out and kakuja off.
     */
    public static void tick(class_3222 player) {
        GhoulData data = Kagune.data(player);
        long now = player.method_51469().method_8510();
        if (!data.isGhoul() || data.getKind() != KaguneKind.NISHIKI || data.isKakujaActive()
            || !data.isKaguneActive()) {
            data.setNishikiHint(0);
            return;
        }
        // Sweeps out expired trips only when the game time is a multiple of 32 ((now & 31) == 0)
        // and the map holds more than 64 entries. Between sweeps, isTripped removes stale entries
        // lazily.
        if ((now & 31L) == 0L && TRIPPED_UNTIL.size() > 64) {
            TRIPPED_UNTIL.entrySet().removeIf(e -> e.getValue() <= now);
        }
        // The same cone search runs here every tick, so the hint and the next kick's stomp choice
        // agree; the held check takes priority over a tripped target.
        int hint = Grabs.holding(player) ? 2
            : findTrippedAhead(player, 4.6 * scale(player)) != null ? 1 : 0;
        data.setNishikiHint(hint);
    }

    /// Melee landing hook: a Nishiki crouching sweep trips the struck target, so the next kick
    /// becomes an axe stomp.
    static void onMeleeLanded(class_3222 player, class_1309 target, boolean crouchSweep,
                              boolean finisher, int comboIndex) {
        GhoulData data = Kagune.data(player);
        // Unlike tick, this does not require isKaguneActive.
        if (!data.isGhoul() || data.getKind() != KaguneKind.NISHIKI || data.isKakujaActive()) {
            return;
        }
        // Only a crouch sweep on a living target trips it, for TRIP_TICKS (65) ticks.
        if (crouchSweep && target.method_5805()) {
            trip(player.method_51469(), target, (int) TRIP_TICKS);
        }
    }

    /**
     * Marks the target tripped until now + durationTicks, applies the field_5909 effect at
     * amplifier 2 for the same length and draws a ring at its feet. Dead targets and durations of
     * 0 or less are ignored.
     */
    public static void trip(class_3218 world, class_1309 target, int durationTicks) {
        if (!target.method_5805() || durationTicks <= 0) {
            return;
        }
        // put replaces any earlier expiry, even a later one. For example, a 55-tick trip at tick
        // 2000 followed by a 30-tick trip at tick 2010 leaves the target tripped until tick 2040,
        // not 2055.
        TRIPPED_UNTIL.put(target.method_5628(), world.method_8510() + durationTicks);
        target.method_6092(new class_1293(class_1294.field_5909, durationTicks, 2, false, false));
        Fx.ring(world, CYAN, target.method_19538().method_1031(0.0, 0.08, 0.0), 0.95);
    }

    /**
     * Reports whether the target is alive and its trip expiry is still in the future. As a side
     * effect it removes entries for dead targets and expired trips.
     */
    public static boolean isTripped(class_3218 world, class_1309 target) {
        if (!target.method_5805()) {
            TRIPPED_UNTIL.remove(target.method_5628());
            return false;
        }
        Long until = TRIPPED_UNTIL.get(target.method_5628());
        if (until == null) {
            return false;
        }
        // At world time equal to until, the trip already counts as over. A trip set at 2000 for 55
        // ticks is active through tick 2054.
        if (world.method_8510() >= until) {
            // The two-argument remove deletes only if the stored value is still until, so an
            // expiry refreshed by trip() in the meantime is not lost.
            TRIPPED_UNTIL.remove(target.method_5628(), until);
            return false;
        }
        return true;
    }

    /**
     * Returns the first tripped entity in the order Abilities.cone lists them, or null. Each
     * isTripped call also prunes dead or expired ids along the way.
     */
    private static class_1309 findTrippedAhead(class_3222 player, double reach) {
        class_3218 world = player.method_51469();
        for (class_1309 e : Abilities.cone(player, reach, 55.0)) {
            if (isTripped(world, e)) {
                return e;
            }
        }
        return null;
    }

    /// Kick flurry: a dash toward the focused target, three cone kicks (four in overdrive), then a
    /// ground slam that trips. Overdrive spends R.C., hits harder and heals on a landed slam.
    static boolean flurry(class_3222 player) {
        GhoulData data = Kagune.data(player);
        class_3218 world = player.method_51469();
        double s = scale(player);
        // freeRc short-circuits, so no R.C. is spent when it is free. A failed spend only drops
        // the flurry to its normal form.
        boolean overdrive = Kagune.freeRc(player) || data.tryConsumeRc(OVERDRIVE_RC);
        Kagune.broadcastMotion(player, KaguneMotion.NISHIKI_KICK_FLURRY);

        // The focus is chosen once, before the dash. Later ticks keep using it while it is alive.
        class_1309 focus = findAhead(player, 7.0 * s, 50.0);
        class_243 forward = flatLook(player);
        // The dash points horizontally toward the focus (the y component is zeroed), or along the
        // flat look direction when there is no focus.
        class_243 dash = focus != null
            ? focus.method_19538().method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0)
            : forward;
        // Falls back to forward when the focus is almost straight above or below (squared
        // horizontal length 0.01 or less), so a near-zero vector is never normalized.
        dash = dash.method_1027() > 0.01 ? dash.method_1029() : forward;
        // Dash speed grows with the square root of method_5858: 0.42 + 0.09 * d, capped at 1.05. A
        // focus 4 blocks away gives 0.78 and one 7 blocks away reaches the 1.05 cap; with no focus
        // the speed is a flat 0.78.
        double dashSpeed = focus != null
            ? Math.min(1.05, 0.42 + 0.09 * Math.sqrt(player.method_5858(focus))) : 0.78;
        // Read before the velocity change below, so the take-off cast only plays when the flurry
        // started from the ground.
        boolean tookOffGround = player.method_24828();
        player.method_18800(dash.field_1352 * dashSpeed, 0.56, dash.field_1350 * dashSpeed);
        player.field_6037 = true;
        player.field_6017 = 0.0f;
        Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_VAULT,
            1.15f, overdrive ? 1.32f : 1.22f);
        if (tookOffGround) {
            Fx.cast(world, KaguneKind.NISHIKI, 17, player.method_19538().method_1031(0.0, 0.15, 0.0),
                player.method_36454(), 0.0f, 0.0f, 1.25f, 7);
        }

        // Ticks of the kick beats; overdrive adds a fourth.
        int[] beats = overdrive ? new int[]{4, 8, 12, 16} : new int[]{4, 9, 14};
        // Dedupes the slam between its cone pass and its area pass so a target in both takes the
        // finisher once. The set lives across ticks but is only filled and cleared at the slam
        // tick.
        IntSet finisherIds = new IntOpenHashSet();
        // The task receives the world and the age in ticks, and returning true ends it. Timeline:
        // kick beats at 4, 9 and 14 (4, 8, 12 and 16 in overdrive), a downward pull at 19 and the
        // slam at 22, which ends the task.
        Tasks.schedule(world, (w, age) -> {
            // Stops if the player can no longer act or has moved to another world than the one the
            // task runs in.
            if (!Abilities.usable(player) || player.method_37908() != w) {
                return true;
            }
            // Upper bound on the task's life, beyond the slam at age 22.
            if (age > 26) {
                return true;
            }
            // Re-targets each tick. The original focus is kept while it lives; otherwise the first
            // entity ahead within 5 blocks times scale in a 58-degree cone is used.
            class_1309 locked = focus != null && focus.method_5805()
                ? focus : findAhead(player, 5.0 * s, 58.0);
            class_243 steer = flatLook(player);
            if (locked != null) {
                class_243 to = locked.method_19538().method_1020(player.method_19538())
                    .method_18805(1.0, 0.0, 1.0);
                // Steers only toward a locked target more than 0.4 blocks away horizontally
                // (squared 0.16), which avoids normalizing a near-zero vector when standing on it.
                if (to.method_1027() > 0.16) {
                    steer = to.method_1029();
                }
            }
            // At most one beat matches a given age, since the beat ticks are distinct.
            for (int b = 0; b < beats.length; b++) {
                if (age != beats[b]) {
                    continue;
                }
                class_243 vel = player.method_18798();
                // A step of 0.34 is used while a locked target is farther than about 1.87 blocks
                // (squared distance 3.5), otherwise 0.14. Vertical speed is kept at 0.15 or more
                // so the player stays up through the beats.
                double step = locked != null && locked.method_5858(player) > 3.5 ? 0.34 : 0.14;
                player.method_18800(steer.field_1352 * step, Math.max(vel.field_1351, 0.15), steer.field_1350 * step);
                player.field_6037 = true;
                player.field_6017 = 0.0f;
                boolean beatHit = false;
                for (class_1309 hit : Abilities.cone(player, 4.3 * s, 58.0)) {
                    hit.field_6008 = 0; // every beat can land, even on the same target
                    // Each beat deals 3.4, or 4.2 in overdrive, and only overdrive beats break
                    // guard.
                    if (Abilities.hurt(player, player, hit, overdrive ? 4.2f : 3.4f, true)) {
                        beatHit = true;
                        if (overdrive) {
                            Abilities.breakGuard(w, hit);
                        }
                        // The target keeps 35% of its horizontal velocity plus a nudge of 0.18
                        // along the steer direction, and at least 0.24 upward, which juggles it
                        // between beats.
                        class_243 lift = hit.method_18798();
                        hit.method_18800(lift.field_1352 * 0.35 + steer.field_1352 * 0.18, Math.max(lift.field_1351, 0.24),
                            lift.field_1350 * 0.35 + steer.field_1350 * 0.18);
                        hit.field_6037 = true;
                        class_243 hitCenter = hit.method_5829().method_1005();
                        // The roll of the cast alternates between +34 and -34 degrees by beat
                        // parity, so consecutive kicks come from opposite sides.
                        Fx.cast(w, KaguneKind.NISHIKI, 14, hitCenter, player.method_36454(),
                            player.method_36455() * 0.4f, (b & 1) == 0 ? 34.0f : -34.0f,
                            1.15f * (float) s, 5);
                        hitFlash(w, player, hit, hitCenter, 1.05f, false);
                    }
                }
                // The sound alternates by parity on a hit and falls back to a whiff on a miss.
                // Pitch rises 0.12 per beat, from 1.05 on beat 0 to 1.41 on the fourth overdrive
                // beat.
                Abilities.sound(w, player.method_19538(),
                    beatHit ? ((b & 1) == 0 ? ModSounds.NISHIKI_VIPER_KICK : ModSounds.NISHIKI_STRIKE)
                        : ModSounds.NISHIKI_WHIFF, beatHit ? 1.1f : 0.85f,
                    1.05f + b * 0.12f);
            }
            // Tick 19 sets up the slam. If airborne, the player is pulled down at -0.32 while
            // keeping 70% of horizontal speed.
            if (age == 19) {
                Abilities.sound(w, player.method_19538(), ModSounds.NISHIKI_LASH, 1.15f, 1.18f);
                if (!player.method_24828()) {
                    class_243 v = player.method_18798();
                    player.method_18800(v.field_1352 * 0.7, -0.32, v.field_1350 * 0.7);
                    player.field_6037 = true;
                }
            }
            if (age == 22) { // ground slam in front of the player
                finisherIds.clear();
                class_243 dir = flatLook(player);
                // The slam point is 1.9 blocks times scale ahead and 0.35 up. The floor ray runs
                // from 0.8 above it to 2.6 below, 3.4 blocks in all.
                class_243 slamAt = player.method_19538().method_1019(dir.method_1021(1.9 * s))
                    .method_1031(0.0, 0.35, 0.0);
                class_3965 floor = w.method_17742(new class_3959(slamAt.method_1031(0, 0.8, 0), slamAt.method_1031(0, -2.6, 0),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                // The floor effects below only play when this ray reports a hit.
                boolean hitGround = floor.method_17783() == class_239.class_240.field_1332;
                boolean finisherHit = false;
                // Finisher: a 68-degree cone of 4.9 blocks times scale, dealing 6.8 (9.5 in
                // overdrive). Each struck target is driven down and forward and tripped for 45
                // ticks.
                for (class_1309 hit : Abilities.cone(player, 4.9 * s, 68.0)) {
                    finisherIds.add(hit.method_5628());
                    hit.field_6008 = 0;
                    if (Abilities.hurt(player, player, hit, overdrive ? 9.5f : 6.8f, false)) {
                        finisherHit = true;
                        Abilities.breakGuard(w, hit);
                        hit.method_18800(dir.field_1352 * 0.72, -0.58, dir.field_1350 * 0.72);
                        hit.field_6037 = true;
                        trip(w, hit, 45);
                        class_243 hitCenter = hit.method_5829().method_1005();
                        Fx.cast(w, KaguneKind.NISHIKI, 16, hitCenter, player.method_36454(), 0.0f, 82.0f,
                            1.55f * (float) s, 9);
                        hitFlash(w, player, hit, hitCenter, 1.5f, true);
                    }
                }
                // Also catch targets near the slam point that the cone missed.
                for (class_1309 hit : Abilities.around(player,
                    player.method_19538().method_1019(dir.method_1021(1.3)), 2.8 * s)) {
                    // add returns false for ids the cone pass already took, so those are skipped
                    // here.
                    if (!finisherIds.add(hit.method_5628())) {
                        continue;
                    }
                    hit.field_6008 = 0;
                    if (Abilities.hurt(player, player, hit, overdrive ? 9.5f : 6.8f, false)) {
                        finisherHit = true;
                        Abilities.breakGuard(w, hit);
                        hit.method_18800(dir.field_1352 * 0.72, -0.58, dir.field_1350 * 0.72);
                        hit.field_6037 = true;
                        trip(w, hit, 45);
                        class_243 hitCenter = hit.method_5829().method_1005();
                        Fx.cast(w, KaguneKind.NISHIKI, 16, hitCenter, player.method_36454(), 0.0f, 82.0f,
                            1.55f * (float) s, 9);
                        hitFlash(w, player, hit, hitCenter, 1.5f, true);
                    }
                }
                // A whiff plays only when no target took damage and the ray found no floor. A
                // landed hit in mid-air still plays the heavy sounds and shake but no cracks.
                if (!finisherHit && !hitGround) {
                    Abilities.sound(w, player.method_19538(), ModSounds.NISHIKI_WHIFF,
                        1.0f, 0.88f);
                } else {
                    Abilities.sound(w, player.method_19538(), ModSounds.NISHIKI_COILKICK,
                        1.35f, 0.92f);
                    Abilities.sound(w, player.method_19538(), ModSounds.NISHIKI_VIPER,
                        1.25f, 0.85f);
                    Impact.shake(player, overdrive ? 0.65f : 0.45f);
                    if (hitGround) {
                        class_243 groundAt = floor.method_17784();
                        Abilities.crack(w, groundAt, overdrive ? 3.2 : 2.3, 18);
                        Abilities.debris(w, groundAt, overdrive ? 16 : 10, 0.55);
                        Fx.ring(w, overdrive ? CORE : CYAN,
                            groundAt.method_1031(0.0, 0.06, 0.0), (overdrive ? 3.2 : 2.4) * s);
                    }
                }
                // Overdrive refunds 10 R.C. and heals 2.5 only when the slam lands, so a landed
                // overdrive flurry costs 80 of its 90 R.C.
                if (overdrive && finisherHit) {
                    player.method_6025(2.5f);
                    data.addRc(10.0f);
                }
                // The slam always ends the task, whether or not anything was hit.
                return true;
            }
            return false;
        });
        // The flurry starts whether or not R.C. was spent, so this always returns true.
        return true;
    }

    /// Spends R.C. to send projectiles in front of the player back along the look direction.
    private static int deflectProjectiles(class_3222 player, double radius) {
        GhoulData data = Kagune.data(player);
        // Checked before the scan, so a player short of R.C. and without free R.C. gets no search
        // at all.
        if (!Kagune.freeRc(player) && data.getRc() < DEFLECT_RC) {
            return 0;
        }
        class_3218 world = player.method_51469();
        // Searches the player's bounding box grown by radius for live projectiles whose
        // method_24921 is not this player, so the player's own shots are never turned back.
        class_238 box = player.method_5829().method_1014(radius);
        class_243 forward = flatLook(player);
        class_243 aim = player.method_5720().method_1029();
        List<class_1676> incoming = new ArrayList<>();
        for (class_1676 proj : world.method_8390(class_1676.class, box,
            p -> p.method_5805() && p.method_24921() != player)) {
            class_243 to = proj.method_19538().method_1020(player.method_19538());
            class_243 flatTo = new class_243(to.field_1352, 0.0, to.field_1350);
            // Skip projectiles behind the player.
            if (flatTo.method_1027() > 1.0e-5
                && flatTo.method_1029().method_1026(forward) < 0.05) {
                continue;
            }
            incoming.add(proj);
        }
        // R.C. is charged only after at least one projectile qualified. The earlier check only
        // spares the scan when the spend could not succeed anyway.
        if (incoming.isEmpty() || !(Kagune.freeRc(player) || data.tryConsumeRc(DEFLECT_RC))) {
            return 0;
        }
        for (class_1676 proj : incoming) {
            // Return speed is 1.45 times the incoming speed, with a minimum of 1.35. A shot at 2.0
            // returns at 2.9, and one at 0.5 returns at 1.35.
            double speed = Math.max(1.35, proj.method_18798().method_1033() * 1.45);
            // The player becomes the owner of the reflected shot.
            proj.method_7432(player);
            // Each projectile is moved 0.35 along the aim before being relaunched along the full
            // 3D look vector, so reflected shots follow pitch, unlike the flat redirect in
            // cutProjectiles.
            proj.method_33574(proj.method_19538().method_1019(aim.method_1021(0.35)));
            proj.method_7485(aim.field_1352, aim.field_1351, aim.field_1350, (float) speed, 0.0f);
            proj.field_6037 = true;
            Fx.burst(world, CYAN, proj.method_19538(), 0.9f);
        }
        Abilities.sound(world, player.method_33571(), ModSounds.NISHIKI_STRIKE, 1.25f, 1.45f);
        Fx.ring(world, CORE, player.method_33571().method_1019(aim.method_1021(1.1)), 1.35);
        // Returns how many projectiles were turned back. coiledKick calls this without reading the
        // result.
        return incoming.size();
    }

    /// Axe stomp on a held or tripped target.
    private static void axeStomp(class_3222 player, class_1309 target, boolean fromGrab, double s) {
        class_3218 world = player.method_51469();
        class_243 forward = flatLook(player);
        // The trip is spent at once, so the same trip cannot set up a second stomp even if the
        // target stays down.
        TRIPPED_UNTIL.remove(target.method_5628());
        // A held target is set 2.05 blocks in front of the player and 0.15 up, with its velocity
        // zeroed. A tripped target is not moved; the player hops to it instead.
        if (fromGrab) {
            class_243 front = player.method_19538().method_1019(forward.method_1021(2.05)).method_1031(0.0, 0.15, 0.0);
            target.method_5859(front.field_1352, front.field_1351, front.field_1350);
            target.method_18799(class_243.field_1353);
            target.field_6037 = true;
        } else {
            class_243 to = target.method_19538().method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0);
            double dist = Math.sqrt(to.method_1027());
            class_243 stepDir = dist > 0.2 ? to.method_1021(1.0 / dist) : forward;
            // Hop speed is (dist - 1.2) * 0.34, clamped to 0.52..1.05. At 3 blocks this gives
            // 0.612, at 2 blocks it rises to the 0.52 floor, and at 5 blocks it hits the 1.05 cap.
            double speed = Math.min(1.05, Math.max(0.52, (dist - 1.2) * 0.34));
            player.method_18800(stepDir.field_1352 * speed, 0.30, stepDir.field_1350 * speed);
            player.field_6037 = true;
            player.field_6017 = 0.0f;
        }
        Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_VAULT, 1.05f, 1.32f);
        // The impact waits the number of ticks given by the stomp motion's impact(). It aborts if
        // the player can no longer act or has changed world.
        Tasks.later(world, KaguneMotion.NISHIKI_AXE_STOMP.impact(), () -> {
            if (!Abilities.usable(player) || player.method_37908() != world) {
                return;
            }
            class_243 dir = flatLook(player);
            // Strikes at the target if it is still alive; otherwise the crack lands 1.9 blocks
            // ahead of the player.
            class_243 impactPos = target.method_5805() ? target.method_19538()
                : player.method_19538().method_1019(dir.method_1021(1.9));
            // The height is clamped to at most the player's method_23318 plus 0.1, so the cracks
            // and debris sit at ground level even when the target is above it.
            class_243 groundAt = new class_243(impactPos.field_1352, Math.min(impactPos.field_1351, player.method_23318() + 0.1),
                impactPos.field_1350);
            Abilities.sound(world, groundAt, ModSounds.NISHIKI_COILKICK, 1.35f, 0.85f);
            Abilities.sound(world, groundAt, ModSounds.BODY_SLAM, 1.15f, 0.9f);
            Abilities.crack(world, groundAt, 2.6 * s, 16);
            Abilities.debris(world, groundAt, 14, 0.55);
            Impact.shake(player, 0.52f);
            // Damage is applied only while the target is within about 5.48 blocks (squared
            // distance 30). Cracks, sound and splash happen regardless.
            if (target.method_5805() && target.method_5858(player) <= 30.0) {
                target.field_6008 = 0;
                Abilities.breakGuard(world, target);
                // The stomp deals 12 from a grab and 13.5 from a trip, then adds bleed, a 28-tick
                // stun and a downward drive.
                if (Abilities.hurt(player, player, target, fromGrab ? 12.0f : 13.5f, false)) {
                    Abilities.bleed(player, target, 1.8f);
                    Abilities.stun(target, 28);
                    target.method_18800(dir.field_1352 * 0.25, -0.78, dir.field_1350 * 0.25);
                    target.field_6037 = true;
                    hitFlash(world, player, target, target.method_5829().method_1005(), 1.85f, true);
                }
            }
            // Splash damage of 5.5 hits others within 1.6 blocks (not scaled) and excludes the
            // stomp target.
            for (class_1309 splash : Abilities.around(player, groundAt, 1.6)) {
                if (splash != target
                    && Abilities.hurt(player, player, splash, 5.5f, false)) {
                    Impact.launch(player, splash, splash.method_19538().method_1020(groundAt), 0.7, 0.22);
                    hitFlash(world, player, splash, splash.method_5829().method_1005(), 1.2f, false);
                }
            }
        });
    }

    /**
     * Stage multiplier for reaches, radii, effect sizes and several damage terms, rising 0.12 per
     * stage: I 1.00, II 1.12, III 1.24, IV 1.36.
     */
    private static double scale(class_3222 player) {
        return switch (KaguneStage.forLevel(Kagune.data(player).getLevel())) {
            case I -> 1.00;
            case II -> 1.12;
            case III -> 1.24;
            case IV -> 1.36;
        };
    }

    /**
     * Non-destructive check used for animation choice. It is false on the ground or when
     * method_5799 holds, even inside the window.
     */
    private static boolean hasVaultMomentum(class_3222 player) {
        if (player.method_24828() || player.method_5799()) {
            return false;
        }
        Long until = VAULT_UNTIL.get(player.method_5667());
        return until != null && until >= player.method_51469().method_8510();
    }

    /**
     * A new vault overwrites any open window, restarting the 44 ticks.
     */
    private static void markVaulted(class_3222 player) {
        VAULT_UNTIL.put(player.method_5667(), player.method_51469().method_8510() + VAULT_BONUS_TICKS);
    }

    /**
     * Removes the entry whether or not it still counts, so any kick closes the window, even one
     * thrown from the ground.
     */
    private static boolean consumeVaultMomentum(class_3222 player) {
        Long until = VAULT_UNTIL.remove(player.method_5667());
        return until != null && until >= player.method_51469().method_8510() && !player.method_24828()
            && !player.method_5799();
    }

    // - Whip ------------------------------------------------------------------------------

    private static void lash(class_3222 player, boolean figureEight) {
        class_3218 world = player.method_51469();
        double s = scale(player);
        // Damage lands a few ticks after the swing starts.
        Tasks.later(world, 3, () -> {
            if (!Abilities.usable(player)) {
                return;
            }
            // The ternary binds last: the first beat of a figure eight deals a flat 6.5, and a
            // single lash deals 7.2 + 1.4 * scale, which is 8.768 at scale 1.12.
            lashBeat(player, s, false, figureEight ? 6.5f : 7.2f + (float) s * 1.4f, 44.0);
        });
        if (figureEight) {
            // The figure eight adds a second, wider beat 5 ticks after the first.
            Tasks.later(world, 8, () -> {
                if (!Abilities.usable(player)) {
                    return;
                }
                // The second beat deals 8.2 + 1.6 * scale in a 56-degree cone. It does not depend
                // on whether the first beat hit.
                lashBeat(player, s, true, 8.2f + (float) s * 1.6f, 56.0);
            });
        }
    }

    private static void lashBeat(class_3222 player, double scale, boolean second,
                                 float damage, double coneDeg) {
        class_3218 world = player.method_51469();
        // Reach is 4.7 blocks on the first beat and 5.2 on the second, times scale.
        double reach = (second ? 5.2 : 4.7) * scale;
        // Projectiles within 90% of the reach are turned before the hits resolve.
        cutProjectiles(player, reach * 0.9);
        List<class_1309> targets = Abilities.cone(player, reach, coneDeg);
        if (targets.isEmpty()) {
            Abilities.sound(world, player.method_19538(),
                second ? ModSounds.NISHIKI_WHIP_DOUBLE : ModSounds.NISHIKI_WHIFF,
                0.95F, second ? 1.08F : 0.98F);
            return;
        }
        class_243 forward = flatLook(player);
        // A horizontal perpendicular to forward, used to give the knockback a sideways part.
        class_243 right = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        boolean anyHit = false;
        for (class_1309 hit : targets) {
            if (!Abilities.hurt(player, player, hit, damage, true)) {
                continue;
            }
            anyHit = true;
            class_243 center = hit.method_5829().method_1005();
            // Opposite rolls make the two beats of the figure eight visibly cross.
            float roll = second ? -152.0f : 22.0f;
            Fx.cast(world, KaguneKind.NISHIKI, 14, center, player.method_36454(), player.method_36455() * 0.35f,
                roll, (float) (1.15 * scale), 6);
            hitFlash(world, player, hit, center, second ? 0.95f : 0.75f, second);
            // Close targets are tripped; the first lash pulls distant targets in, otherwise the
            // hit knocks them away.
            double dist = hit.method_19538().method_1022(player.method_19538());
            // Non-boss targets within 3.2 blocks times scale are tripped for 55 ticks.
            if (dist < 3.2 * scale && !Grabs.boss(hit)) {
                trip(world, hit, 55);
            }
            if (!Grabs.boss(hit)) {
                // The pull threshold of 2.8 is not scaled while the trip radius is. At scale 1, a
                // target 3 blocks away on the first beat is both tripped and pulled toward the
                // player.
                if (!second && dist > 2.8) {
                    class_243 pullDir = player.method_19538().method_1020(hit.method_19538());
                    Impact.launch(player, hit, pullDir, 0.72, 0.16);
                } else {
                    // The first beat knocks mostly sideways (0.35 forward plus 0.55 right). The
                    // second knocks harder, mostly forward (0.95 forward, 0.45 to the other side).
                    class_243 knock = forward.method_1021(second ? 0.95 : 0.35)
                        .method_1019(right.method_1021(second ? -0.45 : 0.55));
                    Impact.launch(player, hit, knock, second ? 1.05 : 0.65, second ? 0.24 : 0.12);
                }
            }
            // The second beat bleeds and the first stuns for 6 ticks.
            if (second) {
                Abilities.bleed(player, hit, 1.5f);
            } else {
                Abilities.stun(hit, 6);
            }
        }
        // The hit sounds play once per beat, not once per target.
        if (anyHit) {
            Abilities.sound(world, player.method_19538(),
                second ? ModSounds.NISHIKI_WHIP_DOUBLE : ModSounds.NISHIKI_LASH, 1.15f, 1.0f);
            Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_STRIKE, 1.0f,
                second ? 0.92f : 1.05f);
        }
    }

    // - Sting -----------------------------------------------------------------------------

    /// Aimed sting; the evolved form (twin impale) reaches further, bleeds and can drag the target in.
    private static void fang(class_3222 player, boolean evolved) {
        class_3218 world = player.method_51469();
        double s = scale(player);
        class_243 burst = flatLook(player);
        // The lunge happens at once, a 0.42 shove along the flat facing with a small lift only
        // from the ground. The strike itself resolves 5 ticks later.
        Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_LAUNCH, 0.95F, evolved ? 0.95F : 1.08F);
        Impact.shove(player, burst.field_1352 * 0.42, player.method_24828() ? 0.08 : 0.02, burst.field_1350 * 0.42);
        // The target is searched for when the sting lands, so it follows wherever the player faces
        // at that moment.
        Tasks.later(world, 5, () -> {
            if (!Abilities.usable(player)) {
                return;
            }
            // The evolved sting reaches 6.4 blocks times scale in a 26-degree cone, the plain one
            // 5.2 blocks in a 22-degree cone.
            double reach = (evolved ? 6.4 : 5.2) * s;
            class_1309 hit = findAhead(player, reach, evolved ? 26.0 : 22.0);
            if (hit == null) {
                Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_WHIFF, 0.95F, 1.15F);
                return;
            }
            // At scale 1.36 the evolved sting deals 11.5 + 2.72 = 14.22 and the plain one 9.2 +
            // 1.904 = 11.104.
            float damage = evolved ? 11.5f + (float) s * 2.0f : 9.2f + (float) s * 1.4f;
            if (!Abilities.hurt(player, player, hit, damage, false)) {
                return;
            }
            Abilities.breakGuard(world, hit);
            class_243 center = hit.method_5829().method_1005();
            Fx.cast(world, KaguneKind.NISHIKI, 15, center, player.method_36454(), player.method_36455(), 0.0f,
                evolved ? 1.5f : 1.18f, 7);
            if (evolved) {
                Fx.cast(world, KaguneKind.NISHIKI, 20, center, player.method_36454(), player.method_36455(), 90.0f,
                    1.15f, 7);
                Abilities.bleed(player, hit, 1.6f);
            }
            hitFlash(world, player, hit, center, evolved ? 1.1f : 0.8f, evolved);
            Abilities.sound(world, center, evolved ? ModSounds.NISHIKI_SKEWER : ModSounds.NISHIKI_FANG,
                1.25f, 1.0f);
            Abilities.sound(world, center, ModSounds.NISHIKI_STRIKE, 1.1f, 0.96f);
            double dist = hit.method_19538().method_1022(player.method_19538());
            // Only the evolved sting can drag, when crouching or when the target is over 3.6
            // blocks away. The plain sting always stuns and pushes instead.
            if (evolved && (player.method_18276() || dist > 3.6)) {
                if (!Grabs.boss(hit)) { // crouching (or a deep thrust) drags the victim in
                    class_243 pull = player.method_19538().method_1020(hit.method_19538());
                    // Pull strength is 0.28 times the distance, capped at 1.45. A target 4 blocks
                    // away gets 1.12, and one 6 blocks away hits the cap.
                    Impact.launch(player, hit, pull, Math.min(1.45, dist * 0.28), 0.24);
                    Abilities.stun(hit, 12);
                } else {
                    // A boss is not dragged; the caster is pushed toward it instead
                    class_243 gap = center.method_1020(player.method_33571()).method_1029();
                    Impact.shove(player, gap.field_1352 * 0.9, 0.22, gap.field_1350 * 0.9);
                }
            } else {
                // Stun and push back are used when no drag applies: a 10-tick stun for evolved and
                // 7 for plain.
                Abilities.stun(hit, evolved ? 10 : 7);
                Abilities.push(player, hit, player.method_19538(), evolved ? 1.1 : 0.75, 0.16);
            }
        });
    }

    // - Tail Vault -------------------------------------------------------------------------

    /// Launches the player forward and opens the dive-kick window. Kicking off an enemy or a wall
    /// halves the remaining cooldown.
    private static void vault(class_3222 player) {
        class_3218 world = player.method_51469();
        double s = scale(player);
        class_243 forward = flatLook(player);
        // A non-null kickOff is an entity within 3.6 blocks times scale in a 42-degree cone, which
        // gives a stronger vault.
        class_1309 kickOff = findAhead(player, 3.6 * s, 42.0);
        // A wall brace only counts while airborne. It is a block hit on a ray 2.2 blocks forward
        // from 0.35 below the eye.
        boolean wallBrace = !player.method_24828() && hasWallNear(world, player, forward, 2.2);
        boolean groundPush = player.method_24828();
        // Launch speeds: off an enemy 1.12 forward and 0.90 up, off a wall 0.98 and 0.94, and
        // otherwise 0.98 and 0.78.
        double forwardSpeed = kickOff != null ? 1.12 : 0.98;
        double upSpeed = kickOff != null ? 0.90 : wallBrace ? 0.94 : 0.78;
        player.method_18800(forward.field_1352 * forwardSpeed, upSpeed, forward.field_1350 * forwardSpeed);
        player.field_6037 = true;
        player.field_6007 = true;
        player.field_6017 = 0.0f;
        // Every vault opens the dive window, whichever kind of push it used.
        markVaulted(player);
        if (kickOff != null || wallBrace) {
            GhoulData data = Kagune.data(player);
            int slot = Abilities.slotOf(data, "tail_vault");
            // slotOf gives a negative value when the ability is not in a slot, and then no
            // cooldown is changed or sent. Otherwise the new remaining time goes to the client in
            // a CooldownPayload.
            if (slot >= 0) {
                int left = data.halveRemainingCooldown(slot, world.method_8510());
                ServerPlayNetworking.send(player, new CooldownPayload(slot, left));
            }
            Fx.ring(world, CORE, player.method_19538().method_1019(forward.method_1021(0.8)).method_1031(0.0, 0.9, 0.0), 1.3);
        }
        Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_VAULT, 1.15f, 1.0f);
        Impact.shake(player, 0.28f);
        // The kick-off deals 5 and stuns for 10. If that hurt fails, the else branch can still
        // play the ground or wall effects.
        if (kickOff != null && Abilities.hurt(player, player, kickOff, 5.0f, false)) {
            class_243 center = kickOff.method_5829().method_1005();
            Fx.cast(world, KaguneKind.NISHIKI, 17, center, player.method_36454(), 0.0f, 0.0f, 1.1f, 7);
            hitFlash(world, player, kickOff, center, 0.75f, false);
            Abilities.sound(world, center, ModSounds.NISHIKI_STRIKE, 0.95F, 1.1f);
            Abilities.stun(kickOff, 10);
        } else if (groundPush || wallBrace) {
            class_243 pivot = groundPush ? player.method_19538().method_1031(0.0, 0.08, 0.0)
                : player.method_33571().method_1019(forward.method_1021(1.1));
            Fx.mesh(world, KaguneKind.NISHIKI, 17, pivot, player.method_36454(), 0.0f, 0.0f,
                (float) (1.05 * s), 7);
            if (groundPush) {
                Abilities.crack(world, player.method_19538(), 1.8, 12);
                Abilities.debris(world, player.method_19538(), 7, 0.35);
            }
        }
    }

    // - Kick ------------------------------------------------------------------------------

    /// Contextual kick: dive kick after a vault or when looking down in the air, axe stomp on a
    /// held or tripped target, otherwise a standing or running kick.
    private static void coiledKick(class_3222 player) {
        class_3218 world = player.method_51469();
        double s = scale(player);
        // consumeVaultMomentum is the left operand, so it always runs and spends the window even
        // when the pitch test alone would have chosen a dive.
        boolean dive = consumeVaultMomentum(player)
            || (!player.method_24828() && !player.method_5799() && player.method_36455() > 14.0f);
        boolean run = player.method_5624() && player.method_24828();
        class_243 forward = flatLook(player);
        // Deflection runs before the branch, so every kick form turns shots back when R.C. allows.
        deflectProjectiles(player, 2.5);

        // Diving skips both stomp checks, even with a grab held or a tripped target ahead.
        if (!dive) {
            // takeHeld is only called when not diving. A dead held entity falls through to the
            // tripped-target check.
            class_1309 held = Grabs.takeHeld(player);
            if (held != null && held.method_5805()) {
                axeStomp(player, held, true, s);
                return;
            }
            class_1309 tripped = findTrippedAhead(player, 4.6 * s);
            if (tripped != null) {
                axeStomp(player, tripped, false, s);
                return;
            }
        }

        if (dive) {
            // Dive along the look direction; the impact resolves on landing or on contact.
            Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_LAUNCH, 1.05f, 0.95f);
            class_243 dir = player.method_5720();
            // The horizontal divisor has a floor of 0.55. For horizontal length 0.55 or more the
            // dive moves exactly 1.18 horizontally; a steeper look such as 0.3 gives 0.3 / 0.55 *
            // 1.18 = 0.644. Vertical speed is always -0.82.
            double horiz = Math.max(0.55, Math.hypot(dir.field_1352, dir.field_1350));
            class_243 diveVec = new class_243(dir.field_1352 / horiz * 1.18, -0.82, dir.field_1350 / horiz * 1.18);
            player.method_18799(diveVec);
            player.field_6037 = true;
            player.field_6007 = true;
            player.field_6017 = 0.0f;
            // Kept per dive so diveImpact never strikes the same entity twice.
            IntSet hitIds = new IntOpenHashSet();
            // Polled every tick. The impact resolves on the first tick with ground contact or an
            // entity within 1.8 blocks in a 54-degree cone.
            Tasks.schedule(world, (w, age) -> {
                if (!Abilities.usable(player) || age > 16) {
                    return true;
                }
                player.field_6017 = 0.0f; // no fall damage from the dive
                class_1309 direct = findAhead(player, 1.8, 54.0);
                // landed turns true from age 7 whatever the position, so the fallback below ends
                // an airborne dive with no contact at age 12 without any impact.
                boolean landed = player.method_24828() || direct != null || age >= 7;
                if (direct != null || player.method_24828()) {
                    diveImpact(player, s, hitIds);
                    return true;
                }
                // Give up on the impact after a while in the air.
                return age >= 12 && landed;
            });
            return;
        }

        if (run) { // running kick lunges forward
            Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_LAUNCH, 1.0f, 1.05f);
            Impact.shove(player, forward.field_1352 * 0.62, 0.12, forward.field_1350 * 0.62);
        } else {
            // Small forward step during the wind-up.
            Tasks.later(world, 3, () -> {
                // The wind-up step is skipped if the player left the ground during the 3 ticks.
                if (!Abilities.usable(player) || !player.method_24828()) {
                    return;
                }
                class_243 f = flatLook(player);
                Impact.shove(player, f.field_1352 * 0.36, 0.0, f.field_1350 * 0.36);
            });
        }
        // The running kick deals 15 + 2.5 * scale and the standing kick 13.5 + 2.5 * scale, for
        // example 18.1 and 16.6 at scale 1.24.
        float dmg = (run ? 15.0f : 13.5f) + (float) s * 2.5f;
        // A one-element array lets the hit callback set a flag the later whiff check can read.
        boolean[] any = {false};
        // strikeClip calls back with each struck entity and a hit point; damage, guard break and
        // flash apply to each hit, and knockback and stun to non-bosses only.
        NishikiReach.strikeClip(player, run ? "kick_run_nishiki" : "kick_nishiki", (hit, window, at) -> {
            if (!Abilities.hurt(player, player, hit, dmg, true)) {
                return;
            }
            class_243 dir = flatLook(player);
            // Sounds and the player's shake are played only for the first landed hit of the kick.
            if (!any[0]) {
                Abilities.sound(world, at, ModSounds.NISHIKI_COILKICK, 1.25f, run ? 1.04f : 0.96f);
                Abilities.sound(world, at, ModSounds.NISHIKI_VIPER_KICK, 1.05f, 1.0f);
                Impact.shake(player, 0.45f);
            }
            any[0] = true;
            Abilities.breakGuard(world, hit);
            hitFlash(world, player, hit, at, 1.05f, true);
            if (!Grabs.boss(hit)) {
                Impact.launch(player, hit, dir, run ? 1.55 : 1.3, run ? 0.34 : 0.28);
                Abilities.stun(hit, run ? 14 : 12);
            }
        });
        // The whiff plays if nothing has landed by tick 6 (running) or 8 (standing). A hit
        // reported after that still applies, but the whiff has already sounded.
        Tasks.later(world, run ? 6 : 8, () -> {
            if (!any[0] && Abilities.usable(player)) {
                Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_WHIFF, 1.0f, 0.88f);
            }
        });
    }

    /// Landing pass of the dive kick - a short hit ring in front of the feet, with ground shake and
    /// cracks when the drop meets the floor.
    private static void diveImpact(class_3222 player, double scale, IntSet alreadyHit) {
        class_3218 world = player.method_51469();
        // The ring is centred 0.8 blocks ahead of the feet along the flat facing.
        class_243 at = player.method_19538().method_1019(flatLook(player).method_1021(0.8));
        // onFloor also holds when airborne if the block just below the impact point returns false
        // from method_26215, so contact with a mob near the ground still cracks the floor.
        boolean onFloor = player.method_24828()
            || !world.method_8320(class_2338.method_49638(at).method_10074()).method_26215();
        List<class_1309> hits = Abilities.around(player, at, 1.6 + 0.2 * scale);
        float dmg = 15.0f + (float) scale * 2.5f;
        boolean struck = false;
        for (class_1309 hit : hits) {
            // Entities already in alreadyHit are skipped, so re-entrant calls cannot double-hit.
            if (!alreadyHit.add(hit.method_5628())) {
                continue;
            }
            if (Abilities.hurt(player, player, hit, dmg, true)) {
                struck = true;
                Abilities.breakGuard(world, hit);
                Abilities.bleed(player, hit, 1.5f);
                class_243 center = hit.method_5829().method_1005();
                hitFlash(world, player, hit, center, 1.25f, true);
                if (!Grabs.boss(hit)) {
                    Impact.launch(player, hit, hit.method_19538().method_1020(player.method_19538()), 1.45, 0.46);
                    Abilities.stun(hit, 18);
                }
            }
        }
        // A miss with no floor under the impact point plays nothing at all.
        if (struck || onFloor) {
            Abilities.sound(world, at, ModSounds.NISHIKI_COILKICK, 1.35f, 0.88f);
            Abilities.sound(world, at, ModSounds.NISHIKI_VIPER_KICK, 1.25f, 0.92f);
            Impact.shake(player, 0.65f);
            if (onFloor) {
                Abilities.crack(world, at, 1.8, 14);
                Abilities.debris(world, at, 12, 0.55);
            }
        }
    }

    // - Thrash ----------------------------------------------------------------------------

    /// Two-beat spin hitting everything around the player. Close targets are tripped; the second
    /// beat adds bleed and a stronger launch.
    private static void whirl(class_3222 player) {
        class_3218 world = player.method_51469();
        double s = scale(player);
        // The two beats land at ticks 4 and 9, and pass is a fixed copy of the loop index for each
        // callback.
        for (int beat = 0; beat < 2; beat++) {
            int pass = beat;
            Tasks.later(world, beat == 0 ? 4 : 9, () -> {
                if (!Abilities.usable(player)) {
                    return;
                }
                double radius = 4.2 * s;
                // Projectiles within the spin radius are redirected on each beat before damage.
                cutProjectiles(player, radius);
                List<class_1309> list = Abilities.around(player, player.method_19538(), radius);
                if (list.isEmpty()) {
                    Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_SPIN, 1.0f,
                        pass == 0 ? 1.0f : 1.15f);
                    return;
                }
                // The second beat deals less base damage (6.8 against 7.6) but adds bleed and a
                // stronger launch.
                float dmg = (pass == 0 ? 7.6f : 6.8f) + (float) s * 1.4f;
                boolean any = false;
                for (class_1309 hit : list) {
                    if (!Abilities.hurt(player, player, hit, dmg, true)) {
                        continue;
                    }
                    any = true;
                    // Only targets close to the player are tripped.
                    if (hit.method_19538().method_1025(player.method_19538()) <= 3.0 * s * (3.0 * s)
                        && !Grabs.boss(hit)) {
                        trip(world, hit, 55);
                    }
                    class_243 center = hit.method_5829().method_1005();
                    hitFlash(world, player, hit, center, 0.85f, pass == 1);
                    if (pass == 1) {
                        Abilities.bleed(player, hit, 1.4f);
                    }
                    if (!Grabs.boss(hit)) {
                        // Non-bosses are launched straight away from the player, at 0.95 on the
                        // first beat and 1.35 on the second.
                        Impact.launch(player, hit, hit.method_19538().method_1020(player.method_19538()),
                            pass == 0 ? 0.95 : 1.35, 0.25);
                    }
                }
                if (any) {
                    Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_SPIN, 1.25f,
                        pass == 0 ? 0.96f : 1.08f);
                    Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_STRIKE, 1.05f, 1.0f);
                    Impact.shake(player, 0.4f);
                }
            });
        }
    }

    // - Viper's Pendulum ------------------------------------------------------------------

    /// Plants the tail on the ground, swings the player along an arc toward the target (or
    /// straight ahead), then slams down at the end of the swing.
    private static void pendulum(class_3222 player) {
        class_3218 world = player.method_51469();
        double s = scale(player);
        class_243 dir = flatLook(player);
        class_243 start = player.method_19538();

        // Swing distance: up to the target if there is one, otherwise a full stretch, cut short
        // by walls.
        class_1309 target = findAhead(player, 8.5 * s, 30.0);
        // Swing length is the target's horizontal distance minus 0.9, clamped to 3..8 blocks times
        // scale. A target 5 blocks away gives 4.1, one 1.5 blocks away still gives 3, and with no
        // target the swing is 6.5 blocks times scale.
        double far = target != null
            ? Math.max(3.0, Math.min(8.0 * s, Math.sqrt(horizontal(target.method_19538()
            .method_1020(start))) - 0.9)) : 6.5 * s;
        class_243 low = start.method_1031(0.0, 0.6, 0.0);
        // The wall ray runs 0.6 above the feet along the flat facing for the full swing length.
        class_3965 wall = world.method_17742(new class_3959(low, low.method_1019(dir.method_1021(far)),
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        if (wall.method_17783() == class_239.class_240.field_1332) {
            // A wall cuts the swing to 0.6 short of the hit, but never below 1.5. A wall 4 blocks
            // out gives 3.4, even if a target set a 3-block minimum.
            far = Math.max(1.5, wall.method_17784().method_1020(low).method_1033() - 0.6);
        }
        // dist is a fixed copy of far so the scheduled callbacks can capture it.
        double dist = far;
        // The arc height grows with length: a 6.5-block swing rises 2.2 + 0.65 = 2.85.
        double rise = 2.2 + 0.10 * dist;

        // The anchor sits on the floor under the middle of the arc.
        class_243 mid = start.method_1019(dir.method_1021(dist * 0.50));
        class_3965 floor = world.method_17742(new class_3959(mid.method_1031(0, 2.0, 0), mid.method_1031(0, -4.0, 0),
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        // When the floor ray finds nothing within 2 above to 4 below, the anchor is just the arc
        // midpoint.
        class_243 anchor = floor.method_17783() == class_239.class_240.field_1332 ? floor.method_17784() : mid;
        // Horizontal speed is removed and only 30% of upward speed is kept (downward speed becomes
        // 0), so the arc starts from rest.
        player.method_18800(0.0, Math.max(0.0, player.method_18798().field_1351 * 0.3), 0.0);
        player.field_6037 = true;
        Abilities.sound(world, start, ModSounds.NISHIKI_WHIFF, 0.9f, 0.78f);

        // Anchor strike: dust and cracks where the tail touches down.
        Tasks.later(world, 4, () -> {
            if (!Abilities.usable(player)) {
                return;
            }
            Abilities.debris(world, anchor, 14, 0.35);
            // A small crack (radius 0.9) marks where the tail plants.
            Abilities.crack(world, anchor, 0.9, 60);
            Abilities.sound(world, anchor, ModSounds.NISHIKI_FANG, 1.2f, 0.82f);
            Impact.shake(player, 0.25f);
        });

        // The swing: steer the player along the arc each tick.
        for (int t = 4; t < 14; t++) {
            int tick = t;
            Tasks.later(world, t, () -> {
                if (!Abilities.usable(player)) {
                    return;
                }
                // Velocity is set to the gap to the arc point of the next tick, so the player
                // reaches it in one tick. Tick 13 aims at tick 14, the arc end where u = 1.
                class_243 v = pendulumAt(start, dir, dist, rise, tick + 1).method_1020(player.method_19538());
                player.method_18800(v.field_1352, v.field_1351 + 0.04, v.field_1350); // tiny lift beats ground friction
                player.field_6037 = true;
                player.field_6007 = true;
                player.field_6017 = 0.0f; // no fall damage from the swing
            });
        }

        // The whip: the swing ends in a ground shock around the feet.
        Tasks.later(world, 14, () -> {
            if (!Abilities.usable(player)) {
                return;
            }
            // The swing ends by driving the player down at -0.45 with a slight forward drift.
            player.method_18800(dir.field_1352 * 0.12, -0.45, dir.field_1350 * 0.12);
            player.field_6037 = true;
            player.field_6017 = 0.0f;
            class_243 at = player.method_19538();
            double radius = 2.4 * s;
            Abilities.crack(world, at, 1.4, 80);
            Abilities.debris(world, at, 22, 0.6);
            Impact.shake(player, 0.5f);
            boolean any = false;
            // Everything within 2.4 blocks times scale is hit. The swing's chosen target deals 11
            // + 1.6 * scale and the rest 8 + 1.6 * scale.
            for (class_1309 hit : Abilities.around(player, at, radius)) {
                boolean main = hit == target;
                if (!Abilities.hurt(player, player, hit, (main ? 11.0f : 8.0f) + (float) s * 1.6f, true)) {
                    continue;
                }
                any = true;
                class_243 center = hit.method_5829().method_1005();
                hitFlash(world, player, hit, center, main ? 1.0f : 0.75f, main);
                if (!Grabs.boss(hit)) {
                    class_243 away = hit.method_19538().method_1020(at);
                    // The launch direction is away from the impact plus the facing. A target
                    // within 0.2 blocks of the impact (squared 0.04) is launched along the facing
                    // alone.
                    Impact.launch(player, hit, away.method_1027() < 0.04 ? dir : away.method_1019(dir),
                        main ? 1.25 : 0.9, 0.32);
                    // Non-bosses are tripped for 50 ticks if they were the swing's target and 30
                    // otherwise, so a following kick becomes a stomp.
                    trip(world, hit, main ? 50 : 30);
                }
                if (main) {
                    Abilities.stun(hit, 14);
                }
            }
            Abilities.sound(world, at, ModSounds.NISHIKI_STRIKE, any ? 1.25F : 0.8F, 0.86f);
            Abilities.sound(world, at, ModSounds.NISHIKI_VAULT, 1.0f, 0.72f);
        });
    }

    /// Position on the swing arc at the given tick: smoothstep along the ground, sine-shaped rise.
    static class_243 pendulumAt(class_243 start, class_243 dir, double dist, double rise, int tick) {
        // u runs 0..1 over ticks 4..14 and is clamped outside: tick 4 gives 0, tick 9 gives 0.5,
        // tick 14 gives 1.
        double u = Math.max(0.0, Math.min(1.0, (tick - 4) / 10.0));
        // Smoothstep eases both ends: u = 0.25 gives 0.15625 of the distance and u = 0.5 gives
        // exactly half.
        double along = u * u * (3.0 - 2.0 * u);
        // Example: dist 6.5, rise 2.85, tick 9 puts the point 3.25 blocks ahead and 2.85 up, the
        // top of the arc.
        return start.method_1019(dir.method_1021(dist * along))
            .method_1031(0.0, rise * Math.sin(Math.PI * u), 0.0);
    }

    /// Squared horizontal length.
    private static double horizontal(class_243 v) {
        return v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350;
    }

    // - Coil Overhead -----------------------------------------------------------------

    /// Constrict: binds the target in front, squeezes it and then throws it; crouching does an
    /// overhead slam instead. Bosses only take a single crushing hit.
    private static void constrict(class_3222 player) {
        class_3218 world = player.method_51469();
        double s = scale(player);
        class_1309 target = findAhead(player, 4.9 * s, 32.0);
        // No target, a target someone already holds, or a player already holding a grab all end in
        // a whiff and nothing else.
        if (target == null || Grabs.held(target) || Grabs.holding(player)) {
            Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_WHIFF, 1.0F, 0.82F);
            return;
        }
        if (player.method_18276()) {
            coilOverheadSlam(player, target, s);
            return;
        }
        // Bosses skip both the hold and the throw and take one hit of 12 + 2 * scale with a guard
        // break.
        if (Grabs.boss(target)) {
            if (Abilities.hurt(player, player, target, 12.0f + (float) s * 2.0f, false)) {
                class_243 center = target.method_5829().method_1005();
                Fx.cast(world, KaguneKind.NISHIKI, 19, center, player.method_36454(), 0.0f, 0.0f, 1.4f, 8);
                Abilities.sound(world, center, ModSounds.NISHIKI_CRUSH, 1.2F, 0.95F);
                hitFlash(world, player, target, center, 1.1f, true);
                Abilities.breakGuard(world, target);
            }
            return;
        }
        // startDist has a floor of 1.8 so the pull never starts from almost inside the player.
        final double startDist = Math.max(1.8, target.method_19538().method_1022(player.method_19538()));
        Abilities.sound(world, target.method_19538(), ModSounds.NISHIKI_SQUEEZE, 1.15f, 1.0f);

        Tasks.schedule(world, (w, age) -> {
            // The hold breaks and NONE is broadcast if the player can no longer act, the target
            // dies or changes world, the kagune goes away, or the target is over 16 blocks off
            // (squared 256).
            if (!Abilities.usable(player) || !target.method_5805() || target.method_37908() != player.method_37908()
                || !Kagune.data(player).isKaguneActive() || target.method_5858(player) > 256.0) {
                Kagune.broadcastMotion(player, KaguneMotion.NONE);
                return true;
            }
            // The hold animation starts at age 5, after the target has mostly closed in.
            if (age == 5) {
                Kagune.broadcastMotion(player, KaguneMotion.HOLD);
            }
            if (age >= 22) {
                finishCoilThrow(player, target, s);
                return true;
            }
            // Pull the target into a hold point in front of the player's eyes.
            double t = Math.min(1.0, age / 7.0);
            // An ease-out t(2 - t) moves the hold distance from startDist to 2.45 over 7 ticks.
            // From 4.9 at age 3, t = 3/7 gives a factor of about 0.673 and a distance of about
            // 3.25.
            double d = startDist + (2.45 - startDist) * (t * (2.0 - t));
            class_243 point = player.method_33571().method_1019(player.method_5720().method_1021(d))
                .method_1031(0.0, 0.45 - target.method_17682() * 0.5, 0.0);
            point = Grabs.twitch(player, target, point, age);
            // The hold point is kept at least 0.15 above the player's method_23318, so the target
            // is never pulled under the player's feet.
            point = new class_243(point.field_1352, Math.max(point.field_1351, player.method_23318() + 0.15), point.field_1350);
            // The target gets half of the remaining gap as velocity, capped at a length of 1.5 per
            // tick.
            class_243 pull = point.method_1020(target.method_19538()).method_1021(0.5);
            if (pull.method_1033() > 1.5) {
                pull = pull.method_1021(1.5 / pull.method_1033());
            }
            target.method_18799(pull);
            target.field_6037 = true;
            target.field_6007 = true;
            target.field_6017 = 0.0f;
            if (target instanceof class_1308 mob) {
                mob.method_5942().method_6340();
            }
            // Both effects last only 5 ticks and are refreshed each tick, so they run out shortly
            // after release.
            target.method_6092(new class_1293(class_1294.field_5909, 5, 8, false, false));
            target.method_6092(new class_1293(class_1294.field_5911, 5, 2, false, false));
            // Three squeezes of 2.4 each. Pitch rises with age, from about 0.973 at age 4 to about
            // 1.147 at age 17.
            if (age == 4 || age == 11 || age == 17) { // squeeze damage ticks
                Abilities.hurt(player, player, target, 2.4f, true);
                class_243 center = target.method_5829().method_1005();
                Abilities.sound(w, center, ModSounds.NISHIKI_SQUEEZE, 1.1f, 0.92f + 0.08f * (age / 6.0f));
                if (age == 4 || age == 17) { // first and last squeeze
                    Fx.cast(w, KaguneKind.NISHIKI, 19, center, player.method_36454(), 0.0f,
                        age == 17 ? 15.0f : 0.0f, (float) (1.25 * s), 7);
                }
            }
            return false;
        });
    }

    /// Crouching constrict: lifts the target overhead and slams it into the ground. Bosses are not
    /// lifted but still take the slam hit.
    private static void coilOverheadSlam(class_3222 player, class_1309 target, double scale) {
        class_3218 world = player.method_51469();
        Abilities.sound(world, target.method_19538(), ModSounds.NISHIKI_SQUEEZE, 1.2F, 1.05F);
        Tasks.schedule(world, (w, age) -> {
            // The slam is abandoned if the target dies before age 7; age 10 bounds the task's
            // life.
            if (!Abilities.usable(player) || !target.method_5805() || age > 10) {
                return true;
            }
            // For ages 0 to 6 a non-boss is pulled toward a point 2.1 blocks ahead and 2.35 up, at
            // 48% of the gap per tick.
            if (age < 7) {
                if (!Grabs.boss(target)) {
                    class_243 liftPos = player.method_19538().method_1019(flatLook(player).method_1021(2.1))
                        .method_1031(0.0, 2.35, 0.0);
                    class_243 vel = liftPos.method_1020(target.method_19538()).method_1021(0.48);
                    target.method_18799(vel);
                    target.field_6037 = true;
                    target.field_6017 = 0.0f;
                }
                return false;
            }
            // The slam resolves once at age 7 and ends the task. Bosses are not driven down but
            // still take the 13 + 2 * scale hit.
            if (age == 7) {
                class_243 slamSpot = player.method_19538().method_1019(flatLook(player).method_1021(2.3));
                if (!Grabs.boss(target)) {
                    target.method_18800(0.0, -1.35, 0.0);
                    target.field_6037 = true;
                }
                if (Abilities.hurt(player, player, target, 13.0f + (float) scale * 2.0f, false)) {
                    Abilities.breakGuard(w, target);
                    Abilities.bleed(player, target, 1.8f);
                    // The impact height is the lower of the target's feet and the player's
                    // method_23318 plus 0.1, keeping the effects at floor level.
                    class_243 groundAt = new class_243(target.method_23317(), Math.min(target.method_23318(), player.method_23318() + 0.1),
                        target.method_23321());
                    Fx.mesh(w, KaguneKind.NISHIKI, 19, groundAt.method_1031(0.0, 0.4, 0.0),
                        player.method_36454(), 0.0f, 0.0f, (float) (1.55 * scale), 8);
                    hitFlash(w, player, target, target.method_5829().method_1005(), 1.3f, true);
                    Abilities.sound(w, slamSpot, ModSounds.NISHIKI_CRUSH, 1.35F, 0.90F);
                    Abilities.sound(w, slamSpot, ModSounds.NISHIKI_STRIKE, 1.15F, 0.86f);
                    Abilities.crack(w, groundAt, 2.8 * scale, 18);
                    Abilities.debris(w, groundAt, 12, 0.55);
                    Abilities.stun(target, 22);
                    Impact.shake(player, 0.65f);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Ends a constrict by throwing the target along the full look vector, pitch included, with
     * damage 7.2 + 1.4 * scale and launch 1.65 * scale. A follow-up task hits anything the target
     * flies into, once each, and resolves a wall impact.
     */
    private static void finishCoilThrow(class_3222 player, class_1309 target, double scale) {
        class_3218 world = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.THROW);
        target.field_6008 = 0; // the throw lands as a separate hit from the squeeze ticks
        class_243 throwDir = player.method_5720().method_1029();
        Abilities.hurt(player, player, target, 7.2f + (float) scale * 1.4f, false);
        Impact.launch(player, target, throwDir, 1.65 * scale, 0.34);
        Abilities.sound(world, target.method_19538(), ModSounds.NISHIKI_CONSTRICT_THROW, 1.25f, 1.0f);
        Impact.shake(player, 0.38f);
        // The target's own id is seeded so the collision pass never hits the thrown target itself.
        IntSet hitIds = new IntOpenHashSet();
        hitIds.add(target.method_5628());
        // Tracks the flight for up to 14 ticks, or until the target dies or a wall impact
        // resolves.
        Tasks.schedule(world, (w, age) -> {
            if (!target.method_5805() || age > 14) {
                return true;
            }
            // Others within 1.45 blocks of the flying target take 6.2 and are launched along the
            // target's current velocity.
            for (class_1309 other : Abilities.around(player, target.method_5829().method_1005(), 1.45)) {
                if (hitIds.add(other.method_5628())) {
                    Abilities.hurt(player, player, other, 6.2f, false);
                    Impact.launch(player, other, target.method_18798(), 0.95, 0.32);
                    Abilities.sound(w, other.method_19538(), ModSounds.NISHIKI_CRUSH, 1.1F, 1.06F);
                    Fx.cast(w, KaguneKind.NISHIKI, 19, other.method_5829().method_1005(),
                        player.method_36454(), 0.0f, 0.0f, 1.1f, 7);
                }
            }
            // From age 2, a wall impact counts when field_5976 is set; from age 3, a block within
            // 0.9 blocks along the throw also counts. It deals 6.5 + scale, bleeds, stuns for 18
            // and ends tracking.
            if (age >= 2 && (target.field_5976 || age >= 3 && hasWallAhead(w, target, throwDir))) {
                Abilities.hurt(player, player, target, 6.5f + (float) scale, false);
                Abilities.bleed(player, target, 1.6f);
                class_243 at = target.method_5829().method_1005();
                Fx.mesh(w, KaguneKind.NISHIKI, 19, at, player.method_36454(), 0.0f, 0.0f, 1.4f, 8);
                Abilities.sound(w, at, ModSounds.NISHIKI_CRUSH, 1.35F, 0.92F);
                Abilities.crack(w, target.method_19538(), 2.2, 14);
                Abilities.debris(w, target.method_19538(), 10, 0.50);
                Abilities.stun(target, 18);
                return true;
            }
            return false;
        });
    }

    // - Viper Rush ------------------------------------------------------------------------

    /// Three lunging cone strikes that weave side to side, then a launching finisher.
    private static void viper(class_3222 player) {
        class_3218 world = player.method_51469();
        double s = scale(player);
        Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_VIPER, 1.2f, 1.0f);
        // Beats land at ticks 4, 10 and 16 and the finisher at 22.
        int[] beats = {4, 10, 16};
        for (int i = 0; i < beats.length; i++) {
            int pass = i;
            Tasks.later(world, beats[i], () -> {
                if (!Abilities.usable(player)) {
                    return;
                }
                class_243 f = flatLook(player);
                class_243 r = new class_243(-f.field_1350, 0.0, f.field_1352);
                // The lunge weaves sideways: +0.24, -0.24, then +0.24 along the perpendicular.
                double side = pass % 2 == 0 ? 0.24 : -0.24;
                Impact.shove(player, f.field_1352 * 0.52 + r.field_1352 * side,
                    player.method_24828() ? 0.05 : 0.0, f.field_1350 * 0.52 + r.field_1350 * side);
                double reach = 4.9 * s;
                List<class_1309> targets = Abilities.cone(player, reach, 48.0);
                if (targets.isEmpty()) {
                    Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_WHIFF, 0.9F, 1.05f + pass * 0.06f);
                    return;
                }
                // Each beat hits harder: at scale 1 the passes deal 7.4, 8.2 and 9.0.
                float dmg = 6.2f + pass * 0.8f + (float) s * 1.2f;
                boolean any = false;
                for (class_1309 hit : targets) {
                    if (!Abilities.hurt(player, player, hit, dmg, true)) {
                        continue;
                    }
                    any = true;
                    class_243 center = hit.method_5829().method_1005();
                    // The middle pass uses shape 15 and the others 14; rolls of +18, 0 and -24
                    // vary the slash angle.
                    int shape = pass == 1 ? 15 : 14;
                    Fx.cast(world, KaguneKind.NISHIKI, shape, center, player.method_36454(), 0.0f,
                        pass == 0 ? 18.0f : pass == 2 ? -24.0f : 0.0f, (float) (1.25 * s), 6);
                    hitFlash(world, player, hit, center, 0.85f, pass == 2);
                    Abilities.push(player, hit, player.method_19538(), 0.35, 0.08);
                    Abilities.stun(hit, 6);
                }
                if (any) {
                    Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_STRIKE, 1.05f, 0.96f + pass * 0.05f);
                }
            });
        }
        // The finisher lunges 0.65 forward and 0.26 up. It hits a 58-degree cone of 4.7 blocks
        // times scale for 13.8 + 2.4 * scale and launches non-bosses at 1.85 * scale.
        Tasks.later(world, 22, () -> {
            if (!Abilities.usable(player)) {
                return;
            }
            class_243 f = flatLook(player);
            Impact.shove(player, f.field_1352 * 0.65, 0.26, f.field_1350 * 0.65);
            List<class_1309> targets = Abilities.cone(player, 4.7 * s, 58.0);
            if (targets.isEmpty()) {
                Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_WHIFF, 1.1F, 0.84f);
                return;
            }
            float finisherDmg = 13.8f + (float) s * 2.4f;
            boolean any = false;
            for (class_1309 hit : targets) {
                if (!Abilities.hurt(player, player, hit, finisherDmg, true)) {
                    continue;
                }
                any = true;
                Abilities.breakGuard(world, hit);
                Abilities.bleed(player, hit, 2.0f);
                class_243 center = hit.method_5829().method_1005();
                Fx.cast(world, KaguneKind.NISHIKI, 20, center, player.method_36454(), player.method_36455() * 0.4f,
                    0.0f, (float) (1.55 * s), 9);
                Fx.cast(world, KaguneKind.NISHIKI, 16, center, player.method_36454(), 12.0f, 0.0f,
                    (float) (1.35 * s), 8);
                hitFlash(world, player, hit, center, 1.35f, true);
                if (!Grabs.boss(hit)) {
                    Impact.launch(player, hit, f, 1.85 * s, 0.48);
                    Abilities.stun(hit, 22);
                }
            }
            if (any) {
                Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_VIPER_KICK, 1.35F, 0.96f);
                Abilities.sound(world, player.method_19538(), ModSounds.NISHIKI_COILKICK, 1.15F, 0.92f);
                Impact.shake(player, 0.65f);
            }
        });
    }

    // - shared targeting & vfx -------------------------------------------------------------

    /// The entity under the crosshair first, otherwise the first one in the cone.
    private static class_1309 findAhead(class_3222 player, double reach, double halfAngleDeg) {
        class_1309 direct = Abilities.aimed(player, reach);
        if (direct != null) {
            return direct;
        }
        List<class_1309> coneHits = Abilities.cone(player, reach, halfAngleDeg);
        // Which entity wins the cone fallback depends on the order Abilities.cone returns.
        return coneHits.isEmpty() ? null : coneHits.get(0);
    }

    /// Hit burst, blood and screen shake; heavy hits use the core colour.
    private static void hitFlash(class_3218 world, class_3222 attacker, class_1309 hit,
                                 class_243 at, float size, boolean heavy) {
        Fx.burst(world, heavy ? CORE : CYAN, at, size);
        Abilities.blood(world, hit);
        Impact.shake(attacker, heavy ? 0.35f : 0.18f);
        Impact.shake(hit, heavy ? 0.55f : 0.30f);
    }

    /// Knocks moving projectiles near the player forward along the player's facing.
    static void cutProjectiles(class_3222 player, double radius) {
        class_3218 world = player.method_51469();
        class_238 box = player.method_5829().method_1014(radius);
        class_243 forward = flatLook(player);
        for (class_1676 proj : world.method_8390(class_1676.class, box,
            p -> p.method_5805() && p.method_24921() != player)) {
            class_243 speed = proj.method_18798();
            // Projectiles slower than 0.1 (squared 0.01) are left alone.
            if (speed.method_1027() < 0.01) {
                continue;
            }
            // Redirects along the flat facing at 85% of the incoming speed, at least 0.7, plus
            // 0.18 upward; a shot at 2.0 leaves at 1.7. Unlike deflectProjectiles, this costs no
            // R.C., keeps the owner and also turns shots coming from behind.
            class_243 reflected = forward.method_1021(Math.max(0.7, speed.method_1033() * 0.85))
                .method_1031(0.0, 0.18, 0.0);
            proj.method_18799(reflected);
            proj.field_6037 = true;
            Fx.burst(world, CYAN, proj.method_19538(), 0.45f);
            Abilities.sound(world, proj.method_19538(), ModSounds.NISHIKI_STRIKE, 0.65f, 1.38f);
        }
    }

    private static boolean hasWallNear(class_3218 world, class_3222 player, class_243 dir, double dist) {
        // The ray starts 0.35 below eye height and reports a wall only on a block hit within dist.
        class_243 start = player.method_33571().method_1031(0.0, -0.35, 0.0);
        class_3965 res = world.method_17742(new class_3959(start, start.method_1019(dir.method_1021(dist)),
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        return res.method_17783() == class_239.class_240.field_1332;
    }

    private static boolean hasWallAhead(class_3218 world, class_1309 entity, class_243 dir) {
        class_243 center = entity.method_5829().method_1005();
        // Looks only 0.9 blocks ahead of the entity's centre, so a thrown target counts as at a
        // wall just before touching it.
        class_3965 res = world.method_17742(new class_3959(center, center.method_1019(dir.method_1021(0.9)),
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, entity));
        return res.method_17783() == class_239.class_240.field_1332;
    }

    /// Horizontal look vector — tail moves stay level no matter where the player looks.
    private static class_243 flatLook(class_3222 player) {
        class_243 look = player.method_5720();
        class_243 flat = new class_243(look.field_1352, 0.0, look.field_1350);
        // Looking straight up or down leaves no horizontal part, so the direction is rebuilt from
        // yaw as (-sin, 0, cos).
        if (flat.method_1027() > 1.0e-5) {
            return flat.method_1029();
        }
        float rad = player.method_36454() * (float) (Math.PI / 180.0);
        return new class_243(-Math.sin(rad), 0.0, Math.cos(rad));
    }

}
