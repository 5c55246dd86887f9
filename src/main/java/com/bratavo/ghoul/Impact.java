package com.bratavo.ghoul;

import com.bratavo.network.ImpactPayload;
import com.bratavo.util.Tasks;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

/**
 * Weight meeting weight.
 *
 * <p>A Minecraft entity is a box, so the mass it carries is its size: the volume of its box. A
 * launch is scaled by how that mass compares with a player's, the thrower is pushed back by a share
 * of the throw, and a body thrown hard enough into a wall is hurt by the landing.</p>
 */
public final class Impact {
    private Impact() {}

    /** The slowest a body may be moving and still be hurt by the landing. */
    private static final double SLAM_SPEED = 0.42;
    /** How long to watch a launch for the thing it hits. */
    private static final int WATCH_TICKS = 16;
    /** A player's box, 0.6 × 0.6 × 1.8: the mass every launch is measured against. */
    public static final double PLAYER_MASS = 0.648;
    /** The share of a throw that pushes the thrower back. */
    private static final double RECOIL = 0.08;

    /**
     * Hurl {@code target} along {@code dir} at {@code speed} blocks/tick, upward at {@code lift}.
     * Whether anyone is hurt depends on what they hit on the way.
     */
    public static void launch(@Nullable class_1309 by, class_1309 target, class_243 dir, double speed, double lift) {
        // Only the horizontal part of dir is used. The rise comes from lift alone.
        class_243 flat = new class_243(dir.field_1352, 0, dir.field_1350);
        // A straight up or down dir has no horizontal heading to normalise, so nothing moves.
        if (flat.method_1027() < 1.0e-6) return;
        // Only server worlds launch. A client-side target is left alone.
        if (!(target.method_37908() instanceof class_3218 level)) return;
        // what knockback resistance leaves of the blow
        double knockback = 1.0 - target.method_45325(class_5134.field_23718);
        // Full knockback resistance cancels everything: the launch, the recoil and the slam.
        if (knockback <= 0) return;
        double mass = mass(target);
        // lighter than a player flies further, heavier less
        double gravity = Math.clamp(PLAYER_MASS / mass, 0.3, 1.8);
        flat = flat.method_1029().method_1021(speed * knockback * gravity);
        // An existing upward velocity is kept if it is faster. A light body flies further but
        // never higher, since gravity is capped at 1 here.
        target.method_18800(flat.field_1352, Math.max(target.method_18798().field_1351, lift * knockback * Math.min(1.0, gravity)), flat.field_1350);
        // apply it now, not with the next tick
        target.field_6037 = true;
        target.field_6007 = true;
        // the thrower is pushed back, harder against a heavier target
        if (by != null && by != target && by.method_5858(target) < 36) {
            // Against a target 2.5 or more times the thrower's mass, the ratio caps at 2.5. A
            // throw at speed 1 then gives 0.08·2.5 = 0.2.
            double recoil = RECOIL * speed * knockback * Math.min(2.5, mass / mass(by));
            if (recoil > 0.03) {
                // The push points opposite the throw and is reduced by the thrower's own knockback
                // resistance.
                class_243 back = flat.method_1029().method_1021(-recoil * (1.0 - by.method_45325(class_5134.field_23718)));
                shove(by, back.field_1352, 0, back.field_1350);
            }
        }

        // Only a throw has somewhere to land. A gentle shove should not get a free hit later.
        if (speed * knockback * gravity < SLAM_SPEED) return;

        // horizontal speed as of the last tick: a wall has already stopped the body when it is seen
        double[] launchSpeed = {flat.method_1033()};
        // Returning true ends the watch.
        Tasks.schedule(level, (wl, age) -> {
            // The watch ends when the target dies, or after WATCH_TICKS ticks.
            if (!target.method_5805() || age > WATCH_TICKS) return true;
            class_243 now = target.method_18798();
            double spent = Math.sqrt(now.field_1352 * now.field_1352 + now.field_1350 * now.field_1350);
            // Age 0 is the launch tick itself. The collision has already zeroed this tick's
            // velocity, so the speed stored last tick is the one that hit.
            if (age > 0 && target.field_5976 && launchSpeed[0] >= SLAM_SPEED) {
                slam(wl, by, target, launchSpeed[0]);
                return true;
            }
            // Store this tick's speed for the next tick's collision test.
            launchSpeed[0] = spent;
            // Stop once the body has slowed below 0.12 on the ground. No slam follows a landing.
            return spent < 0.12 && target.method_24828();
        });
    }

    /** Whether a body-on-body hit is being dealt right now. */
    public static boolean slamming() {
        return SLAMMING.get();
    }

    /** Set while a slam or an {@link #asBody} hurt is being dealt. */
    private static final ThreadLocal<Boolean> SLAMMING = ThreadLocal.withInitial(() -> false);

    /**
     * Runs {@code hurt} as a body-on-body hit, so {@link #slamming()} reads true while it runs.
     */
    public static void asBody(Runnable hurt) {
        // The previous value is restored, so nested calls do not clear the flag early.
        boolean was = SLAMMING.get();
        SLAMMING.set(true);
        try { hurt.run(); } finally { SLAMMING.set(was); }
    }

    /**
     * Adds velocity to a body. A server player's push is added to the movement the server last
     * knew of, not to its own velocity.
     */
    public static void shove(class_1309 e, double x, double y, double z) {
        if (e instanceof class_3222 sp) {
            class_243 known = sp.method_60478();
            sp.method_18800(known.field_1352 + x, known.field_1351 + y, known.field_1350 + z);
        } else {
            e.method_5762(x, y, z);
        }
        e.field_6037 = true;
    }

    /** Vertical velocity as the body reports it — for players, their known movement. */
    public static double rise(class_1309 e) {
        return e instanceof class_3222 sp
                ? sp.method_60478().field_1351 : e.method_18798().field_1351;
    }

    /**
     * Its weight by its size, not its health: the volume of its box.
     */
    public static double mass(class_1309 entity) {
        // The 0.05 floor keeps the ratios in launch finite for a zero-sized box. A player gives
        // 0.6·0.6·1.8 = 0.648.
        return Math.max(0.05, entity.method_17681() * entity.method_17681() * entity.method_17682());
    }

    private static void slam(class_3218 level, @Nullable class_1309 by, class_1309 target, double arrivedAt) {
        double arriving = arrivedAt;

        // kinetic energy of the body against the wall, capped at 12 damage
        double energy = 0.5 * Math.clamp(mass(target) / PLAYER_MASS, 0.5, 3.0) * arriving * arriving;
        float damage = (float) Math.min(12.0, 2.0 + energy * 16.0);
        // Cleared so the slam lands even right after another hit.
        target.field_6008 = 0;
        SLAMMING.set(true);
        try {
            target.method_5643(by != null ? level.method_48963().method_48812(by) : level.method_48963().method_48828(), damage);
        } finally {
            SLAMMING.set(false);
        }
        target.method_6092(new class_1293(class_1294.field_5909, 24, 3, false, false, true));

        // dust from the first solid block beside the body, at feet or head height
        class_2338 at = target.method_24515();
        class_2680 wall = null;
        // Four sides at feet level are checked, then four at head level. The first solid, non-air
        // block wins.
        for (class_2338 near : new class_2338[]{at.method_10095(), at.method_10072(), at.method_10078(), at.method_10067(),
                at.method_10084().method_10095(), at.method_10084().method_10072(), at.method_10084().method_10078(), at.method_10084().method_10067()}) {
            class_2680 s = level.method_8320(near);
            if (!s.method_26215() && s.method_51367()) { wall = s; break; }
        }
        if (wall != null) {
            level.method_14199(new class_2388(class_2398.field_11217, wall),
                    target.method_23317(), target.method_23323(0.6), target.method_23321(), 36, 0.35, 0.5, 0.35, 0.15);
        }
        level.method_14199(class_2398.field_11205, target.method_23317(), target.method_23323(0.6), target.method_23321(), 12, 0.3, 0.4, 0.3, 0.25);
        level.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                class_3417.field_14794, class_3419.field_15248, 1.2f, 0.7f);
        level.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                class_3417.field_15026, class_3419.field_15248, 1.0f, 0.6f);

        // both sides feel the landing
        if (by instanceof class_3222 p) shake(p, 0.7f);
        if (target instanceof class_3222 p) shake(p, 1.0f);
    }

    /** Shakes the player's camera with the given strength. */
    public static void shake(class_3222 player, float amount) {
        ServerPlayNetworking.send(player,
                new ImpactPayload(amount));
    }

    /**
     * Null and non-player entities get no shake.
     */
    public static void shake(@Nullable class_1309 entity, float amount) {
        if (entity instanceof class_3222 p) shake(p, amount);
    }
}
