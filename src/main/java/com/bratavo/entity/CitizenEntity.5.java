package com.bratavo.entity;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_11;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1370;
import net.minecraft.class_1655;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_5532;

import org.jetbrains.annotations.Nullable;

public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {
    /** Whether this citizen is secretly a ghoul. */
    private boolean secretGhoul;
    @Nullable
    private class_2338 home;
    private final NpcMemory memory = new NpcMemory();
    private int alertTicks;
    @Nullable
    private class_243 alertPos;
    private String activeGoalName = "idle";
    private int fright;
    @Nullable
    private class_243 threat;
    @Nullable
    private class_243 lastThreatPos;
    private int phoneTicks;
    @Nullable
    private CorpseEntity staringAt;
    private int taskCooldown;
    @Nullable
    private Errand lastErrand;
    /**
     * Public so that other citizens can read the claim. Every exit path of VisitCafeGoal clears
     * it.
     */
    @Nullable
    public class_2338 targetCafeSeat;

    public enum Temperament {
        ALOOF,
        OBSERVANT,
        SOCIABLE,
        CAUTIOUS
    }
    /**
     * Starting at -7200 lets the first cafe visit pass the 7200-tick cooldown even at world time
     * 0.
     */
    private long lastCoffee = -7200L;
    private Temperament temperament = pickTemperament(field_5974);
    private boolean far;

    public enum SchedulePhase {
        MORNING,
        MIDDAY,
        AFTERNOON,
        EVENING,
        NIGHT
    }

    /** Kinds of daily errand. */
    private enum Errand {
        SHELTER, POST, SHOP, PAYPHONE, READ, REST, EXERCISE, BUS, PRAY, HOME
    }

    private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;

    /**
     * Runs away from the threat, only taking positions that are farther from it,
     * and replans when the path ends or the threat has moved.
     */
    private class FleeGoal extends class_1352 {
        private int replan;
        private class_243 plannedThreat;

        FleeGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            return fright > 0 && threat != null;
        }

        @Override
        public void method_6269() {
            activeGoalName = "Flee";
            phoneTicks = 0;
            run();
        }

        @Override
        public void method_6268() {
            // While dialling, the citizen stands still, looks at a point 1.5 above the threat, and
            // skips replanning.
            if (dialling()) {
                method_5942().method_6340();
                if (threat != null) {
                    method_5988().method_20248(threat.field_1352, threat.field_1351 + 1.5,
                            threat.field_1350);
                }
                return;
            }
            // The countdown is reset to 20 by run(), so replanning is checked at most once every
            // 20 ticks.
            if (--replan > 0) return;
            if (method_5942().method_6357()
                    || plannedThreat == null
                    || threat != null && threat.method_1025(plannedThreat) > 9.0) {
                run();
            }
        }

        @Override
        public void method_6270() {
            method_5942().method_6340();
            // The name is only reset if it is still this goal's, so a name set by another goal is
            // kept.
            if ("Flee".equals(activeGoalName)) activeGoalName = "idle";
        }

        private void run() {
            replan = 20;
            if (threat == null) return;
            plannedThreat = threat;
            for (int attempt = 0; attempt < 6; attempt++) {
                class_243 to = class_5532.method_31511(CitizenEntity.this, 14, 3, threat);
                // Candidates that are not strictly farther from the threat than the current
                // position are skipped, so fleeing never steps toward it.
                if (to == null || to.method_1025(threat) <= method_19538().method_1025(threat)) {
                    continue;
                }
                class_11 path = method_5942().method_6348(class_2338.method_49638(to), 0);
                // Only a path for which method_21655 holds is started. After six failed tries the
                // citizen stops moving instead of taking a partial path.
                if (path != null && path.method_21655()) {
                    method_5942().method_6334(path, 1.25);
                    return;
                }
            }
            method_5942().method_6340();
        }
    }

    /**
     * While recovering, heads home or away from the last threat; while alert,
     * watches the alert position and may back away from it.
     */
    private class RecoverAlertGoal extends class_1352 {
        private int repathTicks;

        RecoverAlertGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            if (fright > 0 || method_5765() || staringAt != null) return false;
            return brainMode == NpcBrainMode.RECOVER
                    || brainMode == NpcBrainMode.ALERT && alertTicks > 0;
        }

        @Override
        public boolean method_6266() {
            // Start conditions are rechecked every tick, so the goal ends once fright rises,
            // alertTicks run out or the mode changes.
            return method_6264();
        }

        @Override
        public void method_6269() {
            activeGoalName = brainMode == NpcBrainMode.RECOVER ? "Recover" : "AlertCheck";
            repathTicks = 0;
            method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            class_243 focus = alertPos != null ? alertPos : lastThreatPos;
            // The citizen looks at the focus for 14 of every 25 ticks.
            if (focus != null && field_6012 % 25 < 14) {
                method_5988().method_6230(focus.field_1352, focus.field_1351 + 1.0,
                        focus.field_1350, 35.0f, 30.0f);
            }
            // repathTicks starts at 0, so the first tick plans a move at once, and later moves
            // come every 28 ticks.
            if (--repathTicks > 0) return;
            repathTicks = 28;

            if (brainMode == NpcBrainMode.RECOVER) {
                // Recovering prefers going home, and only when home is loaded and not yet reached.
                if (home != null && !isAtHome() && NpcPerception.isLoaded(method_37908(), home)) {
                    method_5942().method_6337(home.method_10263() + 0.5,
                            home.method_10264(), home.method_10260() + 0.5, 1.035);
                    return;
                }
                // 196 is squared: the citizen backs away only from a focus within 14 blocks.
                if (focus != null && method_5707(focus) < 196.0) {
                    class_243 away = class_5532.method_31511(CitizenEntity.this, 10, 3, focus);
                    if (away != null) method_5942().method_6337(away.field_1352,
                            away.field_1351, away.field_1350, 0.9900000000000001);
                }
                return;
            }

            // Cautious citizens always back away from the focus; others only when it is within 10 blocks.
            if (brainMode == NpcBrainMode.ALERT && focus != null
                    && (temperament == Temperament.CAUTIOUS || method_5707(focus) < 100.0)) {
                class_243 away = class_5532.method_31511(CitizenEntity.this, 8, 3, focus);
                if (away != null) method_5942().method_6337(away.field_1352,
                        away.field_1351, away.field_1350, 0.9450000000000001);
            }
        }

        @Override
        public void method_6270() {
            method_5942().method_6340();
            if ("Recover".equals(activeGoalName) || "AlertCheck".equals(activeGoalName)) {
                activeGoalName = "idle";
            }
        }
    }

    /** Walks home when the citizen is neither frightened nor busy; hurries in the rain unless elderly. */
    private class ReturnHomeGoal extends class_1370 {
        ReturnHomeGoal() {
            super(CitizenEntity.this, 1.08D);
        }

        @Override
        public boolean method_6264() {
            if (fright > 0 || method_5765() || isDrinkingCoffee()
                    || isHostingGuest() || isVisitingNeighbor() || brainMode.isDisrupted()) {
                return false;
            }
            return super.method_6264();
        }

        @Override
        public boolean method_6266() {
            if (fright > 0 || method_5765() || isHostingGuest() || isVisitingNeighbor()
                    || brainMode.isDisrupted() || moveControlBlockedRecently(4)) {
                return false;
            }
            return super.method_6266();
        }

        @Override
        public void method_6269() {
            activeGoalName = "ReturnHome";
            // Elders never hurry in the rain.
            boolean rush = memory.getRole() != NpcMemory.CitizenRole.ELDER
                    && method_37908().method_8419();
            setHurrying(rush);
            super.method_6269();
            if (rush && home != null && NpcPerception.isLoaded(method_37908(), home)) {
                method_5942().method_6344(1.2);
            }
        }

        @Override
        public void method_6270() {
            // This undoes setHurrying from method_6269 on every stop.
            setHurrying(false);
            super.method_6270();
            method_5942().method_6340();
            if ("ReturnHome".equals(activeGoalName)) activeGoalName = "idle";
        }
    }

    /**
     * Walks to a free Anteiku seat near a manager, turns to face it and sits down.
     * The number of customers around the cafe is capped.
     */
    private class VisitCafeGoal extends class_1352 {
        @Nullable private class_2338 targetSeat;
        @Nullable private class_2338 standSeat;
        private int walkTicks;
        private int retries;

        VisitCafeGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            boolean allowedMode = brainMode == NpcBrainMode.DAILY_LIFE
                    || secretGhoul && brainMode == NpcBrainMode.RETURN_HOME;
            SchedulePhase phase = currentSchedulePhase();
            // A lower value is a likelier visit. Secret ghouls use 24 in the evening and at night,
            // anyone uses 28 in the morning and afternoon, and everything else uses 45.
            int odds = secretGhoul && (phase == SchedulePhase.EVENING
                    || phase == SchedulePhase.NIGHT)
                    ? 24
                    : phase == SchedulePhase.MORNING || phase == SchedulePhase.AFTERNOON
                            ? 28
                            : 45;
            if (!allowedMode || fright > 0 || method_5765() || isDrinkingCoffee()
                    || isHostingGuest() || isVisitingNeighbor() || taskCooldown > 0
                    || method_59922().method_43048(method_38848(odds)) != 0 || far()) return false;
            long now = method_37908().method_8510();
            // 7200 ticks is 6 minutes at 20 ticks per second.
            if (now - lastCoffee < 7200L) return false;   // 6-min cooldown
            List<YoshimuraEntity> managers = method_37908().method_18467(YoshimuraEntity.class,
                    method_5829().method_1009(72.0, 16.0, 72.0));
            if (managers.isEmpty()) return false;
            class_2338 center = managers.get(0).method_24515();
            if (!NpcPerception.isLoaded(method_37908(), center)) return false;

            List<CitizenEntity> inCafe = method_37908().method_8390(CitizenEntity.class,
                    new class_238(center).method_1009(14.0, 5.0, 14.0),
                    class_1309::method_5805);
            // The count includes this citizen if it is already inside the box, so at most seven
            // others can be there.
            if (inCafe.size() >= 8) return false;   // capacity

            Set<class_2338> occupied = new HashSet<>();
            for (SeatEntity seat : method_37908().method_18467(SeatEntity.class,
                    new class_238(center).method_1009(10.0, 6.0, 10.0))) {
                occupied.add(seat.method_24515());
            }
            for (CitizenEntity citizen : inCafe) {
                // Seats claimed by other citizens still walking count as taken, so two citizens do
                // not head for the same seat. This citizen's own claim is ignored.
                if (citizen != CitizenEntity.this && citizen.targetCafeSeat != null) {
                    occupied.add(citizen.targetCafeSeat);
                }
            }

            class_2338 best = null;
            double bestDist = Double.MAX_VALUE;
            // This scans a 17 by 7 by 17 box, 2023 positions, each time the goal is tried.
            for (class_2338 pos : class_2338.method_10097(
                    center.method_10069(-8, -5, -8), center.method_10069(8, 1, 8))) {
                if (!NpcPerception.isLoaded(method_37908(), pos)
                        || occupied.contains(pos) || memory.isFailedTarget(pos, now)) continue;
                class_2680 state = method_37908().method_8320(pos);
                if (!(state.method_26204() instanceof CafeDecorBlock decor)
                        || decor.kind().seatHeight() <= 0) continue;
                double d = method_5649(pos.method_10263() + 0.5, pos.method_10264(),
                        pos.method_10260() + 0.5);
                if (d < bestDist) {
                    bestDist = d;
                    best = pos.method_10062();
                }
            }
            targetSeat = best;
            standSeat = best == null ? null : approach(best);
            return standSeat != null;
        }

        @Override
        public boolean method_6266() {
            boolean allowedMode = brainMode == NpcBrainMode.DAILY_LIFE
                    || secretGhoul && brainMode == NpcBrainMode.RETURN_HOME;
            return allowedMode && targetSeat != null && fright <= 0 && !method_5765()
                    && walkTicks > 0
                    && NpcPerception.isLoaded(method_37908(), targetSeat)
                    && SeatEntity.isSeat(method_37908(), targetSeat)
                    && method_37908().method_18467(SeatEntity.class,
                            new class_238(targetSeat)).isEmpty();
        }

        @Override
        public void method_6269() {
            activeGoalName = "VisitCafe";
            // 360 ticks (18 seconds) to reach the seat before method_6266 fails.
            walkTicks = 360;
            retries = 0;
            targetCafeSeat = targetSeat;
            if (standSeat != null) {
                method_5942().method_6337(standSeat.method_10263() + 0.5,
                        standSeat.method_10264(), standSeat.method_10260() + 0.5, 1.035);
            }
        }

        @Override
        public void method_6268() {
            --walkTicks;
            if (targetSeat == null) {
                targetCafeSeat = null;
                return;
            }
            double dStand = standSeat != null
                    ? method_5649(standSeat.method_10263() + 0.5, standSeat.method_10264(),
                            standSeat.method_10260() + 0.5)
                    : method_5649(targetSeat.method_10263() + 0.5, targetSeat.method_10264(),
                            targetSeat.method_10260() + 0.5);
            // 1.44 is squared, so the citizen must be within 1.2 blocks of the stand spot and see
            // the seat.
            if (dStand <= 1.44 && hasLineOfSightToSpot(targetSeat)) {
                method_5942().method_6340();
                class_2680 state = method_37908().method_8320(targetSeat);
                if (state.method_28498(CafeDecorBlock.field_11177)) {
                    float yaw = ((class_2350) state.method_11654(
                            CafeDecorBlock.field_11177)).method_10144();
                    method_36456(yaw);
                    method_5847(yaw);
                    method_5636(yaw);
                }
                if (SeatEntity.sit(method_37908(), targetSeat, CitizenEntity.this)) {
                    memory.recordEvent("visited_anteiku", method_37908().method_8510());
                    startCoffeeOrder();
                }
                // The target is cleared whether or not sitting worked, so method_6266 ends the
                // goal on the next check.
                targetSeat = null;
                targetCafeSeat = null;
            } else if (walkTicks % 30 == 0 && method_5942().method_6357()
                    || moveControlBlockedRecently(4)) {
                // The third retry gives up and marks the seat as failed, which keeps it out of
                // later scans.
                if (++retries > 2) {
                    memory.markFailedTarget(targetSeat, method_37908().method_8510());
                    targetSeat = null;
                    targetCafeSeat = null;
                    return;
                }
                standSeat = approach(targetSeat);
                if (standSeat == null) {
                    memory.markFailedTarget(targetSeat, method_37908().method_8510());
                    targetSeat = null;
                    targetCafeSeat = null;
                } else {
                    method_5942().method_6337(standSeat.method_10263() + 0.5,
                            standSeat.method_10264(), standSeat.method_10260() + 0.5, 0.9900000000000001);
                }
            }
        }

        @Override
        public void method_6270() {
            targetSeat = null;
            standSeat = null;
            targetCafeSeat = null;
            method_5942().method_6340();
            walkTicks = 0;
            retries = 0;
            if ("VisitCafe".equals(activeGoalName)) activeGoalName = "idle";
        }
    }

    /**
     * Picks a daily errand spot: dry shelter in the rain, home when returning home,
     * otherwise one of the nearby points of interest.
     */
    private class DailyErrandGoal extends class_1352 {
        private static final int SCAN = 24;
        private static final long CACHE_TTL = 600L;

        @Nullable private class_2338 targetSpot;
        @Nullable private class_2338 standSpot;
        private Errand errand = Errand.SHOP;
        private int walkTicks;
        private int stayTicks;
        private int retries;

        DailyErrandGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            if (fright > 0 || method_5765() || isDrinkingCoffee()
                    || isHostingGuest() || isVisitingNeighbor()
                    || taskCooldown > 0 || far()) return false;
            if (brainMode != NpcBrainMode.DAILY_LIFE
                    && brainMode != NpcBrainMode.RETURN_HOME) return false;
            // The roll passes only on 0. It uses 16 when method_8530 holds and 32 otherwise.
            if (method_59922().method_43048(method_38848(method_37908().method_8530() ? 16 : 32)) != 0) return false;
            if (!NpcPerception.isLoaded(method_37908(), method_24515())) return false;
            long now = method_37908().method_8510();
            boolean rainingNow = method_37908().method_8419();
            if (rainingNow && !secretGhoul && method_37908().method_8520(method_24515())) {
                class_2338 dry = findDryShelter(12);
                if (dry != null && !memory.isFailedTarget(dry, now)
                        && method_5649(dry.method_10263() + 0.5, dry.method_10264(),
                                dry.method_10260() + 0.5) > 2.5) {
                    errand = Errand.SHELTER;
                    targetSpot = dry;
                    standSpot = dry;
                    return true;
                }
            }
            if (brainMode == NpcBrainMode.RETURN_HOME) {
                class_2338 homeSpot = spotFor(Errand.HOME);
                if (homeSpot == null) return false;
                class_2338 stand = approach(homeSpot);
                // When no approach spot exists, home may be used as the stand spot itself,
                // provided the citizen fits there.
                if (stand == null && canStandAt(homeSpot)) stand = homeSpot;
                if (stand == null) return false;
                errand = Errand.HOME;
                targetSpot = homeSpot;
                standSpot = stand;
                return true;
            }
            refreshPoiCacheIfStale(now);
            Errand first = pick();
            Errand[] all = Errand.values();
            boolean rainyDay = rainingNow && method_37908().method_8530();
            // The rotation follows the declaration order of Errand, starting at pick(). Pass 0
            // skips the last errand, so it repeats only when nothing else fits. Reordering the
            // enum changes which errand is chosen.
            for (int pass = 0; pass < 2; ++pass) {       // pass 0 skips the last errand
                for (int i = 0; i < all.length; ++i) {
                    Errand e = all[(first.ordinal() + i) % all.length];
                    // SHELTER is only chosen by the rain check above, never by the rotation.
                    if (e == Errand.SHELTER) continue;
                    if (pass == 0 && e == lastErrand) continue;
                    if (rainyDay && e != Errand.HOME && e != Errand.REST && e != Errand.SHOP) {
                        continue;                        // rainy days allow only home, rest or shop
                    }
                    class_2338 spot = spotFor(e);
                    if (spot == null || memory.isFailedTarget(spot, now)) continue;
                    class_2338 stand = approach(spot);
                    // The same fallback applies only to HOME. Other errands need a separate
                    // approach spot.
                    if (stand == null && e == Errand.HOME && canStandAt(spot)) stand = spot;
                    if (stand == null) continue;
                    errand = e;
                    targetSpot = spot;
                    standSpot = stand;
                    return true;
                }
            }
            return false;
        }

        /** Whether the citizen fits at pos, standing on solid ground and out of fluid. */
        private boolean canStandAt(class_2338 pos) {
            return NpcPerception.isLoaded(method_37908(), pos)
                    && NpcPerception.isLoaded(method_37908(), pos.method_10074())
                    && !method_37908().method_8320(pos.method_10074())
                            .method_26220(method_37908(), pos.method_10074()).method_1110()
                    && method_37908().method_8316(pos).method_15769()
                    && method_37908().method_8587(CitizenEntity.this,
                            method_5829().method_989(pos.method_10263() + 0.5 - method_23317(),
                                    pos.method_10264() - method_23318(),
                                    pos.method_10260() + 0.5 - method_23321()));
        }

    }
}
