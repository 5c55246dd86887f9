package com.bratavo.ghoul;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.network.CooldownPayload;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_8103;

/** Ghoul manoeuvres: dodges, regeneration, parries, blocks and parkour feedback. */
public final class Manoeuvres {
    /** Cooldown of a plain dodge (ticks). */
    public static final int DODGE_COOLDOWN = 36;
    /** Grace window of a dodge (ticks). */
    public static final int DODGE_GRACE = 7;
    /** Regeneration cooldown (ticks). */
    public static final int REGEN_COOLDOWN = 200;
    /** Cooldown slot id of regeneration. */
    public static final int REGEN_SLOT = 120;

    /** How long a regeneration runs (ticks). */
    public static final int REGEN_TICKS_SHOWN = 60;

    private static final int REGEN_TICKS = 60;
    private static final float REGEN_RC = 3.0f;
    private static final float REGEN_HEAL = 1.5f;
    /** Upward speed of a push-up from the ground, and its minimum in the air. */
    public static final double PUSH_UP = 1.08;
    public static final double PUSH_UP_AIR = 0.72;

    /** Share of the damage a block absorbs: Koukaku guards best. */
    public static final float GUARD_KOUKAKU = 0.8f;
    public static final float GUARD = 0.6f;
    /** RC cost of a block, as a fraction of the damage it absorbs. */
    public static final float GUARD_RC = 0.8f;
    /** A blow at or above this share of max health breaks the guard. */
    public static final float HEAVY = 0.35f;

    /** How long a broken guard stays down (ticks). */
    public static final int BROKEN_TICKS = 40;

    private Manoeuvres() {}

    /** The dash. Forward (or a still tap) lunges; strafing sidesteps either way. */
    public static boolean dodge(class_3222 player, int strafe, int forward) {
        GhoulData d = Kagune.data(player);
        long now = player.method_37908().method_8510();
        if (!player.method_5805() || player.method_7325() || player.method_5765()
                || !(d.isGhoul() || d.isCcgMember()) || now < d.dodgeReadyAt()) return false;

        // Ground or wall; ghouls may also dodge in the air.
        boolean rail = player.method_24828()
                || Traversal.wall(player, 0.52) != null
                || d.isGhoul();
        if (!rail) return false;
        // Each axis is kept to -1, 0 or 1, so a diagonal input still adds only one unit per axis
        // before the direction is normalised.
        strafe = class_3532.method_15340(strafe, -1, 1);
        forward = class_3532.method_15340(forward, -1, 1);

        // While the kakuja is still growing, every dodge is refused, even the plain one below.
        boolean kaguneBusy = d.isKakujaActive() && Kagune.kakujaGrowing(player);
        if (kaguneBusy) return false;
        // Nishiki's kakuja kick needs a direction; a still tap falls through to the push-up below.
        if (d.getKind() == KaguneKind.NISHIKI && d.isKakujaActive() && (strafe != 0 || forward != 0)) {
            float yaw = player.method_36454() * (float) (Math.PI / 180.0);
            class_243 look = new class_243(-class_3532.method_15374(yaw), 0.0, class_3532.method_15362(yaw));
            class_243 side = new class_243(class_3532.method_15362(yaw), 0.0, class_3532.method_15374(yaw));
            class_243 dir = look.method_1021(forward).method_1019(side.method_1021(strafe)).method_1029();
            // Grounded: a slide-kick; airborne: a kick step.
            boolean slidekick = player.method_24828();
            double hSpeed = slidekick ? 1.38 : 1.05;
            // In the air the kick keeps any faster upward speed already under way, with 0.1 as the
            // floor.
            double vY = slidekick ? 0.22 : Math.max(0.1, player.method_18798().field_1351);
            player.method_18800(dir.field_1352 * hSpeed, vY, dir.field_1350 * hSpeed);
            player.field_6037 = true;
            player.field_6017 = 0.0F;
            player.method_7322(1.0F);
            // Kakuja moves use a fixed 24-tick cooldown instead of DODGE_COOLDOWN, so they come
            // back 12 ticks sooner.
            d.setDodge(now + DODGE_GRACE, now + 24);
            // Pure strafe right (strafe > 0) maps to SIDESTEP_LEFT and strafe < 0 to
            // SIDESTEP_RIGHT; any forward or back input picks DASH or DODGE.
            Kagune.broadcastMotion(player, strafe > 0 && forward == 0
                    ? KaguneMotion.SIDESTEP_LEFT
                    : strafe < 0 && forward == 0 ? KaguneMotion.SIDESTEP_RIGHT
                    : forward > 0 ? KaguneMotion.DASH
                    : KaguneMotion.DODGE);
            class_3218 level = player.method_51469();
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    slidekick ? ModSounds.NISHIKI_KICK_SLIDE : ModSounds.NISHIKI_KICK_STEP,
                    class_3419.field_15248, 0.8F, slidekick ? 1.15F : 1.05F);
            return true;
        }
        // Unlike Nishiki and Ayato, Touka's bound is not gated on input, so a still tap also
        // bounds instead of pushing up.
        if (d.getKind() == KaguneKind.TOUKA && d.isKakujaActive()) {
            class_243 look = class_243.method_1030(0.0F, player.method_36454());
            // Kakuja bound, launched two ticks after the motion starts.
            class_243 dir = look.method_1021(forward)
                    .method_1031(look.field_1350 * strafe, 0.0, -look.field_1352 * strafe).method_1029();
            class_3218 level = player.method_51469();
            // Grounded is sampled now, not when the delayed launch runs, so speeds match the state
            // at the key press.
            boolean grounded = player.method_24828();
            // The grace window and cooldown start at the press, not at the delayed launch two
            // ticks later.
            d.setDodge(now + DODGE_GRACE, now + 24);
            Kagune.broadcastMotion(player, KaguneMotion.TOUKA_BOUND);
            Tasks.later(level, 2, () -> {
                // The player may have left the level or the kakuja in the meantime.
                if (!Abilities.usable(player) || player.method_37908() != level
                        || !d.isKakujaActive() || d.getKind() != KaguneKind.TOUKA) return;
                KakujaAbilities.drive(player, dir, grounded ? 1.08 : 0.80, grounded ? 0.86 : 0.56);
                Abilities.sound(level, player.method_19538(), ModSounds.TOUKA_KAKUJA_HOP, 0.85F, 1.18F);
                player.method_7322(1.2F);
            });
            return true;
        }
        // Ayato's bound mainly drives horizontally (vertical 0.14 grounded, 0.22 airborne); with
        // no input a still tap pushes up instead.
        if (d.getKind() == KaguneKind.AYATO && d.isKakujaActive() && (strafe != 0 || forward != 0)) {
            class_243 look = class_243.method_1030(0.0F, player.method_36454());
            class_243 dir = look.method_1021(forward)
                    .method_1031(look.field_1350 * strafe, 0.0, -look.field_1352 * strafe).method_1029();
            class_3218 level = player.method_51469();
            boolean grounded = player.method_24828();
            d.setDodge(now + DODGE_GRACE, now + 24);
            Kagune.broadcastMotion(player, KaguneMotion.AYATO_K_BOUND);
            Tasks.later(level, 2, () -> {
                if (!Abilities.usable(player) || player.method_37908() != level
                        || !d.isKakujaActive() || d.getKind() != KaguneKind.AYATO) return;
                KakujaAbilities.drive(player, dir, grounded ? 1.15 : 0.85, grounded ? 0.14 : 0.22);
                Abilities.sound(level, player.method_19538(), ModSounds.AYATO_KAKUJA_SWING, 0.6F, 1.25F);
                player.method_7322(1.2F);
            });
            return true;
        }
        // A still tap with the kagune or kakuja out pushes up instead.
        if (strafe == 0 && forward == 0 && d.isGhoul()
                && (d.isKaguneActive() || d.isKakujaActive())) {
            return pushUp(player, d, now);
        }
        // Non-ghouls, and ghouls without kagune or kakuja out, get a forward lunge from a still
        // tap.
        if (strafe == 0 && forward == 0) forward = 1; // bare tap lunges.
        float yaw = player.method_36454() * (float) (Math.PI / 180.0);
        class_243 look = new class_243(-class_3532.method_15374(yaw), 0.0, class_3532.method_15362(yaw));
        class_243 side = new class_243(class_3532.method_15362(yaw), 0.0, class_3532.method_15374(yaw));
        class_243 dir = look.method_1021(forward).method_1019(side.method_1021(strafe)).method_1029();

        // Speed tiers: ghoul with kagune 1.4, ghoul without 1.05, CCG member 0.85.
        boolean committed = d.isGhoul() && d.isKaguneActive();
        double hSpeed = committed ? 1.4 : d.isGhoul() ? 1.05 : 0.85;
        // On the ground the lift is fixed; in the air the current upward speed is kept, with 0.08
        // as the floor, so a dash never cancels a rising jump.
        double vY = player.method_24828() ? (committed ? 0.30 : 0.20)
                : Math.max(0.08, player.method_18798().field_1351);
        player.method_18800(dir.field_1352 * hSpeed, vY, dir.field_1350 * hSpeed);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        player.method_7322(1.2F);
        // Grace ends 7 ticks after the press and the next dodge is allowed after 36.
        d.setDodge(now + DODGE_GRACE, now + DODGE_COOLDOWN);
        Kagune.broadcastMotion(player, strafe > 0 && forward == 0
                ? KaguneMotion.SIDESTEP_LEFT
                : strafe < 0 && forward == 0 ? KaguneMotion.SIDESTEP_RIGHT
                : committed && forward > 0 ? KaguneMotion.DASH
                : KaguneMotion.DODGE);

        class_3218 level = player.method_51469();
        if (committed) {
            class_3414 swing = ModSounds.swing(d.getKind());
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), swing,
                    class_3419.field_15248, 1.2F, 1.15F);
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.KAGUNE_HEAVY, class_3419.field_15248, 0.85F, 1.35F);
            // The mask keeps only the low 24 bits of the glow colour, dropping the top byte.
            Fx.burst(level, d.getKind().glowColor() & 0xFFFFFF,
                    player.method_19538().method_1031(0.0, 0.2, 0.0), 1.0F);
        } else {
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.KAGUNE_SWING, class_3419.field_15248, 0.7F, 1.7F);
        }
        level.method_14199(class_2398.field_11204, player.method_23317(), player.method_23318() + 0.1,
                player.method_23321(), 8, 0.25, 0.05, 0.25, 0.04);
        return true;
    }


    /** Push-up: launches the player upward, keeping a little of the horizontal speed. */
    private static boolean pushUp(class_3222 player, GhoulData d, long now) {
        class_243 v = player.method_18798();
        // From the ground the launch is always 1.08; in the air it is at least 0.72 but keeps a
        // faster rise already under way.
        double vY = player.method_24828() ? PUSH_UP : Math.max(PUSH_UP_AIR, v.field_1351);
        // Example: horizontal speed 0.8 becomes 0.28.
        player.method_18800(v.field_1352 * 0.35, vY, v.field_1350 * 0.35);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        player.method_7322(1.2F);
        // A push-up shares the plain dodge's grace and cooldown.
        d.setDodge(now + DODGE_GRACE, now + DODGE_COOLDOWN);
        Kagune.broadcastMotion(player, KaguneMotion.VAULT);
        class_3218 level = player.method_51469();
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.swing(d.getKind()), class_3419.field_15248, 1.1F, 0.85F);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.KAGUNE_HEAVY, class_3419.field_15248, 0.8F, 1.1F);
        level.method_14199(class_2398.field_11204, player.method_23317(), player.method_23318() + 0.05,
                player.method_23321(), 14, 0.45, 0.02, 0.45, 0.06);
        class_2680 under = level.method_8320(player.method_24515().method_10074());
        if (!under.method_26215()) {
            level.method_14199(new class_2388(class_2398.field_11217, under),
                    player.method_23317(), player.method_23318() + 0.05, player.method_23321(),
                    18, 0.4, 0.02, 0.4, 0.15);
        }
        return true;
    }

    /** Is the player still inside a dodge's grace window? */
    public static boolean dodging(class_3222 player) {
        // The window is exclusive: with dodgeUntil at 107, tick 106 still dodges and tick 107 does
        // not.
        return player.method_37908().method_8510() < Kagune.data(player).dodgeUntil();
    }

    /** Regeneration — spends RC to heal over a few seconds. */
    public static boolean regenerate(class_3222 player) {
        GhoulData d = Kagune.data(player);
        long now = player.method_37908().method_8510();
        if (!player.method_5805() || player.method_7325() || !d.isGhoul() || now < d.regenReadyAt()) return false;
        // Regeneration can't start at full health.
        if (player.method_6032() >= player.method_6063()) return false;
        // Regeneration needs RC unless the player's RC is free.
        if (d.getRc() < REGEN_RC && !Kagune.freeRc(player)) {
            Kagune.hint(player, "message.bratavo.no_rc");
            return false;
        }
        d.setRegen(now + REGEN_TICKS, now + REGEN_COOLDOWN);
        // Tells the client to show the 200-tick cooldown in slot 120.
        ServerPlayNetworking.send(player, new CooldownPayload(REGEN_SLOT, REGEN_COOLDOWN));
        Kagune.broadcastMotion(player, KaguneMotion.REGEN);
        class_3218 level = player.method_51469();
        // A heartbeat opens the channel.
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.HEARTBEAT, class_3419.field_15248, 1.2F, 1.2F);
        // Rinkaku heals 1.5 times as much per pulse.
        float share = d.getType() == KaguneType.RINKAKU ? 1.5F : 1.0f;
        // Every exit path clears the regen state before returning true; false keeps the task
        // running the next tick.
        Tasks.schedule(level, (lvl, age) -> {
            GhoulData dd = Kagune.data(player);
            // The channel ends on death, a level change, the end of the window or full health.
            if (!player.method_5805() || player.method_37908() != lvl || lvl.method_8510() >= dd.regenUntil()
                    || player.method_6032() >= player.method_6063()) {
                dd.stopRegen();
                return true;
            }
            // Slowed while mending.
            player.method_6092(new class_1293(class_1294.field_5909, 6, 2, false, false, false));
            if (age % 5 == 0) {
                // A pulse costs REGEN_RC (3) RC every fifth tick, so a full 60-tick channel costs
                // about 36 RC.
                if (!Kagune.freeRc(player) && !dd.tryConsumeRc(REGEN_RC)) { // an empty tank ends regen; free-RC players mend for nothing
                    dd.stopRegen();
                    return true;
                }
                // A kagune wound slows the mending.
                float slow = dd.kaguneWound(lvl.method_8510()) ? 0.6F : 1.0F;
                // Density mends harder (+50% per level).
                GhoulEvents.mend(player, dd, REGEN_HEAL * share * slow * (1f + 0.5f * dd.density()));
                lvl.method_14199(Kagune.dust(dd.getKind().glowColor(), 1.0F),
                        player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                        8, 0.35, 0.5, 0.35, 0.0);
            }
            if (age % 20 == 10) { // A heartbeat every second.
                lvl.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.HEARTBEAT, class_3419.field_15248, 1.0F, 1.2F);
            }
            return false;
        });
        return true;
    }

    /** Deflect window, in ticks. Read live from config. */
    public static int parryTicks() { return KaguneConfig.get().combat.parryTicks; }

    /** Raise a deflect stance; a hit landing inside the window is parried. */
    public static boolean parry(class_3222 player) {
        GhoulData d = Kagune.data(player);
        long now = player.method_37908().method_8510();
        if (!player.method_5805() || !d.isGhoul() || !d.isKaguneActive() || d.guardBroken(now)
                || now < d.parryReadyAt()) return false;
        // The miss cooldown is charged as soon as the parry is raised; a successful parry clears
        // it.
        int miss = KaguneConfig.get().combat.parryMissCooldown; // cooldown if nothing gets parried
        d.setBlockFrom(now); // the deflect window starts here
        // Example: parryTicks 5 raised at tick 100 blocks through tick 105, and parried() accepts
        // hits at ticks 100 to 105.
        d.setBlockUntil(now + parryTicks() + 1L);
        d.setParryReadyAt(now + miss);
        // Slot 102 is the parry cooldown shown on the client; parried() resets the same slot.
        ServerPlayNetworking.send(player, new CooldownPayload(102, miss));
        Kagune.broadcastMotion(player, KaguneMotion.BLOCK);
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.KAGUNE_SWING, class_3419.field_15248, 0.9F, 1.3F);
        return true;
    }

    /** Resolve a landed hit against a parrying ghoul. Returns true if parried (attack blocked). */
    public static boolean parried(class_3222 player, class_1282 src) {
        GhoulData d = Kagune.data(player);
        long now = player.method_37908().method_8510();
        // Hits without a living attacker, self-hits and hits from behind are never parried; they
        // fall through to the normal guard.
        if (!d.isGhoul() || !d.isKaguneActive() || !d.isBlocking(now)
                || now - d.blockFrom() > parryTicks() // outside the window — the guard must hit
                || !(src.method_5529() instanceof class_1309 attacker)
                || attacker == player || src.method_48789(class_8103.field_42242)
                || Abilities.behind(attacker, player)) return false; // blind to the back
        class_3218 level = player.method_51469();
        boolean tsukiyama = d.getKind() == KaguneKind.TSUKIYAMA;
        // An attacker within 7 blocks is shoved back and stunned.
        if (attacker.method_5858(player) < 49.0) {
            // Tsukiyama's shove is much weaker (0.15 against 0.9) because a riposte follows.
            Impact.launch(player, attacker,
                    attacker.method_19538().method_1020(player.method_19538()),
                    tsukiyama ? 0.15 : 0.9, tsukiyama ? 0.05 : 0.25);
            int stun = KaguneConfig.get().combat.parryStun;
            attacker.method_6092(new class_1293(class_1294.field_5909, stun, 3, false, false));
            attacker.method_6092(new class_1293(class_1294.field_5911, stun, 1, false, false));
        }
        if (attacker instanceof GhoulEntity g && g.isSparring()) g.recordSparringParry();
        // Deflect spark at your guard.
        int glow = d.getKind().glowColor();
        Fx.burst(level, glow & 0xFFFFFF, player.method_19538()
                        .method_1019(player.method_5720().method_1021(0.8)).method_1031(0.0, 1.2, 0.0), 1.6f);
        // Tsukiyama ripostes; everyone else plays the parry motion.
        if (tsukiyama) TsukiyamaMoves.riposte(player, attacker);
        else Kagune.broadcastMotion(player, KaguneMotion.PARRY);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.PARRY, class_3419.field_15248, 1.1F, 0.95F + level.field_9229.method_43057() * 0.1F);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.guard(d), class_3419.field_15248, 0.7F, 1.15F);
        Impact.shake(player, 0.3f);
        // RIPOSTE: a window opens for the counter.
        d.setRiposteUntil(now + KaguneConfig.get().combat.riposteTicks);
        // A successful parry clears the miss cooldown set in parry().
        d.setParryReadyAt(now); // a successful parry is ready again at once
        ServerPlayNetworking.send(player, new CooldownPayload(102, 0)); // ready early
        player.method_7353(class_2561.method_43471("message.bratavo.parry")
                .method_27692(class_124.field_1061), true);
        return true;
    }

    /** The riposte bonus. Read live from config. */
    public static float riposte() { return KaguneConfig.get().combat.riposte; }

    /** Returns the damage left after blocking (unchanged if the hit isn't blocked). */
    public static float guarded(class_3222 player, class_1282 src, float amount) {
        GhoulData d = Kagune.data(player);
        long now = player.method_37908().method_8510();
        if (!d.isGhoul() || !d.isKaguneActive() || !d.isBlocking(now)) return amount;
        // Damage carrying the first tag but not the second, or arriving from outside the front
        // arc, passes the guard in full.
        if ((src.method_48789(class_8103.field_42241) && !src.method_48789(class_8103.field_42247))
                || !inFront(player, src)) return amount;
        class_3218 level = player.method_51469();
        float eff = d.getType() == KaguneType.KOUKAKU ? GUARD_KOUKAKU : GUARD;
        // Example: a 10-damage hit on a plain guard costs 10 * 0.6 * 0.8 = 4.8 RC and lets 4
        // through; Koukaku pays 6.4 and takes 2.
        float rc = amount * eff * GUARD_RC;
        // A heavy blow or one the RC reserve can't pay for breaks the guard.
        if (amount >= player.method_6063() * HEAVY || d.getRc() < rc) {
            // Ending the block now means later hits in this window are not guarded.
            d.setBlockUntil(now);
            d.setGuardBrokenUntil(now + BROKEN_TICKS);
            player.method_6092(new class_1293(class_1294.field_5909, 30, 3, false, false));
            player.method_6092(new class_1293(class_1294.field_5911, 30, 1, false, false));
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.GUARD_BREAK, class_3419.field_15248, 1.1F, 1.0F);
            Kagune.broadcastMotion(player, KaguneMotion.GUARD_BREAK);
            Impact.shake(player, 0.45f);
            player.method_7353(class_2561.method_43471("message.bratavo.guard_broken")
                    .method_27692(class_124.field_1079), true);
            // A broken guard still shaves 15% off the blow that broke it.
            return amount * 0.85F;
        }
        // Rize can counter a hit landing within 6 ticks of raising her guard.
        if (d.getKind() == KaguneKind.RIZE
                && !d.isKakujaActive() && now - d.blockShownAt() <= 6L
                && RizeMoves.counter(player, src)) return 0.0f;
        // Rize's kakuja may take the hit on its own.
        if (d.getKind() == KaguneKind.RIZE && d.isKakujaActive()
                && RizeKakuja.guards(player, src, amount)) return 0.0f;
        // RC is only charged once no break, counter or kakuja guard has taken the hit.
        d.addRc(-rc);
        Kagune.broadcastMotion(player, KaguneMotion.GUARD_HIT);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.guard(d), class_3419.field_15248, 1.0F, 0.9F + level.field_9229.method_43057() * 0.2F);
        Impact.shake(player, 0.12f);
        return amount * (1.0f - eff);
    }

    /** Was the incoming hit from in front of the player's look? Uses the direct source's
     *  position, or the damage position, projected on the ground plane. */
    static boolean inFront(class_3222 player, class_1282 src) {
        class_243 from = src.method_5526() != null ? src.method_5526().method_19538()
                : src.method_5510();
        if (from == null) return false;
        class_243 to = from.method_1020(player.method_19538());
        to = new class_243(to.field_1352, 0.0, to.field_1350);
        // A source within 0.01 blocks horizontally, such as one straight overhead, has no usable
        // direction.
        if (to.method_1027() < 1.0e-4) return true; // point blank counts as in front
        class_243 look = class_243.method_1030(0.0F, player.method_36454());
        // A dot product above 0.2 is roughly within 78 degrees of the look on either side.
        return look.method_1026(to.method_1029()) > 0.2;
    }

    /** Kakuja leap, handled by YamoriMoves. */
    public static void kakujaLeap(class_3222 player) {
        YamoriMoves.leap(player);
    }

    // Tick of each player's last wall run or vault, to space their effects out.
    private static final Map<UUID, Long> MOVED_AT = new HashMap<>();
    private static final int MOVE_GAP = 6; // ticks

    /** Drop a player's movement ledger. */
    public static void forget(class_3222 player) {
        MOVED_AT.remove(player.method_5667());
    }

    /** Does the player's box, widened by half a block and raised slightly, touch any block? */
    private static boolean byWall(class_3222 player) {
        class_238 box = player.method_5829().method_1009(0.5, 0.0, 0.5).method_35580(0.0, 0.15, 0.0);
        return !player.method_37908().method_8587(player, box);
    }

    /** Parkour kind codes: 2 wall run, 3 vault, 4 ledge catch. */
    public static void moved(class_3222 player, int kind) {
        GhoulData d = Kagune.data(player);
        if (!d.isGhoul() || !player.method_5805()) return;
        class_3218 level = player.method_51469();
        // Wall kinds only count when the player really is at a wall.
        if ((kind == 2 || kind == 4) && !byWall(player)) return;
        // Space out wall runs and vaults.
        if (kind == 2 || kind == 3) {
            long now = level.method_8510();
            Long prev = MOVED_AT.get(player.method_5667());
            // Example: a move at tick 100 blocks kinds 2 and 3 through tick 105; tick 106 passes.
            // A clock that went backwards passes too.
            if (prev != null && now - prev < MOVE_GAP && now >= prev) return; // clock regressions pass
            MOVED_AT.put(player.method_5667(), now);
        }
        switch (kind) {
            case 2 -> { // a stride on a wall
                player.field_6017 = 0.0F;
                level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14658, class_3419.field_15248, 0.9F, 0.8F);
                level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.KAGUNE_SWING, class_3419.field_15248, 0.5F, 1.5F);
                level.method_14199(class_2398.field_11204, player.method_23317(), player.method_23318() + 0.3,
                        player.method_23321(), 5, 0.2, 0.2, 0.2, 0.02);
                Kagune.broadcastMotion(player, KaguneMotion.DASH);
            }
            case 3 -> { // a vault
                Kagune.broadcastMotion(player, KaguneMotion.VAULT);
                level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.KAGUNE_SWING, class_3419.field_15248, 0.7F, 0.9F);
                level.method_14199(class_2398.field_11204, player.method_23317(), player.method_23318(),
                        player.method_23321(), 4, 0.25, 0.05, 0.25, 0.03);
            }
            case 4 -> // catching a ledge
                player.field_6017 = Math.min(player.field_6017, 2.0F);
            default -> { }
        }
    }

    /** Hold to keep the block raised; while it is up, blocked hits are reduced. */
    public static void block(class_3222 player) {
        GhoulData d = Kagune.data(player);
        if (!player.method_5805() || !d.isGhoul() || !d.isKaguneActive()) return;
        long now = player.method_37908().method_8510();
        if (d.guardBroken(now)) return; // no guard while it is broken
        boolean start = !d.isBlocking(now);
        // Backdate blockFrom so a held block does not count as a parry.
        if (start) d.setBlockFrom(now - parryTicks() - 1L);
        // Each call holds the guard for 9 ticks, so it drops unless block() keeps being called.
        d.setBlockUntil(now + 9);
        d.setGuardUntil(now + 9); // the raised guard also knocks a close attacker back
        // Slowed while blocking.
        player.method_6092(new class_1293(class_1294.field_5909, 9, 1, false, false, false));
        Kagune.broadcastMotion(player, KaguneMotion.BLOCK);
        if (start) {
            // Only the start of a fresh block resets the moment Rize's 6-tick counter window is
            // measured from.
            d.setBlockShownAt(now); // when the guard was raised
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(),
                    player.method_23321(), ModSounds.GUARD_RAISE, class_3419.field_15248, 0.8F, 1.0F);
        }
    }

    /** Stop the regeneration channel. */
    public static void interrupted(class_3222 player) {
        Kagune.data(player).stopRegen();
    }
}
