package com.bratavo.entity;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.WardDecorBlock;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_1268;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1655;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

import org.jetbrains.annotations.Nullable;

public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

    public enum Emotion { SERENE, CHEERFUL, UNSETTLED, GRIEVING, CURIOUS, WEARY }

    private static final class_2940<Byte> MOOD =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);

    @Nullable private class_2338 home;

    private final NpcMemory memory = new NpcMemory();
    private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
    private String activeGoalName = "idle";

    @Nullable private CitizenEntity hostedGuest;
    private int hostGreetTicks;
    private int fright;

    /** Ticks left to stay seated. */
    private int leaveSeatTicks;
    /** Cooldown before the next errand. */
    private int taskCooldown;
    @Nullable private CitizenEntity.Errand lastErrand;

    private enum Errand { SHELTER, POST, SHOP, PAYPHONE, READ, REST, EXERCISE, BUS, PRAY, HOME }

    private class DailyErrandGoal extends class_1352 {
        @Nullable private class_2338 targetSpot;
        @Nullable private class_2338 standSpot;
        private Errand errand = Errand.SHOP;
        private int walkTicks;
        private int stayTicks;
        private int retries;

        private void arrive() {
            // Recorded before the switch, so a shelter errand in dry weather still counts as the
            // last errand.
            lastErrand = errand;
            memory.recordEvent("errand_" + errand.name().toLowerCase(Locale.ROOT),
                    method_37908().method_8510());
            switch (errand) {
                case SHELTER:
                    if (method_37908().method_8419()) {
                        faceOpenSpace();
                        // Random part is 0 to 79, so the stay runs 100 to 179 ticks.
                        stayTicks = 100 + method_59922().method_43048(80);
                    } else {
                        // Clears only the spot; stayTicks stays as it was.
                        targetSpot = null; // no rain, no need for shelter
                    }
                    break;
                case POST:
                    method_6104(class_1268.field_5808);
                    method_5783(class_3417.field_17481, 0.4f, 1.1f);
                    feel(Emotion.CHEERFUL, 700, -200);
                    stayTicks = 30;
                    break;
                case SHOP:
                    field_6011.method_12778(MOOD, (byte) 5);
                    stayTicks = 120 + method_59922().method_43048(120);
                    break;
                case PAYPHONE:
                    method_5783((class_3414) class_3417.field_14725.comp_349(), 0.25f, 1.3f);
                    Anim.play(CitizenEntity.this, "polite");
                    stayTicks = 70 + method_59922().method_43048(60);
                    break;
                case READ:
                    field_6011.method_12778(MOOD, (byte) 6);
                    feel(Emotion.CURIOUS, 800, -250);
                    stayTicks = 180 + method_59922().method_43048(200);
                    break;
                case REST:
                    if (targetSpot != null
                            && SeatEntity.sit(method_37908(), targetSpot, CitizenEntity.this)) {
                        leaveSeatTicks = 280 + method_59922().method_43048(420);
                        feel(Emotion.SERENE, 1200, -400);
                    }
                    // Cleared whether or not sitting succeeded; a failed sit leaves stayTicks
                    // unchanged.
                    targetSpot = null;
                    break;
                case EXERCISE:
                    field_6011.method_12778(MOOD, (byte) 7);
                    feel(Emotion.CHEERFUL, 900, -350);
                    stayTicks = 120 + method_59922().method_43048(100);
                    break;
                case BUS:
                    faceOpenSpace();
                    stayTicks = 120 + method_59922().method_43048(120);
                    break;
                case PRAY:
                    Anim.play(CitizenEntity.this, "bow");
                    method_5783(class_3417.field_26980, 0.25f, 1.1f);
                    feel(Emotion.SERENE, 1800, -700);
                    stayTicks = 65;
                    break;
                case HOME:
                    engageHomeSpot(targetSpot);
                    break;
            }
        }

        @Override
        public void method_6270() {
            byte mood = (Byte) field_6011.method_12789(MOOD);
            // Mood 5 is cleared here only for a shop errand, so a 5 set by hosting a guest
            // survives an errand stop; the HostGuest stop clears that one.
            if (mood == 6 || mood == 7 || (mood == 5 && errand == Errand.SHOP)
                    || mood == 1) {
                field_6011.method_12778(MOOD, (byte) 0);
            }
            targetSpot = null;
            standSpot = null;
            setHurrying(false);
            method_5942().method_6340();
            walkTicks = 0;
            stayTicks = 0;
            retries = 0;
            // Cooldown before the next errand is 20 to 49 ticks.
            taskCooldown = 20 + method_59922().method_43048(30);
            // Clear the errand label.
            if (activeGoalName.startsWith("Errand:")) {
                activeGoalName = "idle";
            }
        }

        /**
         * Engage the home spot according to the decor block placed there.
         */
        private void engageHomeSpot(@Nullable class_2338 spot) {
            // A missing or unloaded spot still waits a fixed 140 ticks instead of failing the
            // errand.
            if (spot == null || !NpcPerception.isLoaded(method_37908(), spot)) {
                stayTicks = 140;
                return;
            }
            class_2680 state = method_37908().method_8320(spot);
            // Ward decor is checked first, and every ward kind returns, so home decor logic never
            // runs for it.
            if (state.method_26204() instanceof WardDecorBlock wd) {
                switch (wd.kind()) {
                    case KAMIDANA:
                        Anim.play(CitizenEntity.this, "bow");
                        method_5783(class_3417.field_26980, 0.2f, 1.15f);
                        feel(Emotion.SERENE, 1400, -600);
                        stayTicks = 80;
                        return;
                    case TORO_LANTERN:
                        Anim.play(CitizenEntity.this, "bow");
                        stayTicks = 70;
                        return;
                    case BOOK_STACK:
                        method_5783(class_3417.field_17481, 0.35f, 1.0f);
                        field_6011.method_12778(MOOD, (byte) 6);
                        feel(Emotion.CURIOUS, 800, -250);
                        stayTicks = 180 + method_59922().method_43048(160);
                        return;
                    case TEA_SET:
                        method_6104(class_1268.field_5808);
                        method_5783(class_3417.field_20613, 0.25f, method_6017());
                        if (method_37908() instanceof class_3218 sl) {
                            sl.method_14199(class_2398.field_11204,
                                    spot.method_10263() + 0.5, spot.method_10264() + 0.6,
                                    spot.method_10260() + 0.5, 2, 0.06, 0.05, 0.06, 0.004);
                        }
                        // Try to sit by the tea set; otherwise just linger.
                        if (!sitAtHomeSpot(spot)) {
                            // Lingers 120 to 219 ticks only when no seat was taken; a seat sets
                            // its own leaveSeatTicks.
                            stayTicks = 120 + method_59922().method_43048(100);
                        }
                        return;
                    default:
                        stayTicks = 90 + method_59922().method_43048(80);
                        return;
                }
            }
            if (state.method_26204() instanceof HomeDecorBlock hd) {
                if (sitAtHomeSpot(spot)) {
                    // A bookshelf always sets mood 6 after sitting; other home decor does so half
                    // the time.
                    if (hd.kind() == HomeDecorBlock.Kind.JP_BOOKSHELF
                            || method_59922().method_43056()) {
                        field_6011.method_12778(MOOD, (byte) 6);
                    }
                    return;
                }
                if (hd.kind() == HomeDecorBlock.Kind.JP_BOOKSHELF) {
                    field_6011.method_12778(MOOD, (byte) 6);
                    // A bookshelf without a free seat still gives a longer stay, 200 to 399 ticks.
                    stayTicks = 200 + method_59922().method_43048(200);
                    return;
                }
            }
            // Any other block, or home decor with no seat, waits 140 to 299 ticks.
            stayTicks = 140 + method_59922().method_43048(160);
        }
    }

    /** Sits on a free zabuton or low sofa at the spot or right beside it. */
    public boolean sitAtHomeSpot(@Nullable class_2338 targetSpot) {
        // Returns false while already riding, so a seated citizen is never moved to a second seat.
        if (targetSpot == null || !NpcPerception.isLoaded(method_37908(), targetSpot) || method_5765()) {
            return false;
        }
        List<class_2338> candidates = new ArrayList<>();
        // The spot itself is tried first, then its four horizontal neighbours; the first free seat
        // wins.
        candidates.add(targetSpot);
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            candidates.add(targetSpot.method_10093(dir));
        }
        for (class_2338 pos : candidates) {
            if (!NpcPerception.isLoaded(method_37908(), pos)) {
                continue;
            }
            class_2680 st = method_37908().method_8320(pos);
            if (st.method_26204() instanceof HomeDecorBlock hd
                    && (hd.kind() == HomeDecorBlock.Kind.ZABUTON || hd.kind() == HomeDecorBlock.Kind.LOW_SOFA)
                    && SeatEntity.isSeat(method_37908(), pos)
                    && method_37908().method_18467(SeatEntity.class, new class_238(pos)).isEmpty()
                    && SeatEntity.sit(method_37908(), pos, this)) {
                // Seated time is 500 to 999 ticks.
                leaveSeatTicks = 500 + method_59922().method_43048(500);
                return true;
            }
        }
        return false;
    }

    private class HostGuestGoal extends class_1352 {
        private boolean greeted;
        private boolean warmedTea;

        HostGuestGoal() {
            // Claims both movement and looking so other goals using either cannot run during a
            // visit.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            return !brainMode.isDisrupted()
                    && fright <= 0
                    && !method_5765()
                    && !isDrinkingCoffee()
                    && hostedGuest != null
                    && hostedGuest.method_5805()
                    && !hostedGuest.method_52546()
                    && hostGreetTicks > 0
                    && home != null
                    && hostedGuest.method_24515().method_10262(home) <= 32 * 32;
        }

        @Override
        public boolean method_6266() {
            // Same test as starting, so the goal ends once hostGreetTicks reaches zero or the
            // guest strays beyond 32 blocks of home (squared distance 1024).
            return method_6264();
        }

        @Override
        public void method_6269() {
            activeGoalName = "HostGuest";
            setBrainMode(NpcBrainMode.SOCIAL, true);
            greeted = false;
            warmedTea = false;
            // Walks home only from more than 4 blocks away; closer than that the host waits where
            // it stands.
            if (home != null && NpcPerception.isLoaded(method_37908(), home) && method_24515().method_10262(home) > 4 * 4) {
                method_5942().method_6337(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5, 1.035D);
            }
        }

        @Override
        public void method_6268() {
            // Counts down before the null checks, so the visit still expires if the guest or home
            // goes missing mid-goal.
            hostGreetTicks--;
            if (hostedGuest == null || home == null) {
                return;
            }
            double distGuest = method_5858(hostedGuest);
            // Greets once per start, within 5 blocks (squared 25), and halts navigation so the
            // host stops to face the guest.
            if (!greeted && distGuest <= 5 * 5) {
                greeted = true;
                method_5942().method_6340();
                Anim.play(CitizenEntity.this, "polite");
                remember(hostedGuest, 2);
                hostedGuest.remember(CitizenEntity.this, 2);
                spreadRumorFrom(hostedGuest);
                feel(Emotion.CHEERFUL, 1800, -500);
                memory.recordEvent("hosted_guest:" + hostedGuest.method_5476().getString(),
                        method_37908().method_8510());
                field_6011.method_12778(MOOD, (byte) 5);
            }
            if (greeted) {
                method_5988().method_6226(hostedGuest, 30.0F, 30.0F);
                // Warms at most one block per start, only after the greeting.
                if (!warmedTea) {
                    warmedTea = true;
                    warmHospitalityBlock(home);
                }
            } else if (field_6012 % 30 == 0 && method_5942().method_6357()
                    && method_24515().method_10262(home) > 3 * 3) {
                method_5942().method_6337(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5, 0.9900000000000001D);
            }
        }

        @Override
        public void method_6270() {
            if ((Byte) field_6011.method_12789(MOOD) == 5) {
                field_6011.method_12778(MOOD, (byte) 0);
            }
            // The visit only ends when it has run out or the guest is gone; other stop causes,
            // such as fright or a disrupted brain mode, keep hostedGuest so the goal can start
            // again later.
            if (hostGreetTicks <= 0 || hostedGuest == null || !hostedGuest.method_5805()) {
                endVisit();
            }
            method_5942().method_6340();
            // Resets the label only if no other goal has replaced it since start.
            if ("HostGuest".equals(activeGoalName)) {
                activeGoalName = "idle";
            }
        }
    }

    private void warmHospitalityBlock(class_2338 around) {
        // Particles need the server world, so nothing happens on any other world.
        if (!NpcPerception.isLoaded(method_37908(), around) || !(method_37908() instanceof class_3218 sl)) {
            return;
        }
        // Scans an 11 by 5 by 11 box (605 positions) around home, skipping unloaded ones.
        for (class_2338 pos : class_2338.method_10097(around.method_10069(-5, -2, -5), around.method_10069(5, 2, 5))) {
            if (!NpcPerception.isLoaded(sl, pos)) {
                continue;
            }
            class_2680 state = sl.method_8320(pos);
            boolean isKotatsu = state.method_26204() instanceof HomeDecorBlock hd
                    && hd.kind() == HomeDecorBlock.Kind.KOTATSU;
            boolean isTea = state.method_26204() instanceof WardDecorBlock wd
                    && wd.kind() == WardDecorBlock.Kind.TEA_SET;
            // Only the first kotatsu or tea set found is warmed; the scan stops there.
            if (isKotatsu || isTea) {
                sl.method_14199(class_2398.field_11204, pos.method_10263() + 0.5, pos.method_10264() + 0.65,
                        pos.method_10260() + 0.5, 3, 0.12, 0.06, 0.12, 0.005);
                method_5783(class_3417.field_20613, 0.25f, method_6017());
                return;
            }
        }
    }
}
