package com.bratavo.ghoul;

import com.bratavo.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/**
 * Half Kakuja is breaking down.
 *
 * Stability drains while in form. Once it is gone the mind is lost: the player
 * strikes at whatever is nearest until the lapse runs out, then burns out and
 * sits through a cooldown.
 *
 * Server side.
 */
public final class KakujaMind {

    /** When each lapse ends. */
    private static final Map<UUID, Long> LOST_UNTIL = new HashMap<>();

    /** When the next blow may fall. */
    private static final Map<UUID, Long> NEXT_BLOW = new HashMap<>();

    /** When the burn-out cooldown ends. */
    private static final Map<UUID, Long> SPENT_UNTIL = new HashMap<>();

    /** How long the burn-out cooldown lasts, in ticks. */
    private static final int SPENT_TICKS = 600;

    private KakujaMind() {}

    /**
     * Whether this player is spared the mind's decay entirely, as decided by the
     * server the player is on.
     */
    public static boolean exempt(class_3222 player) {
        // Every entry point below checks this first and does nothing else for an exempt player.
        return !player.field_13974.method_14267();
    }

    /**
     * The per-second Stability drain while in form.
     *
     * Hunger 6 or below doubles it.
     */
    static void second(class_3222 player, GhoulData data, int hunger) {
        if (exempt(player)) {
            return;
        }

        float drain = KaguneConfig.get().stability.formDrain;
        // Read before the drain, so the warning fires only on the step that starts the slip.
        boolean slipped = data.mindSlipping();

        // Hunger 6 or lower doubles the drain, so a formDrain of 1.5 becomes 3.0.
        data.loseStability(hunger <= 6 ? drain * 2.0F : drain);

        if (!slipped && data.mindSlipping()) {
            // Warn the player once, the moment the mind starts slipping.
            player.method_7353(class_2561.method_43471(
                    "message.bratavo.half_kakuja_slipping").method_27692(class_124.field_1065), true);
        }
    }

    /**
     * Seconds left on the burn-out cooldown — zero when there is none.
     */
    public static int spentSeconds(class_3222 player) {
        Long since = SPENT_UNTIL.get(player.method_5667());
        long remaining = since == null ? 0 : since - player.method_37908().method_8510();
        // A cooldown longer than SPENT_TICKS counts as none, matching mayCall. Seconds round up:
        // 190 ticks show 10 and 1 tick shows 1.
        return remaining <= 0 || remaining > SPENT_TICKS
                ? 0
                : (int) Math.max(1, (remaining + 19) / 20);
    }

    /**
     * Shows the player a title with a grey subtitle.
     */
    private static void title(class_3222 player, String key, class_124 colour, class_2561 sub) {
        // Timings are 6 ticks fade-in, 60 held and 20 fade-out. The title goes last, so the
        // subtitle and timings are already set when it appears.
        player.field_13987.method_14364(new class_5905(6, 60, 20));
        player.field_13987.method_14364(new class_5903(
                sub.method_27661().method_27692(class_124.field_1080)));
        player.field_13987.method_14364(new class_5904(
                class_2561.method_43471(key).method_27692(colour)));
    }

    /**
     * A blow struck or suffered by a Half Kakuja whose mind is still its own costs
     * Stability.
     */
    static void blow(class_1309 target, class_1282 source, float amount) {
        // A blow dealing zero or negative damage costs nothing.
        if (amount <= 0) {
            return;
        }
        // Both sides may pay. A player who hits themself pays once because hitter must differ from
        // target. A lost mind pays nothing.
        float cost = KaguneConfig.get().stability.formDrainPerBlow;
        // Struck.
        if (target instanceof class_3222 struck && !exempt(struck)
                && Kagune.data(struck).isHalfKakuja() && !Kagune.data(struck).mindLost()) {
            Kagune.data(struck).loseStability(cost);
        }
        // Striking.
        if (source.method_5529() instanceof class_3222 hitter && hitter != target
                && !exempt(hitter) && Kagune.data(hitter).isHalfKakuja()
                && !Kagune.data(hitter).mindLost()) {
            Kagune.data(hitter).loseStability(cost);
        }
    }

    /**
     * Eating in form restores Stability.
     */
    public static void meal(GhoulData data) {
        if (data.isHalfKakuja() && !data.mindLost()) {
            data.setStability(data.getStability() + KaguneConfig.get().stability.mealInForm);
        }
    }

    /** Its own again? Then so is its hand. */
    public static boolean mayCall(class_3222 player) {
        if (exempt(player)) {
            return true;
        }
        // A burnt-out Half Kakuja may not call its form until the cooldown ends;
        // a cooldown longer than any real one is ignored.
        Long until = SPENT_UNTIL.get(player.method_5667());
        long now = player.method_37908().method_8510();
        // Calling is allowed with no cooldown, after it ends, or when the stored end lies more
        // than SPENT_TICKS ahead.
        return until == null || now >= until || (until - now) > SPENT_TICKS;
    }

    /**
     * Drops every lapse, cooldown and pending blow for all players at once.
     */
    public static void clear() {
        LOST_UNTIL.clear();
        SPENT_UNTIL.clear();
        NEXT_BLOW.clear();
    }

    /**
     * Drops the player's pending blow.
     */
    static void forget(class_3222 player) {
        // Only the pending blow goes. The lapse window and cooldown stay.
        NEXT_BLOW.remove(player.method_5667());
    }

    public static void tick(class_3222 player, GhoulData data) {
        UUID id = player.method_5667();

        // The burn-out cooldown is left as it is here.
        if (exempt(player)) {
            // Nothing to lose here: close any open lapse and steady a slipping mind.
            LOST_UNTIL.remove(id);
            NEXT_BLOW.remove(id);
            if (data.mindSlipping()) {
                data.setStability(100.0F);
            }
            return;
        }
        // Dropping the window when the mind is not lost or the player is dead makes the next loss
        // start a fresh lapse.
        if (!data.mindLost() || !player.method_5805()) {
            LOST_UNTIL.remove(id);
            return;
        }

        class_3218 level = player.method_51469();
        long now = level.method_8510();
        Long until = LOST_UNTIL.get(id);
        // A window far longer than ours is not one that we left open.
        if (until != null && until - now > KaguneConfig.get().stability.lapseSeconds * 20L) {
            until = null;
        }

        if (until == null) {
            // The long multiply keeps tick math in long: 10 seconds gives 200 ticks. The first
            // blow falls 14 ticks in.
            LOST_UNTIL.put(id, now + KaguneConfig.get().stability.lapseSeconds * 20L);
            NEXT_BLOW.put(id, now + 14);
            title(player, "title.bratavo.half_kakuja_lost", class_124.field_1079,
                    class_2561.method_43469("title.bratavo.half_kakuja_lost.sub",
                            KaguneConfig.get().stability.lapseSeconds));
            Kagune.broadcastMotion(player, KaguneMotion.RAMPAGE);
            // The lapse announces itself with the kind's sound and a shake.
            class_3414 lapseSound = switch (data.getKind()) {
                case NISHIKI -> ModSounds.NISHIKI_HISS;
                case RIZE -> ModSounds.RIZE_GROWL;
                case AYATO -> ModSounds.AYATO_KAKUJA_AWAKEN;
                case TOUKA -> ModSounds.TOUKA_KAKUJA_RISE;
                default -> ModSounds.KAKUJA_ROAR_YAMORI;
            };
            play(level, player, lapseSound, 1.4f, 0.9f);
            Impact.shake(player, 0.5f);
            return;
        }

        // The lapse ends on the first tick at or after its end time.
        if (now >= until) {
            spent(player, data, now);
            return;
        }

        // Strike at whatever is nearest.
        if (now >= NEXT_BLOW.getOrDefault(id, now)) {
            strike(player, data, level, now);
        }
    }

    /**
     * Ends a lapse. It clears the lapse and blow, starts a 600-tick cooldown, resets Stability and
     * drops the form. Food falls by 6 but not below 0, so food 4 becomes 0.
     */
    private static void spent(class_3222 player, GhoulData data, long now) {
        LOST_UNTIL.remove(player.method_5667());
        NEXT_BLOW.remove(player.method_5667());
        SPENT_UNTIL.put(player.method_5667(), now + SPENT_TICKS);

        // The lapse ends: Stability is reset and the form is dropped.
        data.setStability(KaguneConfig.get().stability.afterLapse);
        Kagune.leaveKakuja(player, data);

        // Both effects last 160 ticks (8 seconds), with amplifiers 1 and 0.
        player.method_6092(new class_1293(class_1294.field_5909, 160, 1));
        player.method_6092(new class_1293(class_1294.field_5911, 160, 0));

        // Burning out costs food.
        player.method_7344().method_7580(Math.max(0, player.method_7344().method_7586() - 6));

        title(player, "title.bratavo.half_kakuja_burnt", class_124.field_1065,
                class_2561.method_43469("title.bratavo.half_kakuja_burnt.sub", SPENT_TICKS / 20));
        player.method_7353(class_2561.method_43469(
                "message.bratavo.half_kakuja_burnt_explained",
                (int) KaguneConfig.get().stability.afterLapse, SPENT_TICKS / 20)
                .method_27692(class_124.field_1080), false);
    }

    private static void strike(class_3222 player, GhoulData data, class_3218 level, long now) {
        boolean nishiki = data.getKind() == KaguneKind.NISHIKI;

        class_1309 target = nearest(player, level);
        if (target == null) {
            // Nobody nearby. It waits, and does not wait long.
            NEXT_BLOW.put(player.method_5667(), now + 10);
            return;
        }

        // Nishiki strikes every 9 ticks, the other kinds every 15.
        NEXT_BLOW.put(player.method_5667(), now + (nishiki ? 9 : 15));

        KaguneMotion[] attacks = {
                KaguneMotion.ATTACK_1, KaguneMotion.ATTACK_2, KaguneMotion.ATTACK_3
        };
        Kagune.broadcastMotion(player, attacks[player.method_59922().method_43048(attacks.length)]);

        // Base damage is 3.0 for Nishiki and 5.5 otherwise, scaled by the multiplier: 5.5 * 1.2 =
        // 6.6.
        float damage = (nishiki ? 3.0f : 5.5f) * data.damageMultiplier();
        // The arm effect, sound and shake happen only if the damage call reports a landed hit.
        if (target.method_5643(player.method_48923().method_48802(player), damage)) {
            if (data.getKind() == KaguneKind.YAMORI) {
                AbilityFx.armBlow(player);
            }

            // This switch has no default, so every KaguneKind needs a case or this will not
            // compile.
            class_3414 hitSound = switch (data.getKind()) {
                case NISHIKI -> ModSounds.NISHIKI_KICK_HIT;
                case RIZE -> ModSounds.RIZE_HIT;
                case TOUKA -> ModSounds.TOUKA_KAKUJA_CUT;
                case AYATO -> ModSounds.AYATO_KAKUJA_CUT;
                case YAMORI -> ModSounds.KAKUJA_YAMORI_PUNCH;
                case TSUKIYAMA -> ModSounds.TSUKIYAMA_HIT;
            };
            // Pitch varies from 0.9 up to just under 1.1.
            play(level, player, hitSound,
                    1.1f, 0.9f + 0.2f * player.method_59922().method_43057());
            Impact.shake(player, nishiki ? 0.15f : 0.3f);
        }
    }

    private static class_1309 nearest(class_3222 player, class_3218 level) {
        // The search box is inflated by 3.6, but only targets within 3.6 blocks count, since
        // bestSq starts at 12.96. Box corners beyond that are ignored.
        double reach = 3.6, reachSq = reach * reach;
        class_1309 best = null;
        double bestSq = reachSq;
        for (class_1309 other : level.method_8390(class_1309.class,
                player.method_5829().method_1014(reach),
                e -> e != player && e.method_5805() && !e.method_7325()
                        && !(e instanceof class_1531))) {
            // Players must also pass Abilities.canHit. Every target must be seen from the eye
            // position.
            if (other instanceof class_1657 && !Abilities.canHit(player, other)) {
                continue;
            }
            if (!Abilities.seen(player, player.method_33571(), other)) {
                continue;
            }
            double distanceSq = other.method_5858(player);
            // Strict less-than means equal distances keep the first one found.
            if (distanceSq < bestSq) {
                bestSq = distanceSq;
                best = other;
            }
        }
        return best;
    }

    private static void play(class_3218 level, class_3222 player,
                             class_3414 sound, float volume, float pitch) {
        // A null player in the call means the player also hears the sound.
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                sound, class_3419.field_15248, volume, pitch);
    }
}
