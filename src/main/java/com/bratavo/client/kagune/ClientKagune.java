package com.bratavo.client.kagune;

import com.bratavo.client.Perf;
import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.mask.KakujaMotion;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneType;
import com.bratavo.ghoul.KakujaSit;
import com.bratavo.ghoul.MoveTiming;
import com.bratavo.ghoul.RizeKakuja;
import com.bratavo.ghoul.Species;
import com.bratavo.network.KaguneHookPayload;
import com.bratavo.network.KaguneMotionPayload;
import com.bratavo.network.KaguneSpearPayload;
import com.bratavo.network.KaguneStatePayload;
import com.bratavo.network.ManoeuvrePayload;
import com.bratavo.registry.ModAttachments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_2199;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2304;
import net.minecraft.class_2323;
import net.minecraft.class_2331;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2401;
import net.minecraft.class_243;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side view of every kagune-bearing entity's visual state, plus the local player's
 * kagune input handling.
 */
@Environment(EnvType.CLIENT)
public final class ClientKagune {
    /** Ticks a kagune visual may go without its entity before it is dropped. */
    private static final int MISSING_GRACE_TICKS = 100;
    private static final Map<Integer, KaguneVisual> VISUALS = new HashMap<>();
    private static class_638 lastLevel;

    private ClientKagune() {
    }

    /** The visual for an entity, or null. */
    public static @Nullable KaguneVisual get(int entityId) {
        return VISUALS.get(entityId);
    }

    // Reused by kinds(): cleared and refilled on every call instead of allocating a new set.
    private static final Set<String> KINDS = new HashSet<>();
    /** World time before which the next left-click blow is throttled. */
    private static long nextBlowAt;

    /**
     * Kind ids and model ids of the local ghoul and every tracked visual. The returned set is
     * reused across calls -- callers must not retain or mutate it.
     */
    public static Set<String> kinds() {
        // Clearing first keeps kinds from a previous call from leaking into this result.
        KINDS.clear();
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            GhoulData self = mc.field_1724.getAttached(ModAttachments.GHOUL);
            if (self != null && self.isGhoul() && self.getKind() != null) {
                KINDS.add(self.getKind().id());
                KINDS.add(KaguneMount.modelOf(self.getKind()));
            }
        }
        for (KaguneVisual v : VISUALS.values()) {
            if (v.kind != null) {
                KINDS.add(v.kind.id());
                KINDS.add(KaguneMount.modelOf(v.kind));
            }
        }
        return KINDS;
    }

    /**
     * The culling reach of an entity's kagune, scaled by the bearer's kagune scale for
     * bearers. 0 = no kagune visual.
     */
    public static float cullReach(class_1297 entity) {
        KaguneVisual visual = VISUALS.get(entity.method_5628());
        if (visual == null) {
            return 0f;
        }
        float reach = visual.cullReach();
        if (visual.kakuja) {
            // Per-kind floor for kakuja forms: Ayato 8 blocks, Rize 9, others 3.
            reach = Math.max(reach,
                    visual.kind == KaguneKind.AYATO ? 8f
                            : visual.kind == KaguneKind.RIZE ? 9f : 3f);
            // ...and out to the hook anchor, so a hooked kagune is not culled while attached.
            class_243 anchor = visual.hookedAt();
            if (anchor != null) {
                // Reach extends 2 blocks past the anchor. An anchor 12 blocks away gives a reach
                // of at least 14.
                reach = Math.max(reach, (float) anchor.method_1022(entity.method_19538()) + 2f);
            }
        }
        // Only a positive reach is scaled, and never by less than 1. Reach 3 with scale 2.5 gives
        // 7.5, while scale 0.5 leaves it at 3.
        return reach > 0f && entity instanceof KaguneBearer bearer
                ? reach * Math.max(1f, bearer.kaguneScale()) : reach;
    }

    /** Whether this player's melee strikes with their kagune (the kagune is out). */
    public static boolean strikesWithKagune(class_1657 player) {
        KaguneVisual visual = VISUALS.get(player.method_5628());
        return visual != null && visual.active;
    }

    /** Updates the visual for an entity from an incoming state packet. */
    public static void onState(KaguneStatePayload payload) {
        // Only a state packet creates a visual. Spear and hook packets for an entity without one
        // are ignored.
        KaguneVisual visual = VISUALS.computeIfAbsent(payload.entityId(), id -> new KaguneVisual());
        visual.species = Species.byOrdinal(payload.species());
        visual.kind = KaguneKind.byOrdinal(payload.kagune());
        visual.level = payload.level();
        visual.ownStage = payload.stage();
        visual.active = payload.active();
        visual.kakugan = payload.kakugan();
        visual.kakuja = payload.kakuja();
        visual.phase = payload.phase();
        visual.lance = payload.lance();
        visual.impale = payload.impale();
        // The swell is floored at 1, so it can enlarge the visual but never shrink it.
        visual.yamoriSwell = Math.max(1f, payload.yamoriSwell());
        // A phase below 3 marks the kagune as half-formed; the flag is recomputed from every state
        // packet and never set elsewhere in this class.
        visual.half = payload.phase() < 3;
        // Each state packet restarts the grace period used by tick().
        visual.missingTicks = 0;
    }

    /** Sets where an entity's kagune is skewered (from the server's spear packet). */
    public static void onSpear(KaguneSpearPayload payload) {
        KaguneVisual visual = VISUALS.get(payload.entityId());
        if (visual != null) {
            visual.spear(payload.targetId(), payload.ticks());
        }
    }

    /** The entity an entity's kagune is currently skewered onto, or -1. */
    public static int spearTarget(int entityId) {
        KaguneVisual visual = VISUALS.get(entityId);
        return visual == null ? -1 : visual.spearTarget();
    }

    /** Records where an entity's kagune is hooked (from the server's hook packet). */
    public static void onHook(KaguneHookPayload payload) {
        KaguneVisual visual = VISUALS.get(payload.entityId());
        if (visual != null) {
            visual.hook(new class_243(payload.x(), payload.y(), payload.z()), payload.ticks());
        }
    }

    /** Starts (or clears) a broadcast motion on an entity's visual and body. */
    public static void onMotion(class_310 mc, KaguneMotionPayload payload) {
        KaguneMotion motion = KaguneMotion.byOrdinal(payload.motion());
        KaguneVisual visual = VISUALS.get(payload.entityId());
        if (motion.isGuardSignal()) {
            // Guard signals only notify the visual; they start no motion.
            if (visual != null) {
                visual.guardSignal(motion);
            }
            return;
        }
        if (visual != null) {
            visual.startMotion(motion);
            if (motion == KaguneMotion.RIZE_SLING && mc.field_1687 != null
                    && mc.field_1687.method_8469(payload.entityId()) instanceof class_742 p) {
                visual.slingSupports(p);
            }
        }
        if (motion == KaguneMotion.NONE && mc.field_1687 != null
                && mc.field_1687.method_8469(payload.entityId()) instanceof class_742 p) {
            GhoulAnimations.stop(p);
            return;
        }
        // Nishiki's vault plays no body animation.
        boolean suppress = motion == KaguneMotion.VAULT && visual != null && visual.kind == KaguneKind.NISHIKI;
        // mc.field_1687 is non-null from here on, so the world time read below is available.
        if (mc.field_1687 != null && !motion.animation().isEmpty() && !suppress
                && mc.field_1687.method_8469(payload.entityId()) instanceof class_742 player) {
            String anim = clipFor(visual, motion);
            if (visual != null && visual.kakuja) {
                // For kakuja, the situational clip is also stored as the visual's body clip.
                anim = yamoriKakuja(player, anim);
                visual.bodyClip = anim;
            }
            // The local player's kakuja abilities lock input: Nishiki's until the move's last
            // contact frame, Rize's for the move's busy span.
            if (player == mc.field_1724) {
                // Every motion the local player receives clears the lock first, so a new motion
                // always replaces an older lock. Rize's busy span shares this same field.
                nishikiAbilityUntil = 0;
                if (visual != null && visual.kakuja && visual.kind == KaguneKind.NISHIKI
                        && !motion.isAttack() && anim.startsWith("kakuja_nishiki_")) {
                    String move = anim.substring("kakuja_nishiki_".length());
                    MoveTiming.Timing timing = MoveTiming.named("nishiki_half", move);
                    if (timing != null) {
                        // The lock lasts until the latest end frame of any hit range, or 6 ticks
                        // if the timing lists no hits. With hits [2,4] and [7,9] the lock runs to
                        // now + 9.
                        int contact = timing.hits().stream().mapToInt(r -> r[1])
                                .max().orElse(6);
                        nishikiAbilityUntil = mc.field_1687.method_8510() + contact;
                    }
                } else if (visual != null && visual.kakuja && visual.kind == KaguneKind.RIZE && !motion.isAttack()) {
                    int busy = RizeKakuja.busyTicks(motion);
                    if (busy > 0) {
                        nishikiAbilityUntil = mc.field_1687.method_8510() + busy;
                    }
                }
            }
            GhoulAnimations.play(player, anim);
        }
    }

    /**
     * The body clip a broadcast motion plays for the visual's kind. Touka and Ayato map their
     * melee motions to ukaku_attack_1/2/3; Tsukiyama's flurry uses the blade flurry. Per-kind
     * and kakuja clips win when the animation set has them.
     */
    public static String clipFor(KaguneVisual visual, KaguneMotion motion) {
        String anim = motion.animation();      // server label -- common to every kind
        if (visual != null && (visual.kind == KaguneKind.TOUKA || visual.kind == KaguneKind.AYATO)) {
            if (motion == KaguneMotion.ATTACK_1) anim = "ukaku_attack_1";
            else if (motion == KaguneMotion.ATTACK_2) anim = "ukaku_attack_2";
            else if (motion == KaguneMotion.ATTACK_3) anim = "ukaku_attack_3";
            else if (motion == KaguneMotion.FLURRY) anim = "kagune_flurry";
        } else if (visual != null && visual.kind == KaguneKind.TSUKIYAMA
                && motion == KaguneMotion.FLURRY) {
            anim = "kagune_flurry_blade";
        }
        if (visual != null) {
            // Per-kind body clip: `<motion>_<kind>`.
            String own = motion.name().toLowerCase(Locale.ROOT) + "_" + visual.kind.id();
            String own0 = own;
            // For Nishiki outside kakuja, the grab plays the coil clip. Otherwise the per-kind
            // clip is used, then the plain server label.
            if (visual.kind == KaguneKind.NISHIKI && !visual.kakuja) {
                if (motion == KaguneMotion.GRAB) own0 = "coil_nishiki";
                else if (GhoulAnimations.has(own)) own0 = own;
                else if (GhoulAnimations.has(motion.animation())) own0 = motion.animation();
            }
            // Kakuja form clip: `kakuja_<kind>_<motion>`.
            String kakujaClip = "kakuja_" + visual.kind.id() + "_" + motion.name().toLowerCase(Locale.ROOT);
            if (visual.kakuja && visual.kind == KaguneKind.RIZE && motion == KaguneMotion.EVOLVE) {
                // Rize's kakuja evolve plays the release clip under a different name instead of
                // kakuja_rize_evolve.
                kakujaClip = "kakuja_kaneki_release";
            }
            // Precedence runs from the kakuja form clip, to the per-kind clip with "_kakuja"
            // appended, to the per-kind clip, to the label chosen above. A name is only used if
            // the animation set has it.
            if (visual.kakuja && GhoulAnimations.has(kakujaClip)) anim = kakujaClip;
            else if (visual.kakuja && GhoulAnimations.has(own0 + "_kakuja")) anim = own0 + "_kakuja";
            else if (GhoulAnimations.has(own0)) anim = own0;
        }
        return anim;
    }

    /**
     * Picks the situational variant of a kakuja body clip from the player's state (ground,
     * sprint, pitch), falling back to the clip itself when the animation set lacks it.
     */
    public static String yamoriKakuja(class_1657 player, String clip) {
        boolean touka = clip.startsWith("kakuja_touka_");
        // Any clip without the Touka prefix is tested against the Nishiki prefix and move list.
        String head = touka ? "kakuja_touka_" : "kakuja_nishiki_";
        if (clip.startsWith(head)
                && (touka ? KakujaSit.TOUKA_MOVES : KakujaSit.NISHIKI_MOVES).contains(clip.substring(head.length()))) {
            String move = clip.substring(head.length());
            String sit = touka ? KakujaSit.pick(player, move, m -> GhoulAnimations.has(head + m))
                    : KakujaSit.pickGrounded(player, move, m -> GhoulAnimations.has(head + m));
            return sit == null ? clip : clip + "_" + sit;
        }
        String tail = clip.endsWith("_nishiki_kakuja") ? "_nishiki_kakuja" : "_yamori_kakuja";
        if (!clip.endsWith(tail)) return clip;
        String base = clip.substring(0, clip.length() - tail.length());
        if (KakujaSit.MOVES.contains(base)) {
            String moved = KakujaSit.pick(player, base, m -> GhoulAnimations.has(m + tail));
            return moved == null ? clip : base + "_" + moved + tail;
        }
        float pitch = player.method_36455();
        boolean air = !player.method_24828() && !player.method_5799();
        String sit = null;
        // Checks run in this order: a steep downward pitch in the air, then sprinting on the
        // ground, then low or high pitch. The first match wins, and the variant is used only if
        // its clip exists.
        if (air && pitch > 30f) sit = "down";
        else if (player.method_5624() && player.method_24828()) sit = "run";
        else if (pitch > 25f) sit = "low";
        else if (pitch < -25f) sit = "high";
        if (sit == null) return clip;
        // Example: base X with tail _yamori_kakuja while sprinting on the ground gives
        // X_run_yamori_kakuja.
        String combined = base + "_" + sit + tail;
        return GhoulAnimations.has(combined) ? combined : clip;
    }

    /** The kagune's configured swing reach for a kind, 20% longer in kakuja form. */
    public static double getKaguneReach(KaguneKind kind, boolean kakuja) {
        // Example: a configured reach of 4.0 becomes 4.8 in kakuja form.
        return KaguneConfig.get().combat.swing(kind).reach * (kakuja ? 1.2 : 1.0);
    }

    /**
     * Handles a bare-handed left click with the kagune out: sends a strike, or buffers it while
     * the previous blow is still running. Returns whether the click was consumed.
     */
    public static boolean strikeFromTheLeft(class_310 mc) {
        class_746 self = mc.field_1724;
        if (self == null || mc.field_1761 == null || self.method_7325()) {
            return false;
        }
        // Bare-handed only: a held item keeps its vanilla click.
        if (!self.method_6047().method_7960()) {
            return false;
        }
        KaguneVisual visual = VISUALS.get(self.method_5628());
        if (visual == null || !visual.active) {
            return false;
        }
        class_239 hit = mc.field_1765;
        if (hit instanceof class_3965 b && hit.method_17783() != class_239.class_240.field_1333
                && mc.field_1687 != null) {
            double blockDist = self.method_33571().method_1022(b.method_17784());
            // Only a non-air block within interaction reach keeps the vanilla click. A block
            // further away lets the kagune strike.
            if (blockDist <= self.method_55754()
                    && !mc.field_1687.method_22347(b.method_17777())) {
                return false;                      // a solid block in reach takes the click
            }
        }
        long now = mc.field_1687.method_8510();
        // Use is held too: the both-keys chord.
        if (useDownAt >= 0 && mc.field_1690.field_1904.method_1434()) {
            both(mc, now);
            return true;
        }
        // Too early for the next blow (or inside a kakuja ability lock): buffer the click.
        if (now < nextBlowAt || visual.kakuja
                && (visual.kind == KaguneKind.NISHIKI || visual.kind == KaguneKind.RIZE)
                && now < nishikiAbilityUntil) {
            // This is the same value as BUFFER_TICKS.
            bufferedLeft = 8;
            return true;
        }
        bufferedLeft = 0;
        // Strafe codes are 1 for sprinting, 2 for airborne outside water, 3 for sneaking and 0
        // otherwise, checked in that order.
        int strafe = self.method_5624() ? 1
                : (!self.method_24828() && !self.method_5799()) ? 2
                : self.method_5715() ? 3 : 0;
        int next = visual.nextComboIndex(now);
        // The throttle is set from the duration of the combo step about to be sent.
        nextBlowAt = now + KaguneAttacks.duration(visual.kind, visual.kakuja, next);
        visual.forcedSide = 0;
        // leftAt opens the window in which a right click counts as the chord.
        leftAt = now;
        sendManoeuvre(9, strafe);
        if (visual.kakuja && visual.kind == KaguneKind.YAMORI) {
            KakujaHand.yamoriBlow();
        }
        self.method_6104(class_1268.field_5808);   // the sent strike swings the arm
        return true;
    }

    /**
     * Handles a bare-handed right click with the kagune out: starts a held use (charged on
     * release) or answers the both-keys chord. Returns whether the click was consumed.
     */
    public static boolean strikeFromTheRight(class_310 mc) {
        class_746 self = mc.field_1724;
        if (self == null || mc.field_1761 == null || self.method_7325() || self.method_6115()) {
            return false;
        }
        // Only the bare hand: a held item's use-click stays vanilla.
        if (!self.method_6047().method_7960()) {
            return false;
        }
        KaguneVisual visual = VISUALS.get(self.method_5628());
        if (visual == null || !visual.active) {
            return false;
        }
        class_239 hit = mc.field_1765;
        if (hit instanceof class_3965 blockHit && hit.method_17783() != class_239.class_240.field_1333
                && mc.field_1687 != null) {
            class_2338 at = blockHit.method_17777();
            class_2680 look = mc.field_1687.method_8320(at);
            // Sneaking bypasses block entities and interactive blocks, as it does for vanilla use.
            if (!self.method_5715()
                    && (mc.field_1687.method_8321(at) != null || isInteractive(look))) {
                return false;        // a block entity or interactive block takes the click
            }
        }
        if (hit instanceof class_3966 entityHit
                && (entityHit.method_17782() instanceof CorpseEntity
                    || (entityHit.method_17782() instanceof class_1655 && !self.method_5715()))) {
            // A corpse takes the click even while sneaking. An npc only takes it when the player
            // is not sneaking.
            return false;   // a corpse (or an unsneaked npc) takes the click
        }
        // Kakuja ability lock: swallow the click.
        if (visual.kakuja && (visual.kind == KaguneKind.NISHIKI || visual.kind == KaguneKind.RIZE)
                && mc.field_1687.method_8510() < nishikiAbilityUntil) {
            // Unlike a left click, a right click during the lock is swallowed and not buffered.
            return true;
        }
        if (useDownAt < 0 && !swallowUse) {
            long now = mc.field_1687.method_8510();
            // A right click within 6 ticks of the last heavy is swallowed, so releasing one use
            // cannot immediately start the next.
            if (now < heavySentAt + 6) return true;
            // Attack not held and no recent left blow: start a held use.
            if (!mc.field_1690.field_1886.method_1434() && now - leftAt > BOTH_TICKS) {
                // This value only needs to be non-negative to mark a held use. The charge is
                // driven by useHeldTicks, not by this timestamp.
                useDownAt = System.currentTimeMillis();
                useHeldTicks = 0;
                // The variant is fixed at press time, with sprint taking precedence over sneak.
                // Only variant 0 builds charge.
                useVariant = self.method_5624() ? 1 : self.method_5715() ? 2 : 0;
                // Argument 3 announces that the press has started. A release sends 0 or 1
                // (charged), and the chord sends 2.
                ClientPlayNetworking.send(new ManoeuvrePayload(7, useVariant, 3));
                return true;
            }
            both(mc, now);
            return true;
        }
        return true;     // mid-press: never reaches the vanilla action
    }

    /** When the use key went down (wall-clock millis), or -1 when no use is held. */
    private static long useDownAt = -1;
    /** Ticks the current use has been held; drives the charge. */
    private static int useHeldTicks;
    /** Variant of the current use, decided at press time. */
    private static int useVariant;
    /** Jump was down last tick -- struggling takes the rising edge of it. */
    private static boolean jumpWasDown;
    /** Ticks a pressed left click may wait for a blow to become legal. */
    private static final int BUFFER_TICKS = 8;
    private static int bufferedLeft;
    private static long nishikiAbilityUntil;

    private static void sendManoeuvre(int mode, int strafe) {
        ClientPlayNetworking.send(new ManoeuvrePayload(mode, strafe, 0));
    }

    /** Jump pressed under heavy slowness: struggle free. */
    private static void tickStruggle(class_310 mc) {
        boolean down = mc.field_1690.field_1903.method_1434();
        if (down && !jumpWasDown && mc.field_1724 != null) {
            class_1293 slow = mc.field_1724.method_6112(class_1294.field_5909);
            // Struggling requires the slowness level to read 9 or more, and fires only on the tick
            // jump goes down.
            if (slow != null && slow.method_5578() >= 9) {
                sendManoeuvre(19, 0);
            }
        }
        jumpWasDown = down;
    }

    /** Whether the local player's kagune is an ukaku. */
    private static boolean ukaku(class_310 mc) {
        KaguneVisual own = mc.field_1724 == null ? null : VISUALS.get(mc.field_1724.method_5628());
        return own != null && own.kind.type() == KaguneType.UKAKU;
    }

    /** Charge fraction of the held use (plain variant only). */
    public static float charge() {
        if (useDownAt < 0 || useVariant != 0) return 0f;
        // Math.max keeps a zero or negative chargeTicks from dividing by zero. Example: 10 ticks
        // held with chargeTicks 20 gives 0.5.
        return Math.min(1f, (float) useHeldTicks / Math.max(1, KaguneConfig.get().combat.chargeTicks));
    }

    /** Sends the both-keys chord (throttled) and cancels the held use. */
    private static void both(class_310 mc, long now) {
        useDownAt = -1;
        bufferedLeft = 0;
        // The use press stays swallowed until the use key is released, which stops the same press
        // from also starting a held use.
        swallowUse = true;
        // The chord is throttled to one send per 6 ticks. The held use is still cancelled even
        // when the send is skipped.
        if (now < doubleSentAt + 6) {
            return;
        }
        doubleSentAt = now;
        // Marking a heavy here makes strikeFromTheRight swallow right clicks for the next 6 ticks.
        heavySentAt = now;
        ClientPlayNetworking.send(new ManoeuvrePayload(7, 0, 2));
    }

    /** Counts the held use and fires it on release (charged when full). */
    private static void tickUse(class_310 mc) {
        if (swallowUse && !mc.field_1690.field_1904.method_1434()) {
            swallowUse = false;
        }
        if (useDownAt >= 0 && mc.field_1724 != null) {
            KaguneVisual visual = VISUALS.get(mc.field_1724.method_5628());
            if (visual != null && visual.active) {
                if (mc.field_1690.field_1904.method_1434()) {
                    useHeldTicks++;
                    return;
                }
                // At least chargeTicks ticks of holding give a charged release. With chargeTicks
                // 20, holding for 20 or more ticks sends 1.
                boolean charged = charge() >= 1f;
                heavySentAt = mc.field_1687.method_8510();
                ClientPlayNetworking.send(new ManoeuvrePayload(7, useVariant, charged ? 1 : 0));
                useDownAt = -1;
                return;
            }
            // The visual is gone or the kagune is put away, so the held use is dropped without
            // sending a release.
            useDownAt = -1;
        }
    }

    /** Sends a kagune grab (throttled). Returns whether the input was consumed. */
    public static boolean grab(class_310 mc) {
        class_746 self = mc.field_1724;
        if (self == null || mc.field_1687 == null || self.method_7325()) {
            return false;
        }
        KaguneVisual visual = VISUALS.get(self.method_5628());
        if (visual == null || !visual.active) {
            return false;
        }
        long now = mc.field_1687.method_8510();
        // Grabs are throttled to one every 5 ticks. A throttled press is still consumed.
        if (now < grabSentAt + 5) {
            return true;
        }
        grabSentAt = now;
        ClientPlayNetworking.send(new ManoeuvrePayload(8, 0, 0));
        return true;
    }

    /** Last time a heavy (use or chord) was sent. */
    private static long heavySentAt = -100;
    /** Last time the both-keys chord was sent. */
    private static long doubleSentAt = -100;
    /** Last left-click blow. */
    private static long leftAt = -100;
    /** Ticks after a left blow within which a right click counts as the both-keys chord. */
    private static final int BOTH_TICKS = 3;
    /** The current use press was consumed by the chord; cleared once use is released. */
    private static boolean swallowUse;

    /**
     * Starting at -100 keeps the first grab from being throttled near world time 0.
     */
    private static long grabSentAt = -100;

    /** The living, non-spectator, non-armor-stand entity along the local player's view within reach. */
    public static class_1297 findTargetEntity(class_310 mc, double reach) {
        if (mc.field_1724 != null && mc.field_1687 != null) {
            class_243 eye = mc.field_1724.method_5836(1f);
            class_243 look = mc.field_1724.method_5828(1f);
            class_243 to = eye.method_1019(look.method_1021(reach));
            // The box is swept along the view and grown by 1.2 so that entities near the ray are
            // considered. The distance limit is passed squared.
            class_238 sweep = mc.field_1724.method_5829()
                    .method_18804(look.method_1021(reach)).method_1014(1.2);
            class_3966 hit = class_1675.method_18075(mc.field_1724, eye, to, sweep,
                    e -> e instanceof class_1309 && !e.method_7325()
                            && !(e instanceof class_1531), reach * reach);
            return hit != null ? hit.method_17782() : null;
        }
        return null;
    }

    /** Whether this block reacts to a use click (doors, gates, buttons, beds, ...). */
    public static boolean isInteractive(class_2680 state) {
        class_2248 block = state.method_26204();
        return block instanceof class_2323 || block instanceof class_2533
                || block instanceof class_2349 || block instanceof class_2269
                || block instanceof class_2401 || block instanceof class_2244
                || block instanceof class_2304 || block instanceof class_2199
                || block instanceof class_2331;
    }

    /** Forget all client physics state. */
    private static void clearPhysics() {
        AyatoChain.clear();
        ToukaChain.clear();
        KakujaMotion.clear();
    }

    /** Per-tick: reset on level change, handle held input and buffered blows, step visuals. */
    public static void tick(class_310 mc) {
        // Entity ids belong to one level, so all visuals, physics and input timers are reset
        // whenever the level changes.
        if (mc.field_1687 != lastLevel) {
            lastLevel = mc.field_1687;
            clearPhysics();
            nishikiAbilityUntil = 0;
            VISUALS.clear();
            nextBlowAt = 0;
            heavySentAt = 0;
            doubleSentAt = 0;
            useDownAt = -1;
            swallowUse = false;
            leftAt = -100;
            grabSentAt = -100;
            bufferedLeft = 0;
        }

        if (mc.field_1687 == null) {
            return;
        }

        // Paused: do not advance input or visuals.
        if (mc.method_1493()) return;

        // Held input is handled before buffered blows, so a chord that starts this tick clears the
        // buffer before it can fire.
        tickStruggle(mc);
        tickUse(mc);

        // A buffered left click fires the tick the throttle opens.
        if (bufferedLeft > 0 && mc.field_1724 != null) {
            // The buffered blow waits for both the blow throttle and the ability lock, even for
            // kinds that are never locked. The retried click may buffer itself again.
            if (mc.field_1687.method_8510() >= Math.max(nextBlowAt, nishikiAbilityUntil)) {
                bufferedLeft = 0;
                strikeFromTheLeft(mc);
            } else {
                // A buffered click expires after BUFFER_TICKS ticks if the throttle never opens.
                bufferedLeft--;
            }
        }

        long t0 = System.nanoTime();
        try {
        // Build this tick's limb-interest mask before any visual ticks.
        KaguneSpace.clearLimbs();
        for (Map.Entry<Integer, KaguneVisual> e : VISUALS.entrySet()) e.getValue().shareLimbs(e.getKey());

        Iterator<Map.Entry<Integer, KaguneVisual>> it = VISUALS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, KaguneVisual> entry = it.next();
            class_1297 entity = mc.field_1687.method_8469(entry.getKey());
            if (entity instanceof class_742 player) {
                entry.getValue().missingTicks = 0;
                entry.getValue().tick(player);
            } else if (entity instanceof KaguneBearer bearer && entity instanceof class_1309 living
                    && living.method_5805()) {
                // A living kagune bearer: feed its visual from the bearer every tick.
                KaguneVisual visual = entry.getValue();
                visual.missingTicks = 0;
                visual.kind = bearer.kaguneKind();
                visual.level = bearer.kaguneLevel();
                visual.active = bearer.kaguneOut();
                visual.kakuja = bearer.kaguneKakuja();
                visual.model = bearer.kaguneModel();
                visual.glow = bearer.kaguneGlow();
                visual.tickMob(living, bearer.kaguneScale());
            } else if (++entry.getValue().missingTicks > MISSING_GRACE_TICKS
                    || entity != null) {
                // gone past the grace period, or present but no longer a kagune holder
                it.remove();
            }
        }
        // Seed a visual for any living kagune bearer in the level that has none yet.
        for (class_1297 e : mc.field_1687.method_18112()) {
            // A seeded visual carries only species, kind and level. The bearer branch above fills
            // in the rest on the next tick.
            if (e instanceof KaguneBearer bearer && e.method_5805()
                    && !VISUALS.containsKey(e.method_5628())) {
                KaguneVisual visual = new KaguneVisual();
                visual.species = Species.GHOUL;
                visual.kind = bearer.kaguneKind();
                visual.level = bearer.kaguneLevel();
                VISUALS.put(e.method_5628(), visual);
            }
        }

        } finally {
            // The finally block counts the time even if a visual throws.
            Perf.tickNanos += System.nanoTime() - t0;
            Perf.ticks++;
        }
    }

}
