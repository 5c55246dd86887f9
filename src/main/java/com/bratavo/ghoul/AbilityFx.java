package com.bratavo.ghoul;

import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;

import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Per-ability sound and particle effects: windups, releases, swings, misses
 * and hits, built from {@link Fx}/{@link Impact} primitives and shaped by kind.
 */
public final class AbilityFx {

    static final int TIP = 0x9CFF3A;

    private AbilityFx() {}

    /** Which emission shape an ability is built around. */
    enum Shape {
        THRUST,   // a long lance of the blade itself, plus an impact burst
        SWEEP,    // a wide horizontal arc
        SLAM,     // brought down onto the ground: shockwave + brace
        VOLLEY,   // five shards spreading into a cone
        GRAB,     // the blade reaches out and pulls
        HAND,     // a bare-handed strike — no blade is cast
        DASH,     // a hard lurch that tears the ground behind the caster
        KICK,     // a kick with a burst at the foot
        SPIN,     // the blade in two arcs going opposite ways
        VAULT,    // the ground kicked away behind the caster
        VIPER,    // the blade thrown long, with a burst at its far end
        COIL      // planted under the target, then struck up through it
    }

    /** The shape an ability is cast with. Unknown moves default to a grab. */
    static Shape shape(String id) {
        // Any id not listed, including a misspelled one, falls to GRAB rather than failing. Some
        // ids take a shape their name does not suggest, for example ayato_kick is a THRUST.
        return switch (id) {
            case "pierce", "impale", "skewer", "sting", "crystal_lance",
                 "kakuja_bite", "kakuja_pierce", "kakuja_pincer", "ayato_kick" -> Shape.THRUST;

            case "sweep", "wing_slash", "whip", "cross" -> Shape.SWEEP;

            case "crush", "dive", "ayato_rabbit", "wing_comet", "rampage",
                 "kakuja_maul", "kakuja_uppercut", "kakuja_frenzy" -> Shape.SLAM;

            case "shard_volley", "twin_volley", "shard_storm",
                 "feather_anchor", "ayato_burst", "ayato_drones", "barrage" -> Shape.VOLLEY;

            case "blink_dash", "kakuja_ram", "kakuja_backhand", "blitz", "kakuja_scorpion" -> Shape.DASH;

            case "kakuja_carapace" -> Shape.HAND;

            case "scruff", "ankle" -> Shape.HAND;

            case "kick", "kakuja_tremor" -> Shape.KICK;

            case "spin", "ayato_spikes" -> Shape.SPIN;

            case "tail_vault", "kakuja_lacerate" -> Shape.VAULT;

            case "viper_rush" -> Shape.VIPER;

            case "coil" -> Shape.COIL;

            default -> Shape.GRAB;
        };
    }

    /**
     * Each kind's signature particles at a point, scaled by {@code size}.
     * Kinds without a signature emit nothing.
     */
    public static void signature(class_3218 level, com.bratavo.ghoul.KaguneKind k,
            class_243 at, float size) {
        // The count never drops below 2. Size 1.0 gives 8 particles with spread 0.30, size 1.5
        // gives 12 with spread 0.45, and size 0.1 rounds to 1 and is raised to 2.
        int n = Math.max(2, Math.round(8 * size));
        double spread = 0.30 * size;
        // This switch has no default, so kinds not listed here emit nothing.
        switch (k) {
            case RIZE -> {
                send(level, BLOOD, at, n * 2, spread, 0.18);
                send(level, com.bratavo.ghoul.Kagune.dust(0xFFB0101A, 1.2f), at, n, spread, 0);
            }
            case YAMORI -> {
                send(level, BLOOD, at, n * 2, spread, 0.15);
                send(level, com.bratavo.ghoul.Kagune.dust(0xFF5A1470, 1.3f), at, n, spread, 0);
            }
            case TSUKIYAMA -> {
                send(level, class_2398.field_11205, at, n * 2, spread, 0.45);
                send(level, class_2398.field_29644, at, n, spread * 0.8, 0.25);
                send(level, com.bratavo.ghoul.Kagune.dust(0xFFA49CFF, 1.0f), at, n, spread, 0);
            }
            case AYATO -> {
                send(level, RED_CRYSTAL, at, n * 2, spread, 0.2);
                send(level, class_2398.field_29644, at, n, spread * 1.2, 0.3);
                send(level, com.bratavo.ghoul.Kagune.dust(0xFFFF4A8A, 1.0f), at, n, spread, 0);
            }
            case NISHIKI -> {
                send(level, class_2398.field_28479, at, n, spread, 0.08);
                send(level, com.bratavo.ghoul.Kagune.dust(0xFF48F0FF, 1.0f), at, n, spread, 0);
                // With n as low as 2 or 3, n / 2 is 1, and the max keeps at least one particle.
                send(level, com.bratavo.ghoul.Kagune.dust(0xFF9CFF3A, 0.8f), at, Math.max(1, n / 2), spread * 0.7, 0);
            }
            case TOUKA -> {
                send(level, RED_CRYSTAL, at, n * 2, spread, 0.2);
                send(level, com.bratavo.ghoul.Kagune.dust(0xFFE8304A, 0.9f), at, n, spread, 0);
                send(level, com.bratavo.ghoul.Kagune.dust(0xFFFFD6DC, 0.5f), at, Math.max(1, n / 2), spread * 1.2, 0);
            }
        }
    }

    /** Block-break particles standing in for blood and red crystal. */
    private static final class_2394 BLOOD =
            new class_2388(
                    class_2398.field_11217,
                    class_2246.field_10002.method_9564());

    private static final class_2394 RED_CRYSTAL =
            new class_2388(
                    class_2398.field_11217,
                    class_2246.field_10272.method_9564());

    private static void send(class_3218 level,
            class_2394 p, class_243 at,
            int count, double spread, double speed) {
        level.method_14199(p, at.field_1352, at.field_1351, at.field_1350, count, spread, spread, spread, speed);
    }

    /** True when the caster's kakuja is active. */
    private static boolean meshed(class_3222 player) {
        return com.bratavo.ghoul.Kagune.data(player).isKakujaActive();
    }

    /**
     * The buildup sound (and for some kinds a small ground cast) before an
     * ability is released.
     */
    static void windup(class_3222 player, Abilities.Def def) {
        class_3218 level = player.method_51469();
        com.bratavo.ghoul.KaguneKind k = com.bratavo.ghoul.Kagune.data(player).getKind();
        int vc = k.glowColor() & 0xFFFFFF;

        // meshed Yamori, Nishiki, Touka and Ayato have no windup here
        if ((k == com.bratavo.ghoul.KaguneKind.YAMORI || k == com.bratavo.ghoul.KaguneKind.NISHIKI
                || k == com.bratavo.ghoul.KaguneKind.TOUKA || k == com.bratavo.ghoul.KaguneKind.AYATO)
                && meshed(player)) {
            return;
        }

        if (k == com.bratavo.ghoul.KaguneKind.YAMORI) {
            play(level, player.method_19538(), form(player, ModSounds.YAMORI_DRAW), 1.0f, 0.9f + player.method_59922().method_43057() * 0.2f);
            return;
        }

        // Rize's own draw sound
        if (k == com.bratavo.ghoul.KaguneKind.RIZE && !meshed(player)) {
            play(level, player.method_19538(), ModSounds.RIZE_DRAW, 0.9f, 0.9f + player.method_59922().method_43057() * 0.2f);
            return;
        }

        // Tsukiyama's own draw sound
        if (k == com.bratavo.ghoul.KaguneKind.TSUKIYAMA) {
            play(level, player.method_19538(), ModSounds.TSUKIYAMA_DRAW, 0.9f, 0.9f + player.method_59922().method_43057() * 0.25f);
            return;
        }

        // Touka's wing flap
        if (k == com.bratavo.ghoul.KaguneKind.TOUKA && !meshed(player)) {
            play(level, player.method_19538(), ModSounds.UKAKU_FLAP, 0.8f, 0.9f + player.method_59922().method_43057() * 0.2f);
            return;
        }

        // Only unmeshed kinds not handled above and a meshed Rize reach this point. The pitch runs
        // from 0.85 to 1.05.
        play(level, player.method_19538(), form(player, ModSounds.swing(k)), 1.0f, 0.85f + player.method_59922().method_43057() * 0.2f);

        // unmeshed kinds other than Nishiki add a small cast at the feet
        if (!meshed(player) && k != com.bratavo.ghoul.KaguneKind.NISHIKI) {
            Fx.cast(level, k, 2, player.method_19538().method_1031(0, 0.08, 0), 0, 0, 0, 1.5f, 6);
            play(level, player.method_19538(), ModSounds.KAGUNE_SWING, 0.7f, 0.6f);
        }
    }

    /**
     * The blow itself: the shaped emission, the impact sound and the screen
     * shake. This plays whether or not anyone is struck.
     */
    static void release(class_3222 player, Abilities.Def def) {
        // Nothing plays for a caster who is no longer alive.
        if (!player.method_5805()) return;
        class_3218 level = player.method_51469();
        com.bratavo.ghoul.KaguneKind k = com.bratavo.ghoul.Kagune.data(player).getKind();
        int vc = k.glowColor() & 0xFFFFFF;
        float yaw = player.method_36454();
        class_243 chest = player.method_19538().method_1031(0, 1.1, 0),
                look = player.method_5720(),
                flat = new class_243(look.field_1352, 0, look.field_1350).method_1029();
        // The "kakuja_" prefix on the move id sets the 1.5 scale and the extra report below. It is
        // separate from whether the kakuja is active, so an unmeshed caster using such a move
        // still gets the larger effects.
        boolean mc = def.id().startsWith("kakuja_");

        // meshed Nishiki, Touka and Ayato play nothing here
        if (k == com.bratavo.ghoul.KaguneKind.NISHIKI || k == com.bratavo.ghoul.KaguneKind.TOUKA
                || k == com.bratavo.ghoul.KaguneKind.AYATO) {
            if (meshed(player)) {
                return;
            }
        }

        // a meshed Yamori only roars, and only for its frenzy
        if (k == com.bratavo.ghoul.KaguneKind.YAMORI && meshed(player)) {
            if (def.id().equals("kakuja_frenzy")) {
                play(level, chest, ModSounds.KAKUJA_ROAR_YAMORI, 1.2f, 1.0f);
            }
            return;
        }

        // these kinds play nothing here while unmeshed
        if ((k == com.bratavo.ghoul.KaguneKind.YAMORI
                || k == com.bratavo.ghoul.KaguneKind.NISHIKI
                || k == com.bratavo.ghoul.KaguneKind.TSUKIYAMA
                || k == com.bratavo.ghoul.KaguneKind.TOUKA
                || k == com.bratavo.ghoul.KaguneKind.RIZE
                || k == com.bratavo.ghoul.KaguneKind.AYATO)
                && !meshed(player)) {
            return;
        }

        // meshed: a single kakuja smash or slash instead of a shaped cast
        if (meshed(player)) {
            // The pitch runs from 0.9 to 1.0.
            play(level, chest, shape(def.id()) == Shape.SLAM ? ModSounds.KAKUJA_SMASH : ModSounds.KAKUJA_SLASH, 1.3f, 0.9f + 0.1f * player.method_59922().method_43057());
            // the Yamori roars on its heaviest moves
            if (k == com.bratavo.ghoul.KaguneKind.YAMORI
                    && (def.id().equals("kakuja_frenzy") || def.id().equals("kakuja_maul"))) {
                play(level, chest, ModSounds.KAKUJA_ROAR_YAMORI, 1.2f, 1.0f);
            }
            return;
        }

        float sc = mc ? 1.5f : 1.0f;
        float pitch = player.method_36455();
        class_243 waist = player.method_19538().method_1031(0, 1.05, 0),
                ankle = player.method_19538().method_1031(0, 0.08, 0);

        switch (shape(def.id())) {
            case THRUST -> {
                if (k == com.bratavo.ghoul.KaguneKind.NISHIKI) {
                    Fx.cast(level, k, 0, chest.method_1019(look.method_1021(3.4)), yaw, pitch, 90, 0.9f, 5);
                    play(level, chest, ModSounds.KAGUNE_HEAVY, 0.9f, 0.7f);
                    Impact.shake(player, 0.15f);
                    return;
                } else {
                    Fx.cast(level, k, 3, chest, yaw, pitch, 0, 7.0f * sc, 9);
                Fx.cast(level, k, 0, chest.method_1019(flat.method_1021(1.2)), yaw, pitch, 90, 1.5f * sc, 6);
                play(level, chest, class_3417.field_15001.comp_349(), 1.0f, 0.7f);
                play(level, chest, ModSounds.KAGUNE_HEAVY, 0.9f, 0.6f);
                Impact.shake(player, 0.25f * sc);
                }
            }
            case SWEEP -> {
                if (k == com.bratavo.ghoul.KaguneKind.NISHIKI) {
                    Fx.cast(level, k, 0, waist.method_1031(0, -0.3, 0), yaw, 0, 6, 2.2f, 5);
                    play(level, chest, ModSounds.KAGUNE_SWING, 1.2f, 0.55f);
                    Impact.shake(player, 0.2f);
                    return;
                } else {
                    Fx.cast(level, k, 0, waist, yaw, 0, 6, 4.2f * sc, 9);
                    Fx.cast(level, k, 0, waist.method_1031(0, 0.35, 0), yaw + 12, 0, -14, 3.4f * sc, 8);
                    play(level, chest, ModSounds.KAGUNE_SWING, 1.2f, 0.55f);
                    play(level, chest, ModSounds.KAGUNE_SWING, 1.0f, 0.8f);
                    Impact.shake(player, 0.3f * sc);
                }
            }
            case SLAM -> {
                // The point is 1.5 blocks ahead on the horizontal facing and 0.08 above the feet,
                // so the rings sit on the ground.
                class_243 blow = player.method_19538().method_1019(flat.method_1021(1.5)).method_1031(0, 0.08, 0);
                // The ring's rotation is random on each slam.
                Fx.cast(level, k, 1, blow, level.field_9229.method_43057() * 360, 0, 0, 3.2f * sc, 15);
                Fx.cast(level, k, 2, blow, 0, 0, 0, 5.8f * sc, 11);
                Fx.cast(level, k, 0, waist, yaw, 0, 85, 3.0f * sc, 7);
                play(level, blow, ModSounds.BODY_SLAM, 1.4f, 0.8f);
                play(level, blow, class_3417.field_38064, 1.0f, 0.7f);
                Impact.shake(player, 0.6f * sc);
            }
            case VOLLEY -> {
                // Five shards fan out at yaw offsets -18, -9, 0, 9 and 18. Each outer pair's pitch
                // is lowered by 2 per step, so the outermost shards sit 4 degrees off the aimed
                // pitch.
                for (int i = -2; i <= 2; i++) {
                    Fx.cast(level, k, 3, chest.method_1031(0, 0.3, 0), yaw + i * 9, pitch - 2 * Math.abs(i), 0, 7.0f * sc, 8);
                }
                play(level, chest, ModSounds.KAGUNE_THROW, 1.0f, 1.2f);
                play(level, chest, ModSounds.SHARD, 1.2f, 0.7f);
                Impact.shake(player, 0.2f * sc);
            }
            case GRAB -> {
                Fx.cast(level, k, 3, chest, yaw, pitch, 0, 4.6f * sc, 8);
                Fx.cast(level, k, 0, waist, yaw, 0, -70, 2.4f * sc, 7);
                play(level, chest, ModSounds.KAGUNE_HEAVY, 1.0f, 0.6f);
                play(level, chest, class_3417.field_15095, 0.9f, 0.6f);
                Impact.shake(player, 0.25f * sc);
            }
            case HAND -> play(level, chest, ModSounds.KAGUNE_HEAVY, 1.0f, 0.6f);
            case DASH -> {
                // a lurch that tears the ground behind the caster
                Fx.cast(level, k, 3, chest.method_1020(flat.method_1021(4.0)), yaw, 0, 0, 4.2f, 7);
                Fx.cast(level, k, 2, ankle, 0, 0, 0, 2.4f, 8);
                play(level, chest, ModSounds.WING_BURST, 1.0f, 1.1f);
                Impact.shake(player, 0.2f);
            }
            case KICK -> {
                // The foot is 1.4 ahead at knee height. Its burst lands 2.2 ahead and 1.1 up.
                class_243 foot = player.method_19538().method_1019(flat.method_1021(1.4)).method_1031(0, 0.5, 0);
                Fx.cast(level, k, 0, player.method_19538().method_1031(0, 0.9, 0), yaw, 0, 70, 2.8f * sc, 8);
                Fx.cast(level, k, 4, foot.method_1019(flat.method_1021(0.8)).method_1031(0, 0.6, 0), yaw, 0, 0, 1.5f * sc, 6);
                Fx.cast(level, k, 2, ankle, 0, 0, 0, 2.2f, 8);
                play(level, foot, ModSounds.BODY_SLAM, 1.1f, 0.9f);
                play(level, foot, ModSounds.KAGUNE_HEAVY, 1.0f, 0.7f);
                Impact.shake(player, 0.45f * sc);
            }
            case SPIN -> {
                // two arcs going opposite ways, plus a ring at the feet
                Fx.cast(level, k, 0, waist, yaw, 0, 4, 4.0f * sc, 9);
                // The second arc faces the opposite way and has the opposite tilt.
                Fx.cast(level, k, 0, waist, yaw + 180, 0, -4, 4.0f * sc, 9);
                Fx.cast(level, k, 2, ankle, yaw, 0, 0, 4.6f * sc, 11);
                play(level, chest, ModSounds.KAGUNE_SWING, 1.2f, 0.5f);
                play(level, chest, ModSounds.KAGUNE_SWING, 1.0f, 0.8f);
                play(level, chest, ModSounds.KAGUNE_THROW, 0.8f, 0.6f);
                Impact.shake(player, 0.35f * sc);
            }
            case VAULT -> {
                // the ground kicked away behind the caster
                class_243 kick = player.method_19538().method_1020(flat.method_1021(1.6)).method_1031(0, 0.08, 0);
                Fx.cast(level, k, 1, kick, yaw, 0, 0, 1.4f, 12);
                Fx.cast(level, k, 2, kick, 0, 0, 0, 2.6f, 9);
                Fx.cast(level, k, 3, kick, yaw, -55, 0, 3.4f, 8);
                play(level, kick, ModSounds.BODY_SLAM, 0.9f, 1.1f);
                play(level, chest, ModSounds.WING_BURST, 1.0f, 0.9f);
                Impact.shake(player, 0.2f);
            }
            case VIPER -> {
                // a long lance with a burst and a heavy report at its far end
                class_243 far = chest.method_1019(look.method_1021(9.0 * sc));
                Fx.cast(level, k, 3, chest, yaw, pitch, 0, 9.0f * sc, 10);
                Fx.cast(level, k, 4, far, yaw, 0, 0, 1.8f * sc, 7);
                play(level, chest, class_3417.field_15001.comp_349(), 1.0f, 0.6f);
                play(level, chest, ModSounds.KAGUNE_THROW, 0.9f, 0.8f);
                play(level, far, ModSounds.KAGUNE_HEAVY, 1.0f, 0.6f);
                Impact.shake(player, 0.4f * sc);
            }
            case COIL -> {
                // a ring below a point just ahead, struck up through it
                class_243 under = chest.method_1019(look.method_1021(2.6));
                Fx.cast(level, k, 1, under.method_1031(0, -0.9, 0), yaw, 0, 0, 1.2f, 14);
                Fx.cast(level, k, 4, under, yaw, 0, 0, 1.6f, 7);
                play(level, under, class_3417.field_15095, 1.0f, 0.5f);
                play(level, under, ModSounds.KAGUNE_HEAVY, 0.8f, 0.6f);
                Impact.shake(player, 0.25f);
            }
        }
        // The signature burst sits 1.6 ahead of the chest and is 1.5 times larger for kakuja
        // moves.
        signature(level, k, chest.method_1019(flat.method_1021(1.6)), sc);

        // kakuja moves add a heavy report, a ground ring and a roar
        if (mc) {
            Shape sh = shape(def.id());
            if (sh == Shape.SLAM) {
                // This plays at the slam point, without the 0.08 lift.
                play(level, player.method_19538().method_1019(flat.method_1021(1.5)), ModSounds.KAKUJA_SMASH, 1.5f, 0.9f + 0.1f * player.method_59922().method_43057());
            } else {
                play(level, chest, ModSounds.KAKUJA_SLASH, 1.2f, 0.9f + 0.15f * player.method_59922().method_43057());
            }
            Fx.cast(level, k, 2, ankle, 0, 0, 0, 3.2f, 9);
            // the Yamori roars on its heaviest moves
            if (k == com.bratavo.ghoul.KaguneKind.YAMORI
                    && (def.id().equals("kakuja_frenzy") || def.id().equals("kakuja_maul"))) {
                play(level, chest, ModSounds.KAKUJA_ROAR_YAMORI, 1.2f, 1.0f);
            } else {
                play(level, chest, ModSounds.ROAR, 0.5f, 0.9f);
            }
        }
    }

    /**
     * A combo swing. {@code finisher} is the hit that ends a string, so it
     * sounds lower and heavier. Meshed Rize, Touka and Ayato hand off to their
     * own kakuja effects.
     */
    static void swing(class_3222 player, int combo, boolean finisher) {
        class_3218 level = player.method_51469();
        com.bratavo.ghoul.GhoulData d = com.bratavo.ghoul.Kagune.data(player);
        com.bratavo.ghoul.KaguneKind k = d.getKind();
        int vc = k.glowColor() & 0xFFFFFF;
        class_243 look = player.method_5720(),
                flat = new class_243(look.field_1352, 0, look.field_1350).method_1029(),
                at = player.method_19538().method_1031(0, 1.1, 0).method_1019(flat.method_1021(1.3));
        // Rize's kakuja swing, capped at the third stage
        if (k == com.bratavo.ghoul.KaguneKind.RIZE && d.isKakujaActive()) {
            // Any combo count above 2 is held at 2.
            RizeKakuja.swing(player, Math.min(combo, 2));
            return;
        }
        if (k == com.bratavo.ghoul.KaguneKind.TOUKA && d.isKakujaActive()) {
            ToukaKakuja.swing(player, combo, finisher);
            return;
        }
        if (k == com.bratavo.ghoul.KaguneKind.AYATO && d.isKakujaActive()) {
            AyatoKakuja.swing(player, combo, finisher);
            return;
        }
        // the Yamori and the unmeshed Nishiki play nothing here
        if (k == com.bratavo.ghoul.KaguneKind.YAMORI
                || (k == com.bratavo.ghoul.KaguneKind.NISHIKI && !d.isKakujaActive())) {
            return;
        }
        // A normal swing rises in pitch with the combo: 0.9 at combo 0 and 1.1 at combo 2. A
        // finisher is louder at a fixed 0.6 pitch, with a second layer at 0.7.
        play(level, at, ModSounds.KAGUNE_SWING, finisher ? 1.0f : 0.6f,
                finisher ? 0.6f : 0.9f + 0.1f * combo);
        if (finisher) play(level, at, ModSounds.KAGUNE_SWING, 0.9f, 0.7f);
    }

    /**
     * A miss: an empty-swing sound just ahead of the player, at the given
     * {@code pitch} with a little random variation.
     */
    static void whiff(class_3222 player, float pitch) {
        class_243 look = player.method_5720(),
                flat = new class_243(look.field_1352, 0, look.field_1350);
        // looking straight up or down leaves no horizontal direction — fall
        // back to the yaw
        flat = flat.method_1027() > 1e-5 ? flat.method_1029()
                : class_243.method_1030(0, player.method_36454());
        // the unmeshed Nishiki has its own whiff; everyone else uses the Yamori's
        com.bratavo.ghoul.GhoulData wd = com.bratavo.ghoul.Kagune.data(player);
        class_3414 whiffSound = wd.getKind() == com.bratavo.ghoul.KaguneKind.NISHIKI
                && !wd.isKakujaActive() ? ModSounds.NISHIKI_WHIFF : ModSounds.YAMORI_WHIFF;
        // The pitch varies by up to 0.04 either way around the requested value.
        play(player.method_51469(),
                player.method_19538().method_1031(0, 1.1, 0).method_1019(flat.method_1021(1.3)),
                whiffSound, 0.92f,
                pitch + (player.method_59922().method_43057() - 0.5f) * 0.08f);
    }

    /**
     * A hit that landed at {@code at}: the hit sounds, a shake scaled by the
     * damage, a mesh burst and the kind's particles.
     */
    static void landed(class_3222 caster, class_243 at, float damage) {
        class_3218 level = caster.method_51469();
        com.bratavo.ghoul.GhoulData d = com.bratavo.ghoul.Kagune.data(caster);

        // the Yamori: flesh hit sound, then a claw mesh (meshed) or a ragged ring
        if (d.getKind() == com.bratavo.ghoul.KaguneKind.YAMORI) {
            // Power only has an upper bound. Damage 7 gives 0.5, and 14 or more gives 1.0, so the
            // shake runs from 0.12 up to 0.37.
            float power = Math.min(1.0f, damage / 14.0f);
            play(level, at, form(caster, ModSounds.YAMORI_FLESH), 0.9f, 0.85f + 0.25f * caster.method_59922().method_43057());
            Impact.shake(caster, 0.12f + 0.25f * power);
            if (d.isKakujaActive()) {
                Fx.mesh(level, com.bratavo.ghoul.KaguneKind.YAMORI, 39, at, caster.method_36454(), 0, 0, 0.7f + 0.6f * power, 7);
            } else {
                Fx.mesh(level, com.bratavo.ghoul.KaguneKind.YAMORI, 10, at, caster.method_36454(), 0,
                        caster.method_59922().method_43057() * 360, 0.9f + 0.7f * power, 7);
            }
            signature(level, com.bratavo.ghoul.KaguneKind.YAMORI, at, 0.35f + 0.35f * power);
            flourish(level, com.bratavo.ghoul.KaguneKind.YAMORI, at, caster.method_5720(), power, caster.method_59922());
            return;
        }

        // the unmeshed Nishiki: a tilted slash mesh, randomly to either side
        if (d.getKind() == com.bratavo.ghoul.KaguneKind.NISHIKI && !d.isKakujaActive()) {
            float power = Math.min(1.0f, damage / 14.0f);
            Impact.shake(caster, 0.12f + 0.22f * power);
            // The tilt is 18 degrees to a random side plus up to 8 degrees either way, so its size
            // runs from 10 to 26 degrees.
            float rotY = (caster.method_59922().method_43056() ? 18 : -18) + (caster.method_59922().method_43057() - 0.5f) * 16;
            Fx.mesh(level, com.bratavo.ghoul.KaguneKind.NISHIKI, 14, at, caster.method_36454(),
                    caster.method_36455() * 0.25f, rotY, 0.82f + 0.45f * power, 6);
            flourish(level, com.bratavo.ghoul.KaguneKind.NISHIKI, at, caster.method_5720(), power, caster.method_59922());
            return;
        }

        // the meshed Nishiki plays nothing here
        if (d.getKind() == com.bratavo.ghoul.KaguneKind.NISHIKI && d.isKakujaActive()) {
            return;
        }

        // This switch expression has no default, so a new KaguneType will not compile until it is
        // given a body sound here.
        com.bratavo.ghoul.KaguneType kt = com.bratavo.ghoul.Kagune.data(caster).getKind().type();
        class_3414 body = switch (kt) {
            case RINKAKU, BIKAKU -> class_3417.field_15095;
            case UKAKU -> ModSounds.UKAKU_SHARD_HIT;
            case KOUKAKU -> ModSounds.KAGUNE_HIT;
        };
        float power = Math.min(1.0f, damage / 14.0f);
        // Meshed casters get no heavy or body sound on a hit, only the shake and the mesh.
        if (!com.bratavo.ghoul.Kagune.data(caster).isKakujaActive()) {
            play(level, at, ModSounds.KAGUNE_HEAVY, 0.9f, 0.75f - 0.15f * power);
            play(level, at, body, 0.8f, 0.7f + 0.2f * caster.method_59922().method_43057());
        }
        Impact.shake(caster, 0.12f + 0.25f * power);
        if (meshed(caster)) {
            Fx.mesh(level, com.bratavo.ghoul.Kagune.data(caster).getKind(), 4, at,
                    caster.method_59922().method_43057() * 360, 0, 0, 1.1f + 1.1f * power, 6);
        } else {
            // the kind's mesh burst plus its signature particles
            com.bratavo.ghoul.KaguneKind sk = com.bratavo.ghoul.Kagune.data(caster).getKind();
            Fx.mesh(level, sk, 4, at, caster.method_59922().method_43057() * 360, 0, 0,
                    0.9f + 1.0f * power, 6);
            signature(level, sk, at, 0.35f + 0.35f * power);
        }
        if (com.bratavo.ghoul.Kagune.data(caster).getKind() == com.bratavo.ghoul.KaguneKind.NISHIKI) {
            return;
        }
        flourish(level, com.bratavo.ghoul.Kagune.data(caster).getKind(), at,
                caster.method_5720(), power, caster.method_59922());
    }

    /** A directional spray of the kind's particles out of a hit, sized by
     *  {@code power}. Kinds without one emit nothing. */
    static void flourish(class_3218 level,
            com.bratavo.ghoul.KaguneKind k,
            class_243 at, class_243 look,
            float power, class_5819 rng) {
        // These build an orthonormal frame around the look direction. Out points forward, right is
        // beside it, and up is perpendicular to both.
        class_243 out = look.method_1029(),
                right = out.method_1036(new class_243(0, 1, 0));
        // When looking straight up or down, the cross product with world-up is near zero, so the x
        // axis stands in as the side.
        if (right.method_1027() < 1.0e-4) right = new class_243(1, 0, 0);
        else right = right.method_1029();
        class_243 up = right.method_1036(out).method_1029();
        // Power 0 gives 6 particles per spray and power 1 gives 16.
        int mc = 6 + Math.round(10 * power);

        switch (k) {
            case YAMORI -> {
                spray(level, BLOOD, at, out, up, right, mc * 2, 0.55 + 0.4 * power, 0.55, rng);
                spray(level, com.bratavo.ghoul.Kagune.dust(0xFF2A0610, 1.6f), at, out, up, right, mc, 0.25, 0.8, rng);
                spray(level, class_2398.field_11209, at, out, up, right,
                        Math.max(2, mc / 3), 0.3, 0.6, rng);
            }

            case TSUKIYAMA -> {
                // a short diagonal line of particles across the hit
                for (int i = -6; i <= 6; i++) {
                    class_243 p = at.method_1019(right.method_1021(i * 0.09))
                            .method_1019(up.method_1021(i * 0.035));
                    level.method_14199(class_2398.field_29644,
                            p.field_1352, p.field_1351, p.field_1350, 1, 0.01, 0.01, 0.01, 0.02);
                    if ((i & 1) == 0) {
                        level.method_14199(com.bratavo.ghoul.Kagune.dust(0xFFE6E0FF, 0.7f),
                                p.field_1352, p.field_1351, p.field_1350, 1, 0, 0, 0, 0);
                    }
                }
                spray(level, class_2398.field_11207, at, out, up, right,
                        Math.max(3, mc / 2), 0.18, 0.7, rng);
                spray(level, class_2398.field_43379, at, out, up, right,
                        Math.max(2, mc / 3), 0.12, 1.0, rng);
            }

            case NISHIKI -> {
                spray(level, class_2398.field_28478, at, out, up, right,
                        Math.max(3, mc / 2), 0.22, 0.7, rng);
                spray(level, com.bratavo.ghoul.Kagune.dust(0xFF48F0FF, 1.1f), at, out, up, right,
                        mc, 0.35, 0.6, rng);
                level.method_14199(class_2398.field_11232,
                        at.field_1352, at.field_1351, at.field_1350, Math.max(2, mc / 3), 0.3, 0.2, 0.3, 0.0);
                level.method_14199(class_2398.field_28479,
                        at.field_1352, at.field_1351, at.field_1350, Math.max(2, mc / 3), 0.35, 0.3, 0.35, 0.05);
            }
        }
    }

    private static void spray(class_3218 level,
            class_2394 p, class_243 at,
            class_243 out, class_243 up,
            class_243 right, int count, double speed, double cone,
            class_5819 rng) {
        for (int i = 0; i < count; i++) {
            // The side offset is uniform within plus or minus cone. The up offset is scaled by 0.7
            // and biased by +0.15, so the spray leans upward before it is normalized.
            class_243 dir = out
                    .method_1019(right.method_1021((rng.method_43058() * 2 - 1) * cone))
                    .method_1019(up.method_1021((rng.method_43058() * 2 - 1) * cone * 0.7 + 0.15))
                    .method_1029();
            // The speed varies from 0.5 to 1.2 times the given value.
            double sp = speed * (0.5 + rng.method_43058() * 0.7);
            // count 0 with a direction makes these true velocity particles
            level.method_14199(p, at.field_1352, at.field_1351, at.field_1350, 0, dir.field_1352, dir.field_1351, dir.field_1350, sp);
        }
    }

    /** The Yamori's own sound (adjusted for its kakuja), or the shared one for other kinds. */
    static class_3414 own(class_3222 player,
            class_3414 flesh, class_3414 steel) {
        // The flesh sound goes through form() and may be swapped while meshed. The steel sound is
        // returned unchanged.
        return com.bratavo.ghoul.Kagune.data(player).getKind() == com.bratavo.ghoul.KaguneKind.YAMORI ? form(player, flesh) : steel;
    }

    /** While the kakuja is active, swaps a sound for its kakuja counterpart. */
    public static class_3414 form(
            class_3222 player, class_3414 sound) {
        com.bratavo.ghoul.GhoulData d = com.bratavo.ghoul.Kagune.data(player);
        if (!d.isKakujaActive()) {
            return sound;
        }
        com.bratavo.ghoul.KaguneKind k = d.getKind();
        // Nishiki's kakuja has its own set of kick and chitin sounds
        if (k == com.bratavo.ghoul.KaguneKind.NISHIKI) {
            // Sounds are compared by reference, so only the exact registered instances are
            // swapped.
            if (sound == ModSounds.swing(k) || sound == ModSounds.NISHIKI_LASH) return ModSounds.NISHIKI_KICK_SNAP;
            if (sound == ModSounds.KAGUNE_HEAVY || sound == ModSounds.NISHIKI_FANG || sound == ModSounds.NISHIKI_THRUST) return ModSounds.NISHIKI_KICK_SPIN;
            if (sound == ModSounds.NISHIKI_COILKICK || sound == ModSounds.NISHIKI_VAULT) return ModSounds.NISHIKI_KICK_VAULT;
            if (sound == ModSounds.NISHIKI_RATTLE || sound == ModSounds.NISHIKI_SPIN) return ModSounds.NISHIKI_CHITIN;
            if (sound == ModSounds.hit(k)) return ModSounds.NISHIKI_KICK_HIT;
            return sound;
        }
        if (k != com.bratavo.ghoul.KaguneKind.YAMORI) {
            // other kinds share the generic kakuja slash and hit
            if (sound == ModSounds.swing(k) || sound == ModSounds.KAGUNE_HEAVY) return ModSounds.KAKUJA_SLASH;
            if (sound == ModSounds.hit(k)) return ModSounds.KAKUJA_HIT;
            return sound;
        }
        // the Yamori's kakuja versions
        if (sound == ModSounds.YAMORI_SWING || sound == ModSounds.YAMORI_SWEEP
                || sound == ModSounds.YAMORI_WHIRL || sound == ModSounds.KAGUNE_HEAVY) {
            return ModSounds.KAKUJA_YAMORI_SWING;
        }
        if (sound == ModSounds.YAMORI_HIT || sound == ModSounds.YAMORI_FLESH) return ModSounds.KAKUJA_YAMORI_PUNCH;
        if (sound == ModSounds.YAMORI_SMASH || sound == ModSounds.YAMORI_HAMMER) return ModSounds.KAKUJA_YAMORI_SLAM;
        if (sound == ModSounds.YAMORI_PIERCE || sound == ModSounds.YAMORI_DRILL
                || sound == ModSounds.YAMORI_VISE || sound == ModSounds.YAMORI_GRIND) return ModSounds.KAKUJA_YAMORI_RAKE;
        if (sound == ModSounds.YAMORI_RUSH) return ModSounds.KAKUJA_YAMORI_RUSH;
        if (sound == ModSounds.YAMORI_DRAW) return ModSounds.KAKUJA_YAMORI_DRAW;
        return sound;
    }

    /** The Yamori's arm blow: meshes ahead of the chest, two streaks along the
     *  arm and a spray of blood. {@code big} makes it larger and adds a third mesh. */
    static void armBlow(class_3222 player) {
        armBlow(player, false);
    }

    static void armBlow(class_3222 player, boolean big) {
        class_3218 level = player.method_51469();
        class_243 look = player.method_5720(),
                flat = new class_243(look.field_1352, 0, look.field_1350).method_1029(),
                chest = player.method_19538().method_1031(0, 1.35, 0),
                out = chest.method_1019(look.method_1021(1.7 + 0.0));
        Fx.mesh(level, com.bratavo.ghoul.KaguneKind.YAMORI, 39, out, player.method_36454(), player.method_36455(), 0,
                big ? 1.5f : 1.0f, 8);
        Fx.mesh(level, com.bratavo.ghoul.KaguneKind.YAMORI, 4, out, player.method_36454(), player.method_36455(), 0,
                big ? 1.2f : 0.8f, 6);
            if (big) {
                Fx.mesh(level, com.bratavo.ghoul.KaguneKind.YAMORI, 37, out, player.method_36454(), 0, 0, 1.2f, 9);
            }
        // two streaks along the arm's line, one to each side
        int vc = com.bratavo.ghoul.KaguneKind.YAMORI.glowColor() & 0xFFFFFF;
        // This is the facing turned 90 degrees in the horizontal plane.
        class_243 right = new class_243(-flat.field_1350, 0, flat.field_1352);
        for (int side = -1; side <= 1; side += 2) {
            // One streak sits to each side, one raised 0.1 and the other lowered 0.1. Each runs
            // from 0.7 ahead of the chest to 0.4 past the mesh point.
            class_243 lift = right.method_1021(0.18 * side).method_1031(0, 0.1 * side, 0);
            Fx.streak(level, vc, chest.method_1019(look.method_1021(0.7)).method_1019(lift), out.method_1019(look.method_1021(0.4)).method_1019(lift));
        }
        class_243 sp = out.method_1019(look.method_1021(0.5));
        // The big blow sprays 16 drops and the normal blow sprays 9.
        level.method_14199(ModParticles.BLOOD_DROP, sp.field_1352, sp.field_1351, sp.field_1350, big ? 16 : 9, 0.25, 0.25, 0.25, 0.12);
    }

    /** The Yamori kakuja's jab sound; the {@code finisher} is louder and lower. */
    static void jab(class_3222 player, boolean finisher) {
        class_243 look = player.method_5720(),
                flat = new class_243(look.field_1352, 0, look.field_1350).method_1029();
        play(player.method_51469(),
                player.method_19538().method_1031(0, 1.3, 0).method_1019(flat.method_1021(1.2)),
                ModSounds.KAKUJA_YAMORI_JAB, finisher ? 1.0f : 0.8f,
                (finisher ? 0.85f : 1.0f) + (player.method_59922().method_43057() - 0.5f) * 0.1f);
    }

    /** A claw rake: one tilted slash mesh, alternating sides by tick, two
     *  crossing streaks and a little blood. */
    static void clawBlow(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 look = player.method_5720(),
                flat = new class_243(look.field_1352, 0, look.field_1350).method_1029(),
                right = new class_243(-flat.field_1350, 0, flat.field_1352),
                at = player.method_19538().method_1031(0, 1.15, 0).method_1019(flat.method_1021(1.5)).method_1019(right.method_1021(0.3));
        // alternate the slash's tilt from tick to tick
        float swing = ((player.field_6012 % 2 == 0) ? 1f : -1f) * (30 + 15 * player.method_59922().method_43057());
        Fx.mesh(level, 0, at, player.method_36454(), 0, swing, 1.2f, 5);
        int vc = 0x8A3FC0;
        for (int side : new int[]{-1, 1}) {
            // Each streak runs from high on one side to low on the other. With side flipped, the
            // two streaks cross into an X.
            class_243 a = at.method_1019(right.method_1021(0.9 * side)).method_1031(0, 0.5, 0),
                    b = at.method_1019(right.method_1021(-0.2 * side)).method_1031(0, -0.4, 0);
            Fx.streak(level, vc, a, b);
        }
        level.method_14199(ModParticles.BLOOD_DROP, at.field_1352, at.field_1351, at.field_1350, 6, 0.4, 0.3, 0.4, 0.05);
    }

    /** The Yamori's arm growing out: an optional ground mesh at the feet and a
     *  trail of blood and flesh from the shoulder down to the side.
     *  {@code flare=false} skips the ground mesh. */
    static void armGrown(class_3222 player) {
        armGrown(player, true);
    }

    static void armGrown(class_3222 player, boolean flare) {
        class_3218 level = player.method_51469();
        class_243 look = player.method_5720(),
                flat = new class_243(look.field_1352, 0, look.field_1350).method_1029(),
                right = new class_243(-flat.field_1350, 0, flat.field_1352);
        if (flare) {
            Fx.mesh(level, com.bratavo.ghoul.KaguneKind.YAMORI, 11, player.method_19538().method_1031(0, 0.05, 0),
                    0, 0, 0, 2.4f, 22);
        }
        // each step moves out to the side and forward while dropping from shoulder height
        for (double t = 0.0; t <= 1.0; t += 0.2) {
            class_243 at = player.method_19538()
                    .method_1019(right.method_1021(0.6 + 1.2 * t)).method_1019(flat.method_1021(0.6 * t))
                    .method_1031(0, 2.1 - 1.8 * t, 0);
            level.method_14199(ModParticles.BLOOD_DROP, at.field_1352, at.field_1351, at.field_1350, 14, 0.25, 0.25, 0.25, 0.12);
            level.method_14199(ModParticles.FLESH_BIT, at.field_1352, at.field_1351, at.field_1350, 4, 0.2, 0.2, 0.2, 0.1);
            level.method_14199(ModParticles.BLOOD_MIST, at.field_1352, at.field_1351, at.field_1350, 2, 0.2, 0.2, 0.2, 0.01);
        }
    }

    private static void play(class_3218 level, class_243 at,
            class_3414 sound, float volume, float pitch) {
        // With no excluded player, the caster hears the sound too.
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15248, volume, pitch);
    }
}
