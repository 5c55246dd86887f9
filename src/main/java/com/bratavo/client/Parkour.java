package com.bratavo.client;

import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.ghoul.Body;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneType;
import com.bratavo.ghoul.Traversal;
import com.bratavo.network.ManoeuvrePayload;
import com.bratavo.registry.ModAttachments;
import com.bratavo.registry.ModSounds;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

import org.joml.Vector3f;

/**
 * Client-side ghoul traversal: wall and ceiling climbing, ledge mantles,
 * gliding, kakuja vaults and leaps, crawling and wall-sliding. Manoeuvres are
 * reported to the server via {@link ManoeuvrePayload}.
 */
@Environment(EnvType.CLIENT)
public final class Parkour {

    private Parkour() {
    }

    private static boolean wasOnGround = true;
    private static boolean wasJump;
    private static boolean leaping;
    private static int lifted;
    private static int most;
    private static int kicks;
    private static int slid;

    // Height tracking: the ground level last left from, and the highest point
    // reached since.
    private static double from;
    private static double peak;

    /** Best height gained above the take-off point over all airborne spells. */
    public static double bestHeight;

    private static final int MAX_WALL_RUN = 36;

    /** A grippable wall is in reach and there is Rc to grip it. */
    private static boolean nearWall;

    /** The same, overhead: a ceiling to cling to upside-down. */
    private static boolean nearCeiling;

    /** Actively climbing a wall or ceiling. */
    private static boolean climbing;

    /** On a ceiling rather than a wall. */
    private static boolean ceilingClimbing;

    private static boolean wallRunning;
    private static int wallRunTicks;
    private static int wallRunSide;
    private static int wallRunReport;

    /** Was climbing; letting go gives a small push over the top. */
    private static boolean wasClimbing;

    /**
     * Latched onto a wall or ceiling: toggled by {@link #press}, or set by
     * holding the traverse key next to a grippable surface.
     */
    private static boolean latched;

    /** Lockout after a release, in ticks. Stops an instant re-latch. */
    private static int unlatchCooldown;

    /** In-progress mantle: eased hop up onto the ledge. */
    private static int mantleTicks;
    private static class_243 mantleDir = class_243.field_1353;

    /** Where the current mantle ends. */
    private static class_243 mantleTarget;

    /** Unit XZ direction toward the wall we last touched. */
    private static class_243 lastWall = class_243.field_1353;

    /** Ukaku glide is active. */
    private static boolean gliding;

    /** Upward movement (jump or forward) was held on the last climbing tick. */
    private static boolean climbUp;

    /** Ticks of wing-gliding so far, and the limit. */
    private static int wingTicks;
    private static int wingMax;

    /** Local cooldown so the kakuja vault cannot be spammed. */
    private static long wingReadyAt;
    private static int climbReport;
    private static int glideReport;

    /** Ticks left to keep tracking around a corner after the wall is lost. */
    private static int cornerGrace;

    /** Body yaw eased toward the wall face while climbing. */
    private static float wallYaw = Float.NaN;

    /** Climb stride phase, so climbing surges in visible beats instead of sliding. */
    private static float climbPhase;

    // ==============================================================
    // Kakuja vault and leap.
    // ==============================================================
    /** Ticks until the queued vault fires; 0 when none is waiting. */
    private static int vaultIn;

    /** Delay between releasing the aim and the leap. */
    private static final int VAULT_HIT = 7;

    /** The leap is being aimed (key held). */
    private static boolean aiming;
    private static int aimTicks;

    /** Where the leap is headed. */
    private static class_243 leapTo;

    /** Maximum leap distance in blocks. */
    public static final double LEAP_RANGE = 15.0;

    private static final double LEAP_RING = 3.2;

    // ==============================================================
    // Crawling.
    // ==============================================================
    /** Crawling low and fast. */
    private static boolean crawling;
    private static int crawlStill;

    /**
     * Latch / un-latch onto a wall or ceiling. Returns true if the press was
     * consumed (a climb was latched, un-latched, or a ceiling cling started).
     */
    public static boolean press(class_310 mc) {
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1755 != null || mc.method_1493()) {
            return false;
        }
        GhoulData data = p.getAttachedOrCreate(ModAttachments.GHOUL);
        if (!p.method_5805() || !data.isGhoul() || !data.isKaguneActive() || p.method_31549().field_7479
                || p.method_5765() || p.method_6128() || p.method_6101() || p.method_5799()
                || p.method_5771() || p.method_7325()
                || (!p.method_31549().field_7477 && data.getRc() < 1.4F)) {
            return false;
        }
        if (data.isKakujaActive()) {
            return false; // The kakuja form does not grip.
        }

        boolean kaguneGrips = grips(data);
        // canCeilingClimb and canClimb hold what the previous tick sensed. The fresh probes here
        // cover a press that comes before any tick has updated them.
        boolean ceilingSurface = kaguneGrips && (canCeilingClimb() || Traversal.ceiling(p));
        class_243 wallSurface = kaguneGrips
                ? Traversal.wall(p, latched ? 0.52 : 0.38) : null;
        // A grippable wall or ceiling is required to cling.
        if (!kaguneGrips || (!canClimb() && wallSurface == null && !ceilingSurface)) {
            return false;
        }

        // A press while on any surface always lets go, so the key toggles.
        if (latched || climbing || ceilingClimbing) {
            // Letting go pushes off the surface and drops.
            latched = false;
            climbing = false;
            ceilingClimbing = false;
            wallRunning = false;
            // For 12 ticks the traverse key cannot re-latch in tick, so releasing while the key is
            // still held does not grab the wall again at once.
            unlatchCooldown = 12;
            class_243 pushOff = wallSurface != null ? wallSurface : lastWall;
            if (pushOff != null && pushOff.method_1027() > 0.01) {
                p.method_18800(-pushOff.field_1352 * 0.14, -0.16, -pushOff.field_1350 * 0.14);
            } else {
                p.method_18800(0.0, -0.22, 0.0);
            }
            p.method_37908().method_43128(null, p.method_23317(), p.method_23318() + 1.0,
                    p.method_23321(), ModSounds.KAGUNE_RETRACT,
                    class_3419.field_15248, 0.65F, 1.2F);
            KaguneVisual v = ClientKagune.get(p.method_5628());
            if (v != null) {
                v.climbing = false;
                v.ceilingClimbing = false;
            }
            return true;
        }

        latched = true;
        // A wall in reach takes precedence over a ceiling.
        if (ceilingSurface && wallSurface == null) {
            // Only a ceiling in reach: cling upside-down.
            ceilingClimbing = true;
            climbing = true;
            p.method_37908().method_43128(null, p.method_23317(),
                    p.method_23318() + p.method_17682() + 0.2, p.method_23321(),
                    ModSounds.CEILING_CLING, class_3419.field_15248, 0.85F, 1.0F);
            // Code 14 is also resent every fourth ceiling tick in tick, and code 11 every third
            // wall tick.
            ClientPlayNetworking.send(new ManoeuvrePayload(14, 0, 0));
        } else {
            climbing = true;
            p.method_37908().method_43128(null, p.method_23317(),
                    p.method_23318() + 1.0, p.method_23321(),
                    ModSounds.CLIMB, class_3419.field_15248, 0.85F, 1.0F);
            ClientPlayNetworking.send(new ManoeuvrePayload(11, 0, 0));
        }
        KaguneVisual v = ClientKagune.get(p.method_5628());
        if (v != null) {
            v.climbing = true;
            if (ceilingClimbing) v.ceilingClimbing = true;
        }
        return true;
    }


    /**
     * The kakuja vault. Yamori aims a leap with the key held and fires it on
     * release; other kinds blink in the steered direction. Returns true when
     * the press belongs to the kakuja.
     */
    public static boolean kakujaVault(class_310 mc) {
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1755 != null || mc.method_1493()) {
            return false;
        }
        GhoulData data = p.getAttachedOrCreate(ModAttachments.GHOUL);
        if (!data.isGhoul() || !data.isKakujaActive()) {
            return false;
        }
        if (!p.method_5805() || p.method_31549().field_7479 || p.method_5765() || p.method_6128()
                || p.method_6101() || p.method_5799() || p.method_5771() || p.method_7325()) {
            // Returning true keeps the key with the kakuja even when it cannot act, so the press
            // does not fall through to other uses.
            return true; // Still the kakuja's key, even when it cannot act.
        }
        long now = p.method_37908().method_8510();
        // Yamori holds the key to aim instead of blinking.
        if (data.getKind() != KaguneKind.YAMORI) {
            if (now < wingReadyAt) {
                return true;
            }
            // Stamp the cooldown locally.
            int cd = data.getKind() == KaguneKind.RIZE ? 36 : 24;
            wingReadyAt = now + cd;

            // Blink in the direction being steered.
            int peckX = Math.round(Math.signum(p.field_3913.field_3907));
            int peckZ = Math.round(Math.signum(p.field_3913.field_3905));
            ClientPlayNetworking.send(
                    new ManoeuvrePayload(0, peckX, peckZ));
            return true;
        }
        // The leap needs Rc outside creative.
        if (!p.method_31549().field_7477 && data.getRc() < 1.4F) {
            return true;
        }
        if (data.getKind() == KaguneKind.YAMORI) {
            // Open the aim only when ready and no vault is pending.
            if (!aiming && vaultIn == 0 && now >= wingReadyAt) {
                aiming = true;
                aimTicks = 0;
            }
            return true;
        }
        return true;
    }

    /**
     * Where the leap lands: the looked-at point, kept between 3 blocks and
     * {@link #LEAP_RANGE} out, dropped onto the first floor below it.
     */
    private static class_243 landing(class_746 p) {
        class_243 eye = p.method_33571();
        class_243 look = p.method_5720();
        class_243 reach = eye.method_1019(look.method_1021(LEAP_RANGE));
        // A miss keeps the full-range point. A hit is pulled 0.5 back along the look, so the
        // landing sits in front of the struck face rather than inside it.
        class_3965 hit = p.method_37908().method_17742(new class_3959(eye, reach,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, p));
        class_243 floor = hit.method_17783() == class_239.class_240.field_1333
                ? reach : hit.method_17784().method_1020(look.method_1021(0.5));

        class_243 flat = new class_243(
                floor.field_1352 - p.method_23317(), 0, floor.field_1350 - p.method_23321());
        double len = flat.method_1033();
        // Only horizontal distance is clamped. The height of the point is kept, and the downward
        // search below settles it on a floor.
        if (len < 3.0) {
            // Too close: land 3 blocks ahead instead.
            class_243 out = class_243.method_1030(0f, p.method_36454());
            floor = new class_243(p.method_23317() + out.field_1352 * 3.0,
                    floor.field_1351, p.method_23321() + out.field_1350 * 3.0);
        } else if (len > LEAP_RANGE) {
            // Scales the offset back onto the 15-block circle, keeping its direction.
            flat = flat.method_1021(LEAP_RANGE / len);
            floor = new class_243(p.method_23317() + flat.field_1352,
                    floor.field_1351, p.method_23321() + flat.field_1350);
        }

        class_2338 pos = class_2338.method_49637(
                floor.field_1352, floor.field_1351 + 0.5, floor.field_1350);
        // Search downward for an empty block standing on a solid one.
        for (int i = 0; i < 24; i++) {
            class_2338 below = pos.method_10074();
            if (p.method_37908().method_8320(pos).method_26220(p.method_37908(), pos).method_1110()
                    && !p.method_37908().method_8320(below).method_26220(p.method_37908(), below).method_1110()) {
                return new class_243(floor.field_1352, pos.method_10264(), floor.field_1350);
            }
            pos = pos.method_10074();
        }
        return floor;
    }

    private static void ring(class_746 p, class_243 at) {
        class_2390 dust = new class_2390(
                new Vector3f(0.9f, 0.12f, 0.1f), 1.1f);
        // 28 dust points on the 3.2-block ring, turning 0.05 radians per player tick.
        int pts = 28;
        // Spin with the player's tick count.
        double spin = (p.field_6012 * 0.05);
        for (int i = 0; i < pts; i++) {
            double a = spin + i * Math.PI * 2 / pts;
            p.method_37908().method_8406(dust, at.field_1352 + Math.cos(a) * LEAP_RING,
                    at.field_1351 + 0.08, at.field_1350 + Math.sin(a) * LEAP_RING, 0, 0, 0);
        }
        // A small inner ring marks the centre.
        for (int i = 0; i < 6; i++) {
            // Six points 60 degrees apart on a 0.6-block circle, turning the other way at twice
            // the speed.
            double a = -spin * 2 + i * Math.PI / 3;
            p.method_37908().method_8406(dust, at.field_1352 + Math.cos(a) * 0.6, at.field_1351 + 0.08,
                    at.field_1350 + Math.sin(a) * 0.6, 0, 0, 0);
        }
    }

    /** The arc itself: launch so the player reaches the target. */
    private static void leap(class_746 p, class_243 to) {
        class_243 off = to.method_1020(p.method_19538());
        double d = Math.sqrt(off.field_1352 * off.field_1352 + off.field_1350 * off.field_1350);
        // Flight time grows with the horizontal distance.
        int t = (int) Math.round(9 + d * 0.9);
        // Horizontal speed that covers d in t ticks under ground friction or air drag.
        double hand = p.method_24828() ? d / (1.0 + 0.546 * (1.0 - Math.pow(0.91, t - 1)) / 0.09)
                : d * 0.09 / (1.0 - Math.pow(0.91, t));
        // Vertical speed that spans the height difference in t ticks under gravity and drag.
        double up = 0, dn = 0, v = 0, g = 1.0;
        // Simulates t ticks of flight. up is the drop from gravity alone (0.08 per tick, then 0.98
        // drag), and dn is how far one unit of starting upward speed carries under the same drag.
        // need is therefore the starting speed that ends the flight at the target height.
        for (int i = 0; i < t; i++) { up += v; dn += g; v = (v - 0.08) * 0.98; g *= 0.98; }
        double need = (off.field_1351 - up) / dn;
        // The clamp stops a far-below target from giving a flat lob and a far-above one from
        // launching faster than 2.2. Very high or very low targets can therefore be missed.
        need = class_3532.method_15350(need, 0.35, 2.2);
        class_243 dir = d < 0.001
                ? class_243.method_1030(0f, p.method_36454())
                : new class_243(off.field_1352 / d, 0, off.field_1350 / d);
        p.method_18800(dir.field_1352 * hand, need, dir.field_1350 * hand);
        p.field_6017 = 0.0F;
        p.field_6007 = true;
        ScreenShake.add(0.45f);
    }

    public static void tick(class_310 mc) {
        class_746 p = mc.field_1724;
        if (p == null || mc.method_1493()) {
            return;
        }
        // A stamp further ahead than the longest lockout was made on another level's clock.
        if (wingReadyAt > p.method_37908().method_8510() + 40L) wingReadyAt = 0;
        GhoulData data = p.getAttachedOrCreate(ModAttachments.GHOUL);
        boolean jump = mc.field_1690.field_1903.method_1434();
        boolean wall = GhoulClient.TRAVERSE_KEY.method_1434() && mc.field_1755 == null;
        boolean grounded = p.method_24828();

        boolean alive = p.method_5805() && data.isGhoul() && !p.method_31549().field_7479
                && !p.method_5765() && !p.method_5799() && !p.method_5771()
                && !p.method_6128() && !p.method_6101() && !p.method_7325();
        if (!alive) {
            latched = false;
            mantleTicks = 0;
            vaultIn = 0;
            crawling = false;
            leaping = false;
            climbing = false;
            ceilingClimbing = false;
            wallRunning = false;
            wallRunTicks = 0;
            gliding = false;
            nearWall = false;
            nearCeiling = false;
            wasClimbing = false;
            lastWall = class_243.field_1353;
            wallYaw = Float.NaN;
            cornerGrace = 0;
            // wasOnGround and wasJump stay current, so a take-off or fresh jump is not misread on
            // the first tick back.
            wasOnGround = grounded;
            wasJump = jump;
            aiming = false;
            leapTo = null;
            ParkourCamera.reset();
            return;
        }
        if (aiming) {
            // Aiming ends on release, after 100 held ticks, when a screen opens, or when the
            // kakuja drops. Only the last of these skips the leap.
            if (GhoulClient.DODGE_KEY.method_1434() && mc.field_1755 == null
                    && aimTicks < 100 && data.isKakujaActive()) {
                aimTicks++;
                // The ring is drawn on odd ticks only, which halves the landing ray casts and
                // particles.
                if (aimTicks % 2 == 1) {
                    // Recompute the landing from where we stand now.
                    ring(p, landing(p));
                }
            } else {
                // Released: queue the leap.
                aiming = false;
                if (data.isKakujaActive()) {
                    // Read the landing at release, not at the aim start.
                    leapTo = landing(p);
                    vaultIn = VAULT_HIT;
                    // Locks out a new aim for 40 ticks from the release, on the same clock that
                    // kakujaVault checks.
                    wingReadyAt = p.method_37908().method_8510() + 40L;
                    KaguneVisual v = ClientKagune.get(p.method_5628());
                    if (v != null) {
                        v.startMotion(KaguneMotion.QUAKE);
                    }

                    ClientPlayNetworking.send(new ManoeuvrePayload(16, 1, 0));
                }
            }
        }
        // Counts down only while positive, so this is true on exactly one tick. The release tick
        // already counts one down, so a leap queued with VAULT_HIT = 7 fires six ticks later.
        boolean lands = vaultIn > 0 && --vaultIn == 0;

        if (lands && leapTo != null) {
            leap(p, leapTo);
            leapTo = null;
            lands = false; // the leap replaces the plain vault.
        }
        if (lands) {
            float yr = p.method_36454() * 0.017453292F;
            // 1.15 plus 0.004 per level, with the bonus capped at 0.25 from level 63 on; level 50
            // gives 1.35. Upward speed is 0.82 from the ground and 0.55 in the air.
            double along = 1.15 + Math.min(0.25, data.getLevel() * 0.004);
            p.method_18800(-class_3532.method_15374(yr) * along, grounded ? 0.82 : 0.55,
                    class_3532.method_15362(yr) * along);
            p.field_6017 = 0.0F;
            p.field_6007 = true;
            ScreenShake.add(0.35f);
        }

        int level = data.getLevel();
        if (grounded) {
            if (!wasOnGround) {
                // Landed: bank how high this airborne spell carried us.
                bestHeight = Math.max(bestHeight, peak - from);
            }
            // Landing resets the per-spell counters, including the 50-tick wall-slide allowance.
            kicks = 0;
            slid = 0;
            leaping = false;
            wallRunTicks = 0;
            wallRunning = false;
            ceilingClimbing = false;
            // Grounded: this is the floor, and the peak follows it.
            from = p.method_23318();
            peak = from;
        } else {
            // Airborne: only the apex climbs.
            peak = Math.max(peak, p.method_23318());
        }

        if (crawling) {
            crawl(p, data, grounded, jump && !wasJump);
        }

        class_243 v = p.method_18798();
        // A short reach so walking past a wall does not grip it; once latched
        // the reach is longer so the grip holds.
        class_243 attach = data.isKaguneActive() && grips(data)
                ? Traversal.wall(p, latched ? 0.52 : 0.38) : null;
        boolean canGrip = p.method_31549().field_7477
                || data.getRc() >= 0.08F;
        nearWall = attach != null && canGrip;
        boolean ceiling = data.isKaguneActive() && grips(data)
                && Traversal.ceiling(p);
        nearCeiling = ceiling && canGrip;
        if (attach != null) {
            lastWall = attach;
        }
        if (unlatchCooldown > 0) {
            unlatchCooldown--;
        }
        // Holding the traverse key latches onto a wall or ceiling in reach.
        if (wall && unlatchCooldown == 0) {
            if ((nearWall || nearCeiling) && canGrip && !latched) {
                latched = true;
                p.method_37908().method_43128(null, p.method_23317(),
                        p.method_23318() + 1.0, p.method_23321(),
                        ModSounds.WALL_SCRATCH, class_3419.field_15248, 0.7F, 0.85F);
            }
        }
        // On the ground the latch lets go when sprinting, backing off, crouching,
        // or with no surface in reach.
        boolean backing = p.field_3913.field_3905 < -0.01F
                || mc.field_1690.field_1832.method_1434();
        // Holding the traverse key overrides all of these. With no surface in reach, the latch
        // holds only while moving upward.
        if (grounded && !wall
                && (p.method_5624() || backing || (!nearWall && !nearCeiling && v.field_1351 <= 0.0))) {
            latched = false;
        }

        // Mid-mantle: eased hop up onto the ledge.
        if (mantleTicks > 0) {
            mantleTicks--;
            if (mantleTarget != null) {
                class_243 to = mantleTarget.method_1020(p.method_19538());
                // After the launch tick, ticks 7 down to 2 each pull 0.45 of the remaining gap,
                // always at least 0.25 upward. The tick that reaches 1 snaps onto the ledge, 0.04
                // above it.
                if (mantleTicks > 1) {
                    // Pull toward the ledge top.
                    p.method_18800(to.field_1352 * 0.45, Math.max(0.25, to.field_1351 * 0.45 + 0.10),
                            to.field_1350 * 0.45);
                } else {
                    // Last tick: set down exactly on the ledge and step forward.
                    p.method_5814(mantleTarget.field_1352, mantleTarget.field_1351 + 0.04,
                            mantleTarget.field_1350);
                    p.method_18800(mantleDir.field_1352 * 0.15, 0.02, mantleDir.field_1350 * 0.15);
                    mantleTicks = 0;
                    mantleTarget = null;
                    latched = false;
                    climbing = false;
                    lastWall = class_243.field_1353;
                }
            } else {
                // No target: a plain hop toward the wall.
                p.method_18800(mantleDir.field_1352 * 0.35, Math.max(0.20, p.method_18798().field_1351),
                        mantleDir.field_1350 * 0.35);
                if (mantleTicks == 0) {
                    lastWall = class_243.field_1353;
                    latched = false;
                    climbing = false;
                }
            }
            p.field_6017 = 0.0F; // no fall damage
            p.field_6007 = true;
            wasOnGround = grounded;
            wasJump = jump;
            // Returning here skips climbing, gliding, leaping and wall-sliding for the whole
            // mantle.
            return; // in mantle — no other movement this tick
        }

        // Climbing needs the latch or the held traverse key, enough Rc, and no running lockout.
        boolean climbHeld = (latched || (wall && unlatchCooldown == 0))
                && canGrip && unlatchCooldown == 0;
        // The wall ran out under a climb: mantle onto the ledge if moving up.
        if (climbHeld && attach == null && lastWall.method_1027() > 0.01) {
            boolean wantUp = jump || p.field_3913.method_20622() || climbUp;
            class_243 ledge = wantUp ? canMantleLedge(p, lastWall) : null;
            if (ledge != null) {
                // Eight ticks in all: this one launches, six pull toward the ledge, and the last
                // sets down.
                mantleTicks = 8;
                mantleDir = lastWall;
                mantleTarget = ledge;
                latched = false;
                climbing = false;
                wasClimbing = true;
                p.method_18800(lastWall.field_1352 * 0.35, 0.5, lastWall.field_1350 * 0.35);
                p.field_6017 = 0.0F;
                p.field_6007 = true;
                p.method_37908().method_43128(null, p.method_23317(), p.method_23318() + 1.0,
                        p.method_23321(), ModSounds.WING_BURST, class_3419.field_15248, 0.75F, 1.25F);
                p.method_37908().method_43128(null, p.method_23317(), p.method_23318() + 1.0,
                        p.method_23321(), ModSounds.CLIMB, class_3419.field_15248, 0.85F, 1.10F);
                KaguneVisual vM = ClientKagune.get(p.method_5628());
                if (vM != null) {
                    vM.startMotion(KaguneMotion.VAULT);
                }
                ClientPlayNetworking.send(new ManoeuvrePayload(3, 0, 0));
                wasOnGround = grounded;
                wasJump = jump;
                return;
            }
        }

        // Ceiling: crawl upside-down along it.
        if (climbHeld && nearCeiling && attach == null) {
            gliding = false;
            wallRunning = false;
            climbing = true;
            ceilingClimbing = true;
            wasClimbing = true;
            float by = p.method_36454() * 0.017453292F;
            class_243 fwd = new class_243(-class_3532.method_15374(by), 0.0,
                    class_3532.method_15362(by));
            class_243 left = new class_243(fwd.field_1350, 0.0, -fwd.field_1352);
            float wfb = p.field_3913.field_3905;
            float wstr = p.field_3913.field_3907;
            class_243 fb = fwd.method_1021(wfb).method_1019(left.method_1021(wstr));
            if (mc.field_1690.field_1832.method_1434()) {
                // Crouch drops off the ceiling.
                latched = false;
                ceilingClimbing = false;
                climbing = false;
                p.method_18800(0.0, -0.28, 0.0);
            } else if (!jump || wasJump) {
                double speed = Traversal.climbSpeed(data.getType())
                        * 0.95 * (class_310.method_1551().field_1690.field_1867.method_1434() ? 1.6 : 1.0);
                double vy = 0.02;
                // The 0.02 lift keeps the player pressed to the ceiling. Once the head is bumped
                // it is dropped to zero.
                if (p.field_5992 && vy > 0) {
                    vy = 0.0;
                }
                // With no input only the lift remains, so the player hangs still.
                if (fb.method_1027() > 0.01) {
                    fb = fb.method_1029().method_1021(speed);
                    p.method_18800(fb.field_1352, vy, fb.field_1350);
                } else {
                    p.method_18800(0, vy, 0);
                }
                p.field_6017 = 0.0F;
                p.field_6007 = true;
                KaguneVisual vv = ClientKagune.get(p.method_5628());
                if (vv != null) {
                    vv.climbing = true;
                    vv.ceilingClimbing = true;
                }
                // Reports on every fourth ceiling tick; the scratch sound plays there 35% of the
                // time, and only while moving.
                if (climbReport++ % 4 == 0) {
                    ClientPlayNetworking.send(new ManoeuvrePayload(14, 0, 0));
                    if (fb.method_1027() > 0.01 && p.method_59922().method_43057() < 0.35F) {
                        p.method_37908().method_43128(null, p.method_23317(),
                                p.method_23318() + p.method_17682() + 0.1,
                                p.method_23321(), ModSounds.WALL_SCRATCH,
                                class_3419.field_15248, 0.45F, 1.2F);
                    }
                }
                ParkourCamera.update(false, 0, false, wstr, true);
                wasOnGround = grounded;
                wasJump = jump;
                return;
            } else {
                // A fresh jump lets go and drops forward.
                latched = false;
                ceilingClimbing = false;
                climbing = false;
                // No return here: the rest of the tick still runs with the drop velocity.
                p.method_18800(fwd.field_1352 * 0.45, -0.36, fwd.field_1350 * 0.45);
                p.method_37908().method_43128(null, p.method_23317(), p.method_23318(),
                        p.method_23321(), ModSounds.WALL_SCRATCH, class_3419.field_15248, 0.8F, 1.1F);
                ClientPlayNetworking.send(new ManoeuvrePayload(2, 0, 0));
            }
        } else {
            ceilingClimbing = false;
        }
        wallRunning = false;

        // Corner transit: strafing around the end of a wall would otherwise drop
        // you. For a few ticks, keep the sideways drift and pull toward the wall.
        if (climbHeld && attach == null && !nearCeiling
                && cornerGrace > 0 && lastWall.method_1027() > 0.01
                && Math.abs(p.field_3913.field_3907) > 0.01F
                && !mc.field_1690.field_1832.method_1434()) {
            cornerGrace--;
            class_243 fb = p.method_18798();
            // Keeps 60% of the drift, adds 0.16 toward the last wall, and holds height.
            p.method_18800(fb.field_1352 * 0.60 + lastWall.field_1352 * 0.16,
                    0.0, fb.field_1350 * 0.60 + lastWall.field_1350 * 0.16);
            p.field_6017 = 0.0F;
            p.field_6007 = true;
            climbing = true;
            wasClimbing = true;
            KaguneVisual vc = ClientKagune.get(p.method_5628());
            if (vc != null) {
                vc.climbing = true;
            }
            wasOnGround = grounded;
            wasJump = jump;
            return;
        }
        if (attach == null) {
            cornerGrace = 0;
        }

        if (climbHeld && attach != null) {
            gliding = false;
            ceilingClimbing = false;
            climbing = true;
            wasClimbing = true;
            climbUp = jump || p.field_3913.method_20622();
            // Crouch without forward lets go; a fresh jump while backing off kicks away.
            boolean dropping = mc.field_1690.field_1832.method_1434()
                    && !p.field_3913.method_20622();
            boolean kick = jump && !wasJump && p.field_3913.field_3905 < -0.05F;
            if (!dropping && !kick) {
                boolean scramble = class_310.method_1551().field_1690.field_1867.method_1434();
                double speed = Traversal.climbSpeed(data.getType()) * (scramble ? 1.6 : 1.0);
                boolean lookingDown = p.method_36455() > 50.0F;
                // && binds tighter than ||. Jump always climbs up; forward climbs up only when not
                // looking more than 50 degrees down.
                boolean moveUp = jump || p.field_3913.method_20622() && !lookingDown;
                boolean climbDown = backing || p.field_3913.method_20622() && lookingDown && !jump;
                float strafe = p.field_3913.field_3907;
                double vy = 0.0;
                if (moveUp) {
                    vy = speed;
                } else if (climbDown) {
                    vy = -speed * 0.75;
                }
                // A head bump stops upward climbing.
                if (!grounded && p.field_5992 && vy > 0.04) {
                    vy = Math.min(vy, 0.0);
                }
                // Direction along the wall face, oriented to the camera's side.
                double tx = -attach.field_1350;
                double tz = attach.field_1352;
                float yawRad = p.method_36454() * 0.017453292F;
                double camLeftX = class_3532.method_15362(yawRad);
                double camLeftZ = class_3532.method_15374(yawRad);
                double dot = tx * camLeftX + tz * camLeftZ;
                if (dot < 0.0) {
                    tx = -tx;
                    tz = -tz;
                }
                // Facing the wall nearly head-on the side is ambiguous: follow the drift.
                class_243 drift = p.method_18798();
                double went = tx * drift.field_1352 + tz * drift.field_1350;
                // When the camera test is weak (|dot| < 0.35) and the drift already runs against
                // the strafe, the direction flips to follow the drift.
                if (Math.abs(dot) < 0.35 && Math.abs(strafe) > 0.01F && Math.abs(went) > 0.02
                        && (went < 0.0) == (strafe > 0.0F)) {
                    tx = -tx;
                    tz = -tz;
                }
                double vx = 0.0;
                double vz = 0.0;
                if (Math.abs(strafe) > 0.01F) {
                    double strafeSpeed = speed * 0.85;
                    vx = tx * (strafe > 0.0F ? strafeSpeed : -strafeSpeed);
                    vz = tz * (strafe > 0.0F ? strafeSpeed : -strafeSpeed);
                }
                // Cap the combined speed at the climb speed.
                double along = Math.sqrt(vx * vx + vy * vy + vz * vz);
                if (along > speed) {
                    vx *= speed / along;
                    vy *= speed / along;
                    vz *= speed / along;
                }
                if (along > 0.01) {
                    // The phase advances 0.42 radians per tick at speed 0.3, and proportionally
                    // faster at higher speed. surge swings between 0.9 and 1.1; the negative half
                    // of the sine holds it at 0.9.
                    climbPhase += 0.42F * (float) (speed / 0.3);
                    double surge = 0.9 + 0.2 * Math.max(0.0, class_3532.method_15374(climbPhase));
                    vx *= surge;
                    vy *= surge;
                    vz *= surge;
                }
                // Press lightly into the wall.
                vx += attach.field_1352 * 0.035;
                vz += attach.field_1350 * 0.035;
                // On the ground at least 0.22 upward lifts the player clear of the floor, even
                // without upward input.
                double ty = grounded ? Math.max(0.22, vy) : vy;
                class_243 now = p.method_18798();
                // Blends 50% toward the target while moving (60% with the scramble key), and 60%
                // while holding still.
                double grip = along > 0.01 ? scramble ? 0.6 : 0.5 : 0.6;
                p.method_18800(class_3532.method_16436(grip, now.field_1352, vx),
                        class_3532.method_16436(grip, now.field_1351, ty),
                        class_3532.method_16436(grip, now.field_1350, vz));
                p.field_6017 = 0.0F;
                p.field_6007 = true;
                // Refilled every climbing tick, so corner transit can run for up to 6 ticks after
                // the wall is lost.
                cornerGrace = 6;
                faceWall(p, attach);
                KaguneVisual vw = ClientKagune.get(p.method_5628());
                if (vw != null) {
                    vw.climbing = true;
                }
                // Reports on every third climbing tick.
                if (climbReport++ % 3 == 0) {
                    ClientPlayNetworking.send(new ManoeuvrePayload(11, 0, 0));
                }
                ParkourCamera.update(false, 0, true, strafe, false);
                leaping = false;
                wasOnGround = grounded;
                wasJump = jump;
                return;
            }
            latched = false;
            climbing = false;
            // Dropping or kicking off locks out latching for 12 ticks, as a press release does.
            unlatchCooldown = 12;
            p.method_37908().method_43128(null, p.method_23317(), p.method_23318() + 1.0,
                    p.method_23321(), ModSounds.KAGUNE_RETRACT, class_3419.field_15248, 0.65F, 1.2F);
            if (kick) {
                // Wall-jump off.
                p.method_18800(-attach.field_1352 * 0.44, 0.38, -attach.field_1350 * 0.44);
                ClientPlayNetworking.send(new ManoeuvrePayload(2, 0, 0));
            } else {
                p.method_18800(-attach.field_1352 * 0.14, -0.22, -attach.field_1350 * 0.14);
            }
            KaguneVisual vd = ClientKagune.get(p.method_5628());
            if (vd != null) {
                vd.climbing = false;
            }
            wasOnGround = grounded;
            wasJump = jump;
            return;
        }

        // Not climbing this tick.
        climbing = false;
        wallYaw = Float.NaN;
        ParkourCamera.update(false, 0, false, 0.0F, false);
        // Just let go while moving up: a push over the top of the wall.
        if (wasClimbing) {
            wasClimbing = false;
            // The push needs upward input on the last climbing tick and a remembered wall.
            // lastWall is then cleared, so it fires only once.
            if (canGrip && !grounded && climbUp
                    && lastWall.method_1027() > 0.01) {
                // Adds 0.22 toward the wall and at least 0.35 upward.
                p.method_18800(v.field_1352 + lastWall.field_1352 * 0.22, Math.max(0.35, v.field_1351),
                        v.field_1350 + lastWall.field_1350 * 0.22);
                p.field_6017 = 0.0F;
                p.field_6007 = true;
                lastWall = class_243.field_1353;
                v = p.method_18798();
            }
        }

        // Ukaku glide: holding the traverse key keeps it going until the
        // allowance or the Rc runs out.
        if (gliding) {
            boolean holding = wall && data.isKaguneActive()
                    && data.getType() == KaguneType.UKAKU
                    && wingTicks < wingMax
                    && (p.method_31549().field_7477 || !(data.getRc() < 0.12F))
                    && (!grounded || !(v.field_1351 <= 0.05));
            if (holding) {
                wingTicks++;
                boolean handFree = !p.field_3913.method_20622()
                        && Math.abs(p.field_3913.field_3907) < 0.01F;
                boolean diving = mc.field_1690.field_1832.method_1434();
                // Crouch dives; looking down sinks faster, looking up slower.
                double sink = diving ? -0.30
                        : (p.method_36455() > 18.0F ? -0.20
                                : (p.method_36455() < -12.0F ? -0.02 : -0.07));
                double fall;
                // For the first 13 ticks, with no forward or strafe input and no dive, vertical
                // speed decays by 0.035 per tick but stops at zero.
                if (wingTicks <= 13 && handFree && !diving) {
                    // Early hands-off glide does not drop below level.
                    fall = Math.max(v.field_1351 - 0.035, 0.0);
                } else {
                    // Never drop faster than the steady sink.
                    fall = Math.max(v.field_1351 - 0.055, sink);
                }
                float wy = p.method_36454() * 0.017453292F;
                class_243 forward = new class_243(-class_3532.method_15374(wy), 0, class_3532.method_15362(wy));
                class_243 glide = forward.method_1021(p.field_3913.field_3905).method_1031(forward.field_1350
                        * p.field_3913.field_3907, 0, -forward.field_1352 * p.field_3913.field_3907);
                if (glide.method_1027() > 0.01) {
                    // 0.30 base, plus 0.0012 per level up to 0.08 (reached near level 67), plus
                    // 0.04 while sprinting.
                    double speed = 0.30 + Math.min(0.08, level * 0.0012)
                            + (p.method_5624() ? 0.04 : 0.0);
                    glide = glide.method_1029().method_1021(speed);
                    // Horizontal speed closes 14% of the gap per tick, so turning in a glide is
                    // gradual.
                    v = new class_243(class_3532.method_16436(0.14, v.field_1352, glide.field_1352), fall,
                            class_3532.method_16436(0.14, v.field_1350, glide.field_1350));
                } else {
                    // With no input, horizontal speed bleeds 7% per tick.
                    v = new class_243(v.field_1352 * 0.93, fall, v.field_1350 * 0.93);
                }
                p.method_18799(v);
                p.field_6017 = 0.0F;
                p.field_6007 = true;
                if (glideReport++ % 3 == 0) {
                    ClientPlayNetworking.send(new ManoeuvrePayload(12, 0, 0));
                }
                wasOnGround = grounded;
                wasJump = jump;
                return;
            }
            gliding = false; // released or out of allowance — fall naturally from here
        }

        // Held jump: a fresh jump off the ground keeps lifting for a few ticks
        // while the key is held; it ends on release or a head bump.
        if (!grounded && wasOnGround && jump && v.field_1351 > 0.2) {
            leaping = true;
            lifted = 0;
            most = Body.leapTicks(level, data.isKaguneActive(), data.isKakujaActive());
        }
        if (leaping) {
            // Each lift tick adds 0.078 upward, plus 0.02 along the look with forward held, for up
            // to Body.leapTicks ticks. A head bump ends it early.
            if (jump && lifted < most && !p.field_5992) {
                double forward = p.field_3913.field_3905 > 0.0F ? 0.02 : 0.0;
                float by = p.method_36454() * 0.017453292F;
                double dx = v.field_1352 - class_3532.method_15374(by) * forward;
                double dz = v.field_1350 + class_3532.method_15362(by) * forward;
                p.method_18800(dx, v.field_1351 + 0.078,
                        dz);
                lifted++;
                // Reported once, on the fourth lift tick; shorter lifts are never reported.
                if (lifted == 4) {
                    ClientPlayNetworking.send(new ManoeuvrePayload(3, 0, 0));
                }
                v = p.method_18798();
            } else {
                leaping = false;
            }
        }

        // Wall-slide: crouching and pushing forward against a wall caps the
        // fall speed, for up to 50 ticks per airborne spell.
        if (mc.field_1690.field_1832.method_1434() && !grounded && !leaping
                && p.field_5976
                && v.field_1351 < -0.13 && p.field_3913.method_20622()
                && slid < 50 && awayFromWall(p) != null) {
            // Fall speed is held at 0.13 and fall distance at 2 at most, so a long slide does not
            // build up fall damage.
            p.method_18800(v.field_1352, -0.13, v.field_1350);
            p.field_6017 = Math.min(p.field_6017, 2.0F);
            // Reports on the first slide tick and every tenth after.
            if (slid++ % 10 == 0) {
                ClientPlayNetworking.send(new ManoeuvrePayload(4, 0, 0));
            }
        }
        wasOnGround = grounded;
        wasJump = jump;
    }

    /** Whether the kagune can grip (Rinkaku and Bikaku, outside the kakuja). */
    private static boolean grips(GhoulData data) {
        return (data.getType() == KaguneType.RINKAKU
                || data.getType() == KaguneType.BIKAKU) && !data.isKakujaActive();
    }

    /**
     * Turn the body to face the wall being climbed. The body rotates, never
     * the head.
     */
    private static void faceWall(class_746 p, class_243 inward) {
        float faces = (float) (class_3532.method_15349(
                -inward.field_1352, inward.field_1350) * (180.0F / (float) Math.PI));
        // Ease toward it so the body does not snap.
        wallYaw = Float.isNaN(wallYaw) ? faces
                : class_3532.method_17821(0.35f, wallYaw, faces);
        // The body turns under the head, kept within 85 degrees of the view.
        float turn = class_3532.method_15393(p.method_36454() - wallYaw);
        float clamped = class_3532.method_15363(turn, -85f, 85f);
        float body = p.method_36454() - clamped;
        p.field_6283 = body;
    }

    /** Body yaw facing the wall while wall-climbing; NaN otherwise. */
    public static float wallYaw() {
        // Ceiling climbing returns NaN, so callers turn the body only on walls.
        return climbing && !ceilingClimbing ? wallYaw : Float.NaN;
    }

    private static void crawl(class_746 p, GhoulData data,
            boolean grounded, boolean jump) {
        if (!data.isKaguneActive() || !grips(data) || climbing || latched
                || gliding || p.method_5799()) {
            crawling = false;
            return;
        }
        // Off the ground crawling stays set but applies nothing, so it resumes on landing.
        if (!grounded) {
            return;
        }
        float a = p.method_36454() * 0.017453292F;
        double ax = -class_3532.method_15374(a), az = class_3532.method_15362(a);

        if (jump) {
            // Jumping while crawling springs forward.
            double sp = 1.05 + Math.min(0.25, data.getLevel() * 0.004);
            p.method_18800(ax * sp, 0.62, az * sp);
            p.field_6017 = 0.0F;
            p.field_6007 = true;
            KaguneVisual v = ClientKagune.get(p.method_5628());
            if (v != null) {
                v.startMotion(KaguneMotion.VAULT);
            }
            p.method_37908().method_43128(null, p.method_23317(), p.method_23318(),
                    p.method_23321(), ModSounds.RINKAKU_TEAR, class_3419.field_15248, 0.8F, 0.7F);
            ClientPlayNetworking.send(new ManoeuvrePayload(3, 0, 0));
            return;
        }

        // WASD still steers while low.
        float fwd = p.field_3913.field_3905, str = p.field_3913.field_3907;
        // Turns forward and strafe input into a world direction. A diagonal has length about 1.41,
        // which min(1, len) caps so diagonals are not faster.
        double kx = ax * fwd + az * str, kz = az * fwd - ax * str;
        double len = Math.sqrt(kx * kx + kz * kz);
        // 0.30 base, plus 0.002 per level up to 0.12 (level 60), plus 0.06 while sprinting.
        double sp = 0.30 + Math.min(0.12, data.getLevel() * 0.002)
                + (p.method_5624() ? 0.06 : 0.0);
        double vx = 0, vz = 0;
        if (len > 0.01) {
            vx = kx / len * sp * Math.min(1.0, len);
            vz = kz / len * sp * Math.min(1.0, len);
        }
        class_243 v = p.method_18798();
        double vy = v.field_1351;
        if (p.field_5976 && len > 0.01) {
            // Hop the lip you walk into.
            if (p.method_37908().method_8587(p, p.method_5829()
                    .method_989(kx / len * 0.45, 1.05, kz / len * 0.45))) {
                vy = Math.max(vy, 0.44);
            }
        }
        // Closes 35% of the gap to the steering speed per tick. Vertical speed passes through
        // unchanged apart from the hop.
        p.method_18800(v.field_1352 + (vx - v.field_1352) * 0.35, vy,
                v.field_1350 + (vz - v.field_1350) * 0.35);
        p.field_6017 = 0.0F;
        // Counts ticks without steering; the 31st still tick stands the player up.
        crawlStill = len > 0.01 ? 0 : crawlStill + 1;
        if (crawlStill > 30) {
            // Stand up after 30 ticks without steering.
            crawling = false;
            crawlStill = 0;
        }
    }

    public static boolean crawling() {
        return crawling;
    }

    public static boolean climbing() {
        return climbing;
    }

    public static boolean gliding() {
        return gliding;
    }

    public static boolean canClimb() {
        return nearWall;
    }

    public static boolean wallRunning() {
        return wallRunning;
    }

    public static int wallRunSide() {
        return wallRunSide;
    }

    public static boolean ceilingClimbing() {
        return ceilingClimbing;
    }

    public static boolean canCeilingClimb() {
        return nearCeiling;
    }

    public static int wingTicks() {
        return wingTicks;
    }

    public static int wingMax() {
        return wingMax;
    }

    /**
     * wingReadyAt is shared by the blink cooldown, the aim gate and the leap lockout.
     */
    public static boolean wingReady(long now) {
        return now >= wingReadyAt;
    }

    /** Heights below and above the feet probed for a ledge to mantle onto. */
    private static final double[] LEDGE_DY = {0.2, -0.4, -0.9, -1.4};

    private static class_243 canMantleLedge(class_746 p, class_243 out) {
        class_1937 w = p.method_37908();
        // The probe column sits 0.65 out toward the wall.
        double fx = p.method_23317() + out.field_1352 * 0.65;
        double fz = p.method_23321() + out.field_1350 * 0.65;
        // Probes from 0.2 above the feet down to 1.4 below, highest first, so the highest ledge
        // that fits wins.
        for (double dy : LEDGE_DY) {
            class_2338 pos = class_2338.method_49637(fx, p.method_23318() + dy, fz);
            class_2680 state = w.method_8320(pos);
            if (Traversal.hard(state, w, pos)) {
                class_2338 head = pos.method_10084(), teto = pos.method_10086(2);
                if (w.method_8320(head).method_26220(w, head).method_1110()
                        && w.method_8320(teto).method_26220(w, teto).method_1110()) {
                    // Both blocks above are open; the player's box must also fit on top.
                    double uy = pos.method_10264() + 1.0;
                    double ux = pos.method_10263() + 0.5, uz = pos.method_10260() + 0.5;
                    // The player's box for the current pose, placed at the top centre of the ledge
                    // block.
                    class_238 box = p.method_18377(p.method_18376()).method_30231(ux, uy, uz);
                    if (w.method_8587(p, box)) {
                        return new class_243(ux, uy, uz);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unit direction away from the walls beside the player, or null when no
     * wall is touching (or walls on opposite sides cancel out).
     */
    private static class_243 awayFromWall(class_746 p) {
        class_238 b = p.method_5829();
        // Sensed at the upper body, clear of the feet.
        class_238 body = new class_238(b.field_1323, b.field_1322 + 0.95,
                b.field_1321, b.field_1320, b.field_1325 - 0.05, b.field_1324);
        double dx = 0;
        double dz = 0;
        double r = 0.38;
        // Each probe shifts the upper-body box 0.38 to one side, and a blocked side points the
        // result away from it. Two adjacent blocked sides give a diagonal, normalised to about
        // (0.71, 0, 0.71).
        if (!p.method_37908().method_8587(p, body.method_989(r, 0, 0))) {
            dx -= 1;
        }
        if (!p.method_37908().method_8587(p, body.method_989(-r, 0, 0))) {
            dx += 1;
        }
        if (!p.method_37908().method_8587(p, body.method_989(0, 0, r))) {
            dz -= 1;
        }
        if (!p.method_37908().method_8587(p, body.method_989(0, 0, -r))) {
            dz += 1;
        }
        if (dx == 0 && dz == 0) {
            return null;
        }
        return new class_243(dx, 0, dz).method_1029();
    }
}
