/*
 * Runs the server side of one kagune form's moves: each entry method queues sounds, particle
 * casts, movement pushes and hit callbacks for a player, and most delayed steps recheck inForm
 * before acting. Hits are resolved by NishikiReach.strike using the move name with the WHO prefix.
 * The callback's index k tells which blow of the move landed, and per-move boolean arrays make
 * each blow's flash, sound and shake play once however many targets it strikes. Two maps hold the
 * shared state: BARRAGE_RUNS keeps one live barrage per player UUID, and ACTION_GENS keeps an
 * action id that motionChanged bumps, so that follow-ups queued by scissors, flurry and barrage
 * stop when the player's motion changes. Shards come from fireShard or barrageVolley, aimed
 * through aimPoint and spreadDir.
 */
package com.bratavo.ghoul;

import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;

import org.joml.Vector3f;

/**
 * Touka's half kakuja (Ukaku): ruby-coloured moves, effects and sounds.
 */
public final class ToukaKakuja {

    /**
     * Prefix joined to every move name when reach data is looked up, so "heavy_one" is read as
     * kakuja_touka_heavy_one; sit applies the same prefix when testing which variants exist.
     */
    private static final String WHO = "kakuja_touka_";

    /** Ruby — the whole Ukaku palette. */
    private static final int RUBY_SHARD = 0xFFFF3860; // crimson-pink
    /**
     * Dust used for the ruby chip, eruption and fade effects; it is built from a colour vector
     * with components in 0..1 and a size value.
     */
    private static final class_2390 RUBY_DUST =
            new class_2390(new Vector3f(1.0f, 0.24f, 0.42f), 1.05f);

    // Step-in toward a target: search reach, stopping gap and per-tick step.
    private static final double CLOSE_FROM = 2.6;
    /**
     * Gap kept between her and the target's edge; stepToward subtracts it together with half the
     * target's width.
     */
    private static final double CLOSE_STOP = 0.95;
    /**
     * Largest flat step in one tick of closing; a shorter remaining gap is used instead, so a step
     * never carries her past the stop point.
     */
    private static final double CLOSE_SPEED = 0.38;

    /**
     * Holder of static moves only, never instantiated.
     */
    private ToukaKakuja() {}

    /** Picks the situation variant of a move that has reach data for this form. */
    static String sit(class_3222 player, String move) {
        // KakujaSit.pick chooses among situation variants of the move, and the predicate keeps
        // only a variant m whose prefixed name has reach data. moon compares the result with
        // "down" and "air", and somersault treats any non-null result as its rising case.
        return KakujaSit.pick(player, move, m -> NishikiReach.names().contains(WHO + m));
    }

    /**
     * Queues a sound at the owner's position as it is when the sound fires, not when it is queued.
     * Ticks below 1 are raised to 1, and the sound is dropped if by then she has left the form or
     * the level.
     */
    private static void play(class_3218 level, class_3222 owner, int tick,
                             class_3414 sound, float volume, float pitch) {
        Tasks.later(level, Math.max(1, tick), () -> {
            if (inForm(owner, level)) {
                Abilities.sound(level, owner.method_19538(), sound, volume, pitch);
            }
        });
    }

    /**
     * Casts effect shape 42 of the Touka kind with pitch 0 and a fixed life of 6; callers pass her
     * yaw plus a roll that tilts each blow's cut differently.
     */
    private static void cut(class_3218 level, class_243 at, float yaw, float roll, float scale) {
        Fx.cast(level, KaguneKind.TOUKA, 42, at, yaw, 0, roll, scale, 6);
    }

    /**
     * Sprays blood through the target's box centre, away from the owner. ward is the flat
     * owner-to-target direction; it falls back to her facing when the two are nearly stacked
     * (squared length under 1.0E-4), so normalising never works on a near-zero vector.
     */
    private static void slash(class_3218 level, class_3222 owner, class_1309 hit) {
        class_243 c = hit.method_5829().method_1005();
        class_243 flat = c.method_1020(owner.method_19538()).method_18805(1, 0, 1);
        class_243 ward = flat.method_1027() < 1.0E-4
                ? KakujaAbilities.flatAhead(owner)
                : flat.method_1029();
        // (-z, 0, x) is ward turned a quarter turn about the vertical axis, because its dot
        // product with (x, 0, z) is zero; the drops are spread along this sideways line.
        class_243 split = new class_243(-ward.field_1350, 0, ward.field_1352);
        class_5819 r = level.method_8409();
        for (int i = 0; i < 16; i++) {
            // band runs from -0.5 at i = 0 to 0.5 at i = 15 in steps of 1/15. For example, i = 3
            // gives -0.3, which places that drop 0.15 to one side and bends its velocity 0.09 the
            // same way.
            double band = i / 15.0 - 0.5;
            class_243 p = c.method_1019(split.method_1021(band * 0.5)).method_1031(0, (r.method_43058() - 0.5) * 0.5, 0);
            // Each drop moves forward at 0.22 to 0.44, fans out sideways by its band and rises at
            // 0.06 to 0.22.
            class_243 v = ward.method_1021(0.22 + r.method_43058() * 0.22)
                    .method_1019(split.method_1021(band * 0.3))
                    .method_1031(0, 0.06 + r.method_43058() * 0.16, 0);
            // Count 0 with speed 1.0 and the vector in the offset slots gives a single particle
            // that flies along that vector, so each drop keeps its own direction.
            level.method_14199(ModParticles.BLOOD_DROP, p.field_1352, p.field_1351, p.field_1350, 0,
                    v.field_1352, v.field_1351, v.field_1350, 1.0);
        }
        level.method_14199(ModParticles.BLOOD_DROP, c.field_1352, c.field_1351, c.field_1350,
                6, 0.15, 0.3, 0.15, 0.04);
        level.method_14199(ModParticles.BLOOD_MIST, c.field_1352, c.field_1351, c.field_1350,
                3, 0.15, 0.2, 0.15, 0.01);
        // Offset 0.25 along ward, so the burst sits on the far side of the target from her.
        Fx.burst(level, 0x8E0D18, c.method_1019(ward.method_1021(0.25)), 0.8f);
    }

    /** Tiny ruby crystal chips coming off a Touka blade contact. */
    private static void chips(class_3218 level, class_243 at, int amount) {
        // At least 4 particles whatever amount is asked; crescent's first cut asks for 3 and still
        // gets 4.
        level.method_14199(RUBY_DUST, at.field_1352, at.field_1351, at.field_1350, Math.max(4, amount), 0.28, 0.28, 0.28, 0.04);
    }

    /** A ruby crystal shape oriented along a travel direction. */
    private static void crystal(class_3218 level, int shape, class_243 at, class_243 travel, float spin, float scale, int life) {
        // Yaw is 0 for travel along +z and -90 for travel along +x. Pitch is the negated
        // elevation, so rising travel gives a negative pitch. A zero travel vector gives 0 for
        // both.
        float yaw = (float) Math.toDegrees(Math.atan2(-travel.field_1352, travel.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(travel.field_1351, Math.hypot(travel.field_1352, travel.field_1350)));
        Fx.cast(level, KaguneKind.TOUKA, shape, at, yaw, pitch, spin, scale, life);
    }

    /** A crystal driven through a target along a direction. */
    private static void through(class_3218 level, class_1309 target, class_243 dir, float scale) {
        class_243 center = target.method_5829().method_1005();
        // Shape 53 is placed 0.45 of the target's width past its centre along dir and lasts 11, so
        // the crystal juts out the far side.
        crystal(level, 53, center.method_1019(dir.method_1021(target.method_17681() * 0.45)), dir, 0, scale, 11);
    }

    /**
     * Spawns one shard at start in the owner's level and returns it. Damage and pierce go to the
     * constructor, homing and homingStrength go into steerTarget and steerTurn, and 0.28 is the
     * spread passed along with speed.
     */
    private static UkakuShardEntity fireShard(class_3222 owner, class_243 start, class_243 dir,
                                              float speed, float damage, int pierce,
                                              class_243 homing, float homingStrength) {
        UkakuShardEntity shard = new UkakuShardEntity(owner.method_37908(), owner, damage, pierce);
        shard.method_5814(start.field_1352, start.field_1351, start.field_1350);
        shard.setColor(RUBY_SHARD);
        shard.steerTarget = homing;
        shard.steerTurn = homingStrength;
        shard.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, speed, 0.28f);
        owner.method_37908().method_8649(shard);
        return shard;
    }

    /**
     * The look ray ends at range unless Abilities.along finds an entity within 0.18 of it. In that
     * case the end becomes the ray's entry point on that entity's box grown by 0.08, or the box
     * centre if the ray misses the grown box and the Optional is empty.
     */
    private static class_243 aimPoint(class_3222 owner, double range) {
        class_243 eye = owner.method_33571();
        class_243 end = Abilities.lookPoint(owner, range);
        List<class_1309> ent = Abilities.along(owner, eye, end, 0.18);
        if (!ent.isEmpty()) {
            end = ent.get(0).method_5829().method_1014(0.08)
                    .method_992(eye, end).orElse(ent.get(0).method_5829().method_1005());
        }
        return end;
    }

    /**
     * Turns dir into yaw and pitch the same way crystal does, adds the offsets in degrees and
     * rebuilds a unit vector, so offsets rotate the aim rather than shift its components. For
     * example, barrage volley 0's first shard gets a yaw offset of -13 degrees.
     */
    private static class_243 spreadDir(class_243 dir, float yawOffsetDeg, float pitchOffsetDeg) {
        double h = Math.hypot(dir.field_1352, dir.field_1350);
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(dir.field_1351, h));
        return class_243.method_1030(pitch + pitchOffsetDeg, yaw + yawOffsetDeg).method_1029();
    }

    /** Ruby eruption and sound cues as the kakuja awakens. */
    static void awaken(class_3218 level, class_3222 player) {
        // The two sounds play at once; the later steps are queued at ticks 6, 16, 30 and 38.
        Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 0.9f, 0.7f);
        Abilities.sound(level, player.method_19538(), ModSounds.HEARTBEAT, 1.4f, 0.88f);
        // alight tests only that she is alive and still in kakuja; it ignores form kind and level.
        // Each queued step of the awakening reads it when it fires and skips its effects if it is
        // false.
        BooleanSupplier alight = () ->
                player.method_5805() && Kagune.data(player).isKakujaActive();
        // Ruby dust bursts up at her back.
        Tasks.later(level, 6, () -> {
            if (alight.getAsBoolean()) {
                // Hub about shoulder height, 1.35 above her feet.
                class_243 hub = player.method_19538().method_1031(0, 1.35, 0);
                level.method_14199(RUBY_DUST, hub.field_1352, hub.field_1351, hub.field_1350, 10, 0.3, 0.3, 0.3, 0.02);
                Abilities.sound(level, hub, ModSounds.KAKUJA_GROW, 0.95f, 1.12f);
                Abilities.sound(level, hub, ModSounds.TOUKA_KAKUJA_RISE, 1.2f, 1.0f);
            }
        });
        // Then a crystal swings out behind her.
        Tasks.later(level, 16, () -> {
            if (alight.getAsBoolean()) {
                class_243 hub = player.method_19538().method_1031(0, 1.4, 0);
                // Points behind her and upward: facing times -0.8, plus 0.75 up, then normalised.
                class_243 back = KakujaAbilities.flatAhead(player).method_1021(-0.8).method_1031(0, 0.75, 0).method_1029();
                class_243 out = KakujaAbilities.flatAhead(player);
                // (z, 0, -x) of her facing is perpendicular to it, so a 0.2 shift along it puts
                // the crystal off one shoulder.
                crystal(level, 53, hub.method_1031(out.field_1350 * 0.2, 0, -out.field_1352 * 0.2), back, 0, 0.8f, 12);
                level.method_14199(RUBY_DUST, hub.field_1352, hub.field_1351, hub.field_1350, 12, 0.3, 0.4, 0.3, 0.05);
            }
        });
        // The crackle at tick 30 and the slash with screen shake at tick 38 end the sequence.
        Tasks.later(level, 30, () -> {
            if (alight.getAsBoolean()) {
                Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_CRACKLE, 0.85f, 1.15f);
            }
        });
        Tasks.later(level, 38, () -> {
            if (alight.getAsBoolean()) {
                Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_KAKUJA_SLASH, 0.95f, 0.9f);
                Impact.shake(player, 0.28f);
            }
        });
    }

    /** Touka shuts the whole Ukaku down. */
    public static void recede(class_3222 player) {
        // The recede motion is broadcast before any sound or particle is queued.
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.TOUKA_RECEDE);
        Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_KAKUJA_RECEDE, 1.0f, 1.0f);
        // The crystals fold back and gutter out one after another.
        for (int t : new int[]{4, 10, 16}) {
            // The three fades at ticks 4, 10 and 16 only check that she is alive, so they still
            // play after the kakuja has ended.
            Tasks.later(level, t, () -> {
                if (player.method_5805()) {
                    class_243 hub = player.method_19538().method_1031(0, 1.3, 0);
                    level.method_14199(RUBY_DUST, hub.field_1352, hub.field_1351, hub.field_1350, 8, 0.35, 0.4, 0.35, 0);
                    level.method_14199(class_2398.field_11205, hub.field_1352, hub.field_1351, hub.field_1350, 3, 0.3, 0.3, 0.3, 0.05);
                }
            });
        }
        // The softer flap at tick 12 is queued with no condition.
        Tasks.later(level, 12, () -> Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 0.6f, 0.8f));
    }

    // --- ground combo ----------------------------------------------------------

    static void swing(class_3222 player, int strike, boolean heavy) {
        // The second non-finishing swing uses the hop sound; the rest use the slash.
        float pitch = heavy ? 0.86f : strike == 0 ? 1.16f : 0.96f;
        // heavy takes precedence over strike: a heavy swing is the slash at volume 1.0 and pitch
        // 0.86. Otherwise strike 0 is the slash at pitch 1.16, strike 1 is the hop, and later
        // strikes are the slash at 0.96. The sound sits 1.15 above her feet.
        class_3414 foot = strike == 1 && !heavy ? ModSounds.TOUKA_KAKUJA_HOP : ModSounds.TOUKA_KAKUJA_SLASH;
        Abilities.sound(player.method_51469(), player.method_19538().method_1031(0, 1.15, 0),
                foot, heavy ? 1.0f : 0.78f, pitch);
    }

    /**
     * Impact on a connected combo blow: a light cut on the first, a heel on the
     * second, and a heavier cut on the third or the finisher.
     */
    static void blowLanded(class_3222 player, class_1309 target,
                           int strike, boolean heavy) {
        class_3218 level = player.method_51469();
        class_243 c = target.method_5829().method_1005();
        // Any strike index of 2 or more takes this heavy branch, the same as a finisher, so
        // indexes past 2 look like the third blow.
        if (heavy || strike >= 2) {
            Abilities.sound(level, c, ModSounds.TOUKA_KAKUJA_CUT, 1.05f, 0.88f);
            // Roll -52 and scale 1.45 for the heavy cut, against -34 and 1.08 for the first blow.
            cut(level, c, player.method_36454(), -52, 1.45f);
            chips(level, c, 8);
            Impact.shake(player, 0.30f);
        } else if (strike == 1) {
            Abilities.sound(level, c, ModSounds.TOUKA_KAKUJA_HEEL, 1.0f, 1.05f);
            level.method_14199(RUBY_DUST, c.field_1352, c.field_1351, c.field_1350, 6, 0.25, 0.25, 0.25, 0.05);
            Impact.shake(player, 0.18f);
        } else {
            Abilities.sound(level, c, ModSounds.TOUKA_KAKUJA_CUT, 0.85f, 1.12f);
            cut(level, c, player.method_36454(), -34, 1.08f);
            level.method_14199(RUBY_DUST, c.field_1352, c.field_1351, c.field_1350, 4, 0.2, 0.2, 0.2, 0.04);
        }
    }

    // --- closing -----------------------------------------------------------------------

    /** One tick's flat step toward the nearest target, or null when airborne, alone or already close. */
    public static class_243 stepToward(class_3222 player) {
        // Returns null while she is off the ground, so closing never moves her in the air.
        if (!player.method_24828()) return null;
        // Searches within CLOSE_FROM, passing 35 on to clawTarget; null means there is nothing to
        // close on.
        class_1309 target = KakujaAbilities.clawTarget(player, CLOSE_FROM, 35);
        if (target == null) return null;
        class_243 gap = target.method_19538().method_1020(player.method_19538());
        class_243 flat = new class_243(gap.field_1352, 0, gap.field_1350);
        // Flat distance left once half the target's width and CLOSE_STOP are taken off. A 0.6-wide
        // target 2.0 away leaves 2.0 - 0.3 - 0.95 = 0.75, so the step is 0.38; at 1.35 away it
        // leaves 0.1, and the step is 0.1.
        double remaining = flat.method_1033() - target.method_17681() * 0.5 - CLOSE_STOP;
        if (remaining <= 0.05) return null;
        // The normalised flat direction scaled to the smaller of CLOSE_SPEED and the remainder.
        return flat.method_1029().method_1021(Math.min(CLOSE_SPEED, remaining));
    }

    /** Between the given ticks she steps in toward her target each tick. */
    static void closeIn(class_3222 player, int from, int until) {
        class_3218 level = player.method_51469();
        // The task receives its age each tick, and returning true ends it. It does nothing outside
        // from..until, and it ends at until or as soon as she leaves the form; from is expected to
        // be no greater than until.
        Tasks.schedule(level, (lvl, age) -> {
            if (!inForm(player, level)) return true;
            if (age >= from && age <= until) {
                class_243 step = stepToward(player);
                // drive takes a unit direction, a speed and a vertical part, so the step is split
                // back into direction and length with no lift.
                if (step != null) KakujaAbilities.drive(player, step.method_1029(), step.method_1033(), 0.0);
            }
            return age >= until;
        });
    }

    // --- heavy strike ------------------------------------------------------------------
    // A heavier blow from the air or when downed; a charged blow also breaks guard
    // and fires a fan of ruby shards.

    static void moon(class_3222 player, float scale, boolean charged) {
        class_3218 level = player.method_51469();
        String sit = sit(player, "heavy_one");
        // Counts as an aerial blow when the chosen variant is down or air, or when she is off the
        // ground even though no aerial variant matched.
        boolean sky = "down".equals(sit) || "air".equals(sit) || !player.method_24828();
        KakujaAbilities.moving(player, sit, 1, 5, 0.32, 1.0, 0.85);
        // The slash at tick 5 drops in pitch for a charged blow; the charged hug sound comes
        // earlier, at tick 2.
        play(level, player, 5, ModSounds.TOUKA_KAKUJA_SLASH, 1.05f, charged ? 0.82f : 0.96f);
        if (charged) {
            play(level, player, 2, ModSounds.TOUKA_KAKUJA_HUG, 0.6f, 1.25f);
        }
        // A one-element array lets the lambda record that the first hit happened, so the flash,
        // sound and shake play once per call however many targets are struck.
        boolean[] seen = new boolean[1];
        NishikiReach.strike(player, WHO, "heavy_one", sit, (hit, k, point) -> {
            // Guard is broken before the damage call, so a charged hit breaks guard even when hurt
            // then returns false.
            if (charged) Abilities.breakGuard(level, hit);
            // Damage is 11.5 when aerial or 10.2 grounded, times scale; if hurt returns false, the
            // pull and stun are skipped.
            if (!Abilities.hurt(player, player, hit, (sky ? 11.5f : 10.2f) * scale, false)) return;
            slash(level, player, hit);
            // Pulls the target toward a point 1.3 ahead of her: 40% of the flat gap to that point
            // becomes its horizontal velocity, and its vertical velocity is kept.
            class_243 away = player.method_19538().method_1019(KakujaAbilities.flatAhead(player).method_1021(1.3))
                    .method_1020(hit.method_19538()).method_18805(0.4, 0, 0.4);
            hit.method_18800(away.field_1352, hit.method_18798().field_1351, away.field_1350);
            hit.field_6037 = true;
            // Stun lasts 22 when charged, 16 for an uncharged aerial blow, and 12 otherwise.
            if (charged || sky) {
                Abilities.stun(hit, charged ? 22 : 16);
            } else {
                Abilities.stun(hit, 12);
            }
            if (!seen[0]) {
                seen[0] = true;
                Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_CUT, 1.05f, charged ? 0.84f : 0.98f);
                cut(level, point, player.method_36454(), -48, charged ? 1.65f : 1.35f);
                chips(level, point, charged ? 10 : 4);
                Impact.shake(player, charged ? 0.44f : 0.30f);
            }
        });
        // Only charged blows fire shards. They leave at tick 7 from the blade tip, read from reach
        // data at that moment, toward aimPoint at 14.
        if (charged) {
            // A fanned salvo of four non-piercing ruby shards from the blade tip.
            Tasks.later(level, 7, () -> {
                if (!inForm(player, level)) return;
                class_243 tip = NishikiReach.limb(player, WHO, "heavy_one", sit, 0, 7);
                class_243 aim = aimPoint(player, 14.0);
                class_243 dir = aim.method_1020(tip).method_1029();
                class_3414 shard = ModSounds.TOUKA_KAKUJA_THORNS;
                Abilities.sound(level, tip, shard, 1.0f, 0.9f);
                // Yaw offsets of -9, -3, 3 and 9 degrees with no pitch change. Each shard flies at
                // 2.2 with 3.6 damage times scale, no pierce and no homing.
                for (float offset : new float[]{-9, -3, 3, 9}) {
                    fireShard(player, tip, spreadDir(dir, offset, 0), 2.2f, 3.6f * scale, 0, null, 0);
                }
            });
        }
    }

    // --- crushing heel -----------------------------------------------------------------

    // She lunges forward, cuts on the way in, then drives the heel down onto the target.
    static void eclipseHeel(class_3222 player) {
        class_3218 level = player.method_51469();
        String sit = sit(player, "crush");
        // Facing is fixed when the move starts, so the lunge keeps that line even if she turns
        // afterwards.
        class_243 lead = KakujaAbilities.flatAhead(player);
        // The lunge: a hop off the ground, or a flat push in the air.
        Tasks.later(level, 3, () -> {
            if (inForm(player, level)) {
                // From the ground the lunge lifts 0.36; in the air it adds only 0.05 upward.
                KakujaAbilities.drive(player, lead, 0.62, player.method_24828() ? 0.36 : 0.05);
                Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_KAKUJA_HOP, 0.85f, 1.15f);
            }
        });
        // Ticks 5 to 7 step her in after the lunge at tick 3.
        closeIn(player, 5, 7);
        play(level, player, 6, ModSounds.TOUKA_KAKUJA_SLASH, 1.1f, 0.78f);
        play(level, player, 12, ModSounds.TOUKA_KAKUJA_STING, 0.9f, 1.05f);
        boolean[] seen = new boolean[1];
        NishikiReach.strike(player, WHO, "crush", sit, (hit, k, point) -> {
            // k == 1 is handled and then returned from, so guard break, the heavy stun and the
            // downward drive belong only to the other blow.
            if (k == 1) { // the lighter cut on the way in
                hit.field_6008 = 0;
                if (Abilities.hurt(player, player, hit, 4.5f, true)) {
                    slash(level, player, hit);
                    Abilities.stun(hit, 10);
                    Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_CUT, 0.9f, 1.25f);
                    through(level, hit, player.method_5720(), 0.8f);
                }
                return;
            }
            // The heel always breaks guard first, then deals 11.5; if hurt returns false, the rest
            // is skipped.
            Abilities.breakGuard(level, hit);
            if (!Abilities.hurt(player, player, hit, 11.5f, true)) return;
            slash(level, player, hit);
            Abilities.stun(hit, 22);
            // The target keeps a fifth of its horizontal speed and gets 0.4 downward, driving it
            // toward the floor.
            hit.method_18799(hit.method_18798().method_18805(0.2, 0, 0.2).method_1031(0, -0.4, 0));
            hit.field_6037 = true;
            if (!seen[0]) {
                seen[0] = true;
                Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_CUT, 1.0f, 0.85f);
                Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_HUG, 1.1f, 0.95f);
                cut(level, point, player.method_36454(), -84, 1.55f);
                chips(level, point, 8);
                // Debris at the hit point's horizontal position but at the target's foot height.
                Abilities.debris(level, new class_243(point.field_1352, hit.method_23318(), point.field_1350), 8, 0.42);
                Impact.shake(player, 0.48f);
            }
        });
    }

    // --- action tracking ---------------------------------------------------------------

    // A running barrage and the player's current action id; a motion change clears
    // the barrage and bumps the id so scheduled follow-ups of older actions stop.
    private record Barrage(class_3218 level, long action) {}
    /**
     * One live barrage per player UUID. A new barrage or motionChanged replaces or removes the
     * record, and the older task, comparing by identity, then stops.
     */
    private static final Map<UUID, Barrage> BARRAGE_RUNS = new HashMap<>();
    /**
     * Weak keys let an entry drop once the player object is no longer held elsewhere; a player
     * with no entry reads as action 0.
     */
    private static final Map<class_3222, Long> ACTION_GENS = new WeakHashMap<>();
    /**
     * One counter shared by all players, so each motionChanged hands out a value no earlier call
     * has used.
     */
    private static long nextAction;

    static long action(class_3222 player) { return ACTION_GENS.getOrDefault(player, 0L); }

    /**
     * Moves capture action(player) when they start and compare it in their queued steps; any
     * motionChanged in between makes this false.
     */
    static boolean sameAction(class_3222 player, long action) { return action(player) == action; }

    /**
     * Removing the barrage entry makes the barrage task stop on its next tick; the new id stops
     * the follow-ups of scissors and flurry.
     */
    public static void motionChanged(class_3222 player) {
        BARRAGE_RUNS.remove(player.method_5667());
        ACTION_GENS.put(player, ++nextAction);
    }

    /**
     * Two cuts: k 0 deals 4, floors the target and holds it, and the second deals 7 and sends it
     * forward and down.
     */
    static void crescent(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 lead = KakujaAbilities.flatAhead(player);
        boolean[] seen = new boolean[2];
        play(level, player, 4, ModSounds.TOUKA_KAKUJA_SLASH, 0.95f, 1.12f);
        play(level, player, 14, ModSounds.TOUKA_KAKUJA_SLASH, 1.05f, 0.92f);
        // A short push forward with each of the two cuts.
        Tasks.schedule(level, (lvl, age) -> {
            if (!inForm(player, level)) return true;
            if (age == 3) {
                KakujaAbilities.drive(player, lead, 0.32, 0);
            } else if (age == 13) {
                KakujaAbilities.drive(player, lead, 0.2, 0);
            }
            return age >= 13;
        });
        NishikiReach.strike(player, WHO, "crescent", sit(player, "crescent"), (hit, k, point) -> {
            hit.field_6008 = 0;
            // Damage 4 for the first cut and 7 for any other k; a refused hit skips all effects.
            if (!Abilities.hurt(player, player, hit, k == 0 ? 4.0f : 7.0f, true)) return;
            if (k == 0) {
                slash(level, player, hit);
                Abilities.stun(hit, 10);
                // After flooring, the velocity set below drops horizontal speed and any upward
                // speed but keeps downward speed, so a held target still falls.
                Knockdown.floor(hit, 18);
                // Pin them in place for the second cut.
                hit.method_18800(0, Math.min(0, hit.method_18798().field_1351), 0);
                hit.field_6037 = true;
                if (!seen[0]) {
                    seen[0] = true;
                    Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_CUT, 0.95f, 1.15f);
                    cut(level, point, player.method_36454(), 0, 1.1f);
                    chips(level, point, 3);
                    Impact.shake(player, 0.2f);
                }
                return;
            }
            slash(level, player, hit);
            Knockdown.floor(hit, 22);
            // The second cut sends the target along her starting facing at 0.35 and 0.2 downward.
            hit.method_18800(lead.field_1352 * 0.35, -0.2, lead.field_1350 * 0.35);
            hit.field_6037 = true;
            if (!seen[1]) {
                seen[1] = true;
                Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_CUT, 1.1f, 0.92f);
                cut(level, point, player.method_36454(), -70, 1.3f);
                chips(level, point, 6);
                Impact.shake(player, 0.36f);
            }
        });
    }

    /** A hopping forward whirl of two cuts that fling targets off to the side. */
    static void tornado(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 lead = KakujaAbilities.flatAhead(player);
        // Indexed directly by k, so this move's hits are expected to report k as 0 or 1.
        boolean[] seen = new boolean[2];
        play(level, player, 2, ModSounds.TOUKA_KAKUJA_HOP, 1.0f, 1.05f);
        play(level, player, 5, ModSounds.TOUKA_KAKUJA_SLASH, 0.95f, 1.1f);
        play(level, player, 9, ModSounds.TOUKA_KAKUJA_SLASH, 1.0f, 0.95f);
        // A rising hop, a steady forward glide, then braking.
        Tasks.schedule(level, (lvl, age) -> {
            if (!inForm(player, level)) return true;
            // Fall distance is cleared every tick until the task ends at 16, so the hop never
            // lands with fall damage.
            player.field_6017 = 0;
            if (age == 2) {
                // Tick 2 hops her 0.55 forward and 0.46 up.
                KakujaAbilities.drive(player, lead, 0.55, 0.46);
            } else if (age > 2 && age <= 12) {
                // Ticks 3 to 12 set her horizontal velocity to half her starting facing while
                // keeping her vertical speed, a steady glide.
                class_243 motion = player.method_18798();
                player.method_18800(lead.field_1352 * 0.5, motion.field_1351, lead.field_1350 * 0.5);
                player.field_6037 = true;
            } else if (age == 13) {
                // Tick 13 brakes her to a quarter of her horizontal speed.
                player.method_18799(player.method_18798().method_18805(0.25, 1.0, 0.25));
                player.field_6037 = true;
            }
            return age >= 16;
        });
        NishikiReach.strike(player, WHO, "hare", sit(player, "hare"), (hit, k, point) -> {
            hit.field_6008 = 0;
            if (!Abilities.hurt(player, player, hit, k == 0 ? 4.5f : 5.5f, true)) return;
            slash(level, player, hit);
            Abilities.stun(hit, 10);
            // side is lead turned a quarter turn. It is flipped when the target lies on the other
            // side, so targets fly outward on whichever side they stand; 0.4 of lead is added
            // before normalising. A target straight ahead (dot 0) goes along side as given.
            class_243 flat = hit.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1);
            class_243 side = new class_243(-lead.field_1350, 0, lead.field_1352);
            class_243 dir = (flat.method_1026(side) < 0 ? side.method_1021(-1) : side)
                    .method_1019(lead.method_1021(0.4)).method_1029();
            // The second cut throws harder, 0.9 against 0.55.
            Impact.launch(player, hit, dir, k == 0 ? 0.55 : 0.9, 0.28);
            if (!seen[k]) {
                seen[k] = true;
                Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_CUT, 0.95f, k == 0 ? 1.12f : 0.95f);
                cut(level, point, player.method_36454(), 8, 1.2f);
                chips(level, point, 4);
                Impact.shake(player, k == 0 ? 0.2f : 0.3f);
            }
        });
    }

    // --- thorn field -------------------------------------------------------------------

    /**
     * A short cut, then she springs back while a field of ruby thorns rises from the
     * floor ahead of her, hurting and slowing whatever stands in it.
     */
    static void scissors(class_3222 player) {
        class_3218 level = player.method_51469();
        // Captured now so that a motion change during the move stops the queued steps.
        long action = action(player);
        class_243 lead = KakujaAbilities.flatAhead(player);
        // The floor point is found once at the start, so both the gouge and the field grow from
        // where she stood, not where she springs to.
        class_243 ground = floor(level, player.method_19538());
        play(level, player, 2, ModSounds.TOUKA_KAKUJA_HOP, 0.7f, 1.15f);
        // Holds her in the move for 20 ticks, matching the task's end at age 20.
        KaguneAttacks.recover(player, 20);
        Tasks.schedule(level, (lvl, age) -> {
            // Stops when she leaves the form or when a new motion bumps her action id.
            if (!inForm(player, level) || !sameAction(player, action)) return true;
            if (age == 7) { // a shard gouges the floor ahead of her
                // At tick 7 a gouge appears 1.2 ahead of the floor point.
                class_243 at = ground.method_1019(lead.method_1021(1.2));
                chips(level, at.method_1031(0, 0.1, 0), 8);
                Abilities.debris(level, at, 6, 0.25);
                Abilities.sound(level, at, ModSounds.TOUKA_KAKUJA_GROUND, 0.8f, 1.25f);
            }
            if (age == 8) {
                // At tick 8 she springs backward, 0.78 back and 0.4 up, as the field starts.
                KakujaAbilities.drive(player, lead.method_1021(-1), 0.78, 0.4);
                thornField(level, player, ground, lead);
            }
            // No fall damage from the spring back.
            if (age > 8) player.field_6017 = 0;
            return age >= 20;
        });
        // A null situation means no variant: the plain thorns reach data is used.
        NishikiReach.strike(player, WHO, "thorns", null, (hit, k, point) -> {
            if (!Abilities.hurt(player, player, hit, 3.0f, true)) return;
            class_243 flat = hit.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1);
            // Falls back to lead when the target is almost on top of her, so normalising never
            // works on a near-zero vector.
            if (flat.method_1027() < 1.0E-4) flat = lead; else flat = flat.method_1029();
            Impact.shove(hit, flat.field_1352 * 0.25, 0.10, flat.field_1350 * 0.25);
            Abilities.stun(hit, 4);
            slash(level, player, hit);
            cut(level, point, player.method_36454(), -12, 1.0f);
            Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_CUT, 0.9f, 1.05f);
        });
    }

    // The thorns spread out to their full reach over the first 16 ticks, within a 50° cone ahead.
    static final double THORN_REACH = 5.0;
    /**
     * Cosine of 50 degrees. A target passes when its unit flat direction from the floor point has
     * a dot product with lead of at least this, which means within 50 degrees to either side.
     */
    static final double THORN_COS = Math.cos(Math.toRadians(50));
    /**
     * Life of the crystal cast. The damage task ends 6 ticks earlier, at age 38.
     */
    static final int THORN_LIFE = 44;

    private static void thornField(class_3218 level, class_3222 player, class_243 ground, class_243 lead) {
        crystal(level, 54, ground, lead, 0, 1.0f, THORN_LIFE);
        Abilities.sound(level, ground.method_1019(lead.method_1021(2.0)), ModSounds.TOUKA_KAKUJA_THORNS, 1.1f, 0.85f);
        Abilities.sound(level, ground, ModSounds.TOUKA_KAKUJA_GROUND, 1.0f, 0.9f);
        Impact.shake(player, 0.3f);
        // Entities are recorded on the first tick they qualify; later qualifying ticks fall to the
        // lingering branch.
        Set<class_1309> pierced = new HashSet<>(); // the full rise hits each target once
        Tasks.schedule(level, (lvl, age) -> {
            // Ends if she dies or changes level; unlike the move steps, it does not stop when the
            // kakuja ends.
            if (!player.method_5805() || player.method_37908() != level) return true;
            // Reach grows linearly and is full by age 15: age 0 gives 5/16 = 0.3125, and age 7
            // gives 8/16 of 5 = 2.5.
            double reach = THORN_REACH * Math.min(1.0, (age + 1) / 16.0);
            // Candidates are gathered at full reach plus 0.6, then filtered by the current reach.
            for (class_1309 e : Abilities.around(player, ground, THORN_REACH + 0.6)) {
                class_243 flat = e.method_19538().method_1020(ground).method_18805(1, 0, 1);
                double d = flat.method_1033();
                // Allows half the target's width past the current reach, so its edge counts rather
                // than its centre.
                if (d > reach + e.method_17681() * 0.5) continue;
                // Skips targets whose feet are more than 1.6 above or below the floor point.
                if (Math.abs(e.method_23318() - ground.field_1351) > 1.6) continue;
                // Targets within 0.5 of the origin skip the cone test; the division by d only
                // happens above that distance.
                if (d > 0.5 && flat.method_1021(1.0 / d).method_1026(lead) < THORN_COS) continue;
                // add records the entity before the damage call, so the 2.5 hit is tried once per
                // entity whatever hurt returns. After that, a 1.0 sting lands on ages divisible by
                // ten while it stays in range.
                if (pierced.add(e)) {
                    if (Abilities.hurt(player, player, e, 2.5f, true)) {
                        chips(level, e.method_19538().method_1031(0, 0.4, 0), 8);
                        Abilities.sound(level, e.method_19538(), ModSounds.TOUKA_KAKUJA_CUT, 0.6f, 1.3f);
                    }
                } else if (age % 10 == 0) {
                    // Lingering: a smaller sting every ten ticks while they stay in it.
                    if (Abilities.hurt(player, player, e, 1.0f, true)) {
                        chips(level, e.method_19538().method_1031(0, 0.3, 0), 4);
                    }
                }
                // Every target inside the field, new or lingering, gets a slowing effect of 12
                // ticks at amplifier 3, reapplied each tick it stays.
                e.method_6092(new class_1293(class_1294.field_5909, 12, 3, false, false));
            }
            // Ends at age 38.
            return age >= THORN_LIFE - 6;
        });
    }

    /** Walks a point straight down to the first ground — the field grows from the floor, not the boots. */
    private static class_243 floor(class_3218 level, class_243 from) {
        // Ray from 0.2 above the point to 4 below it. When it hits nothing the start point is
        // returned, so over a drop deeper than 4 the field forms at her feet.
        class_3965 hit = level.method_17742(new class_3959(
                from.method_1031(0, 0.2, 0), from.method_1031(0, -4, 0),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                class_3726.method_16194()));
        return hit.method_17783() == class_239.class_240.field_1333 ? from : hit.method_17784();
    }

    // --- somersault --------------------------------------------------------------------

    // Kicks that hold the target in place (two on the ground, one in the air), then a
    // flip that drops a heel on them; a heel landing high on the target hits harder.
    static void somersault(class_3222 player) {
        class_3218 level = player.method_51469();
        String sit = sit(player, "somersault");
        // A non-null situation variant marks the aerial form, with one kick before the heel.
        boolean rising = sit != null;
        // The heel is index 2 after the two ground kicks, or 1 after the single aerial kick.
        int checkAt = rising ? 1 : 2; // index of the final heel
        // Filled by the strike callback with the first kicked target, then read by spinAndFlip at
        // the flip tick to aim the flip.
        class_1309[] checked = new class_1309[1];
        play(level, player, 2, ModSounds.TOUKA_KAKUJA_HUG, 0.5f, 1.3f);
        if (!rising) {
            // Only the ground form steps in, from tick 1 to tick 4.
            closeIn(player, 1, 4);
        }
        spinAndFlip(player, rising, checked);
        boolean[] seen = new boolean[3];
        NishikiReach.strike(player, WHO, "somersault", sit, (hit, k, point) -> {
            Abilities.breakGuard(level, hit);
            hit.field_6008 = 0;
            // A stomp needs the heel's contact point at or above 72% of the target's height from
            // its feet. A 1.8-tall target standing at y 64 needs a point at 65.296 or higher.
            boolean stomp = k == checkAt && point.field_1351 >= hit.method_23318() + hit.method_17682() * 0.72;
            // Damage is 11 for a stomp, 8 for a lower heel, 4 for the first ground kick, and 5 for
            // the aerial kick or the second ground kick.
            if (!Abilities.hurt(player, player, hit, k == checkAt ? stomp ? 11.0f : 8.0f : k == 0 && !rising ? 4.0f : 5.0f, true)) return;
            // Any k at or past checkAt takes the heel branch, while the stomp and heel damage only
            // apply at exactly checkAt.
            if (k >= checkAt) {
                slash(level, player, hit);
                class_243 through = KakujaAbilities.flatAhead(player);
                hit.method_18800(through.field_1352 * 0.12, -0.3, through.field_1350 * 0.12);
                hit.field_6037 = true;
                Abilities.stun(hit, stomp ? 26 : 20);
                if (!seen[k]) {
                    seen[k] = true;
                    Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_CUT, 1.15f, 0.82f);
                    cut(level, point, player.method_36454(), -84, 1.4f);
                    chips(level, point, 7);
                    Impact.shake(player, 0.4f);
                }
                return;
            }
            // Kicks stun for 18 and zero horizontal and upward speed, so the target stays put for
            // the heel.
            Abilities.stun(hit, 18);
            hit.method_18800(0, Math.min(0, hit.method_18798().field_1351), 0);
            hit.field_6037 = true;
            // Only the first kicked target is kept.
            if (checked[0] == null) checked[0] = hit;
            if (!seen[k]) {
                seen[k] = true;
                Abilities.sound(level, point, ModSounds.TOUKA_KAKUJA_HEEL, 1.0f, k == 0 ? 1.1f : 0.95f);
                chips(level, point, 3);
                Impact.shake(player, 0.16f);
            }
        });
    }

    /** Her movement through the somersault: held down during the kicks, then the flip toward the target. */
    private static void spinAndFlip(class_3222 player, boolean rising, class_1309[] checked) {
        class_3218 level = player.method_51469();
        // The flip comes at tick 8 in the air and at tick 18 after the ground kicks; the heel
        // slash plays 3 ticks later.
        int land = rising ? 8 : 18;
        if (!rising) {
            play(level, player, 7, ModSounds.TOUKA_KAKUJA_SLASH, 0.7f, 1.3f);
            play(level, player, 14, ModSounds.TOUKA_KAKUJA_SLASH, 0.7f, 1.2f);
        }
        play(level, player, land + 3, ModSounds.TOUKA_KAKUJA_SLASH, 1.15f, 0.82f);
        Tasks.schedule(level, (lvl, age) -> {
            if (!inForm(player, level)) return true;
            player.field_6017 = 0;
            // Only on the ground at tick 5: the stamp lands under the limb point read for tick 6,
            // at her foot height.
            if (!rising && age == 5 && player.method_24828()) {
                // The first kick stamps the ground.
                class_243 foot = NishikiReach.limb(player, WHO, "somersault", null, 0, 6);
                class_243 underfoot = new class_243(foot.field_1352, player.method_23318(), foot.field_1350);
                Abilities.sound(level, underfoot, ModSounds.TOUKA_KAKUJA_GROUND, 0.8f, 1.2f);
                Abilities.debris(level, underfoot, 6, 0.3);
            }
            // During ticks 5 up to the flip, the ground form gets no horizontal push and a
            // downward pull of 0.08 while standing or 0.3 in the air.
            if (!rising && age >= 5 && age < land) {
                // Hold her in place and pull her down while she kicks.
                KakujaAbilities.drive(player, class_243.field_1353, 0, player.method_24828() ? -0.08 : -0.3);
            }
            if (rising && age == 1) {
                KakujaAbilities.drive(player, KakujaAbilities.flatAhead(player), 0.1, 0.3);
            }
            if (age == land) {
                // The flip: aim at the kicked target (or the nearest one) when it is roughly ahead.
                class_1309 hit = checked[0];
                // Falls back to the nearest claw target within 3.2 when no kick landed, the kicked
                // target has died, or its method_5858 value against her is above 12.
                if (hit == null || !hit.method_5805() || hit.method_5858(player) > 12) {
                    hit = KakujaAbilities.clawTarget(player, 3.2, 35);
                }
                class_243 through = KakujaAbilities.flatAhead(player);
                double over = 2.0;
                double fall = 1.9;
                if (hit != null) {
                    class_243 gap = hit.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1);
                    // Retargets only when the flat gap is above 0.2 (squared 0.04) and within 60
                    // degrees of her facing (dot above 0.5); otherwise she flips straight ahead
                    // with over 2.0 and fall 1.9.
                    if (gap.method_1027() > 0.04 && gap.method_1029().method_1026(through) > 0.5) {
                        through = gap.method_1029();
                        // over reaches 1.1 past the target's far edge, and fall is the target's
                        // top minus her feet height.
                        over = gap.method_1033() + hit.method_17681() * 0.5 + 1.1;
                        fall = hit.method_23318() + hit.method_17682() - player.method_23318();
                    }
                }
                // Forward speed is over/7.5 capped at 0.62, and lift is 0.36 + 0.09 × fall clamped
                // to 0.42..0.66. A target 2.0 away, 0.6 wide and 1.8 tall on level ground gives
                // over 3.4, so speed 0.453, and fall 1.8, so lift 0.522.
                KakujaAbilities.drive(player, through, Math.min(0.62, over / 7.5),
                        Math.clamp(0.36 + fall * 0.09, 0.42, 0.66));
            }
            // Ends 14 ticks after the flip: at 22 in the air, 32 on the ground.
            return age >= land + 14;
        });
    }

    // --- barrage -----------------------------------------------------------------------

    // Three volleys of short-lived ruby shards on the move's "shot" cues: a wide fan,
    // a narrower fan, then two heavy piercing guard-breaking shards. She is rooted
    // until the last volley.
    static void barrage(class_3222 player) {
        class_3218 level = player.method_51469();
        UUID key = player.method_5667();
        // A fresh record each call; the task compares against this instance, so even an equal
        // record from a newer barrage counts as different.
        Barrage run = new Barrage(level, action(player));
        // Replaces any running barrage of hers, whose task then stops.
        BARRAGE_RUNS.put(key, run);
        MoveTiming.Timing timing = MoveTiming.named("touka_half", "whirl");
        // Uses the timing's three shot cues only when there are exactly three; otherwise it falls
        // back to ticks 8, 19 and 30.
        int[] remembered = timing == null ? new int[0] : timing.cue("shot");
        int[] whirls = remembered.length == 3 ? remembered : new int[]{8, 19, 30};
        // She is held for the timing's length when it is positive, or 44 ticks otherwise.
        int lock = timing != null && timing.ticks() > 0 ? timing.ticks() : 44;
        KaguneAttacks.recover(player, lock);
        Abilities.sound(level, player.method_19538(), ModSounds.KAKUJA_GROW, 0.8f, 1.25f);
        Tasks.schedule(level, (lvl, age) -> {
            // remove(key, run) deletes the entry only while it still maps to this run, so a newer
            // barrage's entry survives the older task's exit.
            if (BARRAGE_RUNS.get(key) != run || lvl != run.level() || !inForm(player, level)) {
                BARRAGE_RUNS.remove(key, run);
                return true;
            }
            // Up to the last cue tick both calls are repeated every tick; the 2-tick effect then
            // lapses soon after.
            if (age <= whirls[whirls.length - 1]) {
                player.method_5728(false);
                player.method_6092(new class_1293(class_1294.field_5909, 2, 1, false, false, false));
            }
            for (int i = 0; i < whirls.length; i++) {
                if (age == whirls[i]) barrageVolley(player, i, age);
            }
            // If lock is not past the last cue tick, the volleys after lock never fire.
            if (age >= lock) {
                BARRAGE_RUNS.remove(key, run);
                return true;
            }
            return false;
        });
    }

    private static void barrageVolley(class_3222 player, int volley, int age) {
        class_3218 level = player.method_51469();
        // Volley 0 is 7 shards over 26 degrees at 3 damage, volley 1 is 5 over 10 at 4, and any
        // later index is 2 over 3.2 at 7, piercing 2 and faster.
        int count = volley == 0 ? 7 : volley == 1 ? 5 : 2;
        float spread = volley == 0 ? 26 : volley == 1 ? 10 : 3.2f;
        float dmg = volley == 0 ? 3.0f : volley == 1 ? 4.0f : 7.0f;
        // Aimed once per volley at up to 32 away; each shard then aims from its own spawn point.
        class_243 aim = aimPoint(player, 32);
        IntSet struck = new IntOpenHashSet(); // each target takes damage from this volley only once
        for (int i = 0; i < count; i++) {
            // Shards alternate limb indexes 0 and 3, read at the current age. A shard is skipped
            // when the ray from her eyes to its spawn point hits a block.
            class_243 spawn = NishikiReach.limb(player, WHO, "whirl", null, (i % 2) * 3, age);
            // No shard from a limb that is behind a wall.
            if (level.method_17742(new class_3959(player.method_33571(), spawn,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, player)).method_17783()
                    != class_239.class_240.field_1333) continue;
            // Spreads shards evenly from -spread/2 to +spread/2; count is never 1, so count - 1 is
            // never zero. For example, volley 1 with i = 1 gives (1 - 2) × 10 / 4 = -2.5 degrees.
            float yaw = (i - (count - 1) * 0.5f) * spread / (count - 1);
            // Odd shards of the first two volleys are raised 1.5 degrees, splitting each fan into
            // two rows.
            class_243 dir = spreadDir(aim.method_1020(spawn).method_1029(), yaw, volley < 2 && i % 2 == 1 ? -1.5f : 0);
            UkakuShardEntity shard = new UkakuShardEntity(level, player, dmg, volley == 2 ? 2 : 0);
            shard.method_5814(spawn.field_1352, spawn.field_1351, spawn.field_1350);
            shard.setColor(RUBY_SHARD);
            // The volley is passed as 1 to 3, one-based.
            shard.setScarletVolley(volley + 1);
            shard.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, volley == 2 ? 3.5f : 3.0f, 0);
            // All shards of a volley share one set, and add is true only the first time, so each
            // entity takes damage from this volley once.
            shard.damageFilter = e -> struck.add(e.method_5628());
            // A short life keeps these shards to close range.
            shard.life = 14;
            // Chips and blood on every hit, plus a guard break from the heavy third volley.
            shard.onHit = (shooter, victim) -> {
                chips(shooter.method_51469(), victim.method_5829().method_1005(), volley == 2 ? 8 : 3);
                Abilities.blood(shooter.method_51469(), victim);
                if (volley == 2) Abilities.breakGuard(shooter.method_51469(), victim);
            };
            level.method_8649(shard);
        }
        Abilities.sound(level, player.method_19538(), volley == 2 ? ModSounds.TOUKA_KAKUJA_SNAP : ModSounds.TOUKA_KAKUJA_THORNS,
                volley == 2 ? 1.2f : 0.9f, volley == 0 ? 1.35f : volley == 1 ? 1.1f : 0.8f);
        Impact.shake(player, volley == 2 ? 0.23f : 0.1f);
    }

    // --- flurry ------------------------------------------------------------------------

    // Roll of the cut effect for each flurry hit.
    private static final float[] FLURRY_ROLL = {-34, 26, 82, -38, 28, -78};

    static boolean flurry(class_3222 player) {
        class_3218 level = player.method_51469();
        // The flurry motion is broadcast before the action id is read, so a motionChanged
        // triggered by that broadcast does not cancel this flurry's own follow-ups.
        Kagune.broadcastMotion(player, KaguneMotion.TOUKA_FLURRY);
        long action = action(player);
        class_243 lead = KakujaAbilities.flatAhead(player);
        // Slashes at 4, 9 and 30 and a hop at 15 line up with the closing windows 1–4, 13–15 and
        // 27–30.
        play(level, player, 4, ModSounds.TOUKA_KAKUJA_SLASH, 0.80f, 1.20f);
        play(level, player, 9, ModSounds.TOUKA_KAKUJA_SLASH, 0.85f, 1.05f);
        play(level, player, 15, ModSounds.TOUKA_KAKUJA_HOP, 0.70f, 1.25f);
        play(level, player, 30, ModSounds.TOUKA_KAKUJA_SLASH, 1.10f, 0.82f);
        closeIn(player, 1, 4);
        closeIn(player, 13, 15);
        closeIn(player, 27, 30);
        // Makes the finisher's large shape-55 cast appear once even when several targets take the
        // finisher.
        boolean[] rang = new boolean[1];
        NishikiReach.strike(player, WHO, "flurry", null, (hit, k, point) -> {
            // k 2 is the heel and k 3 the finisher, which breaks guard; any other k is a light
            // cut.
            boolean heel = k == 2;
            boolean finish = k == 3;
            hit.field_6008 = 0;
            if (finish) Abilities.breakGuard(level, hit);
            // Damage is 2.5 for the finisher, 1.4 for the heel and 1.2 for a cut; stun is 8 for
            // the finisher and 3 otherwise.
            if (Abilities.hurt(player, player, hit, finish ? 2.5f : heel ? 1.4f : 1.2f, true)) {
                slash(level, player, hit);
                Abilities.stun(hit, finish ? 8 : 3);
                // The first cut pulls the target toward a point 1.2 ahead of her at 35% of the
                // flat gap, keeping its vertical speed.
                if (k == 0) {
                    class_243 pull = player.method_19538().method_1019(lead.method_1021(1.2))
                            .method_1020(hit.method_19538()).method_18805(0.35, 0, 0.35);
                    hit.method_18800(pull.field_1352, hit.method_18798().field_1351, pull.field_1350);
                    hit.field_6037 = true;
                } else if (finish) {
                    Impact.shove(hit, lead.field_1352 * 0.7, 0.18, lead.field_1350 * 0.7);
                    if (!rang[0]) {
                        rang[0] = true;
                        Fx.cast(level, KaguneKind.TOUKA, 55, player.method_19538().method_1031(0, 1.0, 0),
                                player.method_36454(), 0, -6.0f, 2.2f, 9);
                    }
                    chips(level, point, 8);
                    Impact.shake(player, 0.4f);
                }
                Abilities.sound(level, point, heel ? ModSounds.TOUKA_KAKUJA_HEEL : ModSounds.TOUKA_KAKUJA_CUT,
                        finish ? 1.15f : 0.85f, finish ? 0.88f : 1.14f);
                // Roll indexed by k and capped at the table's last entry, so any k above 5 reuses
                // -78.
                cut(level, point, player.method_36454(), FLURRY_ROLL[Math.min(k, FLURRY_ROLL.length - 1)],
                        finish ? 1.45f : 0.98f);
            }
        });
        // Two homing shards thrown from in front of her eyes mid-flurry.
        for (int frame : new int[]{22, 25}) {
            // At ticks 22 and 25, if she is still in form with the same action, a homing shard
            // leaves 0.8 along her look and 0.2 below her eyes. It flies toward aimPoint at 14 and
            // steers toward that fixed point with strength 0.2.
            Tasks.later(level, frame, () -> {
                if (inForm(player, level) && sameAction(player, action)) {
                    class_243 from = player.method_33571().method_1019(player.method_5720().method_1021(0.8))
                            .method_1031(0, -0.2, 0);
                    class_243 aim = aimPoint(player, 14.0);
                    fireShard(player, from, aim.method_1020(from).method_1029(), 2.4f, 1.0f, 0, aim, 0.2f);
                    Abilities.sound(level, from, ModSounds.TOUKA_KAKUJA_THORNS, 0.6f, 1.4f);
                }
            });
        }
        // Always returns true.
        return true;
    }

    /**
     * True only while she can use abilities, is still in the level the move began in, and has the
     * kakuja active with the Touka kind.
     */
    private static boolean inForm(class_3222 player, class_3218 level) {
        return Abilities.usable(player) && player.method_37908() == level
                && Kagune.data(player).isKakujaActive()
                && Kagune.data(player).getKind() == KaguneKind.TOUKA;
    }
}
