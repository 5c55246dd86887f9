package com.bratavo.entity;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.ai.CitizenMoveControl;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.registry.ModBlocks;
import com.bratavo.util.Tr;
import com.bratavo.world.town.Lecture;
import com.bratavo.world.town.ShopDialogue;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1409;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Ordinary town resident with a daily routine, emotions and a memory of what
 * it has seen and heard. Reacts to sounds and to witnessed feeding.
 *
 * Some are secret ghouls: they ignore these alarms.
 */
@SuppressWarnings({"deprecation", "DataFlowIssue"})
public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

    public static final double SIGHT = 11.0;
    public static final double HEAR = 14.0;
    public static final double GUNSHOT = 28.0;
    public static final double RELEASE = 20.0;
    /** Duration of a fright (ticks). */
    public static final int FRIGHT_TICKS = 200;
    /** Movement speed multipliers. */
    private static final double STROLL_SPEED = 0.9;
    private static final double JOG_SPEED = 1.2;

    private enum Errand {
        SHELTER, POST, SHOP, PAYPHONE, READ, REST, EXERCISE, BUS, PRAY, HOME
    }

    private static final double FLEE_SPEED = 1.25;
    private static final int DAY_RANGE = 56;
    public static final int DAY_HOME_RANGE = DAY_RANGE;
    /** How long a remembered danger lingers (ticks). */
    public static final int DANGER_MEMORY_TICKS = 3600;
    private static final int NIGHT_RANGE = 5;

    /** Number of display lines. */
    private static final int LINES = 6;

    // Mood values are synced as bytes through MOOD.
    private static final byte CALM = 0, ON_PHONE = 1, PANIC = 2,
            WAITING_ORDER = 3, DRINKING_COFFEE = 4, CHATTING = 5, READING = 6, STRETCHING=7;

    public static final int COFFEE_INTERVAL = 7200;
    private static final double CAFE_RANGE = 16.0;
    public static final int DRINK_DURATION = 800; // 40 seconds per mug


    private static final class_2940<Integer> LOOK = class_2945.method_12791(CitizenEntity.class, class_2943.field_13327);
    private static final class_2940<Byte> MOOD = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    private static final class_2940<Byte> EMOTION = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    private static final class_2940<Byte> CALL = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    private static final class_2940<Integer> CALL_LEFT = class_2945.method_12791(CitizenEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> HURRYING = class_2945.method_12791(CitizenEntity.class, class_2943.field_13323);

    private boolean secretGhoul;

    /** Emotion state. */
    private int emotionTicks;
    private int nervousTicks;
    private int waitSignalTicks;
    private int signalCooldownTicks;
    @Nullable
    private class_243 lastCorpseSeenAt;
    @Nullable
    private class_2338 home;

    /** Home address and family name; empty when unknown. */
    private String homeAddress = "";
    private String familyName = "";
    /** What this citizen has perceived or been told. */
    private final NpcMemory memory = new NpcMemory();
    private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
    private int modeLockTicks;
    private int recoverTicks;
    private int alertTicks;
    @Nullable
    private class_243 alertPos;
    private String activeGoalName = "idle";
    private final EnumMap<Errand, List<class_2338>> cachedPois = new EnumMap<>(Errand.class);
    private long poiCacheTick = -10000L;
    @Nullable
    private class_2338 poiCacheOrigin;
    @Nullable
    private CitizenEntity visitingHost;
    @Nullable
    private CitizenEntity hostedGuest;
    private int visitCooldown;
    private int hostGreetTicks;
    private int playerGuestCooldown;

    private int fright;   // >0: fleeing
    @Nullable
    private class_243 threat;
    @Nullable
    private class_243 lastThreatPos;
    @Nullable
    private class_1309 lastCulprit;
    private String lastCulpritDesc = Tr.t("text.bratavo.citizen_entity.1");
    private boolean lastCulpritMasked;
    /** Game time of the last questioning. */
    private long lastQuestionedTick = -1000L;
    private int phoneTicks;
    private int shockTicks;
    @Nullable
    private CorpseEntity staringAt;

    private int stareTicks;
    private boolean caller;
    @Nullable
    private UUID staredAt;
    private int greetCooldown;
    private int drinkTicks;
    /** Ticks between sips. */
    private int sipInterval = 160;
    private int orderWaitTicks;
    private int leaveSeatTicks;
    private int chatTicks;
    @Nullable
    private CitizenEntity chatPartner;
    private int taskCooldown;
    @Nullable
    private Errand lastErrand;
    @Nullable
    private class_2338 lastBeatTarget;

    @Nullable
    public class_2338 targetCafeSeat;

    /** Call stages. */
    public static final byte CALL_NONE = 0, CALL_FLEE = 1, CALL_DIAL = 2, CALL_RING = 3, CALL_TALK = 4;

    /** Ticks spent in each call stage. */
    private static final int[] CALL_STEP = {0, 50, 50, 70, 90};

    public static final int REPORT_TICKS = 260;
    private static final double DIAL_CLEAR = 5.0;
    @Nullable
    private class_1309 reportOn;
    @Nullable
    private UUID lastReported;
    private long reportAgainAt;
    private int reportWeight;
    private boolean reportMasked;
    private int reportTicks;
    private byte callStep;

    public enum Temperament {ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS}
    private int dayRange = DAY_RANGE;
    // At game time 0 a full coffee interval already lies behind.
    private long lastCoffee = -COFFEE_INTERVAL;
    private Temperament temperament = pickTemperament(field_5974);
    @Nullable
    private UUID lastNoticedEntity;
    private int noticeTicks;

    private int boredomTicks;
    private double stillX, stillZ;
    private int stillSamples;
    private SmartWardStrollGoal strollGoal;
    private boolean far;
    private static final double FAR = 48.0;
    private int featTicks;
    private int gawkTicks;
    private class_1657 gawkAt;

    public CitizenEntity(class_1299<? extends CitizenEntity> type, class_1937 world) {
        super(type, world);
        memory.initScheduleOffset(field_5974);
        this.field_6207 = new CitizenMoveControl(this);
        if (this.method_5942() instanceof class_1409 mn) mn.method_6363(true);
    }


    public static Temperament pickTemperament(class_5819 rng) {
        // Odds of 35/25/25/15 percent for ALOOF/OBSERVANT/SOCIABLE/CAUTIOUS.
        int roll = rng.method_43048(100);
        if (roll < 35) return Temperament.ALOOF;
        else if(roll <60) return Temperament.OBSERVANT;
        else if (roll <85) return Temperament.SOCIABLE;
        else return Temperament.CAUTIOUS;
    }
    public Temperament getTemperament(){
        return temperament;
    }
    public void setTemperament(Temperament e) {
        this.temperament = e;
    }

    public NpcMemory getMemory() {
        return memory;
    }

    public NpcBrainMode getBrainMode() {
        return brainMode;
    }

    public NpcMemory.CitizenRole getRole() {
        return memory.getRole();
    }

    public void setRole(NpcMemory.CitizenRole role) {
        memory.setRole(role);
    }

    public boolean isAlert() {
        // True while in ALERT mode or while alert ticks remain, even after the mode has moved on.
        return brainMode == NpcBrainMode.ALERT || alertTicks > 0;
    }

    public boolean isRecovering() {
        return brainMode == NpcBrainMode.RECOVER || recoverTicks > 0;
    }

    private void setBrainMode(NpcBrainMode next, boolean immediate) {
        // A null or unchanged mode is a no-op. That includes leaving modeLockTicks as it is.
        if (next == null || next == brainMode) return;
        // A mode lock only holds back non-emergency, non-immediate changes.
        if (!immediate && !next.isEmergency() && modeLockTicks > 0) return;
        brainMode = next;
        // Only non-emergency modes set the 45-tick lock. An emergency mode clears the lock, so a
        // calm mode can follow it at once.
        modeLockTicks = next.isEmergency() ? 0 : 45;
    }

    private long localDayTime() {
        // Wraps the world clock into one day and shifts it by this citizen's own offset, so
        // neighbours keep slightly different hours. floorMod keeps the result in 0..23999 even for
        // a negative offset: clock 30000 with offset -7000 gives 6000 - 7000 = -1000, which
        // becomes 23000.
        return Math.floorMod(this.method_37908().method_8532() % 24000L + memory.getScheduleOffset(), 24000L);
    }

    public enum SchedulePhase {
        MORNING, MIDDAY, AFTERNOON, EVENING, NIGHT
    }

    // Phase limits are in local ticks (see localDayTime), so two citizens can be in different
    // phases at the same world time.
    public SchedulePhase currentSchedulePhase() {
        long t = localDayTime();
        if (t < 3500L) return SchedulePhase.MORNING;
        if (t < 8500L) return SchedulePhase.MIDDAY;
        if (t < 11800L) return SchedulePhase.AFTERNOON;
        if (t < 14500L) return SchedulePhase.EVENING;
        return SchedulePhase.NIGHT;
    }

    public void releaseChatPartner(){
        chatTicks=0;
        chatPartner=null;
        // Mood drops back to CALM only if no visit, hosting or shop errand still needs the
        // CHATTING mood.
        if (field_6011.method_12789(MOOD)==CHATTING && !isHostingGuest() && !isVisitingNeighbor() && !"Errand:SHOP".equals(activeGoalName)) {
            field_6011.method_12778(MOOD, CALM);
            updateBrainMode(true);
        }
    }

    public void beginMutualChat(CitizenEntity other, int durationTicks) {
        // Null, self and dead partners are ignored.
        if (other==null || other==this || !other.method_5805()) {
            return;
        }
        // Any chat lasts at least 20 ticks.
        int dur = Math.max(20, durationTicks);
        this.chatTicks = dur;
        this.chatPartner = other;
        this.field_6011.method_12778(MOOD, CHATTING);
        // Not immediate, so an active mode lock can keep the current mode while the mood already
        // shows CHATTING.
        setBrainMode(NpcBrainMode.SOCIAL, false);
        this.method_5942().method_6340();
        // The partner joins only when CALM. Otherwise this citizen chats one-sided with a partner
        // who does not point back.
        if (other.field_6011.method_12789(MOOD) == CALM) {
            other.method_5942().method_6340();
            other.chatTicks = dur;
            other.chatPartner = this;

            other.field_6011.method_12778(MOOD, CHATTING);
            other.setBrainMode(NpcBrainMode.SOCIAL, false);
        }
    }

    private int solidWallNeighbors(class_2338 pos) {
        // An unloaded centre counts as fully walled in, the maximum for four horizontal sides.
        if (!NpcPerception.isLoaded(this.method_37908(), pos)) return 4;
        int solid = 0;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 n = pos.method_10093(d);
            // Unloaded neighbours count as solid, so unknown terrain never reads as open.
            if (!NpcPerception.isLoaded(this.method_37908(), n)) {
                solid++;
                continue;
            }
            // A side counts as solid if either the foot block or the block above it has any
            // collision shape.
            if (!this.method_37908().method_8320(n).method_26220(this.method_37908(), n).method_1110()
                    || !this.method_37908().method_8320(n.method_10084()).method_26220(this.method_37908(), n.method_10084()).method_1110()) {
                solid++;
            }
        }
        return solid;
    }

    /**
     * True when the way ahead is blocked at feet or eye height within about
     * 1.35 blocks.
     */
    private boolean isFacingSolidObstacle() {
        // In an unloaded spot, or when a probe reaches unloaded ground, the way ahead is reported
        // clear, not blocked.
        if (!NpcPerception.isLoaded(this.method_37908(), this.method_24515())) return false;
        class_243 look = class_243.method_1030(0, this.method_5791());
        for (double dist : new double[]{0.75, 1.35}) {
            class_2338 feet = class_2338.method_49637(this.method_23317() + look.field_1352 * dist, this.method_23318() + 0.3, this.method_23321() + look.field_1350 * dist);
            class_2338 eye = feet.method_10084();
            if (!NpcPerception.isLoaded(this.method_37908(), feet)) return false;
            if (!this.method_37908().method_8320(feet).method_26220(this.method_37908(), feet).method_1110()
                    || !this.method_37908().method_8320(eye).method_26220(this.method_37908(), eye).method_1110()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the head toward the direction with the most open walking room.
     * Returns false when no direction has at least two free blocks.
     */
    public boolean faceOpenSpace() {
        if (!NpcPerception.isLoaded(this.method_37908(), this.method_24515()))
            return false;
        // Starting at -1 means the first direction is always taken, even with zero free blocks.
        double bestOpen = -1;
        double bestDx = 0, bestDz = 0;
        // Starts the sweep at a random one of the eight directions. Ties keep the first best found
        // (strict >), so this makes ties go to a random direction. The "& 7" wraps the index back
        // into 0..7.
        int offset = method_59922().method_43048(8);
        for (int i = 0; i < 8; i++) {
            double ang = ((i + offset) & 7) * (Math.PI / 4);
            double dx = Math.cos(ang), dz = Math.sin(ang);
            int open = 0;
            for (int step = 1; step <= 4; step++) {
                class_2338 feet = class_2338.method_49637(this.method_23317() + dx * step, this.method_23318() + 0.3, this.method_23321() + dz * step);
                class_2338 eye = feet.method_10084();
                if (!NpcPerception.isLoaded(this.method_37908(), feet)) break;
                if (!this.method_37908().method_8320(feet).method_26220(this.method_37908(), feet).method_1110()
                        || !this.method_37908().method_8320(eye).method_26220(this.method_37908(), eye).method_1110()) break;
                open++;
            }
            if (open > bestOpen) {
                bestOpen = open;
                bestDx = dx;
                bestDz = dz;
            }
        }
        // At least two of the four probe steps must be free at both feet and eye height.
        if (bestOpen >= 2) {
            // Looks at a point 4 blocks along the chosen direction, at eye height.
            method_5988().method_6230(this.method_23317() + bestDx * 4.0, this.method_23320(),
                    this.method_23321() + bestDz * 4.0, 35f, 18f);
            return true;
        }
        return false;
    }

    public boolean shouldReturnHome() {
        if (home == null) return false;
        long time = localDayTime();
        // Secret ghouls skip the first world check and the role and temperament cutoffs. They go
        // home only on method_8419 or after local tick 19500.
        if (secretGhoul) {
            return this.method_37908().method_8419() || time >= 19500L;
        }
        if (this.method_37908().method_23886() || this.method_37908().method_8419()) return true;
        // The earliest cutoff applies: elders at 10500, cautious citizens at 10800 or when
        // nervousTicks exceeds 1200, everyone else at 12200.
        if (memory.getRole() == NpcMemory.CitizenRole.ELDER && time >= 10500L) return true;
        if (temperament == Temperament.CAUTIOUS && (time >= 10800L || nervousTicks > 1200)) return true;
        return time >= 12200L;
    }

    private void updateBrainMode(boolean immediate) {
        // The order sets priority. FLEE, RECOVER and ALERT always switch immediately and so bypass
        // the lock. The calmer modes below only pass the caller's flag on.
        if (fright > 0 || shockTicks > 0 || reportOn != null) {
            setBrainMode(NpcBrainMode.FLEE, true);
            return;
        }
        if (recoverTicks > 0) {
            setBrainMode(NpcBrainMode.RECOVER, true);
            return;
        }
        if (alertTicks > 0 || staringAt != null || gawkTicks > 0) {
            setBrainMode(NpcBrainMode.ALERT, true);
            return;
        }

        // Social activity outranks work, so a clerk in a chat or visit stays SOCIAL.
        if (isHostingGuest() || isVisitingNeighbor() || isChatting()) {
            setBrainMode(NpcBrainMode.SOCIAL, immediate);
            return;
        }
        boolean isClerk = memory.getRole() == NpcMemory.CitizenRole.CLERK || ShopDialogue.isClerk(this) || Lecture.isLecturer(this);
        if (isClerk && this.method_37908().method_8530() && !this.method_37908().method_8419()) {
            setBrainMode(NpcBrainMode.WORK, immediate);
            return;
        }
        if (shouldReturnHome()) {
            setBrainMode(NpcBrainMode.RETURN_HOME, immediate);
            return;
        }
        setBrainMode(NpcBrainMode.DAILY_LIFE, immediate);
    }

    private int moveControlStuckCount() {
        return field_6207 instanceof CitizenMoveControl cmc ? cmc.getStuckSignalCount() : 0;
    }

    private boolean moveControlBlockedRecently(int windowTicks) {
        return field_6207 instanceof CitizenMoveControl cmc
                && cmc.wasRecentlyBlocked(this.method_37908().method_8510(), windowTicks);
    }

    public static boolean isShopDestination(class_2680 state) {
        class_2248 block = state.method_26204();
        return block == ModBlocks.CASH_REGISTER || block == ModBlocks.CAFE_COUNTER || block == ModBlocks.COFFEE_SIPHON
                || block == ModBlocks.KANBAN;
    }

    /** True when a traffic light above the crossing shows red along the travel axis. */
    public boolean isRedSignalBlocking(class_2338 around, class_2350.class_2351 travelAxis) {
        // Scans a 13x13 area from 3 to 6 blocks above the crossing: 13*13*4 = 676 positions per
        // call.
        for (class_2338 p : class_2338.method_10097(around.method_10069(-6, 3, -6), around.method_10069(6, 6, 6))) {
            if (!NpcPerception.isLoaded(this.method_37908(), p)) continue;
            class_2680 state = this.method_37908().method_8320(p);
            if (state.method_27852(ModBlocks.TRAFFIC_LIGHT)) {
                class_2350 facing = state.method_11654(TrafficLightBlock.field_11177);
                // phase 2 is red
                if (facing.method_10166() == travelAxis
                        && TrafficLightBlock.phaseAt(this.method_37908().method_8510(), facing) == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A sound at {@code at}: loud enough and the citizen is alarmed, fainter
     * and it only grows uneasy. Secret ghouls ignore it.
     */
    public static void hear(class_1937 level, class_243 at, double radius) {
        // Server side only. Clients never run hearing.
        if (level.field_9236) return;
        // The vertical search reach is fixed at 8 whatever the radius. The filter then keeps only
        // citizens inside the true sphere of the radius.
        for (CitizenEntity citizen : level.method_8390(CitizenEntity.class,
                new class_238(at, at).method_1009(radius, 8.0, radius),
                c -> !c.secretGhoul && c.method_5805() && c.method_5707(at) < radius * radius)) {
            double strength = NpcPerception.hearingStrength(level, at, citizen, radius);
            // Strength below 0.08 is ignored. From 0.4 up the citizen is alarmed; in between, the
            // sound only unsettles.
            if (strength < 0.08) continue;
            class_243 perceived = NpcPerception.perceiveSoundOrigin(at, strength, citizen.method_59922());
            if (strength >= 0.4) {
                citizen.memory.recordEvent("heard_loud_sound", level.method_8510());
                citizen.alarm(perceived, false);
                continue;
            }
            citizen.reactToMuffledSound(perceived, strength);
        }
    }

    public void reactToMuffledSound(class_243 approxSource, double strength) {
        // Ignored while already fleeing or in shock, so a muffled sound never weakens a stronger
        // reaction.
        if (this.method_37908().field_9236 || secretGhoul || fright > 0 || shockTicks > 0) return;
        long now = this.method_37908().method_8510();
        memory.recordEvent("heard_muffled_sound", now);
        memory.saveInterrupted(brainMode, activeGoalName);
        // Stress grows with loudness: strength 0.08 adds 260 + 48 = 308, and strength 0.39 adds
        // 494.
        int stressAdd = (int) (260.0 + strength * 600.0);
        feel(Emotion.UNSETTLED, 1400, stressAdd);
        memory.recordRumorDanger(class_2338.method_49638(approxSource), 1200);
        alertPos = approxSource;
        // Alert lasts 90..139 ticks. Math.max keeps a longer alert already running.
        alertTicks = Math.max(alertTicks, 90 + method_59922().method_43048(50));
        setBrainMode(NpcBrainMode.ALERT, true);
        method_5988().method_6230(approxSource.field_1352, approxSource.field_1351 + 1.0, approxSource.field_1350, 35f, 30f);
    }

    /** Shocks every ordinary citizen nearby who can see {@code eater}. */
    public static void horror(class_3218 level, class_1309 eater) {
        for (CitizenEntity citizen : level.method_8390(CitizenEntity.class,
                eater.method_5829().method_1009(15.0, 5.0, 15.0),
                c -> !c.secretGhoul && c.method_5805() && c.shockTicks <= 0 && Wanted.sees(c, eater))) {
            citizen.shock(eater.method_19538());
        }
    }

    public void shock(class_243 at) {
        if (this.method_37908().field_9236) return;
        memory.saveInterrupted(brainMode, activeGoalName);
        memory.recordEvent("witnessed_feeding", this.method_37908().method_8510());
        // Shock lasts 18..31 ticks.
        shockTicks = 18 + method_59922().method_43048(14);
        threat = at;
        lastThreatPos = at;
        lastCorpseSeenAt = at;
        recordDanger(at);
        endVisit();
        // This also raises nervousTicks by 2400 (capped at 7200 in feel).
        feel(Emotion.UNSETTLED, 2800, 2400);
        stopStaring();
        method_5848();
        method_5942().method_6340();
        setBrainMode(NpcBrainMode.FLEE, true);
        field_6011.method_12778(MOOD, PANIC);
        method_5783(class_3417.field_15115, 1.2f, method_6017() * 1.45f);
        method_5783(class_3417.field_14958, 0.35f, 1.7f + method_59922().method_43057() * 0.2f);
    }

    public Emotion getEmotion() {
        byte ordinal = field_6011.method_12789(EMOTION);
        Emotion[] values = Emotion.values();
        // The synced byte is an Emotion ordinal. A value outside the enum falls back to SERENE.
        if (ordinal < 0 || ordinal >= values.length) return Emotion.SERENE;
        return values[ordinal];
    }

    public void setEmotion(Emotion emotion) {
        // Stores the ordinal, so reordering Emotion changes the meaning of values already synced.
        field_6011.method_12778(EMOTION, (byte) emotion.ordinal());
    }

    public int getNervousTicks() {
        return nervousTicks;
    }

    public boolean isWaitingAtRedLight() {
        return waitSignalTicks > 0;
    }

    public void feel(Emotion emotion, int durationTicks, int nervousDelta) {
        // Nervousness stays within 0..7200. It changes even when the emotion change below is
        // refused.
        if (nervousDelta > 0) nervousTicks = Math.min(7200, nervousTicks + nervousDelta);
        else if (nervousDelta < 0) nervousTicks = Math.max(0, nervousTicks + nervousDelta);
        Emotion current = getEmotion();
        // Grief is never replaced by curiosity.
        if (current == Emotion.GRIEVING && emotion == Emotion.CURIOUS) return;
        setEmotion(emotion);
        // Duration only ever extends. A shorter feeling doesn't cut a longer one short.
        emotionTicks = Math.max(emotionTicks, durationTicks);
    }

    /** Gossip: picks up the speaker's unease and the danger spots it knows of. */
    public void spreadRumorFrom(CitizenEntity speaker) {
        if (speaker == null || speaker == this) return;
        // Secret ghouls only grow curious at bad news. They never gain nervousness or learn danger
        // spots from gossip.
        if (secretGhoul) {
            Emotion spEmotion = speaker.getEmotion();
            if (spEmotion == Emotion.GRIEVING || spEmotion == Emotion.UNSETTLED) {
                feel(Emotion.CURIOUS, 400, 0);
                memory.recordEvent("overheard_rumor", method_37908().method_8510());
            }
            return;
        }
        Emotion spEmotion = speaker.getEmotion();
        if (spEmotion == Emotion.GRIEVING || spEmotion == Emotion.UNSETTLED || speaker.nervousTicks > 400) {
            // Cautious listeners take on 900 nervous ticks, aloof ones 250, others 600.
            int boost = temperament == Temperament.CAUTIOUS ? 900 : temperament == Temperament.ALOOF ? 250 : 600;
            feel(Emotion.UNSETTLED, 1400, boost);
            if (speaker.lastCorpseSeenAt != null && speaker.memory.canSpreadDanger()) {
                lastCorpseSeenAt = speaker.lastCorpseSeenAt;
            }
            if (speaker.memory.canSpreadDanger()) {
                class_2338 speakerDanger = speaker.memory.getDangerPos();
                // The rumour lasts half the speaker's remaining danger time, but at least 600:
                // 3000 gives 1500, and 800 gives 600. The event is logged only when the rumour was
                // accepted.
                if (speakerDanger != null && memory.recordRumorDanger(speakerDanger, Math.max(600, speaker.memory.getDangerTicks() / 2))) {
                    memory.recordEvent("rumor_from:" + speaker.method_5476().getString(), method_37908().method_8510());
                }
            }
            if (method_59922().method_43056()) Anim.play(this, "point");
        } else if (spEmotion == Emotion.CHEERFUL && nervousTicks > 0) {
            // A cheerful speaker takes 500 nervous ticks away. The citizen turns serene only once
            // nervousness reaches 0.
            nervousTicks = Math.max(0, nervousTicks - 500);
            if (nervousTicks == 0) feel(Emotion.SERENE, 600, 0);
        }
    }

    public enum Emotion {
        SERENE, CHEERFUL, UNSETTLED, GRIEVING, CURIOUS, WEARY
    }

}
