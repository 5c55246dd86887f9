/*
 * Turns strike requests from the client into a heavy strike, an every limb strike, a dash or hook
 * rush, or a launcher, and gates each one behind a per player cooldown. fromClient opens or reads
 * a held charge in HELD, settles the variant and mode, and passes them to heavy. heavy checks the
 * player's state and the clock in READY or DOUBLE_READY, stores the new ready tick, sends the wait
 * to the client and then calls one, every, rush or launcher. Those set a recovery, broadcast a
 * motion and schedule their hit on a later tick through Tasks. The shared helpers then apply
 * damage, knockback and effects, and all per player state sits in static maps keyed by UUID that
 * clear empties.
 */
package com.bratavo.ghoul;

import com.bratavo.network.CooldownPayload;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3959;
import net.minecraft.class_5134;

/**
 * Server side of the heavy strike and the every limb strike, with their
 * cooldowns and the held charge that can precede a heavy.
 */
public final class Strikes {

    /** strike modes and variants as sent by the client */
    public static final int TAP = 0, CHARGED = 1, DOUBLE = 2, HOLD = 3;
    /** cooldown bar slots on CooldownPayload */
    public static final int HEAVY_SLOT = 100, DOUBLE_SLOT = 101, PARRY_SLOT = 102;

    /** game time at which the heavy strike is ready again */
    private static final Map<UUID, Long> READY = new HashMap<>();
    /** the every limb strike has its own clock and the heavy never touches it */
    private static final Map<UUID, Long> DOUBLE_READY = new HashMap<>();

    /** every open charge, server side: [gameTime, checked variant] */
    private static final Map<UUID, long[]> HELD = new HashMap<>();
    /** ticks after which an open charge lapses */
    private static final long HOLD_LIFE = 200L;
    /** a cooldown further ahead than this is treated as stale and ignored */
    static final long MAX_WAIT = 1200L;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private Strikes() {}

    /**
     * Entry point for a strike request from the client. HOLD opens a charge,
     * the other modes release a strike, reading the open charge if there is one.
     */
    public static void fromClient(class_3222 player, int variant, int mode) {
        // One tick value serves both the charge start and the staleness test on release.
        long now = player.method_37908().method_8510();
        // HOLD only records or drops a charge and never strikes. A player who fails any check
        // loses an earlier open charge, so a later release cannot use a charge opened while the
        // player was eligible.
        if (mode == HOLD) {
            GhoulData data = Kagune.data(player);
            if (data.isGhoul() && data.isKaguneActive() && Abilities.usable(player)
                    && !player.method_7325() && !data.mindLost()) {
                // The variant is checked when the charge opens, not when it is released. The
                // release therefore uses the movement that held at the start of the charge.
                HELD.put(player.method_5667(), new long[] {now, checked(player, variant)});
            } else HELD.remove(player.method_5667());
            return;
        }
        // Any other mode returns before the charge is taken, so an open charge survives an unknown
        // request.
        if (mode != TAP && mode != CHARGED && mode != DOUBLE) return;
        // The charge is removed whatever happens next, so each charge is read by at most one
        // release.
        long[] held = HELD.remove(player.method_5667());
        // A charge counts as none once HOLD_LIFE ticks have passed or when its start lies after
        // now. For example, a charge opened at tick 1000 and released at tick 1200 gives 200 >=
        // 200, so it is stale.
        if (held != null && (now - held[0] >= HOLD_LIFE || now < held[0]))
            held = null; // a stale charge, it fires as a plain press
        // The variant comes from the charge when one survives, and otherwise from a fresh movement
        // check.
        int sure = held != null ? (int) held[1] : checked(player, variant);
        // a charged release needs a charge held long enough, otherwise it is a tap
        if (mode == CHARGED) {
            // The hold must last chargeTicks minus 3 ticks, and never less than 1. With
            // chargeTicks 20 the need is 17 ticks; with chargeTicks 2 it would be -1, which is
            // raised to 1.
            int need = Math.max(1, KaguneConfig.get().combat.chargeTicks - 3);
            // A CHARGED release falls back to TAP when there is no charge, when the charge is too
            // short, or when the charge was opened with a CHARGED or DOUBLE variant. A charged
            // release therefore only ever scales the plain heavy.
            if (held == null || now - held[0] < need || sure != TAP) mode = TAP;
        }
        // In DOUBLE mode heavy never reads the variant, so the raw client value passes through
        // unchecked there.
        heavy(player, mode == DOUBLE ? variant : sure, mode);
    }

    /** only a variant that matches the player's current movement survives */
    private static int checked(class_3222 player, int variant) {
        // CHARGED survives only while method_5624 is true, and DOUBLE only while method_5715 is
        // true. Every other value, including HOLD or an out of range number such as 7, collapses
        // to TAP.
        if (variant == CHARGED && !player.method_5624()) return TAP;
        if (variant == DOUBLE && !player.method_5715()) return TAP;
        return variant == CHARGED || variant == DOUBLE ? variant : TAP;
    }

    /**
     * Shorthand that always strikes in TAP mode.
     */
    public static void heavy(class_3222 player, int variant) {
        heavy(player, variant, TAP);
    }

    /** The strike itself: the every limb strike in DOUBLE mode, the heavy otherwise. */
    public static void heavy(class_3222 player, int variant, int mode) {
        GhoulData data = Kagune.data(player);
        // These refusals return silently and leave every clock untouched.
        if (!data.isGhoul() || !Abilities.usable(player) || player.method_7325() || data.mindLost()) return;
        // An active grab uses up the press: it finishes the grab and starts no cooldown.
        if (Grabs.holding(player)) { Grabs.finish(player); return; }
        // Presses during recovery or these busy states are dropped rather than queued.
        if (KaguneAttacks.recovering(player) || Kagune.kakujaGrowing(player)
                || (RizeKakuja.is(player) && RizeKakuja.busy(player))) return;
        long now = player.method_37908().method_8510();
        KaguneKind kind = data.getKind();
        KaguneConfig.Combat combat = KaguneConfig.get().combat;

        // the every limb strike, its own clock and its own RC cost
        if (mode == DOUBLE) {
            // The every limb strike has its own clock, so a heavy cooldown never blocks it.
            Long ready = DOUBLE_READY.get(player.method_5667());
            // A press is blocked only while now is before the ready tick and no more than MAX_WAIT
            // ahead of it. A ready tick further ahead is ignored: with now at 4000, a ready tick
            // of 5000 blocks the press, but 6000 is 2000 ticks ahead and does not.
            if (ready != null && now < ready && ready - now <= MAX_WAIT) return;
            // The RC is charged only when freeRc is false. A failed payment shows the hint and
            // returns before the clock is written, so the player can retry at once.
            if (!Kagune.freeRc(player)
                    && !data.tryConsumeRc(KaguneTraits.cost(data, combat.doubleRc))) {
                Kagune.hint(player, "message.bratavo.no_rc");
                return;
            }
            // The wait is the kind's heavy cooldown times doubleWait, times 0.7 under kakuja,
            // rounded and kept at least 1. For example, Yamori 44 with a doubleWait of 2 under
            // kakuja gives 44 * 2 * 0.7 = 61.6, which rounds to 62.
            int wait = Math.max(1, Math.round(cooldown(kind) * combat.doubleWait
                    * (data.isKakujaActive() ? 0.7F : 1F)));
            DOUBLE_READY.put(player.method_5667(), now + wait);
            // The client shows the wait on the DOUBLE_SLOT bar.
            ServerPlayNetworking.send(player, new CooldownPayload(DOUBLE_SLOT, wait));
            every(player, kind);
            return;
        }

        Long ready = READY.get(player.method_5667());
        // The same staleness rule applies as on the every limb clock, and this branch never reads
        // DOUBLE_READY.
        if (ready != null && now < ready && ready - now <= MAX_WAIT) return;
        // The launcher variant costs a fixed 46 ticks whatever the kind; the others use the per
        // kind table.
        int wait = variant == DOUBLE ? 46 : cooldown(kind);
        // The multiply comes before the integer divide, so the result truncates: 26 becomes 182 /
        // 10 = 18, and 46 becomes 322 / 10 = 32.
        if (data.isKakujaActive()) wait = wait * 7 / 10;
        // The clock is set before the move runs, so a move that hits nothing still costs the full
        // wait.
        READY.put(player.method_5667(), now + wait);
        ServerPlayNetworking.send(player, new CooldownPayload(HEAVY_SLOT, wait));
        // The variant picks the move. Only the plain heavy reads the mode, where CHARGED
        // multiplies its damage by chargedDamage.
        if (variant == DOUBLE) {
            launcher(player, kind);
        } else if (variant == CHARGED) {
            rush(player, kind);
        } else {
            one(player, kind, mode == CHARGED ? combat.chargedDamage : 1.0F);
        }
    }

    /**
     * Only drops the open charge, so the next release fires as a plain press.
     */
    public static void dropHold(class_3222 player) {
        HELD.remove(player.method_5667());
    }

    /**
     * Empties every per player map, so all ready ticks, charges and chain positions start fresh.
     */
    public static void clear() {
        READY.clear();
        DOUBLE_READY.clear();
        HELD.clear();
        HEAVY_CHAIN.clear();
    }

    /**
     * Drops only the open charge; ready ticks and the heavy chain stay.
     */
    public static void forget(class_3222 player) {
        HELD.remove(player.method_5667());
    }

    /**
     * Base heavy cooldown in ticks per kind. The every limb clock also scales from it through
     * doubleWait.
     */
    private static int cooldown(KaguneKind kind) {
        return switch (kind) {
            case RIZE -> 26;
            case YAMORI -> 44;
            case AYATO, NISHIKI -> 30;
            case TSUKIYAMA -> 32;
            case TOUKA -> 26;
        };
    }

    /**
     * Limb count for the player's kind at the current stage. The Rize damage terms add half a
     * point per limb, so 4 limbs give 6 + 2 = 8.
     */
    private static int limbs(class_3222 player) {
        GhoulData data = Kagune.data(player);
        return data.getKind().count(data.getStage());
    }

    /** the default heavy motion of each kind */
    public static KaguneMotion heavy(KaguneKind kind) {
        // Within this class, one reaches this only for Tsukiyama, because every other kind is
        // caught by an earlier branch or has already returned.
        return switch (kind) {
            case YAMORI, RIZE -> KaguneMotion.HEAVY_ONE;
            case TSUKIYAMA -> KaguneMotion.LUNGE;
            case AYATO -> KaguneMotion.AYATO_SHOT;
            case NISHIKI -> KaguneMotion.STING;
            case TOUKA -> KaguneMotion.WING_SLASH;
        };
    }

    /**
     * every uses this unless the claw form applies. A TWIN_VOLLEY result is swapped for toukaBoth
     * there while kakuja is off.
     */
    public static KaguneMotion everyLimb(KaguneKind kind) {
        return switch (kind) {
            case YAMORI, RIZE -> KaguneMotion.CRUSH;
            case TSUKIYAMA -> KaguneMotion.CLEAVE;
            case AYATO, TOUKA -> KaguneMotion.TWIN_VOLLEY;
            case NISHIKI -> KaguneMotion.NISHIKI_SPIN_GROUND;
        };
    }

    /* heavy move */

    /**
     * The heavy strike. The motion depends on kind, kakuja state and movement;
     * the hit lands on the motion's impact tick. A charge above 1 scales damage.
     */
    private static void one(class_3222 player, KaguneKind kind, float charge) {
        class_3218 level = player.method_51469();
        // Only a factor above 1 counts as charged, for the flags, sounds and knockback. The factor
        // still scales damage either way.
        boolean charged = charge > 1.0F;
        // maul is kakuja Yamori, and claw is kakuja Nishiki, Touka or Ayato; both replace the
        // plain motion with HEAVY_ONE.
        boolean maul = kind == KaguneKind.YAMORI && Kagune.data(player).isKakujaActive();
        boolean claw = (kind == KaguneKind.NISHIKI || kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO)
                && Kagune.data(player).isKakujaActive();
        // Kakuja Rize hands the whole strike to RizeKakuja, so no motion, recovery or delayed hit
        // is set here.
        if (kind == KaguneKind.RIZE && Kagune.data(player).isKakujaActive()) {
            RizeKakuja.heavy(player, charge, charged);
            return;
        }
        // These moves return true when they took over the strike, and then nothing below runs. The
        // cooldown set in heavy still stands. For Yamori, hurl is tried before impale.
        if (kind == KaguneKind.RIZE && RizeMoves.crushShield(player)) return;
        if (kind == KaguneKind.YAMORI && !maul && YamoriMoves.hurl(player)) return;
        if (kind == KaguneKind.YAMORI && !maul && Kagune.data(player).isImpale() && YamoriMoves.impale(player)) return;
        // The order of the branches matters: maul and claw win first, then the per kind variants,
        // and heavy(kind) is the last fallback. Each variant method receives the player's
        // method_36455 value and two flags built from the player's ground, water and method_5624
        // checks.
        KaguneMotion motion = maul ? KaguneMotion.HEAVY_ONE
                : claw ? KaguneMotion.HEAVY_ONE
                : kind == KaguneKind.YAMORI ? KaguneMotion.yamoriRight(player.method_36455(),
                        !player.method_24828() && !player.method_5799(),
                        player.method_5624() && player.method_24828())
                : kind == KaguneKind.TOUKA && !Kagune.data(player).isKakujaActive()
                        ? KaguneMotion.toukaRight(player.method_36455(), YamoriMoves.air(player),
                                player.method_5624() && player.method_24828())
                : kind == KaguneKind.NISHIKI && !Kagune.data(player).isKakujaActive()
                        ? KaguneMotion.nishikiRight(player.method_36455(),
                                !player.method_24828() && !player.method_5799(),
                                player.method_5624() && player.method_24828())
                : kind == KaguneKind.AYATO ? AyatoMoves.right(player)
                : kind == KaguneKind.RIZE && !Kagune.data(player).isKakujaActive()
                        ? KaguneMotion.rizeRight(player.method_36455(), !player.method_24828()
                                && !player.method_5799(), player.method_5624() && player.method_24828()) : heavy(kind);
        // the yamori high heavy chains into the swing and the rise
        if (kind == KaguneKind.YAMORI && !maul && motion == KaguneMotion.HEAVY_HIGH) motion = heavyChain(player);
        // The motion may have been replaced by the chain step, so a final copy is kept for the
        // delayed task.
        final KaguneMotion blow = motion;
        // The recovery lasts the motion's duration, and heavy's recovering check drops presses
        // until it ends.
        KaguneAttacks.recover(player, motion.duration());
        Kagune.broadcastMotion(player, motion);
        final boolean wingCut = kind == KaguneKind.TOUKA && !Kagune.data(player).isKakujaActive();
        // The opening damage scales with the charge: 7 * 1.5 = 10.5 for a 1.5 charge.
        if (wingCut) ToukaMoves.open(player, motion, 7.0F * charge);
        final boolean rizeCut = kind == KaguneKind.RIZE && !Kagune.data(player).isKakujaActive();
        // With 4 limbs and a 1.5 charge this gives (6 + 2) * 1.5 = 12.
        if (rizeCut) RizeMoves.open(player, motion, (6.0F + limbs(player) * 0.5F) * charge, charged);
        final boolean nishikiBase = kind == KaguneKind.NISHIKI && !claw;
        // The shared heavy sound plays for every kind except base Yamori, base Nishiki and claw
        // Touka or Ayato. A charged strike plays it louder (1.3) and 0.1 lower in pitch.
        if (kind != KaguneKind.YAMORI || maul) {
            if (!nishikiBase && !(claw && (kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO))) {
                Abilities.sound(level, player.method_19538(),
                        AbilityFx.form(player, ModSounds.KAGUNE_HEAVY), charged ? 1.3F : 1.1F,
                        pitch(kind) - (charged ? 0.1F : 0));
            }
        }
        // Claw moves fire at once rather than on the impact tick. The delayed task then does
        // nothing for them.
        if (claw && kind == KaguneKind.TOUKA) ToukaKakuja.moon(player, charge, charged);
        else if (claw && kind == KaguneKind.AYATO) AyatoKakuja.heavy(player, charge, charged);
        else if (claw) Abilities.clawThrust(player, charge, charged);
        // Base Touka and base Ayato take their delay from MoveTiming; every other kind waits the
        // motion's own impact tick.
        Tasks.later(level, !wingCut && (kind != KaguneKind.AYATO || claw)
                ? motion.impact() : MoveTiming.impact(kind, motion), () -> {
            // Checked again at impact because the player's state can change during the wind up. If
            // the check fails, the hit is lost, but the cooldown and recovery already set remain.
            if (!Abilities.usable(player)) return;
            // base nishiki reaches by level, not by the current stage
            KaguneStage stage = nishikiBase ? KaguneStage.forLevel(Kagune.data(player).getLevel())
                    : Kagune.data(player).getStage();
            double grow = stage.length();
            switch (kind) {
                case YAMORI -> {
                    if (maul) {
                        // The maul slams 3 blocks ahead: radius 1.6 with upward bounces when
                        // uncharged, or radius 2.4 as a pushing quake when charged.
                        hammer(player, 12F * charge, 3, charged ? 2.4 : 1.6, charged);
                        Abilities.sound(level, player.method_19538(),
                                AbilityFx.form(player, ModSounds.YAMORI_HIT), 1.3F, 0.8F);
                    } else if (blow == KaguneMotion.HEAVY_SWING) {
                        heavySwing(player, 8F * charge, 4.3 * grow, charged);
                    } else if (blow == KaguneMotion.HEAVY_RISE) {
                        heavyRise(player, 8F * charge, 4 * grow, charged);
                    } else hook(player, 8F * charge, 4.1 * grow, charged);
                }
                case RIZE -> {
                    if (rizeCut) RizeMoves.heavySelf(player, blow, charged);
                    else pierce(player, (6F + limbs(player) * 0.5F) * charge, 4.4 * grow, charged);
                }
                case TSUKIYAMA ->
                    pierce(player, 8.5F * charge, 3.4 * grow, charged);
                case AYATO -> { if (!claw) AyatoMoves.shot(player, blow, charge, charged); }
                case NISHIKI -> { if (!claw) NishikiMoves.pierce(player, charge, 4.4 * grow, charged); }
                case TOUKA -> {
                    // return here ends only the delayed task, not the strike already cast.
                    if (claw) return;
                    if (wingCut) {
                        ToukaMoves.self(player, blow);
                        if (charged) ToukaMoves.rmbShards(player, blow, charge);
                    } else wings(player, 7F * charge, 0);
                }
                default -> {
                }
            }
        });
    }

    /** per player [last cast tick, last chain step] of the yamori heavy chain */
    private static final java.util.Map<java.util.UUID, long[]> HEAVY_CHAIN = new java.util.HashMap<>();
    private static final int HOOK_OUT = 4;
    private static final int HOOK_PULL = 14;

    /** cycles high, swing and rise while the casts follow within 34 ticks, else starts over */
    private static KaguneMotion heavyChain(class_3222 player) {
        // The first cast finds {-100, -1}, so now minus -100 exceeds 34 for any normal tick and
        // the chain starts at step 0.
        long now = player.method_37908().method_8510();
        long[] last = HEAVY_CHAIN.computeIfAbsent(player.method_5667(), key -> new long[] {-100, -1});
        // Each cast within 34 ticks of the previous chained cast advances the step modulo 3; a
        // later cast resets it to 0. Casts at ticks 100, 120, 150 and 200 give high, swing, rise
        // and then high again, since 50 > 34.
        int step = now - last[0] <= 34 ? (int) ((last[1] + 1) % 3) : 0;
        last[0] = now;
        last[1] = step;
        return step == 0 ? KaguneMotion.HEAVY_HIGH
                : step == 1 ? KaguneMotion.HEAVY_SWING : KaguneMotion.HEAVY_RISE;
    }

    /** a wide sweep that throws everything it hits to the side */
    static void heavySwing(class_3222 player, float damage, double reach, boolean charged) {
        class_3218 level = player.method_51469();
        class_243 f = Strikes.flat(player);
        // side is the flat look turned sideways: looking along (0, 0, 1) gives (1, 0, 0), so
        // targets fly along (1, 0, 0.4) once 0.4 of the look is added.
        class_243 side = new class_243(f.field_1350, 0, -f.field_1352);
        Abilities.sound(level, player.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.3F, charged ? 0.75F : 0.85F);
        boolean any = false;
        for (class_1309 target : Abilities.cone(player, reach, 62)) {
            if (!Abilities.hurt(player, player, target, damage * 1.2F, true)) continue;
            any = true;
            Abilities.breakGuard(level, target);
            Abilities.blood(level, target);
            Abilities.gash(level, player, target, charged ? 1.5F : 1.2F);
            Fx.cast(level, KaguneKind.YAMORI, 6,
                    target.method_5829().method_1005(), player.method_36454(), 0, 0,
                    charged ? 2F : 1.6F, 8);
            Abilities.sound(level, target.method_19538(), ModSounds.YAMORI_STRIKE, 1.1F, 0.9F);
            // Bosses take the damage and the shake but are neither thrown nor stunned.
            if (!Grabs.boss(target)) {
                Impact.launch(player, target, side.method_1019(f.method_1021(0.4)), charged ? 1.6 : 1.2, 0.35);
                Abilities.stun(target, charged ? 22 : 14);
            }
            Impact.shake(target, 0.6F);
        }
        // With no hit, the whiff plays and the player's shake drops from 0.55 to 0.25.
        if (!any) AbilityFx.whiff(player, 0.78F);
        Impact.shake(player, any ? 0.55F : 0.25F);
    }

    /** an upswing that lifts one struck body into the air */
    static void heavyRise(class_3222 player, float damage, double reach, boolean charged) {
        class_3218 level = player.method_51469();
        // the aimed target first, the nearest in the cone otherwise
        class_1309 target = Abilities.aimed(player, reach);
        if (target == null) {
            java.util.List<class_1309> seen = Abilities.cone(player, reach, 40);
            target = seen.isEmpty() ? null : seen.get(0);
        }
        class_243 f = Strikes.flat(player);
        class_243 floor = player.method_19538().method_1019(f.method_1021(2.2));
        // The debris 2.2 blocks ahead appears whether or not anything is hit.
        Abilities.debris(level, floor, 14, 1.4);
        if (target == null || !Abilities.hurt(player, player, target, damage * 1.5F, false)) {
            AbilityFx.whiff(player, 0.7F);
            return;
        }
        Abilities.breakGuard(level, target);
        Abilities.blood(level, target);
        Abilities.gash(level, player, target, charged ? 1.7F : 1.4F);
        Fx.cast(level, KaguneKind.YAMORI, 37,
                target.method_5829().method_1005(), player.method_36454(), -90, 0,
                charged ? 1.9F : 1.5F, 7);
        Abilities.sound(level, target.method_19538(), ModSounds.YAMORI_STRIKE, 1.2F, 0.75F);
        Abilities.sound(level, target.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_PIERCE), 1.2F, 0.85F);
        if (!Grabs.boss(target)) {
            // The velocity is replaced outright: 0.15 of the flat look sideways and 1.05 upward,
            // or 1.25 when charged.
            target.method_18800(f.field_1352 * 0.15, charged ? 1.25 : 1.05, f.field_1350 * 0.15);
            target.field_6037 = true;
            Abilities.stun(target, 40);
        }
        Impact.shake(player, charged ? 0.7F : 0.55F);
        Impact.shake(target, 0.8F);
    }

    /** a single thin line strike at one target, pushing it back and slowing it */
    static void pierce(class_3222 player, float damage, double reach, boolean charged) {
        class_3218 level = player.method_51469();
        // Target choice matches heavyRise, with a narrower cone of angle value 38.
        class_1309 target = Abilities.aimed(player, reach);
        if (target == null) {
            java.util.List<class_1309> seen = Abilities.cone(player, reach, 38);
            target = seen.isEmpty() ? null : seen.get(0);
        }
        class_243 eye = player.method_33571().method_1031(0, -0.3, 0);
        // The line always draws, ending at the target's center or at the look point at full reach.
        class_243 end = target != null ? target.method_5829().method_1005()
                : Abilities.lookPoint(player, reach);
        Abilities.line(level, Abilities.color(player), eye, end, 0.12);
        Abilities.sound(level, player.method_19538(), ModSounds.KAGUNE_SWING, 0.8F, 1.3F);
        // A miss leaves only the line and the swing sound.
        if (target == null) return;
        // The result of hurt is not checked, so the push, effect and sounds follow even when hurt
        // returns false.
        Abilities.hurt(player, player, target, damage, false);
        Abilities.blood(level, target);
        Abilities.push(player, target, player.method_19538(), charged ? 1.2 : 0.6, charged ? 0.35 : 0.15);
        // The effect lasts 20 ticks, or 40 when charged, at amplifier 1.
        target.method_6092(new class_1293(class_1294.field_5909, charged ? 40 : 20, 1, false, false));
        Abilities.sound(level, target.method_19538(), ModSounds.KAGUNE_HIT, 1.1F, charged ? 0.6F : 0.8F);
        Impact.shake(player, charged ? 0.4F : 0.2F);
        Impact.shake(target, charged ? 0.6F : 0.35F);
    }

    /** the yamori hook, one target knocked forward */
    static void hook(class_3222 player, float damage, double reach, boolean charged) {
        class_3218 level = player.method_51469();
        class_1309 target = Abilities.aimed(player, reach);
        if (target == null) {
            java.util.List<class_1309> seen = Abilities.cone(player, reach, 34);
            target = seen.isEmpty() ? null : seen.get(0);
        }
        if (target == null) {
            AbilityFx.whiff(player, charged ? 0.72F : 0.82F);
            return;
        }
        class_1309 hit = target;
        // If hurt refuses, the hook ends silently with no whiff, unlike a miss.
        if (!Abilities.hurt(player, player, hit, damage * 1.4F, false)) return;
        class_243 at = hit.method_5829().method_1005();
        Abilities.breakGuard(level, hit);
        Abilities.blood(level, hit);
        Abilities.gash(level, player, hit, charged ? 1.6F : 1.3F);
        Fx.cast(level, KaguneKind.YAMORI, 37, at, player.method_36454(), 0, 0, charged ? 1.8F : 1.4F, 7);
        Abilities.sound(level, hit.method_19538(), ModSounds.YAMORI_STRIKE, 1.2F, charged ? 0.75F : 0.85F);
        Abilities.sound(level, hit.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_SMASH), 1.1F,
                charged ? 0.8F : 0.95F);
        if (!Grabs.boss(hit)) {
            Impact.launch(player, hit, flat(player), charged ? 2.0 : 1.4, charged ? 0.45 : 0.32);
            Abilities.stun(hit, charged ? 26 : 14);
        }
        Impact.shake(player, charged ? 0.7F : 0.5F);
        Impact.shake(hit, charged ? 0.8F : 0.6F);
    }

    /**
     * A cone with angle value 75 for the full damage. Each struck target is thrown along its own
     * offset from the player, vertical part included, so the throw points away from the player.
     */
    static void scissors(class_3222 player, float damage, double reach) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, player.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_SWEEP), 1.3F, 0.9F);
        for (class_1309 target : Abilities.cone(player, reach, 75)) {
            if (!Abilities.hurt(player, player, target, damage, true)) continue;
            Abilities.blood(level, target);
            Abilities.gash(level, player, target, 1.5F);
            Abilities.sound(level, target.method_19538(), AbilityFx.form(player, ModSounds.YAMORI_HIT), 1.1F, 0.85F);
            Impact.launch(player, target, target.method_19538().method_1020(player.method_19538()), 0.9, 0.3);
        }
        Impact.shake(player, 0.45F);
    }

    /* every limb move */

    private static void every(class_3222 player, KaguneKind kind) {
        // Kakuja Rize replaces the every limb strike with RizeKakuja.crush and sets no motion
        // here.
        if (kind == KaguneKind.RIZE && Kagune.data(player).isKakujaActive()) {
            RizeKakuja.crush(player);
            return;
        }
        class_3218 level = player.method_51469();
        boolean claw = (kind == KaguneKind.NISHIKI || kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO)
                && Kagune.data(player).isKakujaActive();
        // The claw form always uses CRUSH.
        KaguneMotion plain = claw ? KaguneMotion.CRUSH : everyLimb(kind);
        final KaguneMotion motion = plain == KaguneMotion.TWIN_VOLLEY && !Kagune.data(player).isKakujaActive()
                ? KaguneMotion.toukaBoth(player.method_36455(), YamoriMoves.air(player),
                        player.method_5624() && player.method_24828()) : plain;
        KaguneAttacks.recover(player, motion.duration());
        Kagune.broadcastMotion(player, motion);
        final boolean wingCut = kind == KaguneKind.TOUKA && !Kagune.data(player).isKakujaActive();
        // The opening uses a fixed 9 damage, because the every limb strike has no charge.
        if (wingCut) ToukaMoves.open(player, motion, 9.0F);
        // Claw moves and the Nishiki guillotine fire at once, while other kinds only play the
        // heavy sound 0.1 below their pitch. The delayed task then skips claw kinds.
        if (claw && kind == KaguneKind.TOUKA) ToukaKakuja.eclipseHeel(player);
        else if (claw && kind == KaguneKind.AYATO) AyatoKakuja.senkei(player);
        else if (claw && kind == KaguneKind.NISHIKI) Abilities.guillotine(player);
        else Abilities.sound(level, player.method_19538(), ModSounds.KAGUNE_HEAVY, 1.3F, pitch(kind) - 0.1F);
        // Timing follows the same rule as in one: MoveTiming for base Touka and base Ayato, the
        // motion's impact tick otherwise.
        Tasks.later(level, !wingCut && (kind != KaguneKind.AYATO || claw)
                ? motion.impact() : MoveTiming.impact(kind, motion), () -> {
            if (!Abilities.usable(player)) return;
            switch (kind) {
                case YAMORI -> scissors(player, 11F, 3.6);
                case RIZE -> {
                    // The Rize slam deals 7.5 plus one per limb, for example 11.5 with 4 limbs. It
                    // lands 3.6 blocks ahead in a radius of 3.8 and bounces targets instead of
                    // pushing them; the Fx below marks the same spot 0.7 higher.
                    hammer(player, 7.5F + limbs(player), 3.6, 3.8, false);
                    Fx.cast(level, KaguneKind.RIZE, 44,
                            player.method_19538().method_1019(flat(player).method_1021(3.6)).method_1031(0, 0.7, 0),
                            player.method_36454(), 0, 0, 1.35F, 8);
                }
                case TSUKIYAMA -> cleave(player);
                case AYATO -> { if (!claw) AyatoMoves.twin(player, motion); }
                case NISHIKI -> { if (!claw) spin(player); }
                case TOUKA -> {
                    if (claw) return;
                    if (wingCut) ToukaMoves.twinVolley(player, motion);
                    else wings(player, 9F, 0);
                }
                default -> {
                }
            }
        });
    }

    /**
     * Base sound pitch by type. Charged heavies lower it by 0.1 and dashes raise it by 0.2.
     */
    private static float pitch(KaguneKind kind) {
        return switch (kind.type()) {
            case RINKAKU -> 0.75F;
            case UKAKU -> 1.3F;
            case KOUKAKU -> 0.9F;
            case BIKAKU -> 1.05F;
        };
    }

    /** a ground slam ahead of the player; a quake pushes away, otherwise targets bounce up */
    static void hammer(class_3222 player, float damage, double ahead, double radius, boolean quake) {
        class_3218 level = player.method_51469();
        class_243 center = player.method_19538().method_1019(flat(player).method_1021(ahead));
        // The particles use the block state one below the center's block position and spread half
        // the radius sideways. A quake shows 60 particles instead of 36.
        level.method_14199(new class_2388(class_2398.field_11217,
                level.method_8320(class_2338.method_49638(center).method_10074())), center.field_1352,
                center.field_1351 + 0.2, center.field_1350, quake ? 60 : 36, radius * 0.5, 0.2, radius * 0.5, 0.1);
        Abilities.ring(level, Abilities.color(player), center.method_1031(0, 0.12, 0), radius, 30);
        Fx.burstOnHit(level, Abilities.tint(Abilities.color(player)), center.method_1031(0, 0.6, 0),
                quake ? 3.4F : 2.6F);
        Abilities.sound(level, center, ModSounds.BODY_SLAM, 1.2F, quake ? 0.6F : 0.8F);
        Abilities.sound(level, center, ModSounds.BODY_SLAM, 1.0F, quake ? 0.8F : 1.0F);
        Impact.shake(player, quake ? 0.7F : 0.5F);
        for (class_1309 target : Abilities.around(player, center.method_1031(0, 0.6, 0), radius)) {
            // The result of hurt is not checked, so effects and knockback land even when no damage
            // was dealt.
            Abilities.hurt(player, player, target, damage, false);
            Abilities.blood(level, target);
            target.method_6092(new class_1293(class_1294.field_5909, 30, 2, false, false));
            // A quake pushes away from the center with lift 0.75; otherwise bounce lifts the
            // target by 0.62 scaled by its susceptibility.
            if (quake) Abilities.push(player, target, center, 0.45, 0.75);
            else bounce(target, 0.62);
            Impact.shake(target, 0.6F);
        }
    }

    private static void wings(class_3222 player, float damage, int shards) {
        class_3218 level = player.method_51469();
        class_243 center = player.method_19538().method_1031(0, 1, 0);
        Fx.slash(level, Abilities.tint(Abilities.color(player)), center, player.method_36454(), 70F, 7F);
        Abilities.sound(level, center, ModSounds.UKAKU_FLAP, 1.2F, 1.4F);
        Abilities.sound(level, center, ModSounds.UKAKU_SHARD_HIT, 1.1F, 1.1F);
        // Every target in a 3.2 block cone with angle value 80 is hurt and pushed; the hurt result
        // is not checked.
        for (class_1309 target : Abilities.cone(player, 3.2, 80)) {
            Abilities.hurt(player, player, target, damage, false);
            Abilities.push(player, target, player.method_19538(), 0.95, 0.3);
            Abilities.blood(level, target);
        }
        // shards fan out evenly around the look direction
        for (int i = 0; i < shards; i++) {
            Abilities.shard(player, (i - (shards - 1) * 0.5F) * 4F, 0F, 3.5F, 2.6F, 0.3F, 0);
        }
    }

    static void lance(class_3222 player) {
        // The default lance deals 9.
        lance(player, 9F);
    }

    static void lance(class_3222 player, float damage) {
        class_3218 level = player.method_51469();
        // The line runs from 0.25 below the eye to the look point 9 blocks out. Everything within
        // 0.8 of it is hurt and pushed.
        class_243 eye = player.method_33571().method_1031(0, -0.25, 0);
        class_243 end = Abilities.lookPoint(player, 9);
        Abilities.line(level, Abilities.color(player), eye, end, 0.3);
        Abilities.sound(level, player.method_19538(), ModSounds.SHARD, 1.3F, 0.8F);
        Abilities.sound(level, player.method_19538(), ModSounds.SHARD, 1.2F, 0.7F);
        for (class_1309 target : Abilities.along(player, eye, end, 0.8)) {
            Abilities.hurt(player, player, target, damage, false);
            Abilities.push(player, target, player.method_19538(), 0.7, 0.2);
            Abilities.blood(level, target);
        }
    }

    /**
     * A fixed 10 damage cone of 3.6 blocks with angle value 70. Each target also gets the effect
     * at amplifier 0 for 60 ticks.
     */
    private static void cleave(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 center = player.method_19538().method_1031(0, 1.1, 0);
        Fx.slash(level, Abilities.tint(Abilities.color(player)), center, player.method_36454(), 64F, 8.4F);
        Abilities.sound(level, center, ModSounds.KAGUNE_SWING, 1.4F, 0.6F);
        Abilities.sound(level, center, ModSounds.KAGUNE_HIT, 0.9F, 0.9F);
        for (class_1309 target : Abilities.cone(player, 3.6, 70)) {
            Abilities.hurt(player, player, target, 10F, false);
            target.method_6092(new class_1293(class_1294.field_5911, 60, 0));
            Abilities.push(player, target, player.method_19538(), 0.9, 0.25);
            Abilities.blood(level, target);
        }
    }

    private static void spin(class_3222 player) {
        class_3218 level = player.method_51469();
        // Size follows the stage for the player's level, not the current stage. A grow of 1.0
        // gives radius 4, damage 9.2 + 1.6 = 10.8 and a trip distance of 2.8.
        double grow = KaguneStage.forLevel(Kagune.data(player).getLevel()).length();
        double radius = 4.0 * grow;
        float damage = 9.2F + 1.6F * (float) grow;
        class_243 center = player.method_19538().method_1031(0, 0.9, 0);
        // Projectiles in the radius are cut before any target is hit.
        NishikiMoves.cutProjectiles(player, radius);
        boolean anyHit = false;
        for (class_1309 target : Abilities.around(player, center, radius)) {
            if (!Abilities.hurt(player, player, target, damage, true)) continue;
            anyHit = true;
            // targets close to the spin are tripped
            if (target.method_19538().method_1025(player.method_19538()) <= 2.8 * grow * (2.8 * grow)
                    && !Grabs.boss(target)) {
                NishikiMoves.trip(level, target, 45);
            }
            class_243 hitCenter = target.method_5829().method_1005();
            Fx.cast(level, KaguneKind.NISHIKI, 14, hitCenter, player.method_36454(), 0, 12F, 1.15F * (float) grow, 6);
            Fx.burst(level, 4780287, hitCenter, 0.9F);
            Abilities.push(player, target, player.method_19538(), 1.15, 0.3);
            Abilities.blood(level, target);
        }
        // A spin with no hit plays only a quieter, higher spin sound and no shake.
        if (anyHit) {
            Abilities.sound(level, center, ModSounds.NISHIKI_SPIN, 1.25F, 0.96F);
            Abilities.sound(level, center, ModSounds.NISHIKI_STRIKE, 1.05F, 1.0F);
            Impact.shake(player, 0.42F);
        } else {
            Abilities.sound(level, center, ModSounds.NISHIKI_SPIN, 0.95F, 1.06F);
        }
    }

    /** the sprinting heavy: a dash through targets, or the hook rush for rize, yamori and nishiki */
    private static void rush(class_3222 player, KaguneKind kind) {
        // These three kinds always leave for hookRush, so the rest of this method serves only
        // Tsukiyama, Ayato and Touka.
        if (kind == KaguneKind.RIZE || kind == KaguneKind.YAMORI || kind == KaguneKind.NISHIKI) {
            hookRush(player, kind);
            return;
        }
        class_3218 level = player.method_51469();
        KaguneMotion motion = switch (kind) {
            case YAMORI, RIZE, NISHIKI -> KaguneMotion.IMPALE;
            case TSUKIYAMA -> KaguneMotion.LUNGE;
            case AYATO, TOUKA -> KaguneMotion.DASH;
        };
        KaguneAttacks.recover(player, motion.duration());
        Kagune.broadcastMotion(player, motion);
        class_243 dir = flat(player);
        double speed = switch (kind) {
            case YAMORI -> 1.25;
            case TSUKIYAMA -> 1.6;
            case AYATO -> 1.8;
            case TOUKA -> 2.0;
            default -> 1.45;
        };
        float damage = switch (kind) {
            case YAMORI -> 10F;
            case RIZE -> 8F;
            case TSUKIYAMA -> 9F;
            case NISHIKI -> 7.5F;
            default -> 6.5F;
        };
        // The dash replaces the player's velocity with the flat look times speed, for example 2.0
        // for Touka, plus 0.18 upward.
        player.method_18800(dir.field_1352 * speed, 0.18, dir.field_1350 * speed);
        player.field_6037 = true;
        player.field_6017 = 0F;
        Abilities.sound(level, player.method_19538(), ModSounds.swing(kind), 1.2F, pitch(kind) + 0.2F);
        Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_DASH, 0.9F, 1.4F);
        // Entity numbers already struck. add returns false for a repeat, so each target is hit at
        // most once across the whole dash.
        IntSet hit = new IntOpenHashSet();
        boolean carry = kind == KaguneKind.RIZE || kind == KaguneKind.YAMORI;
        // each target is struck once during the dash
        Tasks.schedule(level, (l, age) -> {
            // The task ends once age passes 9 or the player stops being usable; until then it
            // sweeps every tick.
            if (!Abilities.usable(player) || age > 9) return true;
            // field_6017 is reset to 0 on each tick of the dash as well as at its start.
            player.field_6017 = 0F;
            // Each tick hits within 1.9 of a point 1.2 ahead along the dash and 0.9 up, so the
            // point moves with the player.
            class_243 at = player.method_19538().method_1031(0, 0.9, 0).method_1019(dir.method_1021(1.2));
            for (class_1309 target : Abilities.around(player, at, 1.9)) {
                if (!hit.add(target.method_5628())) continue;
                Abilities.hurt(player, player, target, damage, false);
                Abilities.blood(l, target);
                if (carry) Impact.launch(player, target, dir, speed * 0.95, 0.2);
                else Abilities.push(player, target, player.method_19538(), 0.8, 0.3);
                // Only Ukaku kinds draw a slash on each hit. Base Touka also marks the target.
                if (kind.type() == KaguneType.UKAKU) {
                    Fx.slash(l, Abilities.tint(Abilities.color(player)), target.method_5829().method_1005(),
                            player.method_36454(), 20F, 3F);
                    if (kind == KaguneKind.TOUKA && !Kagune.data(player).isKakujaActive()) {
                        ToukaMoves.mark(player, target, target.method_5829().method_1005());
                    }
                }
                Abilities.sound(l, target.method_19538(), ModSounds.KAGUNE_HIT, 1F, 0.7F);
            }
            return false;
        });
    }

    /** latches onto the aimed target or surface and reels the player toward it */
    private static void hookRush(class_3222 player, KaguneKind kind) {
        class_3218 level = player.method_51469();
        GhoulData data = Kagune.data(player);
        // The anchor is the aimed target's center. Otherwise it is the block hit by a ray along
        // the look for reach, and failing that, ground found by a 4 block downward ray from 1.5
        // above a point 0.9 * reach ahead.
        double reach = Kagune.hookReach(data);
        class_243 eye = player.method_33571();
        class_243 look = player.method_5720();
        class_1309 target = Abilities.aimed(player, reach);
        class_243 anchor = target != null ? target.method_5829().method_1005() : null;
        if (anchor == null) {
            class_239 hit = level.method_17742(new class_3959(eye, eye.method_1019(look.method_1021(reach)),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            if (hit.method_17783() != class_239.class_240.field_1333) {
                anchor = hit.method_17784();
            } else {
                // nothing in the look line: try the ground ahead
                class_243 ahead = player.method_19538().method_1019(flat(player).method_1021(reach * 0.9))
                        .method_1031(0, 1.5, 0);
                class_239 ground = level.method_17742(new class_3959(ahead, ahead.method_1031(0, -4, 0),
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                anchor = ground.method_17783() == class_239.class_240.field_1333 ? null : ground.method_17784();
            }
        }
        // Recovery is at least 18 ticks, matching how long the reel task can run.
        KaguneAttacks.recover(player, Math.max(KaguneMotion.GRAPPLE.duration(), 18));
        Kagune.broadcastMotion(player, KaguneMotion.GRAPPLE);
        Abilities.sound(level, player.method_19538(), ModSounds.swing(kind), 1.2F, pitch(kind) + 0.2F);
        // With no anchor, the player only hops forward at 0.7 and the recovery still applies.
        if (anchor == null) {
            class_243 dir = flat(player);
            player.method_18800(dir.field_1352 * 0.7, 0.1, dir.field_1350 * 0.7);
            player.field_6037 = true;
            return;
        }
        class_243 at = anchor;
        Kagune.broadcastHook(player, at, 18);
        float damage = switch (kind) {
            case YAMORI -> 10F;
            case RIZE -> 8F;
            default -> 7.5F;
        };
        // Nishiki pushes the target at arrival; the other two kinds launch it along the flat look.
        boolean carry = kind != KaguneKind.NISHIKI;
        Tasks.schedule(level, (l, age) -> {
            // The reel lasts until age 18 at most. field_6017 is reset every tick.
            if (!Abilities.usable(player) || age > 18) return true;
            player.field_6017 = 0F;
            // the hook lands
            if (age == 3) {
                if (target != null && target.method_5805()) {
                    Abilities.hurt(player, player, target, damage * 0.4F, false);
                    Abilities.blood(l, target);
                    target.method_6092(new class_1293(class_1294.field_5909, 30, 3, false, false));
                    Abilities.sound(l, target.method_19538(), ModSounds.KAGUNE_HIT, 1F, 0.7F);
                } else {
                    l.method_14199(new class_2388(class_2398.field_11217,
                            l.method_8320(class_2338.method_49638(at.method_1023(0, 0.05, 0)))), at.field_1352,
                            at.field_1351, at.field_1350, 14, 0.25, 0.1, 0.25, 0.15);
                    Abilities.sound(l, at, class_3417.field_15104, 1F, 0.8F);
                }
            }
            // The player starts moving only from tick 4, after the hook has landed.
            if (age < 4) return false;
            // A live target is chased at its current position. Otherwise the fixed anchor is used,
            // which is the target's center at cast time if it died.
            class_243 goal = target != null && target.method_5805() ? target.method_19538() : at;
            class_243 to = goal.method_1020(player.method_19538());
            // The player stops 1.4 short of a target and 0.6 short of a surface. The 1.4 still
            // applies after the target dies, because only the variable being null decides it.
            double left = to.method_1033() - (target != null ? 1.4 : 0.6);
            // Within 0.2 of the stop point the reel ends. The full strike lands only on a living
            // target before tick 18, and the player keeps 30% of the current velocity.
            if (left <= 0.2) {
                // arrived: strike the target if it is still there
                if (target != null && target.method_5805() && age < 18) {
                    Abilities.hurt(player, player, target, damage, false);
                    Abilities.blood(l, target);
                    class_243 forward = flat(player);
                    if (carry) Impact.launch(player, target, forward, 1.1, 0.2);
                    else Abilities.push(player, target, player.method_19538(), 0.9, 0.3);
                    Impact.shake(player, 0.3F);
                }
                player.method_18799(player.method_18798().method_1021(0.3));
                player.field_6037 = true;
                return true;
            }
            // Speed is 0.35 + 0.4 per block left, capped at 1.5. For example, 2 blocks left gives
            // 1.15, and 5 blocks gives 2.35, which is capped to 1.5.
            class_243 v = to.method_1029().method_1021(Math.min(1.5, 0.35 + left * 0.4));
            // A grounded player gets an extra 0.12 upward instead of 0.04, so the reel lifts off
            // the ground.
            player.method_18800(v.field_1352, v.field_1351 + (player.method_24828() ? 0.12 : 0.04), v.field_1350);
            player.field_6037 = true;
            return false;
        });
    }

    /** the sneaking heavy: lifts the targets ahead into the air */
    private static void launcher(class_3222 player, KaguneKind kind) {
        class_3218 level = player.method_51469();
        KaguneAttacks.recover(player, KaguneMotion.LAUNCH.duration());
        Kagune.broadcastMotion(player, KaguneMotion.LAUNCH);
        Abilities.sound(level, player.method_19538(), ModSounds.KAGUNE_HEAVY, 1F, pitch(kind) + 0.15F);
        Tasks.later(level, KaguneMotion.LAUNCH.impact(), () -> {
            if (!Abilities.usable(player)) return;
            // Ukaku kinds aim at 3.0 blocks, the rest at 3.8.
            double reach = kind.type() == KaguneType.UKAKU ? 3.0 : 3.8;
            class_1309 first = Abilities.aimed(player, reach);
            // The lift centers on the aimed target's feet, or 2 blocks ahead when nothing is
            // aimed. Everything within 1.75 of a spot 0.8 above is struck.
            class_243 center = first != null ? first.method_19538()
                    : player.method_19538().method_1019(flat(player).method_1021(2.0));
            boolean anyHit = false;
            for (class_1309 target : Abilities.around(player, center.method_1031(0, 0.8, 0), 1.75)) {
                // Only targets that hurt accepts are lifted, and they decide whether the slash or
                // the whiff plays.
                if (Abilities.hurt(player, player, target, 6.5F, false)) {
                    anyHit = true;
                    Abilities.blood(level, target);
                    suspend(target, 1.0);
                }
            }
            if (anyHit) {
                Fx.slash(level, Abilities.tint(Abilities.color(player)), center.method_1031(0, 0.8, 0),
                        player.method_36454(), 88F, 3.6F);
                Abilities.sound(level, center, ModSounds.KAGUNE_HEAVY, 1.1F, 0.7F);
                Impact.shake(player, 0.3F);
            } else {
                AbilityFx.whiff(player, 0.92F);
            }
        });
    }

    /** lifts a target by its knockback susceptibility and slows its fall for a while */
    static void suspend(class_1309 target, double lift) {
        // The susceptibility is 1 minus the target's attribute value. An attribute of 0.6 leaves
        // 0.4, so a lift of 1.0 becomes 0.4 upward.
        double gives = 1.0 - target.method_45325(class_5134.field_23718);
        // Targets with 0.05 or less left are not moved at all and get no slowed fall.
        if (gives <= 0.05) return;
        // 20% of the horizontal velocity is kept and the vertical velocity is replaced.
        target.method_18800(target.method_18798().field_1352 * 0.2, lift * gives,
                target.method_18798().field_1350 * 0.2);
        target.field_6037 = true;
        target.field_6007 = true;
        // The slowed fall is scheduled only when the target's level is a class_3218.
        if (target.method_37908() instanceof class_3218 level) {
            Tasks.schedule(level, (l, age) -> {
                // The float lasts at most 34 ticks. It stops early when the target dies, or once
                // it touches ground after tick 4; the delay lets it leave the ground first.
                if (!target.method_5805() || age > 34 || (age > 4 && target.method_24828())) return true;
                class_243 v = target.method_18798();
                // Any fall faster than 0.06 per tick is clamped to 0.06, and the horizontal speed
                // is damped by 0.8 each time.
                if (v.field_1351 < -0.06) {
                    target.method_18800(v.field_1352 * 0.8, -0.06, v.field_1350 * 0.8);
                    target.field_6037 = true;
                }
                target.field_6017 = 0F;
                return false;
            });
        }
    }

    private static void bounce(class_1309 target, double lift) {
        double gives = 1.0 - target.method_45325(class_5134.field_23718);
        if (gives <= 0.05) return;
        // Same susceptibility rule as suspend, but all horizontal velocity is dropped and there is
        // no slowed fall.
        target.method_18800(0, lift * gives, 0);
        target.field_6037 = true;
        target.field_6007 = true;
    }

    /** the horizontal look direction, falling back to the yaw when looking straight up or down */
    static class_243 flat(class_3222 player) {
        class_243 look = player.method_5720();
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        // A squared length under 0.0001 means a horizontal length under 0.01. In that case
        // method_1030 builds the direction from 0 and the player's method_36454 value; otherwise
        // the flat look is normalized to length 1.
        return flat.method_1027() < 0.0001 ? class_243.method_1030(0F, player.method_36454()) : flat.method_1029();
    }
}
