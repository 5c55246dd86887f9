package com.bratavo.entity;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.world.town.Lecture;
import com.bratavo.world.town.ShopDialogue;
import com.bratavo.world.town.WardBeat;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_11;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1394;
import net.minecraft.class_1655;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3417;
import net.minecraft.class_5532;

import org.jetbrains.annotations.Nullable;

public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

    public enum Emotion { SERENE, CHEERFUL, UNSETTLED, GRIEVING, CURIOUS, WEARY }

    private static final class_2940<Byte> MOOD = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);

    /** Household anchor. */
    @Nullable private class_2338 home;
    /** Family name shared within a household. */
    private String familyName = "";
    /** Social memory. */
    private final NpcMemory memory = new NpcMemory();
    /** Current routine state. */
    private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
    private String activeGoalName = "idle";
    /** Citizen currently being visited. */
    @Nullable private CitizenEntity visitingHost;
    /** Cooldown ticks before attempting another neighbour visit. */
    private int visitCooldown;
    /** Fright level; visits are blocked while it is positive. */
    private int fright;
    /** Remaining ticks seated. */
    private int leaveSeatTicks;
    @Nullable private class_2338 lastBeatTarget;

    /** Innate disposition, rolled when the citizen is created. */
    public enum Temperament { ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS }
    private Temperament temperament = pickTemperament(field_5974);
    private boolean far;

    /**
     * Visits a neighbour at home during the day; yields to work, returning home
     * and disrupted routines.
     */
    private class VisitNeighborGoal extends class_1352 {
        @Nullable private CitizenEntity pendingHost;
        @Nullable private class_2338 targetStand;
        @Nullable private class_2338 hospitalitySpot;
        private int walkTicks;
        private int stayTicks;
        private int retries;
        private boolean knocked;
        private boolean socialized;

        VisitNeighborGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Cleared first so a failed check never leaves a stale host for the start step to pick
            // up.
            pendingHost = null;
            if (fright > 0 || method_5765() || isDrinkingCoffee() || isHostingGuest() || home == null) return false;
            if (brainMode.isDisrupted() || brainMode == NpcBrainMode.RETURN_HOME || brainMode == NpcBrainMode.WORK) {
                return false;
            }
            // Resuming an existing visit skips the cooldown, rain, daytime window and random roll,
            // which only gate choosing a new host.
            if (visitingHost != null && visitingHost.method_5805() && visitingHost.home != null
                    && !visitingHost.method_52546()) {
                targetStand = resolveVisitStand(visitingHost);
                if (targetStand == null) return false;
                pendingHost = visitingHost;
                return true;
            }
            if (far() || visitCooldown > 0 || method_37908().method_8419()) return false;
            long time = localDayTime();
            // Visits start only between local day times 1000 and 11200.
            if (time < 1000L || time > 11200L) return false;
            if (ShopDialogue.isClerk(CitizenEntity.this) || Lecture.isLecturer(CitizenEntity.this)) return false;
            // Lower values make a visit likelier; SOCIABLE citizens roll most often, ALOOF least.
            int chance = switch (temperament) {
                case SOCIABLE -> 900;
                case ALOOF -> 3200;
                case OBSERVANT -> 1400;
                case CAUTIOUS -> 2000;
            };
            if (method_59922().method_43048(method_38848(chance)) != 0) return false;

            long now = method_37908().method_8510();
            CitizenEntity best = null;
            int bestScore = Integer.MIN_VALUE;
            class_2338 bestStand = null;
            for (CitizenEntity candidate : method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(44.0, 10.0, 44.0),
                    c -> c != CitizenEntity.this && c.method_5805() && !c.method_52546()
                            && !c.isHostingGuest() && !c.isVisitingNeighbor()
                            && c.home != null && !isSameHousehold(c) && c.isAtHome()
                            && !isDangerZone(c.home)
                            && !c.homeCrowded()
                            && !memory.isFailedTarget(c.home, now)
                            && !ShopDialogue.isClerk(c) && !Lecture.isLecturer(c))) {
                // Example: a SOCIABLE friend 25 blocks away scores 10 + 40 + 20 - 10 = 60.
                // Starting from Integer.MIN_VALUE lets a negative score still win.
                int score = 10;
                NpcMemory.RelationTier rel = relationWith(candidate);
                // Matching family names count as family only when ours is non-empty, so citizens
                // without a family name are not all treated as kin.
                if (rel == NpcMemory.RelationTier.FAMILY
                        || (!familyName.isEmpty() && familyName.equals(candidate.familyName))) score += 55;
                else if (rel == NpcMemory.RelationTier.FRIEND) score += 40;
                else if (rel == NpcMemory.RelationTier.ACQUAINTANCE) score += 25;
                if (candidate.temperament == Temperament.SOCIABLE) score += 20;
                else if (candidate.temperament == Temperament.ALOOF && !remembers(candidate)) continue;
                double dist = Math.sqrt(method_5858(candidate));
                score -= (int) (dist * 0.4);
                // The stand is resolved only when the score would win, so pathfinding runs for few
                // candidates; on a tie the earlier candidate stays.
                if (score > bestScore) {
                    class_2338 stand = resolveVisitStand(candidate);
                    if (stand != null) {
                        bestScore = score;
                        best = candidate;
                        bestStand = stand;
                    }
                }
            }
            if (best == null || bestStand == null) return false;
            pendingHost = best;
            targetStand = bestStand;
            return true;
        }

        /** Standing spot to approach a host: an approach spot near home, else the home itself if reachable. */
        @Nullable
        private class_2338 resolveVisitStand(CitizenEntity host) {
            // Prefers an approach spot near the home; falls back to the home itself only when a
            // path reaches it.
            if (host.home == null || !NpcPerception.isLoaded(method_37908(), host.home)) return null;
            class_2338 stand = approach(host.home);
            if (stand != null) return stand;
            class_11 path = method_5942().method_6348(host.home, 1);
            return (path != null && path.method_21655()) ? host.home : null;
        }

        @Nullable
        private class_2338 findHostKotatsu(class_2338 around) {
            if (!NpcPerception.isLoaded(method_37908(), around)) return null;
            // Returns the first kotatsu, zabuton or low sofa in an 11x5x11 box around the host's
            // home.
            for (class_2338 pos : class_2338.method_10097(around.method_10069(-5, -2, -5), around.method_10069(5, 2, 5))) {
                if (!NpcPerception.isLoaded(method_37908(), pos)) continue;
                class_2680 st = method_37908().method_8320(pos);
                if (st.method_26204() instanceof HomeDecorBlock hd
                        && (hd.kind() == HomeDecorBlock.Kind.KOTATSU
                        || hd.kind() == HomeDecorBlock.Kind.ZABUTON
                        || hd.kind() == HomeDecorBlock.Kind.LOW_SOFA)) {
                    return pos.method_10062();
                }
            }
            return null;
        }

        @Override
        public boolean method_6266() {
            if (brainMode.isDisrupted()) return false;
            if (fright > 0 || visitingHost == null || !visitingHost.method_5805()
                    || visitingHost.method_52546() || visitingHost.home == null) return false;
            long time = localDayTime();
            // After 12200 a visit still walking ends at once; a seated stay runs on only while
            // more than 40 ticks remain.
            if (time >= 12200L && stayTicks <= 40) return false;   // evening: end the visit
            return walkTicks > 0 || stayTicks > 0;
        }

        @Override
        public void method_6269() {
            if (pendingHost != null) {
                visitingHost = pendingHost;
                pendingHost = null;
            }
            activeGoalName = "VisitNeighbor";
            setBrainMode(NpcBrainMode.SOCIAL, true);
            walkTicks = 360;
            stayTicks = 0;
            retries = 0;
            knocked = false;
            socialized = false;
            hospitalitySpot = visitingHost != null && visitingHost.home != null
                    ? findHostKotatsu(visitingHost.home) : null;
            if (targetStand != null) {
                method_5942().method_6337(targetStand.method_10263() + 0.5, targetStand.method_10264(),
                        targetStand.method_10260() + 0.5, 0.9900000000000001);
            }
        }

        @Override
        public void method_6268() {
            if (visitingHost == null || visitingHost.home == null) {
                walkTicks = 0;
                stayTicks = 0;
                return;
            }
            if (stayTicks > 0) {
                stayTicks--;
                method_5988().method_6226(visitingHost, 30.0F, 30.0F);
                // Runs on the last counted tick, before stayTicks reaches 0 and the continue check
                // ends the goal.
                if (stayTicks == 1) {
                    // Wrap up the visit politely.
                    if (method_5765()) method_5848();
                    Anim.play(CitizenEntity.this, "polite");
                }
                return;
            }
            walkTicks--;
            double dHome = method_5649(visitingHost.home.method_10263() + 0.5, visitingHost.home.method_10264(),
                    visitingHost.home.method_10260() + 0.5);
            // The knock fires once, within 4.5 blocks if the distance is squared. Arrival without
            // a knock calls receiveGuest below, so the host is received once either way.
            if (!knocked && dHome <= 20.25) {
                knocked = true;
                method_5783(class_3417.field_14808, 0.45F, 1.25F);
                Anim.play(CitizenEntity.this, "wave");
                visitingHost.receiveGuest(CitizenEntity.this);
                // Both sides gain memory weight only on the knock path; an arrival without a knock
                // skips this.
                remember(visitingHost, 2);
                visitingHost.remember(CitizenEntity.this, 2);
            }
            double dStand = targetStand == null ? dHome
                    : method_5649(targetStand.method_10263() + 0.5, targetStand.method_10264(),
                            targetStand.method_10260() + 0.5);
            if (dStand <= 4.0 || method_5858(visitingHost) <= 6.25) {
                method_5942().method_6340();
                walkTicks = 0;
                // Stays last 260 to 479 ticks.
                stayTicks = 260 + method_59922().method_43048(220);
                if (!socialized) {
                    socialized = true;
                    if (!knocked) {
                        visitingHost.receiveGuest(CitizenEntity.this);
                        knocked = true;
                    }
                    feel(Emotion.CHEERFUL, 30 * 60, -500);
                    memory.recordEvent("visited:" + visitingHost.method_5476().getString(),
                            CitizenEntity.this.method_37908().method_8510());
                    // Both sides trade rumours.
                    spreadRumorFrom(visitingHost);
                    visitingHost.spreadRumorFrom(CitizenEntity.this);
                    overhearVisit();
                    boolean seated = hospitalitySpot != null && sitAtHomeSpot(hospitalitySpot);
                    if (seated) {
                        // Caps the seat time so the citizen stands up no later than the visit
                        // ends.
                        leaveSeatTicks = Math.min(leaveSeatTicks, stayTicks);
                    } else {
                        // MOOD 5 is set only when not seated; the stop step clears it only if it
                        // is still 5, keeping values set elsewhere.
                        field_6011.method_12778(MOOD, (byte) 5);
                    }
                }
            } else if (walkTicks % 35 == 0 && method_5942().method_6357()
                    || moveControlBlockedRecently(4)) {
                // The third retry gives up and marks the host's home as failed, so candidate
                // selection skips that home until memory no longer reports it.
                if (++retries > 2) {
                    memory.markFailedTarget(visitingHost.home, method_37908().method_8510());
                    walkTicks = 0;
                    return;
                }
                targetStand = resolveVisitStand(visitingHost);
                if (targetStand == null) {
                    memory.markFailedTarget(visitingHost.home, method_37908().method_8510());
                    walkTicks = 0;
                } else {
                    method_5942().method_6337(targetStand.method_10263() + 0.5, targetStand.method_10264(),
                            targetStand.method_10260() + 0.5, 0.9900000000000001);
                }
            }
        }

        @Override
        public void method_6270() {
            if (method_5765() && socialized) method_5848();
            if (field_6011.method_12789(MOOD) == 5) field_6011.method_12778(MOOD, (byte) 0);
            endVisit();
            // Cooldown of 2400 to 3999 ticks before another host can be chosen.
            visitCooldown = 2400 + method_59922().method_43048(1600);
            pendingHost = null;
            targetStand = null;
            hospitalitySpot = null;
            walkTicks = 0;
            stayTicks = 0;
            retries = 0;
            method_5942().method_6340();
            // Reset only if the name is still ours, so a goal that took over keeps its name.
            if ("VisitNeighbor".equals(activeGoalName)) activeGoalName = "idle";
        }
    }

    /**
     * Wander goal that steps out of crowds, follows ward beats and chains
     * several short legs into one stroll.
     */
    private class SmartWardStrollGoal extends class_1394 {
        private int chain;

        SmartWardStrollGoal() {
            super(CitizenEntity.this, 0.9, 0.001F);
            this.method_6303(24);
        }

        @Override
        public boolean method_6264() {
            if (brainMode.isDisrupted() || isHostingGuest() || isVisitingNeighbor() || isChatting()) return false;
            return super.method_6264();
        }

        @Override
        public boolean method_6266() {
            if (brainMode.isDisrupted() || isHostingGuest() || isVisitingNeighbor() || isChatting()) return false;
            if (moveControlBlockedRecently(4)) return false;
            return super.method_6266();
        }

        @Override
        public void method_6269() {
            activeGoalName = "WardStroll";
            // Occasionally jog along a ward beat, unless heading home or an elder.
            boolean jog = !shouldReturnHome()
                    && memory.getRole() != NpcMemory.CitizenRole.ELDER
                    && WardBeat.onBeat(method_37908(), method_24515())
                    && method_59922().method_43048(14) == 0;
            setHurrying(jog);
            super.method_6269();
            if (jog) method_5942().method_6344(1.2);
            // Each stroll chains 2 to 5 extra legs.
            chain = 2 + method_59922().method_43048(4);
        }

        @Override
        public void method_6268() {
            super.method_6268();
            // Checks once every five ticks; the method_5628() term shifts which of the five ticks
            // each citizen uses.
            if (chain <= 0 || (field_6012 + method_5628()) % 5 != 0) return;
            // Nearly at the current target while still moving: chain on to the next leg.
            if (!method_5942().method_6357() && !(method_5649(field_6563, method_23318(), field_6561) > 6.25)) {
                chain--;
                class_243 next = method_6302();
                // The stored target changes only when the new path is accepted, so a rejected leg
                // keeps the old target.
                if (next != null && next.method_1025(method_19538()) > 9.0) {
                    if (method_5942().method_6337(next.field_1352, next.field_1351, next.field_1350, isHurrying() ? 1.2 : field_6567)) {
                        field_6563 = next.field_1352;
                        field_6562 = next.field_1351;
                        field_6561 = next.field_1350;
                    }
                }
            }
        }

        @Override
        public void method_6270() {
            setHurrying(false);
            super.method_6270();
            if ("WardStroll".equals(activeGoalName)) activeGoalName = "idle";
        }

        @Nullable
        @Override
        protected class_243 method_6302() {
            List<CitizenEntity> crowd = method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(3.5, 1.5, 3.5),
                    c -> c != CitizenEntity.this && c.method_5805());
            // Four or more others nearby push the target away from their mean position, kept at
            // our own height.
            if (crowd.size() >= 4) {
                double cx = 0;
                double cz = 0;
                for (CitizenEntity c : crowd) {
                    cx += c.method_23317();
                    cz += c.method_23321();
                }
                class_243 crowdCenter = new class_243(cx / crowd.size(), method_23318(), cz / crowd.size());
                class_243 out = class_5532.method_31511(CitizenEntity.this, 8, 3, crowdCenter);
                if (out != null && isOpenReachableTarget(out)) return out;
            }
            // On a beat, two rolls in three follow it.
            if (!shouldReturnHome() && WardBeat.onBeat(method_37908(), method_24515()) && method_59922().method_43048(3) != 0) {
                class_2338 beat = WardBeat.next(method_37908(), method_24515(), lastBeatTarget, method_59922());
                if (beat != null && NpcPerception.isLoaded(method_37908(), beat) && !isDangerZone(beat)) {
                    double dx = beat.method_10263() + 0.5 - method_23317();
                    double dz = beat.method_10260() + 0.5 - method_23321();
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    // Legs are capped at 18 blocks: a beat 30 blocks away gives scale 0.6, an
                    // 18-block step toward it.
                    double scale = dist > 18.0 ? 18.0 / dist : 1.0;
                    class_2338 step = class_2338.method_49637(method_23317() + dx * scale, beat.method_10264(), method_23321() + dz * scale);
                    // Two or fewer solid neighbours is the same limit isOpenReachableTarget uses.
                    if (NpcPerception.isLoaded(method_37908(), step) && solidWallNeighbors(step) <= 2) {
                        class_11 path = method_5942().method_6348(step, 1);
                        if (path != null && path.method_21655()) {
                            // Stores our current position, not the beat, as the previous target
                            // for the next beat pick.
                            lastBeatTarget = method_24515().method_10062();
                            return class_243.method_24955(step);
                        }
                    }
                }
            }
            // Up to six random tries; a null from the base picker ends the search at once.
            for (int attempt = 0; attempt < 6; attempt++) {
                class_243 candidate = super.method_6302();
                if (candidate == null) return null;
                if (isOpenReachableTarget(candidate)) return candidate;
            }
            return null;
        }

        private boolean isOpenReachableTarget(class_243 pos) {
            class_2338 bp = class_2338.method_49638(pos);
            if (!NpcPerception.isLoaded(method_37908(), bp) || isDangerZone(bp)) return false;
            if (solidWallNeighbors(bp) >= 3) return false;
            class_11 path = method_5942().method_6348(bp, 1);
            return path != null && path.method_21655();
        }
    }
}
