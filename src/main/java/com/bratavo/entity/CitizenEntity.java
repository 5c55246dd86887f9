package com.bratavo.entity;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.block.WardDecorBlock;
import com.bratavo.ccg.Director;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.ai.CitizenDoorGoal;
import com.bratavo.entity.ai.CitizenMoveControl;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.RizeMoves;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModItems;
import com.bratavo.util.Tr;
import com.bratavo.world.town.Lecture;
import com.bratavo.world.town.ShopDialogue;
import com.bratavo.world.town.WardBeat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_11;
import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1370;
import net.minecraft.class_1394;
import net.minecraft.class_1409;
import net.minecraft.class_1451;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5532;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Ordinary town resident with a daily routine, emotions and a memory of what
 * it has seen and heard. Reacts to sounds and to witnessed feeding.
 *
 * Some are secret ghouls: they ignore these alarms.
 *
 * Ordinary townsfolk: they wait at red signals, gawk at corpses, sit in cafés and get to know their
 * household. Some of them are SECRET GHOULS ({@code secretGhoul}) who turn into a hostile ghoul when
 * a living attacker hurts them.
 */
@SuppressWarnings({"deprecation", "DataFlowIssue"})
public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

    // Base radius for spotting frightening players and ghouls in the periodic scan of method_5958;
    // CAUTIOUS citizens use 13 instead.
    public static final double SIGHT = 11.0;
    public static final double HEAR = 14.0;
    public static final double GUNSHOT = 28.0;
    public static final double RELEASE = 20.0;
    /** Duration of a fright (ticks). */
    public static final int FRIGHT_TICKS = 200;
    /** Movement speed multipliers. */
    private static final double STROLL_SPEED = 0.9;
    private static final double JOG_SPEED = 1.2;

    /** Kinds of daily errand. */
    private enum Errand {
        /**
         * Order matters: DailyErrandGoal walks Errand.values() cyclically starting at the picked
         * errand, so the entries after a pick are its fallbacks when the pick has no usable spot.
         * SHELTER is only ever chosen by the rain check and HOME only through spotFor.
         */
        SHELTER, POST, SHOP, PAYPHONE, READ, REST, EXERCISE, BUS, PRAY, HOME
    }

    private static final double FLEE_SPEED = 1.25;
    // Default roaming radius around home, passed to the inherited position restriction; the main
    // tick shrinks it to 28 for nervous citizens and 5 for those heading home, then restores it.
    private static final int DAY_RANGE = 56;
    // Public alias of the default roaming radius for callers outside this class.
    public static final int DAY_HOME_RANGE = DAY_RANGE;
    /** How long a remembered danger lingers (ticks). */
    public static final int DANGER_MEMORY_TICKS = 3600;
    private static final int NIGHT_RANGE = 5;

    /** Number of display lines. */
    private static final int LINES = 6;

    // Values written to the synced MOOD byte. Several methods write the raw numbers instead of
    // these names, with the same meaning: 2 is PANIC, 5 CHATTING, 6 READING, 7 STRETCHING.
    private static final byte CALM = 0, ON_PHONE = 1, PANIC = 2,
            WAITING_ORDER = 3, DRINKING_COFFEE = 4, CHATTING = 5, READING = 6, STRETCHING=7;

    // Minimum world ticks between two coffees, checked against lastCoffee by canOrderCoffee,
    // VisitCafeGoal and the hand-serving paths; 7200 ticks is six minutes at 20 ticks a second.
    public static final int COFFEE_INTERVAL = 7200;
    private static final double CAFE_RANGE = 16.0;
    public static final int DRINK_DURATION = 800; // 40 seconds per mug


    /* synced tracked data */
    private static final class_2940<Integer> LOOK = class_2945.method_12791(CitizenEntity.class, class_2943.field_13327);
    /**
     * 1 phone, 3 waiting for coffee, 4 drinking coffee, 5 chatting, 6 reading.
     */
    private static final class_2940<Byte> MOOD = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    // Holds an Emotion ordinal; getEmotion maps any out-of-range byte back to SERENE.
    private static final class_2940<Byte> EMOTION = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    // Call stage 0 to 4, mirrored from callStep so clients can pick the dial, wait and talk
    // animations.
    private static final class_2940<Byte> CALL = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    // Whole seconds left in the entire call, refreshed every 10 ticks by tickCall and zeroed by
    // endCall.
    private static final class_2940<Integer> CALL_LEFT = class_2945.method_12791(CitizenEntity.class, class_2943.field_13327);
    // Synced so loopAnimation can show the jog animation on clients.
    private static final class_2940<Boolean> HURRYING = class_2945.method_12791(CitizenEntity.class, class_2943.field_13323);

    /** true if this citizen is secretly a ghoul */
    /** Secret ghoul identity flag. */
    /** Whether this citizen is secretly a ghoul. */
	/** A ghoul disguised as an ordinary citizen. */
    private boolean secretGhoul;

    /** Emotion state. */
    private int emotionTicks;
    /** Recent trouble; counts down every tick. */
    private int nervousTicks;
    /** How many ticks this citizen is holding at a crossing for a red signal. */
    private int waitSignalTicks;
    // Set to 90 after a red-light stop and counted down in tickMindAndTraffic; the crossing check
    // is skipped until it reaches zero.
    private int signalCooldownTicks;
    // Position of the last body seen or feeding witnessed; spreadRumorFrom copies it to listeners
    // of this citizen's gossip.
    @Nullable
    private class_243 lastCorpseSeenAt;
    /** home position; also the center of the roaming restriction */
    /** Home position; a player standing there may be greeted as a guest. */
    /** Household anchor. */
    @Nullable
    private class_2338 home;

    /** Home address and family name; empty when unknown. */
    /** address of the home; shared by one household */
    private String homeAddress = "";
    /** family surname */
    /** Family name; housemates who share it become relatives. */
    /** Family name shared within a household. */
    private String familyName = "";
    /** What this citizen has perceived or been told. */
    /** what this NPC remembers about others and about danger */
    /** What this citizen remembers: people and recent events. */
	/** Per-entity memory of role, current intent and failed targets. */
    /** Social memory. */
    private final NpcMemory memory = new NpcMemory();
    /** Current routine state. */
    private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
    // Set to 45 on any non-emergency mode change; while positive, setBrainMode ignores further
    // non-immediate, non-emergency changes so the every-10-tick refresh cannot flip modes back and
    // forth.
    private int modeLockTicks;
    // Started at 120 to 179 ticks when fright ends without a call running; reaching zero restores
    // the mode saved before the alarm.
    private int recoverTicks;
    // Length of the alert caused by a muffled sound; alertPos is forgotten the tick this reaches
    // zero.
    private int alertTicks;
    // Where the citizen thinks a muffled sound came from; RecoverAlertGoal watches it in
    // preference to lastThreatPos.
    @Nullable
    private class_243 alertPos;
	// alarm() saves this goal name so it can be resumed after the flight.
    private String activeGoalName = "idle";
	/** Per-NPC POI candidates for each errand, refreshed lazily. */
    private final EnumMap<Errand, List<class_2338>> cachedPois = new EnumMap<>(Errand.class);
	/** Starts far in the past so the cache counts as stale at first. */
    private long poiCacheTick = -10000L;
    // Block position the POI cache was built around; moving more than 16 blocks (256 squared) from
    // it forces a rebuild.
    @Nullable
    private class_2338 poiCacheOrigin;
    /** neighbor visit links, kept on both sides */
    /** Citizen currently being visited. */
    @Nullable
    private CitizenEntity visitingHost;
    // Guest side of a visit link; endVisit clears both sides only where each still points back.
    @Nullable
    private CitizenEntity hostedGuest;
    /** Cooldown before another visit. */
    /** Cooldown ticks before attempting another neighbour visit. */
    private int visitCooldown;
    // Greeting window set to 420 to 659 by receiveGuest; HostGuestGoal runs while it is positive
    // and counts it down.
    private int hostGreetTicks;
    /** Ticks until this citizen reacts to a player at their home again. */
    private int playerGuestCooldown;

    /** nervousness */
	// Remaining ticks of fear; while above zero the citizen flees.
    /** Fear timer (ticks). */
    /** Fright level; visits are blocked while it is positive. */
    private int fright;   // >0: fleeing
    // Position FleeGoal runs from; FleeGoal cannot start while it is null, and it is cleared when
    // fright ends.
    @Nullable
    private class_243 threat;
    // Threat position kept after the fright ends; getLastThreatPos makes it follow a living
    // culprit within 32 blocks, and RecoverAlertGoal falls back to it.
    @Nullable
    private class_243 lastThreatPos;
    // Culprit set by witness, or guessed by alarm from a frightening or ghoul player near the
    // threat.
    @Nullable
    private class_1309 lastCulprit;
    // Text given out about the culprit: the culprit's name, or a translated placeholder when
    // masked or unknown.
    private String lastCulpritDesc = Tr.t("text.bratavo.citizen_entity.1");
    // Whether the recorded culprit wore a mask per Wanted.masked or the witness call.
    private boolean lastCulpritMasked;
    /** Game time of the last questioning. */
    private long lastQuestionedTick = -1000L;
    private int phoneTicks;
    /** ticks of shock */
    private int shockTicks;
    /** corpse being stared at */
    /** Corpse this citizen is currently staring at. */
    @Nullable
    private CorpseEntity staringAt;

    // Remaining stare time, 160 to 279 ticks when a body is found; running out ends the watch and
    // lets a caller phone it in.
    private int stareTicks;
    /** True if THIS citizen is the one who found the body and is calling it in. */
    private boolean caller;
    /** Last corpse stared at, so they don't stare at the same one again. */
    @Nullable
    private UUID staredAt;
    // Set to 1200 to 2399 after a greeting; it only counts down while GreetPasserGoal's start
    // check is polled.
    private int greetCooldown;
    /** cafe state: drink timer, sip spacing, order wait and seat timer */
    /** Ticks of drinking left; {@code 0} = not drinking. */
    private int drinkTicks;
    /** Ticks between sips. */
    /** Ticks between this citizen's sips (never less than 100 is used). */
    private int sipInterval = 160;
    /** Ticks left waiting for an ordered coffee. */
    private int orderWaitTicks;
    /** Ticks until a seated citizen gets up and walks off. Zero = not leaving. */
    /** Ticks left to stay seated. */
    /** Remaining ticks seated. */
    private int leaveSeatTicks;
    // Remaining chat time, counted down by SocialChatGoal or, for chats it did not start, by the
    // main tick.
    private int chatTicks;
    // Citizen this one is chatting with; beginMutualChat links both sides and releaseChatPartner
    // clears one.
    @Nullable
    private CitizenEntity chatPartner;
    /** cooldown between daily tasks */
    /** Cooldown before the next errand. */
    private int taskCooldown;
    // The last errand completed; the first pass of DailyErrandGoal's search skips it so the same
    // errand does not repeat back to back.
    @Nullable
    private Errand lastErrand;
    // Previous point passed to WardBeat.next; set to the citizen's own block when a beat leg is
    // chosen.
    @Nullable
    private class_2338 lastBeatTarget;

    // Seat this citizen is walking to; other citizens' VisitCafeGoal read it and treat the seat as
    // taken.
    @Nullable
    public class_2338 targetCafeSeat;

    /** Call stages. */
    public static final byte CALL_NONE = 0, CALL_FLEE = 1, CALL_DIAL = 2, CALL_RING = 3, CALL_TALK = 4;

    /** Ticks spent in each call stage. */
	// Ticks spent on each step of a report call; index 0 is unused.
    private static final int[] CALL_STEP = {0, 50, 50, 70, 90};

    // Equals the sum of the CALL_STEP entries, 50 + 50 + 70 + 90.
    public static final int REPORT_TICKS = 260;
    private static final double DIAL_CLEAR = 5.0;
    /** Someone this citizen is reporting on; corpse-watching is skipped meanwhile. */
    @Nullable
    private class_1309 reportOn;
	// The same culprit is not reported again until reportAgainAt.
    @Nullable
    private UUID lastReported;
    // World time before which lastReported cannot be reported again; a finished call sets it 1200
    // ticks ahead.
    private long reportAgainAt;
    // Weight of the running report; witnessing the same culprit during the call adds to it, and
    // the finished call passes it on as heat.
    private int reportWeight;
    // Mask flag of the running report, passed to the heat update and reported by
    // isLastCulpritMasked.
    private boolean reportMasked;
    // Ticks left in the current call step.
    private int reportTicks;
    // Server-side call stage; every change is mirrored into the synced CALL value.
    private byte callStep;

	/** Picked at random when the citizen is created. */
    /** Innate disposition, rolled when the citizen is created. */
    public enum Temperament {ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS}
    /** roaming range around home */
    private int dayRange = DAY_RANGE;
    /** world time of the last coffee; limits how often coffee is ordered */
    private long lastCoffee = -COFFEE_INTERVAL;
    /** This person's general attitude towards others, rolled once per citizen. */
    private Temperament temperament = pickTemperament(field_5974);
    /** id of the entity they last gave a notice */
    @Nullable
    private UUID lastNoticedEntity;
    // Ticks SelectiveLookGoal has spent on lastNoticedEntity, compared against the temperament's
    // patience.
    private int noticeTicks;

    /** while positive, the last noticed entity is ignored */
    private int boredomTicks;
    /** Self healing stand watchdog: nudges idle citizens that keep standing still under open sky */
    private double stillX, stillZ;
    // Consecutive 200-tick samples in which the citizen stood still while idling; two in a row
    // trigger the watchdog nudge.
    private int stillSamples;
    /** kept so the watchdog can reach the stroll goal */
    private SmartWardStrollGoal strollGoal;
    // Cached result of far(), recomputed every 40 ticks.
    private boolean far;
    private static final double FAR = 48.0;
    // Cooldown after reacting to a leap; no new leap is looked for while it is positive.
    private int featTicks;
    // Ticks left to watch gawkAt; the main tick counts it down and keeps the head on the leaper.
    private int gawkTicks;
    // Player being gawked at after an inhuman leap.
    private class_1657 gawkAt;

    public CitizenEntity(class_1299<? extends CitizenEntity> type, class_1937 world) {
        super(type, world);
        // Each citizen gets its own schedule offset from the entity random, so localDayTime and
        // the schedule phases differ between citizens at the same world time.
        memory.initScheduleOffset(field_5974);
        // The custom move control is what moveControlStuckCount and moveControlBlockedRecently
        // query; several goals re-path or give up when it reports a recent block.
        this.field_6207 = new CitizenMoveControl(this);
        if (this.method_5942() instanceof class_1409 mn) mn.method_6363(true);
    }


    // Rolls 0 to 99: below 35 ALOOF (35%), 35 to 59 OBSERVANT (25%), 60 to 84 SOCIABLE (25%), 85
    // and up CAUTIOUS (15%). Example: a roll of 60 gives SOCIABLE.
    public static Temperament pickTemperament(class_5819 rng) {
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

    // True in ALERT mode, and also while alertTicks remain after the mode has moved on.
    public boolean isAlert() {
        return brainMode == NpcBrainMode.ALERT || alertTicks > 0;
    }

    public boolean isRecovering() {
        return brainMode == NpcBrainMode.RECOVER || recoverTicks > 0;
    }

    // Applies a new brain mode unless the lock holds it back. Example: after a switch to a
    // non-emergency mode (lock 45), an updateBrainMode(false) asking for DAILY_LIFE 20 ticks later
    // is dropped, while any mode reporting isEmergency(), or any immediate call, goes through at
    // once.
    private void setBrainMode(NpcBrainMode next, boolean immediate) {
        if (next == null || next == brainMode) return;
        // A mode lock only holds back non-emergency, non-immediate changes.
        if (!immediate && !next.isEmergency() && modeLockTicks > 0) return;
        brainMode = next;
        // Emergency modes leave no lock, so the calm mode that follows can take over as soon as
        // the emergency clears.
        modeLockTicks = next.isEmergency() ? 0 : 45;
    }

    private long localDayTime() {
        // World day time plus the per-citizen offset, wrapped into 0..23999. Example: day time
        // 23900 with offset 300 gives floorMod(24200, 24000) = 200, so late night reads as early
        // morning for this citizen; floorMod also keeps a negative sum in range.
        return Math.floorMod(this.method_37908().method_8532() % 24000L + memory.getScheduleOffset(), 24000L);
    }

    public enum SchedulePhase {
        MORNING, MIDDAY, AFTERNOON, EVENING, NIGHT
    }

    // Phase boundaries on the shifted clock: below 3500 MORNING, below 8500 MIDDAY, below 11800
    // AFTERNOON, below 14500 EVENING, otherwise NIGHT.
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
        // Visits, hosting and shop errands also use mood 5, so the calm reset and the immediate
        // brain refresh are skipped while one of those owns the mood.
        if (field_6011.method_12789(MOOD)==CHATTING && !isHostingGuest() && !isVisitingNeighbor() && !"Errand:SHOP".equals(activeGoalName)) {
            field_6011.method_12778(MOOD, CALM);
            updateBrainMode(true);
        }
    }

    // Starts a chat of at least 20 ticks; a request of 10 becomes 20. The partner joins, with the
    // same duration and a link back, only when its MOOD is CALM; otherwise this citizen chats
    // one-sidedly and the main tick runs the timer down and releases it.
    public void beginMutualChat(CitizenEntity other, int durationTicks) {
        if (other==null || other==this || !other.method_5805()) {
            return;
        }
        int dur = Math.max(20, durationTicks);
        this.chatTicks = dur;
        this.chatPartner = other;
        this.field_6011.method_12778(MOOD, CHATTING);
        setBrainMode(NpcBrainMode.SOCIAL, false);
        // Navigation stops on both sides so the pair stand still while talking.
        this.method_5942().method_6340();
        if (other.field_6011.method_12789(MOOD) == CALM) {
            other.method_5942().method_6340();
            other.chatTicks = dur;
            other.chatPartner = this;

            other.field_6011.method_12778(MOOD, CHATTING);
            other.setBrainMode(NpcBrainMode.SOCIAL, false);
        }
    }

    // Counts how many of the four horizontal neighbours of pos are blocked at feet or head height.
    // An unloaded neighbour counts as blocked and an unloaded pos returns the full 4, so stroll
    // targets in unloaded areas fail the at-most-2 and below-3 tests callers apply.
    private int solidWallNeighbors(class_2338 pos) {
        if (!NpcPerception.isLoaded(this.method_37908(), pos)) return 4;
        int solid = 0;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 n = pos.method_10093(d);
            if (!NpcPerception.isLoaded(this.method_37908(), n)) {
                solid++;
                continue;
            }
            // A neighbour is solid when either its own block or the block above has a non-empty
            // collision shape, so a two-block-tall citizen could not stand there.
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
        // Unloaded ground reports no obstacle, so callers do not turn on blocks they cannot read.
        if (!NpcPerception.isLoaded(this.method_37908(), this.method_24515())) return false;
        // The probe follows the yaw from method_5791 with zero pitch.
        class_243 look = class_243.method_1030(0, this.method_5791());
        // Probes 0.75 and then 1.35 blocks ahead; the first blocked probe returns true and an
        // unloaded probe ends the scan with false.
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
        double bestOpen = -1;
        double bestDx = 0, bestDz = 0;
        // The random start decides ties: the strict greater-than test keeps the first direction
        // reaching the best count, so equally open directions are picked between at random across
        // calls.
        int offset = method_59922().method_43048(8);
        for (int i = 0; i < 8; i++) {
            // (i + offset) & 7 wraps the index into 0..7, giving eight headings 45 degrees apart;
            // offset 6 with i 3 gives heading 1, which is 45 degrees.
            double ang = ((i + offset) & 7) * (Math.PI / 4);
            double dx = Math.cos(ang), dz = Math.sin(ang);
            int open = 0;
            // Counts consecutive free steps out to 4 blocks; the first blocked or unloaded step
            // ends the count, so space behind a wall is never counted.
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
        // Turns only when the best heading has at least two free blocks; the look target lies 4
        // blocks out along it at eye height.
        if (bestOpen >= 2) {
            method_5988().method_6230(this.method_23317() + bestDx * 4.0, this.method_23320(),
                    this.method_23321() + bestDz * 4.0, 35f, 18f);
            return true;
        }
        return false;
    }

    // Without a home this is always false. Secret ghouls go home only in rain or from shifted time
    // 19500; everyone else when method_23886 holds or it rains, elders from 10500, CAUTIOUS
    // citizens from 10800 or above 1200 nervous ticks, and the rest from 12200. Example: on a dry
    // day at shifted time 10600 an ELDER heads home while a SOCIABLE neighbour does not, unless
    // method_23886 already holds.
    public boolean shouldReturnHome() {
        if (home == null) return false;
        long time = localDayTime();
        if (secretGhoul) {
            return this.method_37908().method_8419() || time >= 19500L;
        }
        if (this.method_37908().method_23886() || this.method_37908().method_8419()) return true;
        if (memory.getRole() == NpcMemory.CitizenRole.ELDER && time >= 10500L) return true;
        if (temperament == Temperament.CAUTIOUS && (time >= 10800L || nervousTicks > 1200)) return true;
        return time >= 12200L;
    }

    // Fixed priority: fright, shock or a running call give FLEE, then RECOVER, then ALERT for
    // alerts, corpse staring or gawking, all applied immediately; after that SOCIAL, WORK,
    // RETURN_HOME and DAILY_LIFE honour the mode lock unless immediate is true.
    private void updateBrainMode(boolean immediate) {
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

        if (isHostingGuest() || isVisitingNeighbor() || isChatting()) {
            setBrainMode(NpcBrainMode.SOCIAL, immediate);
            return;
        }
        // Clerk status also comes from ShopDialogue and Lecture, so a citizen assigned by those
        // systems works without holding the CLERK role.
        boolean isClerk = memory.getRole() == NpcMemory.CitizenRole.CLERK || ShopDialogue.isClerk(this) || Lecture.isLecturer(this);
        // Work mode only while it is day and not raining; at other times clerks follow the
        // ordinary routine.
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

    // True when the move control saw a block within the last windowTicks world ticks; the goals
    // here pass 4 to react almost at once.
    private boolean moveControlBlockedRecently(int windowTicks) {
        return field_6207 instanceof CitizenMoveControl cmc
                && cmc.wasRecentlyBlocked(this.method_37908().method_8510(), windowTicks);
    }

    // Blocks that count as shop destinations; classifyPoi uses it to fill the cache and fits
    // checks it again before a spot is chosen.
    public static boolean isShopDestination(class_2680 state) {
        class_2248 block = state.method_26204();
        return block == ModBlocks.CASH_REGISTER || block == ModBlocks.CAFE_COUNTER || block == ModBlocks.COFFEE_SIPHON
                || block == ModBlocks.KANBAN;
    }

    /** True when a traffic light above the crossing shows red along the travel axis. */
    public boolean isRedSignalBlocking(class_2338 around, class_2350.class_2351 travelAxis) {
        // Searches a 13x4x13 box from 3 to 6 blocks above the given point, so only lights mounted
        // overhead near the crossing count; unloaded positions are skipped.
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
        // Sounds are handled on the server only.
        if (level.field_9236) return;
        // The query box is radius wide and 8 blocks tall, then narrowed by true squared distance;
        // secret ghouls and dead citizens are excluded up front.
        for (CitizenEntity citizen : level.method_8390(CitizenEntity.class,
                new class_238(at, at).method_1009(radius, 8.0, radius),
                c -> !c.secretGhoul && c.method_5805() && c.method_5707(at) < radius * radius)) {
            double strength = NpcPerception.hearingStrength(level, at, citizen, radius);
            // Strength sorts listeners into three bands: below 0.08 nothing happens, 0.08 up to
            // 0.4 gives the muffled reaction, 0.4 or more a full alarm. Example: 0.25 makes the
            // citizen uneasy and turn toward the sound without fleeing.
            if (strength < 0.08) continue;
            // Reactions aim at the origin NpcPerception estimates from the strength, not at the
            // exact point.
            class_243 perceived = NpcPerception.perceiveSoundOrigin(at, strength, citizen.method_59922());
            if (strength >= 0.4) {
                citizen.memory.recordEvent("heard_loud_sound", level.method_8510());
                // spread is false, so only those who heard the sound are alarmed; their neighbours
                // are not chained in.
                citizen.alarm(perceived, false);
                continue;
            }
            citizen.reactToMuffledSound(perceived, strength);
        }
    }

    public void reactToMuffledSound(class_243 approxSource, double strength) {
        // Citizens already fleeing or frozen by shock are left as they are; a muffled sound never
        // adds to that.
        if (this.method_37908().field_9236 || secretGhoul || fright > 0 || shockTicks > 0) return;
        long now = this.method_37908().method_8510();
        memory.recordEvent("heard_muffled_sound", now);
        // Saves the interrupted mode and goal so recovery can restore them later.
        memory.saveInterrupted(brainMode, activeGoalName);
        // Stress grows with loudness as 260 + strength x 600; strength 0.3 adds 440 nervous ticks,
        // 0.39 adds 494.
        int stressAdd = (int) (260.0 + strength * 600.0);
        feel(Emotion.UNSETTLED, 1400, stressAdd);
        // The rough origin is recorded as a rumoured danger spot for 1200 ticks.
        memory.recordRumorDanger(class_2338.method_49638(approxSource), 1200);
        alertPos = approxSource;
        // max keeps a longer alert already running; a new one lasts 90 to 139 ticks.
        alertTicks = Math.max(alertTicks, 90 + method_59922().method_43048(50));
        setBrainMode(NpcBrainMode.ALERT, true);
        method_5988().method_6230(approxSource.field_1352, approxSource.field_1351 + 1.0, approxSource.field_1350, 35f, 30f);
    }

    /** Shocks every ordinary citizen nearby who can see {@code eater}. */
    public static void horror(class_3218 level, class_1309 eater) {
        // Only citizens not already in shock qualify, so repeated feeding does not restart a
        // running freeze; the box reaches 15 blocks sideways and 5 up and down around the eater.
        for (CitizenEntity citizen : level.method_8390(CitizenEntity.class,
                eater.method_5829().method_1009(15.0, 5.0, 15.0),
                c -> !c.secretGhoul && c.method_5805() && c.shockTicks <= 0 && Wanted.sees(c, eater))) {
            citizen.shock(eater.method_19538());
        }
    }

    // Freezes the citizen for 18 to 31 ticks facing the threat, after which the main tick turns
    // the shock into a spreading alarm. It records the spot as threat, last threat, corpse
    // sighting and direct danger, drops visits, staring and any seat, and sets PANIC at once so
    // the flight state is visible during the freeze.
    public void shock(class_243 at) {
        if (this.method_37908().field_9236) return;
        memory.saveInterrupted(brainMode, activeGoalName);
        memory.recordEvent("witnessed_feeding", this.method_37908().method_8510());
        shockTicks = 18 + method_59922().method_43048(14);
        threat = at;
        lastThreatPos = at;
        lastCorpseSeenAt = at;
        recordDanger(at);
        endVisit();
        feel(Emotion.UNSETTLED, 2800, 2400);
        stopStaring();
        method_5848();
        method_5942().method_6340();
        setBrainMode(NpcBrainMode.FLEE, true);
        field_6011.method_12778(MOOD, PANIC);
        method_5783(class_3417.field_15115, 1.2f, method_6017() * 1.45f);
        method_5783(class_3417.field_14958, 0.35f, 1.7f + method_59922().method_43057() * 0.2f);
    }

    // Any out-of-range byte reads as SERENE instead of failing with an index error.
    public Emotion getEmotion() {
        byte ordinal = field_6011.method_12789(EMOTION);
        Emotion[] values = Emotion.values();
        if (ordinal < 0 || ordinal >= values.length) return Emotion.SERENE;
        return values[ordinal];
    }

    public void setEmotion(Emotion emotion) {
        field_6011.method_12778(EMOTION, (byte) emotion.ordinal());
    }

    public int getNervousTicks() {
        return nervousTicks;
    }

    public boolean isWaitingAtRedLight() {
        return waitSignalTicks > 0;
    }

    // nervousDelta moves nervousTicks within 0..7200: 7000 + 400 stops at 7200 and 300 - 500 stops
    // at 0. A GRIEVING citizen ignores a CURIOUS update after the stress change, and emotionTicks
    // only grows here, so a short feeling after a long one keeps the longer timer.
    public void feel(Emotion emotion, int durationTicks, int nervousDelta) {
        if (nervousDelta > 0) nervousTicks = Math.min(7200, nervousTicks + nervousDelta);
        else if (nervousDelta < 0) nervousTicks = Math.max(0, nervousTicks + nervousDelta);
        Emotion current = getEmotion();
        if (current == Emotion.GRIEVING && emotion == Emotion.CURIOUS) return;
        setEmotion(emotion);
        emotionTicks = Math.max(emotionTicks, durationTicks);
    }

    /** Gossip: picks up the speaker's unease and the danger spots it knows of. */
    public void spreadRumorFrom(CitizenEntity speaker) {
        if (speaker == null || speaker == this) return;
        // A secret ghoul never takes on fear or danger spots from gossip; it only grows curious on
        // hearing grief or unease.
        if (secretGhoul) {
            Emotion spEmotion = speaker.getEmotion();
            if (spEmotion == Emotion.GRIEVING || spEmotion == Emotion.UNSETTLED) {
                feel(Emotion.CURIOUS, 400, 0);
                memory.recordEvent("overheard_rumor", method_37908().method_8510());
            }
            return;
        }
        Emotion spEmotion = speaker.getEmotion();
        // Upset speakers, or speakers above 400 nervous ticks, pass on their unease; the stress
        // added depends on the listener: 900 for CAUTIOUS, 250 for ALOOF, 600 otherwise.
        if (spEmotion == Emotion.GRIEVING || spEmotion == Emotion.UNSETTLED || speaker.nervousTicks > 400) {
            int boost = temperament == Temperament.CAUTIOUS ? 900 : temperament == Temperament.ALOOF ? 250 : 600;
            feel(Emotion.UNSETTLED, 1400, boost);
            if (speaker.lastCorpseSeenAt != null && speaker.memory.canSpreadDanger()) {
                lastCorpseSeenAt = speaker.lastCorpseSeenAt;
            }
            if (speaker.memory.canSpreadDanger()) {
                class_2338 speakerDanger = speaker.memory.getDangerPos();
                // A rumoured danger lasts half the speaker's remaining time but at least 600
                // ticks: 2000 left gives 1000, 900 left gives 600. The event is logged only when
                // NpcMemory accepted the rumour.
                if (speakerDanger != null && memory.recordRumorDanger(speakerDanger, Math.max(600, speaker.memory.getDangerTicks() / 2))) {
                    memory.recordEvent("rumor_from:" + speaker.method_5476().getString(), method_37908().method_8510());
                }
            }
            if (method_59922().method_43056()) Anim.play(this, "point");
        } else if (spEmotion == Emotion.CHEERFUL && nervousTicks > 0) {
            nervousTicks = Math.max(0, nervousTicks - 500);
            if (nervousTicks == 0) feel(Emotion.SERENE, 600, 0);
        }
    }

    /** What this citizen is briefly feeling — falls back once its timer runs out. */
    public enum Emotion {
        /**
         * The synced EMOTION byte carries the ordinal while saved data stores the name, so both
         * ends of the connection must share this order, but saves survive reordering.
         */
        SERENE, CHEERFUL, UNSETTLED, GRIEVING, CURIOUS, WEARY
    }

    /** Nearest standable spot with cover overhead within the radius, or null if none */
    @Nullable
    public class_2338 findDryShelter(int radius) {
        class_2338 origin = this.method_24515();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        // Large radii sample every second block: radius 12 checks 13 x 13 columns over 4 levels
        // (676 spots) instead of 25 x 25 x 4 (2500).
        int step = radius <= 8 ? 1 : 2;
        for (int dy = -1; dy <= 2; dy++) {
            for (int dx = -radius; dx <= radius; dx += step) {
                for (int dz = -radius; dz <= radius; dz += step) {
                    class_2338 pos = origin.method_10069(dx, dy, dz);
                    if (!NpcPerception.isLoaded(this.method_37908(), pos)) {
                        continue;
                    }
                    // A spot is covered when the block above it fails the method_8311 sky check,
                    // or the heightmap top of its column lies more than one block above it.
                    boolean sheltered = !this.method_37908().method_8311(pos.method_10084())
                            || this.method_37908().method_8624(class_2902.class_2903.field_13197,
                                    pos.method_10263(), pos.method_10260()) > pos.method_10264() + 1;
                    if (!sheltered) {
                        continue;
                    }
                    class_2680 feet = this.method_37908().method_8320(pos);
                    class_2680 head = this.method_37908().method_8320(pos.method_10084());
                    class_2680 floor = this.method_37908().method_8320(pos.method_10074());
                    // Standable means the feet block is empty or has no collision, the head block
                    // is empty, and the floor is not empty and has collision.
                    boolean standable = (feet.method_26215()
                            || feet.method_26220(this.method_37908(), pos).method_1110())
                            && head.method_26215() && !floor.method_26215()
                            && !floor.method_26220(this.method_37908(), pos.method_10074()).method_1110();
                    if (!standable) {
                        continue;
                    }
                    double dist = pos.method_10262(origin);
                    // Spots within about 1.4 blocks (squared distance 2.0) are skipped so the
                    // citizen actually moves; among the rest the nearest wins.
                    if (dist < bestDist && dist > 2.0) {
                        bestDist = dist;
                        best = pos.method_10062();
                    }
                }
            }
        }
        return best;
    }

    /** Whether this entity is a known face. */
    public boolean remembers(@Nullable class_1309 e) {
        return e != null && memory.knows(e.method_5667());
    }

    /** Records an interaction with an affinity change of +1. */
    public void remember(@Nullable class_1309 e) {
        remember(e, 1);
    }

    /** Records an interaction with the entity in memory. */
    public boolean remember(@Nullable class_1309 e, int delta) {
        if (e == null || e == this) return false;
        return memory.recordInteraction(e.method_5667(), delta);
    }

    public void addRelative(@Nullable class_1309 e) {
        if (e == null || e == this) return;
        memory.addRelative(e.method_5667());
    }

    public boolean isRelative(@Nullable class_1309 e) {
        return e != null && memory.isRelative(e.method_5667());
    }

    public NpcMemory.RelationTier relationWith(@Nullable class_1309 e) {
        return e == null ? NpcMemory.RelationTier.STRANGER : memory.relationWith(e.method_5667());
    }

    /** vision cone check */
    private boolean inFront(class_1309 target) {
        return NpcPerception.inVisionCone(this, target, 0.25881905);
    }

    /* selective attention */

    /** Whether the player draws this citizen's attention. */
    public boolean shouldNotice(@Nullable class_1657 player) {
        return shouldNoticeEntity(player);
    }

    /** Whether a living entity draws this citizen's attention. */
    public boolean shouldNoticeEntity(@Nullable class_1309 e) {
        // Null, self, dead entities and those for which method_7325 holds are never noticed.
        if (e == null || e == this || !e.method_5805() || e.method_7325()) return false;
        // A riding citizen ignores the entity it rides.
        if (this.method_5765() && e == this.method_5854()) return false;
        // frightening targets are always noticed
        if (frightening(e)) return true;
        // While fleeing, in shock, staring at a body, drinking, waiting for coffee or on the
        // phone, nothing else gets attention.
        if (fright > 0 || shockTicks > 0 || staringAt != null) return false;
        if (isDrinkingCoffee() || isWaitingForCoffee() || isOnPhone()) return false;
        // Players for whom method_18276 holds are skipped before any distance test.
        if (e instanceof class_1657 p && p.method_18276()) return false;

        boolean mask = e instanceof class_1657 pm && Wanted.masked(pm);
        double d2 = this.method_5858(e);
        // Distance bands use squared distance: adjacent within 1.5 blocks (2.25), and sprintSafe
        // when method_5624 holds within 4.5 blocks (20.25).
        boolean adjacent = d2 <= 2.25;
        boolean sprintSafe = e.method_5624() && d2 <= 20.25;
        boolean front = inFront(e);
        boolean known = memory.knows(e.method_5667());
        // Outside the vision cone an entity must be adjacent, in the sprint band, or a masked
        // player.
        if (!front && !sprintSafe && !adjacent && !mask) return false;
        // Boredom from SelectiveLookGoal suppresses the same entity again, except when it comes
        // adjacent or is a masked player.
        if (lastNoticedEntity != null && lastNoticedEntity.equals(e.method_5667())
                && boredomTicks > 0 && !mask && !adjacent) return false;

        // Example for a player 4 blocks ahead (16 squared): OBSERVANT notices it (16 is within
        // 20.25 and in front), ALOOF does not unless masked, adjacent or in the sprint band; at 5
        // blocks (25) OBSERVANT also needs to know the player.
        if (e instanceof class_1657) {
            return switch (temperament) {
                case ALOOF -> mask || adjacent || sprintSafe;
                case OBSERVANT -> mask || adjacent || sprintSafe || known || (d2 <= 20.25 && front);
                case SOCIABLE -> mask || adjacent || sprintSafe || known || front;
                case CAUTIOUS -> mask || adjacent || sprintSafe
                        || ((method_37908().method_23886() || d2 <= 12.25) && front);
            };
        }
        // Entities of class_1451 draw ALOOF and CAUTIOUS citizens only when adjacent; the others
        // also notice them in front within 4 blocks (16).
        if (e instanceof class_1451) {
            return switch (temperament) {
                case ALOOF, CAUTIOUS -> adjacent;
                case OBSERVANT, SOCIABLE -> adjacent || (front && d2 <= 16.0);
            };
        }
        if (e instanceof InvestigatorEntity) {
            return switch (temperament) {
                case ALOOF -> adjacent || sprintSafe;
                case OBSERVANT -> adjacent || sprintSafe || known || (front && d2 <= 30.25);
                case SOCIABLE -> adjacent || sprintSafe || known || (front && d2 <= 25.0);
                case CAUTIOUS -> adjacent || sprintSafe || (front && d2 <= 36.0);
            };
        }
        if (e instanceof CitizenEntity other) {
            // A panicking citizen, or one on the dialling step or later, stands out to anyone: in
            // front at any distance in range, or within 4.5 blocks.
            if (other.method_52546() || other.callStep() >= 2) return front || d2 <= 20.25;
            boolean lively = other.isChatting() && d2 <= 20.25;
            // This night test also counts raw world day time from 11000, without the per-citizen
            // schedule offset.
            boolean night = method_37908().method_23886() || (method_37908().method_8532() % 24000L) >= 11000L;
            return switch (temperament) {
                case ALOOF -> adjacent || sprintSafe || known;
                case OBSERVANT -> adjacent || sprintSafe || known || lively
                        || (front && d2 <= 12.25);
                case SOCIABLE -> adjacent || sprintSafe || known || lively
                        || (front && d2 <= 30.25);
                case CAUTIOUS -> adjacent || sprintSafe || (night && front) || (front && d2 <= 9.0);
            };
        }
        /* any other entity */
        return switch (temperament) {
            case ALOOF -> adjacent || sprintSafe || known;
            case OBSERVANT -> adjacent || sprintSafe || known || (front && d2 <= 16.0);
            case SOCIABLE -> adjacent || sprintSafe || known || (front && d2 <= 25.0);
            case CAUTIOUS -> adjacent || sprintSafe || (method_37908().method_23886() && front)
                    || (front && d2 <= 9.0);
        };
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23717, 24.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 b) {
        // Every new citizen starts with look 0, calm mood, SERENE emotion, no call and no hurry.
        super.method_5693(b);
        b.method_56912(LOOK, 0);
        b.method_56912(MOOD, (byte) 0);
        b.method_56912(EMOTION, (byte) Emotion.SERENE.ordinal());
        b.method_56912(CALL, (byte) 0);
        b.method_56912(CALL_LEFT, 0);
        b.method_56912(HURRYING, false);
    }

    public boolean isHurrying() {
        return this.field_6011.method_12789(HURRYING);
    }

    public void setHurrying(boolean hurrying) {
        if (this.field_6011.method_12789(HURRYING) != hurrying) {
            this.field_6011.method_12778(HURRYING, hurrying);
        }
    }

    private void tickStandWatchdog() {
        // Samples once every 200 ticks; adding the entity id staggers citizens so they do not all
        // sample on the same tick.
        if (((this.field_6012 + this.method_5628()) % 200) != 0) {
            return;
        }
        // Movement since the previous sample is measured horizontally only, and the current
        // position becomes the next reference before any early return.
        double dx = this.method_23317() - stillX;
        double dz = this.method_23321() - stillZ;
        stillX = this.method_23317();
        stillZ = this.method_23321();
        String g = activeGoalName;
        // Only the idle label, FidgetGoal's PauseRest and the stroll goal count as idling.
        boolean idling = "idle".equals(g) || "PauseRest".equals(g) || "WardStroll".equals(g);
        // Real movement of over 1 block, any busy state, panic, a disrupted mode, riding, or a
        // block above that is not open to the sky resets the count.
        if (dx * dx + dz * dz > 1.0 || !idling || fright > 0 || shockTicks > 0 || this.method_5765()
                || isChatting() || isDrinkingCoffee() || isWaitingForCoffee() || isHostingGuest()
                || isVisitingNeighbor() || reportOn != null || brainMode.isDisrupted()
                || !method_37908().method_8311(method_24515().method_10084())) {
            stillSamples = 0;
            return;
        }
        // Two still samples in a row, about 400 ticks, trigger the nudge: errands may start at
        // once, navigation stops, the head turns to open space and the stroll goal is poked
        // through method_6304.
        if (++stillSamples >= 2) {
            stillSamples = 0;
            taskCooldown = 0;
            this.method_5942().method_6340();
            this.faceOpenSpace();
            if (strollGoal != null) {
                strollGoal.method_6304();
            }
        }
    }

    // Registers the goals by priority; lower numbers win when goals need the same control flags,
    // so fleeing (1) overrides recovery, door handling, hosting, visiting, the café, errands and
    // going home, in that order. The stroll goal is also kept in strollGoal for the stand
    // watchdog.
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new FleeGoal());
        this.field_6201.method_6277(2, new RecoverAlertGoal());
        this.field_6201.method_6277(3, new CitizenDoorGoal(this));
        this.field_6201.method_6277(4, new HostGuestGoal());
        this.field_6201.method_6277(5, new VisitNeighborGoal());
        this.field_6201.method_6277(6, new VisitCafeGoal());
        this.field_6201.method_6277(7, new DailyErrandGoal());
        this.field_6201.method_6277(8, new ReturnHomeGoal());
        this.field_6201.method_6277(9, new HomeChoreGoal());
        this.field_6201.method_6277(9, new SocialChatGoal());
        this.field_6201.method_6277(9, new GreetPasserGoal());
        this.field_6201.method_6277(10, new FidgetGoal());
        this.strollGoal = new SmartWardStrollGoal();
        this.field_6201.method_6277(10, this.strollGoal);
        this.field_6201.method_6277(10, new SelectiveLookGoal());
        this.field_6201.method_6277(10, new OpenSpaceLookGoal());
    }

    // Rolls a random look and re-rolls the temperament when the citizen is spawned; a citizen
    // loaded from saved data takes its stored temperament in method_5749 instead.
    @Override
    public class_1315 method_5943(class_5425 level, class_1266 diff,
                                  class_3730 reason, @Nullable class_1315 data) {
        this.setLook(CitizenLooks.random(this.method_59922()));
        this.setTemperament(pickTemperament(this.method_59922()));
        return super.method_5943(level, diff, reason, data);
    }

    public int getLook() {
        return this.field_6011.method_12789(LOOK);
    }
    public void setLook(int v) {
        // floorMod keeps the index in 0..count-1 for any input, negative included; if count() were
        // 12, -1 would become 11 and 25 would become 1.
        this.field_6011.method_12778(LOOK, Math.floorMod(v, CitizenLooks.count()));
    }
    public boolean isFemale() {
        return CitizenLooks.female(this.getLook());
    }

    public void setHome(class_2338 pos) {
        setHome(pos, DAY_RANGE);
    }

    // Stores a fixed copy of the home and applies the inherited position restriction with the
    // given range; the main tick later narrows or restores that range every 100 ticks.
    public void setHome(class_2338 pos, int range) {
        this.home = pos.method_10062();
        this.dayRange = range;
        this.method_18408(this.home, range);
    }

    /** Binds the whole home identity. */
    public void setHomeIdentity(class_2338 pos, int range,
                                @Nullable String address, @Nullable String family) {
        setHome(pos, range);
        this.homeAddress = address == null ? "" : address;
        // The family name takes the explicit value first, then keeps an existing one, and only
        // otherwise parses the custom name.
        if (family != null && !family.isEmpty()) {
            this.familyName = family;
        } else if (this.familyName.isEmpty() && this.method_16914()) {
            // fall back to the surname in the custom name
            this.familyName = extractFamilyName(this.method_5797().getString());
        }
    }

    /** Returns the first word of a full name as the family name. */
    public static String extractFamilyName(@Nullable String fullName) {
        if (fullName == null) {
            return "";
        }
        String trimmed = fullName.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        // The first space splits the name: "Foo Bar" gives "Foo" and a single word comes back
        // whole; after trimming, a space cannot sit at index 0, so sp > 0 just means one was
        // found.
        int sp = trimmed.indexOf(' ');
        return sp > 0 ? trimmed.substring(0, sp) : trimmed;
    }

    @Override
    public void method_5665(@Nullable class_2561 name) {
        super.method_5665(name);
        // Naming a citizen fills an empty family name from the new name but never replaces an
        // existing one.
        if (name != null && this.familyName.isEmpty()) {
            this.familyName = extractFamilyName(name.getString());
        }
    }

    @Nullable
    public class_2338 getHome() {
        return home;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getFamilyName() {
        return familyName;
    }

    public boolean isAtHome() {
        // Within 7 blocks of home, as squared block distance 49.
        return home != null && this.method_24515().method_10262(home) <= 49.0;
    }

    /** Same address, or homes within 7 blocks of each other. */
    public boolean isSameHousehold(@Nullable CitizenEntity other) {
        if (other == null) {
            return false;
        }
        // Two empty addresses never match here; such citizens count as one household only through
        // home proximity.
        if (!this.homeAddress.isEmpty() && this.homeAddress.equals(other.homeAddress)) {
            return true;
        }
        return this.home != null && other.home != null
                && this.home.method_10262(other.home) <= 49.0;
    }

    /* danger memory */
    public void recordDanger(class_243 at) {
        // Secret ghouls keep no danger memory; others mark the block as a first-hand danger for
        // 3600 ticks.
        if (secretGhoul || at == null) return;
        memory.recordDirectDanger(class_2338.method_49638(at), 3600);
    }

    @Nullable
    public class_2338 getDangerPos() {
        return memory.getDangerPos();
    }

    public int getDangerTicks() {
        return memory.getDangerTicks();
    }

    public NpcMemory.MemorySource getDangerSource() {
        return memory.getDangerSource();
    }

    public boolean isDangerZone(@Nullable class_2338 pos) {
        class_2338 danger = memory.getDangerPos();
        if (secretGhoul || danger == null || memory.getDangerTicks() <= 0 || pos == null) {
            return false;
        }
        // cautious and observant citizens keep a wider berth
        int r = (temperament == Temperament.CAUTIOUS || temperament == Temperament.OBSERVANT) ? 18 : 14;
        // Example: a spot 16 blocks from the danger counts for CAUTIOUS or OBSERVANT citizens (256
        // within 324) but not for others (256 beyond 196).
        return pos.method_10262(danger) <= r * r;
    }

    /* ---------------- visiting neighbors ---------------- */

    /** True while visiting a living host. */
    public boolean isVisitingNeighbor() {
        return visitingHost != null && visitingHost.method_5805();
    }

    /** True while hosting a living guest. */
    public boolean isHostingGuest() {
        return hostedGuest != null && hostedGuest.method_5805();
    }

    @Nullable public CitizenEntity getVisitingHost() { return visitingHost; }
    @Nullable public CitizenEntity getHostedGuest() { return hostedGuest; }

    /** Starts visiting the host; false if that is not possible. */
    public boolean startVisiting(@Nullable CitizenEntity host) {
        // The host must be alive with a home, and neither side may be frightened.
        if (host == null || host == this || !host.method_5805() || host.home == null) {
            return false;
        }
        if (this.fright > 0 || host.fright > 0) {
            return false;
        }
        // Ending any current visit first keeps this citizen in at most one host or guest link.
        endVisit();
        this.visitingHost = host;
        remember(host);
        // The host is told last; it refuses a dead guest or while it is frightened, and on
        // acceptance starts its greeting window.
        host.receiveGuest(this);
        return true;
    }

    /** Takes in a guest. */
    public void receiveGuest(@Nullable CitizenEntity guest) {
        // An accepted guest replaces the stored one, opens a 420 to 659 tick greeting window, and
        // cheers the host while lowering its stress by 500.
        if (guest == null || guest == this || !guest.method_5805() || this.fright > 0) {
            return;
        }
        this.hostedGuest = guest;
        this.hostGreetTicks = 420 + this.method_59922().method_43048(240);
        remember(guest);
        feel(Emotion.CHEERFUL, 1800, -500);
    }

    /** Ends any visit on both sides and stops chatting. */
    public void endVisit() {
        // Unlinks both directions, clearing the partner only where it still points back here, so a
        // partner that moved on keeps its newer link. Chatting mood 5 on this citizen or an
        // unlinked partner returns to calm.
        if (visitingHost != null) {
            CitizenEntity host = visitingHost;
            visitingHost = null;
            if (host.hostedGuest == this) {
                host.hostedGuest = null;
                host.hostGreetTicks = 0;
                if (host.field_6011.method_12789(MOOD) == (byte) 5) {
                    host.field_6011.method_12778(MOOD, (byte) 0);
                }
            }
        }
        if (hostedGuest != null) {
            CitizenEntity guest = hostedGuest;
            hostedGuest = null;
            hostGreetTicks = 0;
            if (guest.visitingHost == this) {
                guest.visitingHost = null;
                if (guest.field_6011.method_12789(MOOD) == (byte) 5) {
                    guest.field_6011.method_12778(MOOD, (byte) 0);
                }
            }
        }
        if (this.field_6011.method_12789(MOOD) == (byte) 5) {
            this.field_6011.method_12778(MOOD, (byte) 0);
        }
    }

    // True while MOOD is 2 (PANIC), which alarm and shock set and the end of fright clears.
    public boolean method_52546() {
        return this.field_6011.method_12789(MOOD) == (byte) 2;
    }

    public boolean isOnPhone() {
        return this.field_6011.method_12789(MOOD) == (byte) 1;
    }

    public boolean isWaitingForCoffee() {
        return this.field_6011.method_12789(MOOD) == (byte) 3;
    }

    public boolean isDrinkingCoffee() {
        return this.field_6011.method_12789(MOOD) == (byte) 4;
    }

    /** Whether this citizen is chatting. */
    public boolean isChatting() {
        return this.field_6011.method_12789(MOOD) == (byte) 5;
    }

    /** Whether this citizen is free for the cafe errand */
    public boolean canOrderCoffee() {
        // All of: not fleeing, no drink or order running, not lingering on a seat, and at least
        // COFFEE_INTERVAL since the last coffee; lastCoffee 1000 at time 8000 is 7000 ticks, still
        // too soon.
        return fright <= 0 && !isDrinkingCoffee() && !isWaitingForCoffee()
                && leaveSeatTicks <= 0
                && this.method_37908().method_8510() - lastCoffee >= COFFEE_INTERVAL;
    }

    /** Remaining ticks to wait for the order */
    public int getOrderWaitTicks() { return orderWaitTicks; }
    /** Rolls a drink duration and sets a matching sip interval. */
    public int randomDrinkDuration() {
        int r = this.method_59922().method_43048(10);
        if (r < 2) { sipInterval = 120 + this.method_59922().method_43048(30); return 400 + this.method_59922().method_43048(160); }
        if (r < 7) { sipInterval = 150 + this.method_59922().method_43048(40); return 720 + this.method_59922().method_43048(360); }
        sipInterval = 180 + this.method_59922().method_43048(50); return 1200 + this.method_59922().method_43048(600);
    }

    /** Places a coffee order */
    public void startCoffeeOrder() {
        // Does nothing when canOrderCoffee fails; otherwise waits up to 1600 ticks in mood 3 for
        // service before tickCafeAndDrinks gives up.
        if (!canOrderCoffee()) return;
        orderWaitTicks = 1600; // ~80s
        field_6011.method_12778(MOOD, (byte) 3);
    }

    /** Clears a visible custom name used as the order tag */
    private void clearOrderTag() {
        // Only a name that is both set and shown is cleared, and it is hidden again.
        if (this.method_16914() && this.method_5807()) {
            this.method_5665(null);
            this.method_5880(false);
        }
    }

    /** No-op */
    private void removePlacedCup() {}

    /** Starts this citizen already drinking coffee. */
    public void initDrinkingAtSpawn() {
        // Skips the order phase and the cheering, sound and lastCoffee stamp that
        // beginDrinkingCoffee adds.
        this.drinkTicks = this.randomDrinkDuration();
        this.orderWaitTicks = 0;
        this.field_6011.method_12778(MOOD, (byte) 4);
    }

    /** Starts this citizen reading at a cafe seat. */
    public void initReadingAtSpawn() {
        // Setting lastCoffee to now blocks a new order for COFFEE_INTERVAL while the 1200 to 1999
        // tick seat timer runs.
        this.field_6011.method_12778(MOOD, (byte) 6);
        this.leaveSeatTicks = 1200 + this.method_59922().method_43048(800); // 60-100s
        this.orderWaitTicks = 0; this.drinkTicks = 0;
        this.lastCoffee = this.method_37908().method_8510(); // no order right away
    }

    /** Starts drinking the served coffee */
    public void beginDrinkingCoffee(int ticks) {
        clearOrderTag();
        // A positive duration keeps the current sipInterval; otherwise randomDrinkDuration rolls
        // both, and the 160 fallback covers only an unset interval.
        this.drinkTicks = ticks > 0 ? ticks : randomDrinkDuration();
        if (this.sipInterval <= 0) this.sipInterval = 160;
        this.orderWaitTicks = 0;
        this.field_6011.method_12778(MOOD, (byte) 4);
        this.feel(Emotion.CHEERFUL, 2400, -1200);
        // The animation, sound and lastCoffee stamp only happen on a server level with the chunk
        // loaded; elsewhere drinking starts without resetting the coffee cooldown.
        if (this.method_37908() instanceof class_3218 sw
                && NpcPerception.isLoaded(sw, this.method_24515())) {
            Anim.play(this, "laugh");
            this.lastCoffee = sw.method_8510();
            this.memory.recordEvent("drinking_coffee", this.lastCoffee);
            this.method_5783(class_3417.field_20613, 0.35f, this.method_6017());
        }
    }

    /** Coffee handed over by cafe staff */
    public void serveFromStaff() {
        beginDrinkingCoffee(randomDrinkDuration());
    }

	// Puts the citizen into full flight for FRIGHT_TICKS away from the given point. It wipes
	// alert, recovery, visit, café and staring state, gets up from any seat, guesses a culprit
	// when none is alive, and with spread set alarms each citizen within 11 blocks who sees or
	// hears it; those calls pass false, so the chain stops after one ring.
	public void alarm(class_243 from, boolean spread) {
		if (method_37908().field_9236) return;
		boolean fresh = fright <= 0;
		// Only the first alarm of a flight saves what was interrupted; a later one would otherwise
		// save FLEE itself and recovery would restore it.
		if (fresh) {
			memory.saveInterrupted(brainMode, activeGoalName);
			memory.recordEvent("alarmed_by_threat", method_37908().method_8510());
		}
		fright = FRIGHT_TICKS;
		recoverTicks = 0;
		alertTicks = 0;
		alertPos = null;
		threat = from;
		lastThreatPos = from;
		recordDanger(from);
		endVisit();
		feel(Emotion.UNSETTLED, 2400, 1800);
		setBrainMode(NpcBrainMode.FLEE, true);
		// Without a living culprit on record, blame a frightening or ghoul player near the threat.
		if (lastCulprit == null || !lastCulprit.method_5805()) {
			// The culprit guess searches 16 blocks around the threat position, not around this
			// citizen; players whose ghoul data says isGhoul count even with the kagune hidden.
			class_1657 nearPlayer = method_37908().method_8604(from.field_1352, from.field_1351, from.field_1350, 16, e ->
					e instanceof class_1657 p && (frightening(p) || Kagune.data(p) != null && Kagune.data(p).isGhoul()));
			if (nearPlayer != null) {
				lastCulprit = nearPlayer;
				lastCulpritMasked = Wanted.masked(nearPlayer);
				lastCulpritDesc = lastCulpritMasked ? Tr.t("text.bratavo.citizen_entity.2") : nearPlayer.method_5477().getString();
			}
		}
		// Café state is dropped without touching lastCoffee, so the cooldown from the last coffee
		// still applies.
		clearOrderTag();
		drinkTicks = 0;
		orderWaitTicks = 0;
		leaveSeatTicks = 0;
		chatTicks = 0;
		if (staringAt != null) {
			// The corpse id moves to staredAt so tickBody will not pick the same body again.
			staredAt = staringAt.method_5667();
			staringAt = null;
			caller = false;
		}
		field_6011.method_12778(MOOD, (byte)2);
		// Gets up from any seat so navigation can move the citizen.
		method_5848();
		// Only a fresh fright cries out, so repeated alarms during one flight stay quiet.
		if (fresh) method_5783(class_3417.field_15115, 0.9f, method_6017() * 1.25f);
		// Neighbours who see or hear this citizen flee are alarmed too, without spreading further.
		if (spread) for (CitizenEntity other : method_37908().method_8390(CitizenEntity.class,
				method_5829().method_1009(11, 4, 11), c -> c != this && !c.secretGhoul
				&& c.method_5805() && (NpcPerception.canSee(c, this, 11, 0.25881905) || NpcPerception.hearingStrength(method_37908(), method_19538(), c, 11) >= 0.35))) {
			other.memory.recordEvent("saw_neighbor_flee", method_37908().method_8510());
			other.alarm(from, false);
		}
	}

	// Overload for server players, forwarded to the living-entity version.
	public boolean witness(class_3222 culprit, int weight, boolean masked) { return witness((class_1309) culprit, weight, masked); }

	/** Records the culprit and, unless a call is already running or the culprit was
	 *  reported recently, starts a multi-step report call. Returns whether a call began. */
	public boolean witness(class_1309 culprit, int weight, boolean masked) {
		// Secret ghouls never report; a dead culprit or one in another level is ignored, and the
		// culprit details are recorded even when no new call starts.
		if (secretGhoul || !culprit.method_5805() || culprit.method_37908() != method_37908()) return false;
		lastCulprit = culprit;
		lastThreatPos = culprit.method_19538();
		lastCulpritMasked = masked;
		lastCulpritDesc = masked ? Tr.t("text.bratavo.citizen_entity.2") : culprit.method_5477().getString();

		// Seeing the same culprit again during its call only adds weight, which the finished call
		// turns into heat.
		if (reportOn == culprit) {
			reportWeight += weight;
			return false;
		}
		// One call at a time: a second culprit seen mid-call is kept as lastCulprit but not
		// reported.
		if (reportOn != null) return false;

		// A culprit whose report finished less than 1200 ticks ago is not reported again.
		if (culprit.method_5667().equals(lastReported) && method_37908().method_8510() < reportAgainAt) {
			return false;
		}

		reportOn = culprit;
		reportWeight = weight;
		reportMasked = masked;
		// Starts at step 1 (CALL_FLEE) for 50 ticks; the 13 seconds shown is the whole call, (50 +
		// 50 + 70 + 90) / 20.
		callStep = 1;
		reportTicks = CALL_STEP[1];
		field_6011.method_12778(CALL, (byte) 1);
		field_6011.method_12778(CALL_LEFT, 13);
		// The call runs alongside a non-spreading alarm; tickCall then holds fright at 20 or more
		// until the call ends.
		alarm(culprit.method_19538(), false);
		return true;
	}

	@Nullable
	public class_243 getLastThreatPos() {
		// Follow a living culprit within 32 blocks.
		if (lastCulprit != null && lastCulprit.method_5805() && lastCulprit.method_37908() == method_37908()
				&& method_5858(lastCulprit) <= 32*32) {
			// While the culprit is alive, in this level and within 32 blocks, the remembered
			// position follows it; beyond that the last seen point stays.
			lastThreatPos = lastCulprit.method_19538();
		}
		// A current threat wins over the remembered position.
		return threat != null ? threat : lastThreatPos;
	}

	@Nullable
	public class_1309 getLastCulprit() { return reportOn != null ? reportOn : lastCulprit; }

	public String getLastCulpritDesc() { return lastCulpritDesc; }
	public boolean isLastCulpritMasked() { return reportMasked || lastCulpritMasked; }

	/** Whether an investigator may question this citizen; limited by a short cooldown. */
	public boolean canBeQuestionedByCcg() {
		// Needs visible distress (panic, fright or a running call) and more than 160 ticks since
		// the last questioning; at exactly 160 it still refuses.
		return (method_52546() || fright > 0 || reportOn != null)
				&& method_37908().method_8510() - lastQuestionedTick > 160;
	}

	// Answers an investigator: stops, turns body and head toward the threat, points, ends any call
	// and cuts the remaining fright to at most 35 ticks, then returns the point shown.
	public class_243 pointOutThreatToInvestigator(InvestigatorEntity inv) {
		lastQuestionedTick = method_37908().method_8510();
		method_5942().method_6340();
		class_243 target = getLastThreatPos();
		if (target == null) {
			double rad = Math.toRadians(method_36454());
			// With no known threat it points 12 blocks along its own facing; at yaw 0 that is (0,
			// 0, 12) relative, using the game's -sin and cos convention.
			target = method_19538().method_1031(-Math.sin(rad) * 12.0, 0.0, Math.cos(rad) * 12.0);
		}
		double dx = target.field_1352 - method_23317();
		double dz = target.field_1350 - method_23321();
		// atan2 gives the angle from +X, here converted to degrees; subtracting 90 makes the +Z
		// direction yaw 0. A target straight along +Z gives atan2(1, 0) = 90 degrees, so yaw 0.
		float yaw = (float) (Math.atan2(dz, dx) * 57.29577951308232) - 90.0f;
		method_36456(yaw);
		method_5847(yaw);
		method_5636(yaw);
		method_5988().method_6230(target.field_1352, method_23320(), target.field_1350, 60.0f, 30.0f);
		Anim.play(this, "point");
		method_5783(class_3417.field_15139, 0.7f, method_6017() * 1.1f);
		endCall();
		fright = Math.min(fright, 35);
		return target;
	}

	public byte callStep() { return field_6011.method_12789(CALL); }
	public int callSecondsLeft() { return field_6011.method_12789(CALL_LEFT); }

	// Advances the report call by one tick and is only called while reportOn is set; the call ends
	// early when the culprit is removed, dies or changes level.
	private void tickCall() {
		if (reportOn.method_31481() || !reportOn.method_5805() || reportOn.method_37908() != method_37908()) {
			endCall();
			return;
		}
		// Fright is held at 20 or more and the threat follows the culprit, so FleeGoal stays
		// active for the whole call.
		fright = Math.max(fright, 20);
		threat = reportOn.method_19538();
		// Refreshes a 30-tick class_1294 effect every 20 ticks so it never lapses; endCall removes
		// it.
		if (field_6012 % 20 == 0) method_6092(new class_1293(class_1294.field_5912, 30, 0, false, false));
		// While the culprit is close, the dialling step does not progress.
		boolean close = method_5858(reportOn) < 25.0;
		// Returning here also skips the sounds and the countdown; FleeGoal's dialling() is the
		// opposite test, so the citizen runs while the culprit is within 5 blocks and stands to
		// dial once it is farther off.
		if (callStep == 2 && close) return;
		// Dialling clicks every 5 ticks, ringing sounds every 30.
		if (callStep == 2 && reportTicks % 5 == 0)
			method_5783(class_3417.field_15204.comp_349(), 0.35f, 1.6f + method_59922().method_43057() * 0.3f);
		else if (callStep == 3 && reportTicks % 30 == 0)
			method_5783(class_3417.field_14793.comp_349(), 0.4f, 1.2f);
		reportTicks--;
		if (reportTicks > 0) {
			if (reportTicks % 10 == 0) {
				// Whole-second countdown over steps still ahead, wait included.
				int left = reportTicks;
				// Example: step 2 with 40 ticks left gives 40 + 70 + 90 = 200 ticks, shown as (200
				// + 19) / 20 = 10 seconds; the +19 rounds up.
				for (int step = callStep + 1; step <= 4; step++) left += CALL_STEP[step];
				field_6011.method_12778(CALL_LEFT, (left + 19) / 20);
			}
			return;
		}
		// Steps 1 to 3 roll into the next with its CALL_STEP length; only when step 4 runs out
		// does the report go through.
		if (callStep < 4) {
			callStep++;
			reportTicks = CALL_STEP[callStep];
			field_6011.method_12778(CALL, callStep);
			return;
		}
		// Call completed: raise the player's heat, or report the NPC to the director.
		if (reportOn instanceof class_3222 player) {
			Kagune.data(player).addHeat(reportMasked, reportWeight);
			Wanted.raised(player, reportWeight, reportMasked);
		} else {
			Director.reportNpc(reportOn);
		}
		// Completion blocks reporting the same culprit for 1200 ticks through reportAgainAt.
		lastReported = reportOn.method_5667();
		reportAgainAt = method_37908().method_8510() + 1200;
		endCall();
	}

	// Clears the call and its synced display but leaves fright as it is, so the flight winds down
	// on its own timer.
	private void endCall() {
		reportOn = null;
		callStep = 0;
		field_6011.method_12778(CALL, (byte) 0);
		field_6011.method_12778(CALL_LEFT, 0);
		method_6016(class_1294.field_5912);
	}

	/** True while on the dialling step with the culprit not close by. */
	private boolean dialling() { return callStep == 2 && reportOn != null && method_5858(reportOn) >= 25.0; }

	public boolean isReporting(class_1309 who) { return reportOn == who; }
	public boolean isReporting() { return reportOn != null; }

	/** Whether the given entity has its kagune out and is loud enough to be heard here. */
	private boolean heard(class_1309 who) {
		// Only an active kagune counts: a server player's ghoul data or a KaguneBearer's
		// kaguneOut; it must also reach hearing strength 0.35 over a 14-block radius.
		boolean out = who instanceof class_3222 sp ? Kagune.data(sp).isKaguneActive()
				: who instanceof KaguneBearer ghoul && ghoul.kaguneOut();
		return out && NpcPerception.hearingStrength(method_37908(), who.method_33571(), this, 14) >= 0.35;
	}

	// Only server players for whom method_7325 does not hold can frighten: those with the kagune
	// active or showing kakugan per GhoulEvents; any other player returns false.
	public static boolean frightening(class_1657 player) {
		if (player instanceof class_3222 sp && !sp.method_7325()) {
			GhoulData data = Kagune.data(sp);
			return data.isKaguneActive() || GhoulEvents.kakugan(sp, data);
		}
		return false;
	}

	// Dead entities never frighten; living players use the player test, and other entities
	// frighten only as a KaguneBearer with the kagune out.
	public static boolean frightening(class_1309 entity) {
		return entity.method_5805() && (entity instanceof class_1657 player ? frightening(player)
				: entity instanceof KaguneBearer ghoul && ghoul.kaguneOut());
	}

	/** Whether no player is within 48 blocks; refreshed every 40 ticks. */
	public boolean far() {
		// Refreshed once every 40 ticks, staggered by id, and true only when the level has players
		// and none is within 48 blocks; with no players at all it is false. Goals and scans call
		// it to skip work no player is near enough to see.
		if ((field_6012 + method_5628()) % 40 == 0) {
			far = !method_37908().method_18456().isEmpty()
					&& method_37908().method_18459(method_23317(), method_23318(), method_23321(), 48.0, false) == null;
		}
		return far;
	}

	/** Whether the player is airborne in a way no ordinary jump explains. */
	public static boolean inhumanLeap(class_1657 p) {
		// Spectators, players with the field_7479 abilities flag, grounded players, and those for
		// whom method_6128, method_5765, method_5799 or method_6101 hold never count as leaping.
		if (p.method_7325() || p.method_31549().field_7479 || p.method_24828() || p.method_6128()
				|| p.method_5765() || p.method_5799() || p.method_6101()) return false;
		// Rapid ascent or four free blocks below the body distinguishes a leap from a jump.
		if (p.method_18798().field_1351 > 0.62) return true;
		class_2338.class_2339 at = p.method_24515().method_25503();
		// Steps down through the four blocks below the player's block; any of them with collision
		// means an ordinary jump.
		for (int i = 0; i < 4; i++) {
			at.method_10098(class_2350.field_11033);
			if (!p.method_37908().method_8320(at).method_26220(p.method_37908(), at).method_1110()) return false;
		}
		return true;
	}

	// Sets featTicks to 260 to 379, so no new leap is reacted to meanwhile, and a 50 to 79 tick
	// gawk. CAUTIOUS citizens grow uneasy and walk 6 blocks straight away; ALOOF ones only grow
	// curious; OBSERVANT and SOCIABLE ones also point and pull in the nearest calm neighbour.
	private void sawLeap(class_1657 leaper) {
		featTicks = 260 + method_59922().method_43048(120);
		gawkAt = leaper;
		gawkTicks = 50 + method_59922().method_43048(30);
		stopStaring();

		if (temperament == Temperament.CAUTIOUS) {
			// Cautious citizens back away from the leaper.
			feel(Emotion.UNSETTLED, 30 * 60, 900);
			class_243 away = method_19538().method_1020(leaper.method_19538()).method_18805(1, 0, 1);
			// A zero offset falls back to +X, so normalising never divides by zero.
			away = away.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : away.method_1029();
			class_243 to = method_19538().method_1019(away.method_1021(6));
			// Retreats at speed about 1.17 to a point 6 blocks away on the far side from the
			// leaper, at the citizen's own height.
			method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 1.1700000000000002);
			method_5783(class_3417.field_15139, 0.35f, method_6017() * 1.3f);
			return;
		}
		feel(Emotion.CURIOUS, 70 * 20, 400);
		if (temperament == Temperament.ALOOF) return;
		// Point it out and draw the nearest calm neighbour into gawking too.
		Anim.play(this, "point");
		CitizenEntity friend = null;
		// best starts at 36, so only neighbours within 6 blocks qualify and the closest wins; ties
		// keep the first found.
		double best = 6 * 6;
		for (CitizenEntity c : method_37908().method_8390(CitizenEntity.class, method_5829().method_1009(6, 2, 6),
				nearby -> nearby != this && nearby.fright <= 0 && !nearby.secretGhoul)) {
			double d = method_5858(c);
			if (d < best) { best = d; friend = c; }
		}
		if (friend != null) {
			// The friend's timers only ever rise, so a longer gawk already running is not cut
			// short.
			friend.featTicks = Math.max(friend.featTicks, 200);
			friend.gawkAt = leaper;
			friend.gawkTicks = Math.max(friend.gawkTicks, 40);
			friend.feel(Emotion.CURIOUS, 60 * 20, 300);
		}
	}

	private static final Map<UUID, Long> LEAP_TALK = new HashMap<>();
	private static final Map<UUID, Long> OVERHEARD = new HashMap<>();
	// Like far, but with a 64-block radius and refreshed every 20 ticks; it throttles the
	// inherited per-tick update.
	private boolean asleep;
	private static final double SLEEP = 64.0;

	private void overhear() {}
	private void overhearVisit() {}

	// On the server, an asleep citizen with nothing going on skips the inherited update on seven
	// of every eight ticks; fleeing, reporting, riding, a nonzero field_6235, being off the ground
	// or method_5799 holding all force a full update.
	@Override
	public void method_6007() {
		if (!method_37908().field_9236) {
			if ((field_6012 + method_5628()) % 20 == 0) {
				asleep = !method_37908().method_18456().isEmpty()
						&& method_37908().method_18459(method_23317(), method_23318(), method_23321(), SLEEP, false) == null;
			}
			// With no player nearby and nothing going on, only every eighth tick runs.
			if (asleep && fright <= 0 && reportOn == null && !method_5765()
					&& field_6235 == 0 && method_24828() && !method_5799() && (field_6012 + method_5628()) % 8 != 0) return;
		}
		super.method_6007();
	}

	// Order matters: Unstick and Limp run first, then timers and the call, then the shock freeze,
	// whose early return skips fright, café, corpse, the threat scan and traffic for that tick.
	// Café and corpse handling only run while not frightened, and brain mode is recomputed every
	// 10 ticks after everything else.
	@Override
	protected void method_5958() {
		super.method_5958();
		Unstick.check(this);
		Limp.tick(this);
		// Lock and errand cooldowns count down every tick regardless of state.
		if (modeLockTicks > 0) modeLockTicks--;
		if (taskCooldown > 0) taskCooldown--;
		// A chat outside the chat goal, visits and shopping runs down, then ends.
		if (field_6011.method_12789(MOOD).byteValue() == 5 && !"SocialChat".equals(activeGoalName)
				&& !isHostingGuest() && !isVisitingNeighbor()
				&& !"Errand:SHOP".equals(activeGoalName)) {
			// Such a chat ends on fright, a disrupted mode, its timer running out, or a partner
			// that died, panics or drifts beyond about 4.5 blocks (20 squared); otherwise the
			// citizen keeps facing the partner.
			if (fright > 0 || brainMode.isDisrupted() || chatTicks <= 0
					|| chatPartner != null && (!chatPartner.method_5805() || chatPartner.method_52546() || method_5858(chatPartner) > 20.0)) releaseChatPartner();
			else { chatTicks--; if (chatPartner != null) method_5988().method_6226(chatPartner, 30, 25); }
		}

		// An idle citizen standing in front of a wall turns toward open space.
		if ((field_6012 + method_5628()) % 20 == 0 && fright <= 0 && shockTicks <= 0
				&& !method_5765() && !isChatting()
				&& !isDrinkingCoffee()
				&& field_6011.method_12789(MOOD).byteValue() != 6
				&& method_5942().method_6357() && method_18798().method_37268() < 1.0E-3
				&& isFacingSolidObstacle()) {
			faceOpenSpace();
			taskCooldown = 0;
		}
		tickStandWatchdog();
		// The alert position is forgotten the tick alertTicks reaches zero.
		if (alertTicks > 0 && --alertTicks == 0) alertPos = null;
		// When recovery ends calmly, the mode saved by the first alarm returns unless it was FLEE
		// or the citizen should be heading home, in which case updateBrainMode decides.
		if (recoverTicks > 0 && --recoverTicks == 0 && fright <= 0) {
			memory.recordEvent("recovered_calm", method_37908().method_8510());
			NpcBrainMode prev = memory.consumeInterruptedMode();
			if (prev != null && prev != NpcBrainMode.FLEE && !shouldReturnHome()) {
				setBrainMode(prev, true);
			}
		}
		// The call ticks even during shock and fright.
		if (reportOn != null) tickCall();
		// Shocked citizens stand frozen looking at the threat, then flee.
		if (shockTicks > 0) {
			method_5942().method_6340();
			// Horizontal velocity is zeroed unless RizeMoves.dragged reports the citizen as
			// dragged; vertical motion stays so it can still fall.
			if (!RizeMoves.dragged(this)) method_18799(method_18798().method_18805(0, 1, 0));
			if (threat != null) method_5988().method_20248(threat.field_1352, threat.field_1351 + 1.2, threat.field_1350);
			// When the shock runs out it becomes a spreading alarm from the same threat.
			if (--shockTicks == 0 && threat != null) alarm(threat, true);
			return;
		}
		if (featTicks > 0) featTicks--;
		if (gawkTicks > 0) {
			gawkTicks--;
			// A gawk ends early when the leaper dies or the citizen starts fleeing; CAUTIOUS
			// gawkers keep walking away while they watch.
			if (gawkAt != null && gawkAt.method_5805() && fright <= 0) {
				method_5988().method_6230(gawkAt.method_23317(), gawkAt.method_23320(), gawkAt.method_23321(), 40, 30);
				if (temperament != Temperament.CAUTIOUS) method_5942().method_6340();
			} else gawkTicks = 0;
		}
		// Boredom clears the remembered entity only when no look is counting up, so an ongoing
		// stare keeps its target.
		if (boredomTicks > 0 && --boredomTicks == 0 && noticeTicks == 0) {
			lastNoticedEntity = null;
		}
		if (fright > 0) {
			fright--;
			// Fright ending stops navigation and returns to calm; without a running call a 120 to
			// 179 tick recovery follows.
			if (fright == 0) {
				threat = null;
				field_6011.method_12778(MOOD, (byte) 0);
				method_5942().method_6340();
				// A citizen still on a report call does not switch to recovering.
				if (reportOn == null) {
					recoverTicks = 120 + method_59922().method_43048(60);
					setBrainMode(NpcBrainMode.RECOVER, true);
					memory.recordEvent("flee_ended_recovering", method_37908().method_8510());
				}
			} else if (field_6012 % 14 == 0 && method_37908() instanceof class_3218 server) {
				server.method_14199(class_2398.field_11202, method_23317(), method_23320() + 0.25, method_23321(), 1, 0.2, 0.05, 0.2, 0);
			}
		} else {
			tickCafeAndDrinks();
			tickBody();
		}

		// Look out for frightening players and ghouls, or inhuman leaps.
		if (!secretGhoul && (field_6012 + method_5628()) % 10 == 0 && !far()) {
			// CAUTIOUS citizens look 13 blocks out, the others SIGHT.
			double sightRange = temperament == Temperament.CAUTIOUS ? 13.0 : SIGHT;
			class_1309 nearest = null; double d = sightRange * sightRange;
			class_1657 player = method_37908().method_8604(method_23317(), method_23318(), method_23321(), sightRange,
					e -> e instanceof class_1657 p && frightening(p));
			// A frightening player only counts if Wanted.sees holds or its active kagune is heard.
			if (player != null && (Wanted.sees(this, player) || heard(player))) {
				nearest = player; d = method_5858(player);
			}
			for (class_1309 ghoul : method_37908().method_8390(class_1309.class,
					method_5829().method_1009(sightRange, 4, sightRange),
					e -> e != this && !(e instanceof class_1657) && frightening(e))) {
				double d2 = method_5858(ghoul);
				// d starts at the squared sight range and shrinks, so a non-player ghoul replaces
				// the player only when at least as close.
				if (d2 <= d && (Wanted.sees(this, ghoul) || heard(ghoul))) { nearest = ghoul; d = d2; }
			}
			// Leaps are only looked for with nothing frightening in view, no fright, no recent
			// leap and not riding.
			if (nearest == null && fright <= 0 && featTicks <= 0 && !method_5765()) {
				class_1657 leaper = method_37908().method_8604(method_23317(), method_23318(), method_23321(), 16,
						e -> e instanceof class_1657 p && inhumanLeap(p));
				if (leaper != null && Wanted.sees(this, leaper)) {
					memory.recordEvent("saw_inhuman_leap", method_37908().method_8510());
					sawLeap(leaper);
				}
			}
			if (nearest != null) {
				memory.recordEvent("saw_ghoul_trait", method_37908().method_8510());
				// The alarm spreads only when this is a new fright. Non-player ghouls are also
				// witnessed with weight 1; players are not reported from this scan.
				alarm(nearest.method_19538(), fright <= 0);
				if (!(nearest instanceof class_1657)) witness(nearest, 1, false);
			}
		}

		tickMindAndTraffic();
		if ((field_6012 + method_5628()) % 10 == 0) {
			updateBrainMode(false);
		}

		// Keep the citizen near home; the range shrinks when staying home or nervous.
		if (home != null && field_6012 % 100 == 0) {
			boolean stayHome = shouldReturnHome();
			// Range: at most 5 while heading home, at most 28 above 600 nervous ticks for ordinary
			// citizens, else dayRange. Example: dayRange 56 with 800 nervous ticks gives 28.
			int range = stayHome ? Math.min(5, dayRange)
					: (nervousTicks > 600 && !secretGhoul ? Math.min(28, dayRange) : dayRange);
			method_18408(home, range);
		}
	}

    // Per-tick upkeep of stress, memory, cooldowns and emotion, then red-signal handling, then
    // every 80 ticks with a player near: the secret-ghoul caution check or mood flavour, household
    // bonding and the player-guest reaction. A red-light wait or stop returns early and skips
    // everything after it.
    private void tickMindAndTraffic() {
        if (this.nervousTicks > 0) this.nervousTicks--;
        this.memory.tickDecay();
        if (this.visitCooldown > 0) this.visitCooldown--;
        if (this.playerGuestCooldown > 0) this.playerGuestCooldown--;
        if (this.emotionTicks > 0 && --this.emotionTicks == 0) {
            // When the emotion timer ends, stress above 400 keeps the citizen UNSETTLED, else
            // SERENE.
            setEmotion(this.nervousTicks > 400 ? Emotion.UNSETTLED : Emotion.SERENE);
        }
        if (this.signalCooldownTicks > 0) this.signalCooldownTicks--;
        // While waiting, navigation is cancelled and horizontal velocity held at zero each tick;
        // every 14 ticks the head turns to a random diagonal point 4 blocks away.
        if (this.waitSignalTicks > 0) {
            this.waitSignalTicks--;
            method_5942().method_6340();
            if (!RizeMoves.dragged(this)) method_18800(0.0D, method_18798().field_1351, 0.0D);
            if (this.field_6012 % 14 == 0) {
                method_5988().method_20248(method_23317() + (method_59922().method_43056() ? 4.0D : -4.0D),
                        method_23320(),
                        method_23321() + (method_59922().method_43056() ? 4.0D : -4.0D));
            }
            return;
        }
        // The crossing check runs every 8 ticks only while following a path, not frightened, not
        // riding and outside the 90-tick cooldown after the last stop.
        if (this.fright <= 0 && !method_5765() && this.signalCooldownTicks == 0 && this.field_6012 % 8 == 0 && !method_5942().method_6357()) {
            class_243 vel = method_18798();
            // Needs real motion (squared speed over 0.002); ALOOF citizens check only half the
            // time.
            if (vel.method_37268() > 0.002D && (this.temperament != Temperament.ALOOF || method_59922().method_43056())) {
                class_2338 feet = method_24515();
                // The probe point lies five ticks of the current velocity ahead.
                class_2338 ahead = class_2338.method_49637(method_23317() + vel.field_1352 * 5.0D, method_23318(), method_23321() + vel.field_1350 * 5.0D);
                if (NpcPerception.isLoaded(method_37908(), feet.method_10074()) && NpcPerception.isLoaded(method_37908(), ahead.method_10074())) {
                    class_2680 here = method_37908().method_8320(feet.method_10074());
                    class_2680 crossing = method_37908().method_8320(ahead.method_10074());
                    // A crossing is where the ground ahead changes from curb to road.
                    boolean road = crossing.method_27852(net.minecraft.class_2246.field_10038);
                    // Walking along a road never triggers this: the ground ahead must be the road
                    // block class_2246.field_10038 while the ground underfoot is not.
                    boolean junction = !here.method_27852(net.minecraft.class_2246.field_10038) && road;
                    if (junction) {
                        // The axis comes from the larger horizontal velocity component; a tie
                        // picks the first axis constant.
                        net.minecraft.class_2350.class_2351 axis = Math.abs(vel.field_1352) >= Math.abs(vel.field_1350)
                                ? net.minecraft.class_2350.class_2351.field_11048
                                : net.minecraft.class_2350.class_2351.field_11051;
                        if (isRedSignalBlocking(feet, axis)) {
                            // Waits 28 to 45 ticks and cannot stop at a crossing again for 90
                            // ticks.
                            this.waitSignalTicks = 28 + method_59922().method_43048(18);
                            this.signalCooldownTicks = 90;
                            this.memory.recordEvent("waited_red_signal", method_37908().method_8510());
                            method_5942().method_6340();
                            return;
                        }
                    }
                }
            }
        }
        // Hurrying is dropped once the citizen panics, rides or has no path.
        if (isHurrying() && (method_52546() || method_5765() || method_5942().method_6357())) {
            setHurrying(false);
        }
        if (((this.field_6012 + method_5628()) % 80) != 0) return;
        if (far()) return;
        // Secret ghouls skip mood and household logic: they only watch for an investigator they
        // can see within 9 blocks or an RC_SCANNER block in an 11x4x11 box, and on finding one
        // grow uneasy and, if idle, walk to a random spot from class_5532.
        if (this.secretGhoul && this.fright <= 0 && !method_5765()) {
            boolean scannerHeat = !method_37908().method_8390(InvestigatorEntity.class,
                    method_5829().method_1009(9.0D, 4.0D, 9.0D),
                    ccg -> ccg.method_5805() && NpcPerception.canSee(this, ccg, 9.0D, 0.25881905D)).isEmpty();
            if (!scannerHeat) {
                class_2338 around = method_24515();
                scannerHeat = java.util.stream.StreamSupport.stream(class_2338.method_10097(around.method_10069(-5, -1, -5), around.method_10069(5, 2, 5)).spliterator(), false)
                        .anyMatch(p -> NpcPerception.isLoaded(method_37908(), p) && method_37908().method_8320(p).method_27852(com.bratavo.registry.ModBlocks.RC_SCANNER));
            }
            if (scannerHeat) {
                feel(Emotion.UNSETTLED, 240, 0);
                this.memory.recordEvent("evading_ccg_presence", method_37908().method_8510());
                if (method_5942().method_6357()) {
                    class_243 away = class_5532.method_31510(this, 10, 4);
                    if (away != null) method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 0.9900000000000001D);
                }
            }
            return;
        }
        if (this.fright <= 0 && this.nervousTicks <= 0 && !method_5765()) {
            long time = localDayTime();
            // Tiredness comes from rain at the citizen's position (method_8520) or shifted time
            // from 13500.
            boolean tired = method_37908().method_8520(method_24515()) || time >= 13500L;
            // Each flavour fires one time in three; the curiosity needs a living class_1451 within
            // 5.5 blocks and applies only to SOCIABLE and OBSERVANT citizens.
            if (getEmotion() == Emotion.SERENE && tired && method_59922().method_43048(3) == 0) {
                feel(Emotion.WEARY, 500, 0);
            } else if ((this.temperament == Temperament.SOCIABLE || this.temperament == Temperament.OBSERVANT)
                    && method_59922().method_43048(3) == 0
                    && !method_37908().method_8390(class_1451.class, method_5829().method_1009(5.5D, 2.0D, 5.5D), class_1309::method_5805).isEmpty()) {
                feel(Emotion.CURIOUS, 420, 0);
                Anim.play(this, "polite");
            }
        }

        // At home, housemates get to know each other; those sharing the family name become relatives.
        if (!isAtHome() || this.fright > 0 || this.secretGhoul) return;
        // Housemates within 8 blocks become acquaintances once (affinity 2 both ways); those
        // sharing a non-empty family name are then added as relatives on both sides.
        for (CitizenEntity mate : method_37908().method_8390(CitizenEntity.class,
                method_5829().method_1009(8.0D, 4.0D, 8.0D),
                other -> other != this && other.method_5805() && isSameHousehold(other))) {
            if (!remembers(mate)) {
                remember(mate, 2);
                mate.remember(this, 2);
            }
            if (!this.familyName.isEmpty() && this.familyName.equals(mate.familyName) && !isRelative(mate)) {
                addRelative(mate);
                mate.addRelative(this);
            }
        }
        // Past this point only the reaction to a player standing at this citizen's home remains,
        // throttled by playerGuestCooldown.
        if (this.playerGuestCooldown > 0 || !(method_37908() instanceof class_3218 serverLevel)) return;
        if (this.home == null || !NpcPerception.isLoaded(serverLevel, this.home)) return;
        // Looks for the nearest player within 5 blocks of the home block's centre.
        class_1657 player = serverLevel.method_18459(this.home.method_10263() + 0.5D, this.home.method_10264(), this.home.method_10260() + 0.5D, 5.0D, false);
        // The player must be a server player for whom neither method_7325 nor method_18276 holds,
        // standing where the block above is not open to the sky, and visible within 7 blocks.
        if (!(player instanceof class_3222 sp) || sp.method_7325() || sp.method_18276()
                || !NpcPerception.isLoaded(serverLevel, sp.method_24515().method_10084())
                || serverLevel.method_8311(sp.method_24515().method_10084())
                || !NpcPerception.canSee(this, sp, 7.0D, 0.25881905D)) return;
        // A masked stranger unsettles the host; the 1200-tick cooldown stops this repeating every
        // check.
        if (com.bratavo.ccg.Wanted.masked(sp) && !remembers(sp)) {
            this.playerGuestCooldown = 1200;
            feel(Emotion.UNSETTLED, 900, 350);
            this.memory.recordEvent("masked_visitor_at_home", serverLevel.method_8510());
            method_5988().method_6226(sp, 40.0F, 30.0F);
            return;
        }
        // Known players, or anyone when the host is SOCIABLE, are welcomed with affinity +2 and a
        // 2400-tick cooldown. Other visitors get no reaction and no cooldown, so they are checked
        // again 80 ticks later.
        if (remembers(sp) || this.temperament == Temperament.SOCIABLE) {
            this.playerGuestCooldown = 2400;
            remember(sp, 2);
            feel(Emotion.CHEERFUL, 900, -300);
            this.memory.recordEvent("welcomed_player_guest", serverLevel.method_8510());
            Anim.play(this, "polite");
            method_5988().method_6226(sp, 35.0F, 30.0F);
        }
    }

    // Corpse watching: continues an active stare or, once a second, looks for a new body; secret
    // ghouls, riding citizens and reporters skip it.
    private void tickBody() {
        if (this.secretGhoul || method_5765() || this.reportOn != null) return;

        if (this.staringAt != null) {
            // The stare ends when the body is gone, the timer runs out or the citizen is over 24
            // blocks away; only the caller phones it in, and only while the body still exists.
            if (this.staringAt.method_31481() || --this.stareTicks <= 0 || method_5858(this.staringAt) > 24.0D * 24.0D) {
                if (this.caller && !this.staringAt.method_31481()) callInBody(this.staringAt);
                stopStaring();
            } else {
                method_5988().method_20248(this.staringAt.method_23317(), this.staringAt.method_23318() + 0.2D, this.staringAt.method_23321());
                // Close to the corpse they stand still and just watch.
                double gap = method_5858(this.staringAt);
                // Within 3.2 blocks the citizen stops; beyond 4.5 with idle navigation it walks
                // closer; in between it keeps doing what it was.
                if (gap < 3.2D * 3.2D) {
                    method_5942().method_6340();
                } else if (method_5942().method_6357() && gap > 4.5D * 4.5D) {
                    // Walk up to a spot 3.6 blocks short of the body, on this citizen's side.
                    class_243 to = method_19538().method_1020(this.staringAt.method_19538()).method_1029().method_1021(3.6D).method_1019(this.staringAt.method_19538());
                    method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 0.9D);
                }
                // The caller shows the phone mood every 40 ticks; stopStaring clears it.
                if (this.caller && this.stareTicks % 40 == 0) field_6011.method_12778(MOOD, (byte) 1); // call-in gesture
                // Occasional single particle at the onlooker's head.
                if (this.stareTicks % 50 == 25 && method_37908() instanceof class_3218 sl) {
                    sl.method_14199(net.minecraft.class_2398.field_11202,
                            method_23317(), method_23320() + 0.25D, method_23321(), 1, 0.2D, 0.05D, 0.2D, 0.0D);
                }
            }
            return;
        }
        // Once a second, look for a fresh body in sight.
        if (((this.field_6012 + method_5628()) % 20) != 0 || isDrinkingCoffee()
                || far()) return;
        for (CorpseEntity body : method_37908().method_8390(CorpseEntity.class,
                method_5829().method_1009(10, 3, 10),
                b -> !b.method_5667().equals(this.staredAt) && NpcPerception.canSee(this, b, 10.0D, 0.5D))) {
            // Keep the spot passable: any single corpse draws at most five onlookers.
            int onSite = method_37908().method_8390(CitizenEntity.class,
                    body.method_5829().method_1009(8, 3, 8), c -> c.staringAt == body).size();
            if (onSite >= 5) continue;
            this.staringAt = body;
            this.staredAt = body.method_5667();
            this.stareTicks = 160 + method_59922().method_43048(120); // gawk for 8-14s
            // The first citizen to see a body marks it found and becomes the caller; later
            // onlookers only gawk.
            this.caller = !body.found(); // first pair of eyes calls it in
            if (this.caller) {
                body.markFound();
            }
            this.lastCorpseSeenAt = body.method_19538();
            recordDanger(body.method_19538());
            this.memory.recordEvent("found_corpse", method_37908().method_8510());
            // Finding a body forces ALERT at once, ends visits, and sets GRIEVING for 3600 ticks
            // with 1800 more stress.
            setBrainMode(NpcBrainMode.ALERT, true);
            endVisit();
            feel(Emotion.GRIEVING, 3600, 1800);
            // Seeing a body cancels any pending coffee order.
            clearOrderTag();
            method_5942().method_6340();
            method_5783(net.minecraft.class_3417.field_15115, 0.8F, method_6017() * 1.3F);
            // Only one body is taken per scan.
            break;
        }
    }

    // Also clears the phone mood the caller gesture sets.
    private void stopStaring() {
        this.staringAt = null;
        this.stareTicks = 0;
        this.caller = false;
        if (field_6011.method_12789(MOOD) == 1) field_6011.method_12778(MOOD, (byte) 0);
    }

    /** If the body's killer is an online ghoul player, raises their heat and tells them the body was found. */
    private void callInBody(CorpseEntity body) {
        // Looks the killer up among online players by id; offline killers, a non-server level or a
        // killer who is not a ghoul cause nothing. A ghoul gets one masked heat point, a state
        // broadcast and a translated message.
        if (body.killerId() == null || !(method_37908() instanceof class_3218 sl)) return;
        if (!(sl.method_8503().method_3760().method_14602(body.killerId()) instanceof class_3222 sp)) return;
        if (com.bratavo.ghoul.Kagune.data(sp).isGhoul()) {
            com.bratavo.ghoul.Kagune.data(sp).addHeat(true, 1);
            com.bratavo.ghoul.GhoulEvents.broadcastState(sp, com.bratavo.ghoul.Kagune.data(sp));
            sp.method_7353(net.minecraft.class_2561.method_43471("message.bratavo.body_found").method_27692(net.minecraft.class_124.field_1054), true);
        }
    }

    // Runs one of four exclusive phases each tick: drinking, not seated, lingering on a seat, or
    // waiting for an order.
    private void tickCafeAndDrinks() {
        if (this.drinkTicks > 0) {
            this.drinkTicks--;
            // Sips fall where drinkTicks % interval equals half the interval, with the interval at
            // least 100; an interval of 160 sips at drinkTicks 880, 720, and so on down to 80.
            int interval = Math.max(100, this.sipInterval);
            if ((this.drinkTicks % interval) == interval / 2 && method_37908() instanceof class_3218 sl) {
                // A sip: soft sound and a small puff off the cup.
                method_5783(net.minecraft.class_3417.field_20613, 0.28F, method_6017());
                class_243 face = method_5720();
                sl.method_14199(net.minecraft.class_2398.field_11251,
                        method_23317() + face.field_1352 * 0.35D, method_23320() - 0.15D, method_23321() + face.field_1350 * 0.35D,
                        2, 0.03D, 0.04D, 0.03D, 0.005D);
            }
            if (this.drinkTicks == 0) {
                removePlacedCup();
                if (field_6011.method_12789(MOOD) == 4) {
                    // Cup finished: half of them switch to the lingering mood, the rest clear it.
                    field_6011.method_12778(MOOD, method_59922().method_43056() ? (byte) 6 : (byte) 0);
                }
                // Still seated after the cup: rolls 0 to 2 linger 600 to 999 ticks, 3 to 6 linger
                // 1200 to 1799, 7 to 9 linger 1800 to 2799.
                if (method_5765()) {
                    // Stay seated a while before leaving; the length is rolled in three bands.
                    int roll = method_59922().method_43048(10);
                    this.leaveSeatTicks = roll < 3 ? 600 + method_59922().method_43048(400)
                            : roll < 7 ? 1200 + method_59922().method_43048(600)
                            : 1800 + method_59922().method_43048(1000);
                }
            }
            // Drinking returns before the seat checks, so neither the linger timer nor the order
            // wait runs while a cup is in hand.
            return;
        }
        // Not seated any more: a pending order is dropped.
        if (!method_5765()) {
            if (isWaitingForCoffee()) {
                clearOrderTag();
                field_6011.method_12778(MOOD, (byte) 0);
            }
            return;
        }
        // When the linger timer runs out, get up and walk off.
        if (this.leaveSeatTicks > 0) {
            this.leaveSeatTicks--;
            if (this.leaveSeatTicks == 0) {
                clearOrderTag();
                removePlacedCup();
                if (field_6011.method_12789(MOOD) == 6) field_6011.method_12778(MOOD, (byte) 0);
                method_5848();
                // Walks off at speed 0.9 to a random spot from class_5532 with arguments 10 and 4;
                // if none is found the citizen stays where it stood up.
                class_243 away = class_5532.method_31510(this, 10, 4);
                if (away != null) method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 0.9D);
            }
            return;
        }
        // orderWaitTicks only counts down while seated with nothing else running; the 1600-tick
        // wait from startCoffeeOrder lasts 80 seconds.
        if (isWaitingForCoffee() && --this.orderWaitTicks <= 0) {
            // The order was never served: give up and leave shortly.
            clearOrderTag();
            field_6011.method_12778(MOOD, (byte) 6);
            // The citizen leaves 400 ticks later through the linger branch above.
            this.leaveSeatTicks = 400;
        }
    }

    // --- Secret ghouls -------------------------------------------------------------------------------

    public boolean isSecretGhoul() { return this.secretGhoul; }
    public void setSecretGhoul(boolean v) {
        // Setting the flag also sets the SECRET_GHOUL role; clearing it leaves the role unchanged.
        this.secretGhoul = v;
        if (v) this.memory.setRole(NpcMemory.CitizenRole.SECRET_GHOUL);
    }

    /** The mask slips: this citizen is replaced by a ghoul that turns on the attacker. */
    private void reveal(class_1297 attacker) {
        // Spawns the replacement ghoul before removing this citizen; if the factory returns null
        // the citizen stays.
        GhoulEntity g = com.bratavo.registry.ModEntities.GHOUL.method_5883(method_37908());
        if (g == null) return;
        method_5848();
        g.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        g.method_5847(method_5791());
        // The ghoul copies this citizen's look, position, rotations and custom name, and
        // becomePatron gets a value of 8 to 23.
        g.becomePatron(getLook(), 8 + method_59922().method_43048(16));
        if (method_16914()) g.method_5665(method_5797());
        // The ghoul targets the hitting entity unless that is a player for whom method_7337 or
        // method_7325 holds.
        if (attacker instanceof class_1309 l && !(l instanceof class_1657 pl && (pl.method_7337() || pl.method_7325()))) {
            g.method_5980(l);
        }
        method_37908().method_8649(g);
        // method_31472 removes the citizen, so only the ghoul remains.
        method_31472();
    }

    /**
     * A secret ghoul hurt by a living attacker reveals itself instead of taking the damage. Anyone
     * else who is hurt raises the alarm, and marks a kagune-bearing attacker as a culprit.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // A living hitter reveals a secret ghoul instead of hurting it; the hit reports as taken
        // (true) with no damage applied.
        if (this.secretGhoul && !method_37908().field_9236 && method_5805() && amount > 0.0F
                && source.method_5529() instanceof class_1309) {
            reveal(source.method_5529());
            return true;
        }
        boolean hit = super.method_5643(source, amount);
        // Only a hit that lands and leaves the citizen alive raises the spreading alarm, centred
        // on the source entity, or on the citizen for damage without one; a KaguneBearer source is
        // also witnessed.
        if (hit && !method_37908().field_9236 && method_5805()) {
            class_1297 from = source.method_5529();
            alarm(from != null ? from.method_19538() : method_19538(), true);
            if (from instanceof class_1309 l
                    && l instanceof com.bratavo.ghoul.KaguneBearer) {
                witness(l, 1, false);
            }
        }
        return hit;
    }

    /**
     * Death in the street: nearby citizens are alarmed, and those who can see a kagune-bearing
     * killer become witnesses against it.
     */
    @Override
    public void method_6078(class_1282 source) {
        // super runs first; then on the server the visit and order tag are cleared and each
        // non-ghoul citizen within 11 blocks is alarmed at the killer's position (or this body's)
        // without spreading.
        super.method_6078(source);
        if (!method_37908().field_9236) {
            endVisit();
            // Drop any pending order and the cup left behind.
            clearOrderTag();
            removePlacedCup();
            class_243 spot = source.method_5529() != null ? source.method_5529().method_19538() : method_19538();
            for (CitizenEntity mate : method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(11, 4, 11), c -> c != this && !c.secretGhoul)) {
                mate.alarm(spot, false);
                // Every nearby ordinary citizen is alarmed, but only those for whom Wanted.sees holds
                // become witnesses.
                if (source.method_5529() instanceof class_1309 killer
                        && killer instanceof com.bratavo.ghoul.KaguneBearer
                        && com.bratavo.ccg.Wanted.sees(mate, killer)) {
                    mate.witness(killer, 1, false);
                }
            }
        }
    }

    /** Nearest free spot next to {@code center} (same level or one up/down) that the pathfinder can
     *  actually reach, or null if there is none. */
    @org.jetbrains.annotations.Nullable
    public class_2338 approach(class_2338 center) {
        // Tries the 24 blocks around center on three levels, skipping center's own column. A
        // candidate needs a collidable floor, no fluid, no café, home or street decor or counter
        // underneath, no non-passable decor inside, room for this citizen's box and no other
        // citizen there; the path must reach it fully (method_21655).
        class_2338 pick = null;
        double best = Double.MAX_VALUE;
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    class_2338 p = center.method_10069(dx, dy, dz);
                    if (!method_37908().method_22340(p)
                            || method_37908().method_8320(p.method_10074())
                                .method_26220(method_37908(), p.method_10074())
                            .method_1110()) continue;
                    if (!method_37908().method_8316(p).method_15769()) continue;
                    // Never stand on top of café, home or street decor or on a counter.
                    class_2680 under = method_37908().method_8320(p.method_10074());
                    if (under.method_26204() instanceof com.bratavo.block.CafeDecorBlock
                            || under.method_26204() instanceof com.bratavo.block.CafeCounterBlock
                            || under.method_26204() instanceof com.bratavo.block.HomeDecorBlock
                            || under.method_26204() instanceof com.bratavo.block.StreetDecorBlock) continue;
                    // Nor inside it, unless that decor is passable.
                    net.minecraft.class_2680 room = method_37908().method_8320(p);
                    boolean decorRoom = (room.method_26204() instanceof com.bratavo.block.CafeDecorBlock cd && !cd.kind().passable())
                                || (room.method_26204() instanceof com.bratavo.block.HomeDecorBlock hd && !hd.kind().passable())
                                || room.method_26204() instanceof com.bratavo.block.StreetDecorBlock
                                || room.method_26204() instanceof com.bratavo.block.CafeCounterBlock;
                    if (decorRoom) continue;
                    net.minecraft.class_238 box = method_5829().method_989(
                            (p.method_10263() + 0.5D) - method_23317(), p.method_10264() - method_23318(), (p.method_10260() + 0.5D) - method_23321());
                    if (!method_37908().method_8587(this, box)) continue;
                    if (!method_37908().method_8390(CitizenEntity.class,
                            (new net.minecraft.class_238(p)).method_1009(0.3D, 0.3D, 0.3D), c -> c != this).isEmpty()) continue;
                    double d = method_5649(p.method_10263() + 0.5D, p.method_10264(), p.method_10260() + 0.5D);
                    // The distance test comes before pathfinding, so only candidates nearer than
                    // the best so far cost a path search.
                    if (d >= best) continue;
                    class_11 path = method_5942().method_6348(p, 0);
                    if (path != null && path.method_21655()) {
                        best = d;
                        pick = p;
                    }
                }
        return pick;
    }

    // Casts from method_33571 to the block centre against collider shapes; the spot counts as seen
    // when nothing is hit or the hit block is the spot itself, so its own shape does not hide it.
    private boolean hasLineOfSightToSpot(class_2338 pos) {
        class_3965 hit = method_37908().method_17742(new class_3959(method_33571(),
                class_243.method_24953(pos), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333 || hit.method_17777().equals(pos);
    }

    /**
     * Runs away from the threat, only taking positions that are farther from it,
     * and replans when the path ends or the threat has moved.
     */
    private class FleeGoal extends class_1352 {
        /**
         * Ticks until the next replan check; run sets it to 20.
         */
        private int replan;
        /**
         * Threat position the current path was planned against.
         */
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
            // While dialling with the culprit out of range, the citizen stands still and watches
            // the threat instead of running.
            if (dialling()) {
                method_5942().method_6340();
                if (threat != null) {
                    method_5988().method_20248(threat.field_1352, threat.field_1351 + 1.5,
                            threat.field_1350);
                }
                return;
            }
            if (--replan > 0) return;
            // Every 20 ticks it replans only when the path has finished, nothing was planned yet,
            // or the threat moved more than 3 blocks (9 squared) from the planned position.
            if (method_5942().method_6357()
                    || plannedThreat == null
                    || threat != null && threat.method_1025(plannedThreat) > 9.0) {
                run();
            }
        }

        @Override
        public void method_6270() {
            method_5942().method_6340();
            if ("Flee".equals(activeGoalName)) activeGoalName = "idle";
        }

        private void run() {
            replan = 20;
            if (threat == null) return;
            plannedThreat = threat;
            // Up to six random positions from class_5532 away from the threat with arguments 14
            // and 3; a position is taken only if it lies farther from the threat than the citizen
            // does now and its path reaches fully. With none, the citizen stops rather than move
            // toward the threat.
            for (int attempt = 0; attempt < 6; attempt++) {
                class_243 to = class_5532.method_31511(CitizenEntity.this, 14, 3, threat);
                if (to == null || to.method_1025(threat) <= method_19538().method_1025(threat)) {
                    continue;
                }
                class_11 path = method_5942().method_6348(class_2338.method_49638(to), 0);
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
            // Fright, riding and corpse staring take precedence; the goal then serves RECOVER
            // mode, or ALERT while alertTicks remain.
            if (fright > 0 || method_5765() || staringAt != null) return false;
            return brainMode == NpcBrainMode.RECOVER
                    || brainMode == NpcBrainMode.ALERT && alertTicks > 0;
        }

        @Override
        public boolean method_6266() {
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
            // Glances at the focus for 14 of every 25 ticks.
            if (focus != null && field_6012 % 25 < 14) {
                method_5988().method_6230(focus.field_1352, focus.field_1351 + 1.0,
                        focus.field_1350, 35.0f, 30.0f);
            }
            if (--repathTicks > 0) return;
            // Movement decisions happen every 28 ticks.
            repathTicks = 28;

            if (brainMode == NpcBrainMode.RECOVER) {
                // Recovery heads home when a loaded home lies elsewhere; otherwise it backs away
                // while still within 14 blocks (196 squared) of the focus.
                if (home != null && !isAtHome() && NpcPerception.isLoaded(method_37908(), home)) {
                    method_5942().method_6337(home.method_10263() + 0.5,
                            home.method_10264(), home.method_10260() + 0.5, 1.035);
                    return;
                }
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
            // Speed multiplier 1.08 is passed to class_1370, which supplies the target and stop
            // rules.
            super(CitizenEntity.this, 1.08D);
        }

        @Override
        public boolean method_6264() {
            // Fleeing, riding, drinking, visits and a disrupted mode block the start; continuing
            // also stops when the move control was blocked within the last 4 ticks.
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
            // Non-elders hurry in rain: the hurry flag shows the jog animation and speed becomes
            // 1.2 once the base goal has started.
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
            // Normally only in DAILY_LIFE; secret ghouls may also go while in RETURN_HOME.
            boolean allowedMode = brainMode == NpcBrainMode.DAILY_LIFE
                    || secretGhoul && brainMode == NpcBrainMode.RETURN_HOME;
            SchedulePhase phase = currentSchedulePhase();
            // Start odds per check through method_38848: 24 for secret ghouls in the evening or at
            // night, 28 in the morning or afternoon, 45 otherwise.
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
            if (now - lastCoffee < COFFEE_INTERVAL) return false;   // 6-min cooldown
            // The café centre is the first manager found within 72 blocks sideways and 16
            // vertically.
            List<YoshimuraEntity> managers = method_37908().method_18467(YoshimuraEntity.class,
                    method_5829().method_1009(72.0, 16.0, 72.0));
            if (managers.isEmpty()) return false;
            class_2338 center = managers.get(0).method_24515();
            if (!NpcPerception.isLoaded(method_37908(), center)) return false;

            List<CitizenEntity> inCafe = method_37908().method_8390(CitizenEntity.class,
                    new class_238(center).method_1009(14.0, 5.0, 14.0),
                    class_1309::method_5805);
            // No visit once 8 living citizens are within 14 blocks of the centre; this citizen
            // counts if it is already there.
            if (inCafe.size() >= 8) return false;   // capacity

            // Taken seats are those holding a SeatEntity and those other citizens are walking to.
            Set<class_2338> occupied = new HashSet<>();
            for (SeatEntity seat : method_37908().method_18467(SeatEntity.class,
                    new class_238(center).method_1009(10.0, 6.0, 10.0))) {
                occupied.add(seat.method_24515());
            }
            for (CitizenEntity citizen : inCafe) {
                if (citizen != CitizenEntity.this && citizen.targetCafeSeat != null) {
                    occupied.add(citizen.targetCafeSeat);
                }
            }

            class_2338 best = null;
            double bestDist = Double.MAX_VALUE;
            // Searches a 17x7x17 box from 5 below to 1 above the centre for the nearest
            // CafeDecorBlock with a positive seat height that is free and not marked failed.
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
            // The goal starts only if approach finds a reachable standing spot beside the seat.
            standSeat = best == null ? null : approach(best);
            return standSeat != null;
        }

        @Override
        public boolean method_6266() {
            boolean allowedMode = brainMode == NpcBrainMode.DAILY_LIFE
                    || secretGhoul && brainMode == NpcBrainMode.RETURN_HOME;
            // Continues while the walk budget lasts and the seat still exists with no SeatEntity
            // on it.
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
            walkTicks = 360;
            retries = 0;
            // Publishing the seat lets other citizens treat it as taken.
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
            // Sits when within 1.2 blocks (1.44 squared) of the stand spot with the seat in view,
            // turning to the seat's facing first; a successful sit places the coffee order.
            if (dStand <= 1.44 && hasLineOfSightToSpot(targetSeat)) {
                method_5942().method_6340();
                class_2680 state = method_37908().method_8320(targetSeat);
                if (state.method_28498(CafeDecorBlock.field_11177)) {
                    float yaw = state.method_11654(
                            CafeDecorBlock.field_11177).method_10144();
                    method_36456(yaw);
                    method_5847(yaw);
                    method_5636(yaw);
                }
                if (SeatEntity.sit(method_37908(), targetSeat, CitizenEntity.this)) {
                    memory.recordEvent("visited_anteiku", method_37908().method_8510());
                    startCoffeeOrder();
                }
                targetSeat = null;
                targetCafeSeat = null;
            } else if (walkTicks % 30 == 0 && method_5942().method_6357()
                    || moveControlBlockedRecently(4)) {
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
            // Start guards first, then the mode must be DAILY_LIFE or RETURN_HOME.
            if (fright > 0 || method_5765() || isDrinkingCoffee()
                    || isHostingGuest() || isVisitingNeighbor()
                    || taskCooldown > 0 || far()) return false;
            if (brainMode != NpcBrainMode.DAILY_LIFE
                    && brainMode != NpcBrainMode.RETURN_HOME) return false;
            // Start odds through method_38848: 1 in 16 by day, 1 in 32 otherwise.
            if (method_59922().method_43048(method_38848(method_37908().method_8530() ? 16 : 32)) != 0) return false;
            if (!NpcPerception.isLoaded(method_37908(), method_24515())) return false;
            long now = method_37908().method_8510();
            boolean rainingNow = method_37908().method_8419();
            // A citizen rained on seeks cover within 12 blocks first, unless it is a secret ghoul;
            // the spot must be more than about 1.6 blocks away (2.5 squared).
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
            // Heading home uses only the home errand; a home spot without an approach spot can
            // still be stood on directly.
            if (brainMode == NpcBrainMode.RETURN_HOME) {
                class_2338 homeSpot = spotFor(Errand.HOME);
                if (homeSpot == null) return false;
                class_2338 stand = approach(homeSpot);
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
            for (int pass = 0; pass < 2; ++pass) {       // pass 0 skips the last errand
                for (int i = 0; i < all.length; ++i) {
                    // Walks all errands cyclically from the picked one. Example: pick READ with
                    // lastErrand READ: pass 0 tries REST, EXERCISE, BUS, PRAY, HOME, POST, SHOP,
                    // PAYPHONE; pass 1 can also take READ.
                    Errand e = all[(first.ordinal() + i) % all.length];
                    if (e == Errand.SHELTER) continue;
                    if (pass == 0 && e == lastErrand) continue;
                    if (rainyDay && e != Errand.HOME && e != Errand.REST && e != Errand.SHOP) {
                        continue;                        // rainy days allow only home, rest or shop
                    }
                    class_2338 spot = spotFor(e);
                    if (spot == null || memory.isFailedTarget(spot, now)) continue;
                    class_2338 stand = approach(spot);
                    // HOME may fall back to standing on the spot itself.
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
            // The spot and the block below must be loaded, the floor must have collision, the spot
            // must hold no fluid, and this citizen's box moved there must fit.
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

		/** Rebuilds this NPC's cache of nearby destination blocks once it is old
		 *  or the NPC has moved away from where it was built. */
		private void refreshPoiCacheIfStale(long now) {
			// Reuses the cache for 600 ticks while the citizen stays within 16 blocks (256
			// squared) of where it was built.
			net.minecraft.class_2338 center = method_24515();
			boolean sameOrigin = poiCacheOrigin != null && center.method_10262(poiCacheOrigin) <= 256.0;
			if (sameOrigin && now - poiCacheTick < 600L) return;
			poiCacheOrigin = center.method_10062();
			poiCacheTick = now;
			cachedPois.clear();
			// Buckets exist for the eight errands other than SHELTER and HOME; addCached ignores
			// those two because they have none.
			for (Errand e : Errand.values()) {
				if (e != Errand.SHELTER && e != Errand.HOME) cachedPois.put(e, new java.util.ArrayList<>(6));
			}
			int r = 24;
			// Scans 49x5x49 positions (12005), skipping air.
			for (net.minecraft.class_2338 pos : net.minecraft.class_2338.method_10097(
					center.method_10069(-r, -2, -r), center.method_10069(r, 2, r))) {
				if (!NpcPerception.isLoaded(method_37908(), pos)) continue; // never force chunk loads
				net.minecraft.class_2680 state = method_37908().method_8320(pos);
				if (state.method_26215()) continue;
				classifyPoi(pos, state);
			}
		}

		private void classifyPoi(net.minecraft.class_2338 pos, net.minecraft.class_2680 state) {
			net.minecraft.class_2248 block = state.method_26204();
			// Checks run in a fixed order and return on the first match, so a block lands in one
			// bucket only.
			if (block == ModBlocks.MAILBOX
					|| (block instanceof WardDecorBlock wd && wd.kind() == WardDecorBlock.Kind.POST_BOX)) {
				addCached(Errand.POST, pos);
				return;
			}
			if (block == ModBlocks.PAYPHONE) { addCached(Errand.PAYPHONE, pos); return; }
			if (block == ModBlocks.BUS_STOP) { addCached(Errand.BUS, pos); return; }
			if (block == net.minecraft.class_2246.field_16332
					|| (block instanceof WardDecorBlock wd && (wd.kind() == WardDecorBlock.Kind.KAMIDANA || wd.kind() == WardDecorBlock.Kind.TORO_LANTERN))
					|| (block == ModBlocks.PAPER_LANTERN && method_37908().method_8311(pos.method_10084()))) {
				addCached(Errand.PRAY, pos);
				return;
			}
			if (CitizenEntity.isShopDestination(state)) { addCached(Errand.SHOP, pos); return; }
			if (block == net.minecraft.class_2246.field_10504 || block == net.minecraft.class_2246.field_40276
					|| block == net.minecraft.class_2246.field_16330
					|| block == ModBlocks.JP_BOOKSHELF
					|| (block instanceof WardDecorBlock wd && wd.kind() == WardDecorBlock.Kind.BOOK_STACK)) {
				addCached(Errand.READ, pos);
				return;
			}
			if (((block instanceof CafeDecorBlock decor && decor.kind().seatHeight() > 0)
					|| (block instanceof HomeDecorBlock homeDecor
						&& (homeDecor.kind() == HomeDecorBlock.Kind.ZABUTON || homeDecor.kind() == HomeDecorBlock.Kind.LOW_SOFA))
					|| (block == ModBlocks.STREET_BENCH || (state.method_26164(net.minecraft.class_3481.field_15459)
					&& method_37908().method_8311(pos.method_10084()))))
					&& com.bratavo.entity.SeatEntity.isSeat(method_37908(), pos)) {
				addCached(Errand.REST, pos);
				return;
			}
			if (state.method_27852(net.minecraft.class_2246.field_10219)
					&& method_37908().method_8320(pos.method_10084()).method_26215()
					&& method_37908().method_8320(pos.method_10086(2)).method_26215()
					&& method_37908().method_8311(pos.method_10084())) {
				// Only one matching exercise block in eight is cached, so the six slots fill from
				// a random sample instead of the first six in scan order.
				if (method_59922().method_43048(8) == 0) addCached(Errand.EXERCISE, pos);
			}
		}

		private void addCached(Errand e, net.minecraft.class_2338 pos) {
			List<net.minecraft.class_2338> bucket = cachedPois.get(e);
			// Caps each bucket at six; later finds in scan order are dropped.
			if (bucket != null && bucket.size() < 6) bucket.add(pos.method_10062());
		}

		/**
		 * Chooses the preferred errand from role and shifted time with a 0 to 99 roll. Example: an
		 * OFFICE_WORKER at 5000 rolling 50 falls in 40 to 71 and picks PAYPHONE; a citizen who
		 * should head home picks HOME below 78, else REST.
		 */
		private Errand pick() {
			long hour = localDayTime();
			int roll = method_59922().method_43048(100);
			if (shouldReturnHome()) return roll < 78 ? Errand.HOME : Errand.REST;
			// Secret ghouls from 12000 favour payphone, shop and rest.
			if (secretGhoul && hour >= 12_000) {
				return roll < 45 ? Errand.PAYPHONE : roll < 75 ? Errand.SHOP : Errand.REST;
			}
			NpcMemory.CitizenRole role = memory.getRole();
			if (role == NpcMemory.CitizenRole.STUDENT) {
				if (hour < 3600) return roll < 40 ? Errand.BUS : roll < 75 ? Errand.READ : Errand.SHOP;
				if (hour < 9500) return roll < 42 ? Errand.READ : roll < 68 ? Errand.SHOP : roll < 86 ? Errand.REST : Errand.PAYPHONE;
				return roll < 38 ? Errand.HOME : roll < 66 ? Errand.EXERCISE : Errand.SHOP;
			}
			if (role == NpcMemory.CitizenRole.OFFICE_WORKER) {
				if (hour < 3200) return roll < 52 ? Errand.BUS : roll < 78 ? Errand.POST : Errand.SHOP;
				if (hour < 9600) return roll < 40 ? Errand.SHOP : roll < 72 ? Errand.PAYPHONE : Errand.REST;
				return roll < 50 ? Errand.HOME : roll < 80 ? Errand.BUS : Errand.SHOP;
			}
			if (role == NpcMemory.CitizenRole.ELDER) {
				if (hour < 3600) return roll < 36 ? Errand.PRAY : roll < 64 ? Errand.EXERCISE : Errand.POST;
				if (hour < 8500) return roll < 36 ? Errand.REST : roll < 68 ? Errand.SHOP : Errand.PRAY;
				return roll < 70 ? Errand.HOME : Errand.REST;
			}
			// MORNING
			if (hour < 3000) {
				return roll < 30 ? Errand.BUS : roll < 48 ? Errand.POST : roll < 68 ? Errand.EXERCISE
						: roll < 88 ? Errand.SHOP : Errand.PRAY;
			}
			// DAY
			if (hour < 9000) {
				return roll < 32 ? Errand.SHOP : roll < 52 ? Errand.READ : roll < 70 ? Errand.REST
						: roll < 88 ? Errand.PAYPHONE : Errand.PRAY;
			}
			// EVENING
			int homeShare = temperament == Temperament.CAUTIOUS ? 50 : 32;
			if (roll < homeShare) return Errand.HOME;
			return roll < 64 ? Errand.SHOP : roll < 84 ? Errand.BUS : Errand.PAYPHONE;
		}

		@Nullable private net.minecraft.class_2338 spotFor(Errand e) {
			long now = method_37908().method_8510();
			// HOME: beyond 6 blocks the target is the home block; within 6 blocks it is a random
			// free activity block in a 13x5x13 box around home, more than 1.5 blocks away, or
			// nothing.
			if (e == Errand.HOME) {
				if (home == null || !NpcPerception.isLoaded(method_37908(), home)) return null;
				if (method_5649(home.method_10263() + .5, home.method_10264(), home.method_10260() + .5) <= 36.0) {
					boolean cozyTime = shouldReturnHome() || method_5649(home.method_10263() + .5, home.method_10264(), home.method_10260() + .5) <= 144.0;
					if (!cozyTime) return null;
					List<class_2338> homeSpots = new java.util.ArrayList<>();
					for (class_2338 pos : class_2338.method_10097(home.method_10069(-6, -2, -6), home.method_10069(6, 2, 6))) {
						if (!NpcPerception.isLoaded(method_37908(), pos) || memory.isFailedTarget(pos, now)) continue;
						net.minecraft.class_2680 state = method_37908().method_8320(pos);
						if (!isHomeActivityBlock(state) || !(method_5649(pos.method_10263() + .5, pos.method_10264(), pos.method_10260() + .5) > 2.25) || !free(pos)) continue;
						homeSpots.add(pos.method_10062());
					}
					if (!homeSpots.isEmpty()) return homeSpots.get(method_59922().method_43048(homeSpots.size()));
					return null;
				}
				return home;
			}
			List<net.minecraft.class_2338> candidates = cachedPois.get(e);
			if (candidates == null || candidates.isEmpty()) return null;
			// In dark hours cautious or very nervous citizens only pick a spot that
			// is lit (light level > 7 on the block above), so they never walk into pitch darkness.
			boolean darkHours = method_37908().method_23886() || localDayTime() >= 11_500L;
			boolean avoidDark = darkHours && !secretGhoul
					&& (temperament == Temperament.CAUTIOUS || nervousTicks > 400);
			List<net.minecraft.class_2338> valid = new java.util.ArrayList<>(candidates.size());
			for (net.minecraft.class_2338 pos : candidates) {
				// A cached spot must still be loaded, outside danger, not failed, lit when
				// required, more than 4 blocks away (16 squared), still the right block and free
				// of other citizens; one is then picked at random.
				if (!NpcPerception.isLoaded(method_37908(), pos) || isDangerZone(pos)
						|| memory.isFailedTarget(pos, now)
						|| (avoidDark && method_37908().method_22339(pos.method_10084()) <= 7)
						|| !(method_5649(pos.method_10263() + .5, pos.method_10264(), pos.method_10260() + .5) > 16.0)
						|| !fits(e, pos) || !free(pos)) continue;
				valid.add(pos);
			}
			if (valid.isEmpty()) return null;
			return valid.get(method_59922().method_43048(valid.size()));
		}

		private boolean isHomeActivityBlock(net.minecraft.class_2680 state) {
			if (state.method_26204() instanceof HomeDecorBlock hd) {
				return hd.kind() == HomeDecorBlock.Kind.KOTATSU
						|| hd.kind() == HomeDecorBlock.Kind.LOW_TV
						|| hd.kind() == HomeDecorBlock.Kind.JP_BOOKSHELF
						|| hd.kind() == HomeDecorBlock.Kind.LOW_SOFA
						|| hd.kind() == HomeDecorBlock.Kind.ZABUTON;
			}
			if (state.method_26204() instanceof WardDecorBlock wd) {
				return wd.kind() == WardDecorBlock.Kind.KAMIDANA
						|| wd.kind() == WardDecorBlock.Kind.TEA_SET
						|| wd.kind() == WardDecorBlock.Kind.BONSAI
						|| wd.kind() == WardDecorBlock.Kind.BOOK_STACK;
			}
			return false;
		}

		private boolean fits(Errand e, net.minecraft.class_2338 pos) {
			// Rechecks the block because the cache can be up to 600 ticks old; SHELTER and HOME
			// never match, as they are never cached.
			if (!NpcPerception.isLoaded(method_37908(), pos)) return false;
			net.minecraft.class_2680 state = method_37908().method_8320(pos);
			net.minecraft.class_2248 block = state.method_26204();
			return switch (e) {
				case SHELTER -> false;
				case POST -> block == ModBlocks.MAILBOX
						|| (block instanceof WardDecorBlock wd && wd.kind() == WardDecorBlock.Kind.POST_BOX);
				case SHOP -> isShopDestination(state);
				case PAYPHONE -> block == ModBlocks.PAYPHONE;
				case READ -> block == net.minecraft.class_2246.field_10504
						|| block == net.minecraft.class_2246.field_40276
						|| block == net.minecraft.class_2246.field_16330
						|| block == ModBlocks.JP_BOOKSHELF
						|| (block instanceof WardDecorBlock wd && wd.kind() == WardDecorBlock.Kind.BOOK_STACK);
				case REST -> ((block instanceof CafeDecorBlock decor && decor.kind().seatHeight() > 0)
						|| (block instanceof HomeDecorBlock homeDecor
							&& (homeDecor.kind() == HomeDecorBlock.Kind.ZABUTON || homeDecor.kind() == HomeDecorBlock.Kind.LOW_SOFA))
						|| (block == ModBlocks.STREET_BENCH || (state.method_26164(net.minecraft.class_3481.field_15459) && method_37908().method_8311(pos.method_10084()))))
						&& com.bratavo.entity.SeatEntity.isSeat(method_37908(), pos);
				case EXERCISE -> state.method_27852(net.minecraft.class_2246.field_10219)
						&& method_37908().method_8320(pos.method_10084()).method_26215()
						&& method_37908().method_8320(pos.method_10086(2)).method_26215()
						&& method_37908().method_8311(pos.method_10084());
				case BUS -> block == ModBlocks.BUS_STOP;
				case PRAY -> block == net.minecraft.class_2246.field_16332
						|| (block instanceof WardDecorBlock wd
							&& (wd.kind() == WardDecorBlock.Kind.KAMIDANA || wd.kind() == WardDecorBlock.Kind.TORO_LANTERN))
						|| (block == ModBlocks.PAPER_LANTERN && method_37908().method_8311(pos.method_10084()));
				case HOME -> false;
			};
		}

		/** Another citizen is squatting this spot -> try someplace else. */
		private boolean free(net.minecraft.class_2338 pos) {
			// Another citizen within 1.2 blocks sideways and 1 vertically of the block makes it
			// taken.
			return method_37908().method_8390(CitizenEntity.class,
					new net.minecraft.class_238(pos).method_1009(1.2, 1.0, 1.2),
					c -> c != CitizenEntity.this).isEmpty();
		}

		@Override
		public boolean method_6266() {
			if (brainMode.isDisrupted()) return false;
			if (isHostingGuest()) return false;
			if (isVisitingNeighbor()) return false;
			if (targetSpot == null || fright > 0 || method_5765() || isDrinkingCoffee()) return false;
			// Outside clear daytime only HOME, REST and, while it rains, SHELTER errands may
			// continue.
			if (!(method_37908().method_8530() && !method_37908().method_8419())
					&& errand != Errand.HOME && errand != Errand.REST
					&& !(errand == Errand.SHELTER && method_37908().method_8419())) return false;
			// Walking or staying keeps the goal alive; both at zero ends it.
			return walkTicks > 0 || stayTicks > 0;
		}

		@Override
		public void method_6269() {
			activeGoalName = "Errand:" + errand.name();
			// The label is also passed to memory.setCurrentIntent, and other code matches on its
			// "Errand:" prefix.
			memory.setCurrentIntent(activeGoalName);
			walkTicks = 280;
			stayTicks = 0;
			retries = 0;
			if (standSpot != null) {
				// Elders never sprint; SHELTER always does; otherwise a non-home errand over 10
				// blocks away sprints one time in 12.
				boolean sprint = memory.getRole() == NpcMemory.CitizenRole.ELDER ? false
						: (errand == Errand.SHELTER
						|| (errand != Errand.HOME && method_5649(standSpot.method_10263() + .5, standSpot.method_10264(), standSpot.method_10260() + .5) > 100.0
								&& method_59922().method_43048(12) == 0));
				setHurrying(sprint);
				double mult = (errand == Errand.HOME || errand == Errand.POST) ? 1.18 : 1.05;
				// Walking speed is 0.9 x 1.18, about 1.06, for HOME and POST and 0.9 x 1.05 =
				// 0.945 otherwise; sprinting is 1.2.
				double speed = sprint ? 1.20 : 0.90 * mult;
				method_5942().method_6337(standSpot.method_10263() + .5, standSpot.method_10264(), standSpot.method_10260() + .5, speed);
			}
		}

		@Override
		public void method_6268() {
			if (targetSpot == null) return;
			if (stayTicks > 0) {
				stayTicks--;
				// While staying, the citizen watches a point 0.8 above the target's base; exercise
				// leaves the head free.
				if (errand != Errand.EXERCISE)
					method_5988().method_6230(targetSpot.method_10263() + .5, targetSpot.method_10264() + .8,
							targetSpot.method_10260() + .5, 30F, 30F);
				// Shopping swings the main hand every 45 ticks (at remainder 10), with a sound one
				// time in 3.
				if (errand == Errand.SHOP && stayTicks % 45 == 10) {
					method_6104(class_1268.field_5808);
					if (method_59922().method_43048(3) == 0)
						method_5783(class_3417.field_15197, .25F, .9F + method_59922().method_43057() * .2F);
				}
				if (stayTicks == 0) {
					// A BUS errand by a citizen with no home and no player within 20 blocks
					// removes the citizen when the wait ends.
					if (errand == Errand.BUS && home == null
							&& method_37908().method_18460(CitizenEntity.this, 20.0) == null) {
						method_31472(); // no home and no player near -> leaves on the bus
					} else {
						// Clearing targetSpot ends the goal at the next continue check.
						targetSpot = null;
					}
				}
				return;
			}
			walkTicks--;
			double sq = standSpot == null ? Double.MAX_VALUE
					: method_5649(standSpot.method_10263() + .5, standSpot.method_10264(),
							standSpot.method_10260() + .5);
			// Arrival: within about 1.1 blocks (1.25 squared) of the stand spot, with the target
			// in view unless it is home.
			if (sq <= 1.25 && (errand == Errand.HOME || hasLineOfSightToSpot(targetSpot))) {
				method_5942().method_6340();
				walkTicks = 0;
				arrive();
				return;
			}
			// Re-path when the path is idle (checked every 30 ticks) or movement was blocked.
			if ((walkTicks % 30 == 0 && method_5942().method_6357())
					|| moveControlBlockedRecently(4)) {
				if (++retries > 2) {
					// Too many retries: remember the spot as failed and give up on it.
					memory.markFailedTarget(targetSpot, method_37908().method_8510());
					targetSpot = null;
				} else {
					standSpot = approach(targetSpot);
					// Home spots may be stood on directly when no approach spot is found.
					if (standSpot == null && errand == Errand.HOME && canStandAt(targetSpot))
						standSpot = targetSpot;
					if (standSpot == null) {
						memory.markFailedTarget(targetSpot, method_37908().method_8510());
						targetSpot = null; // no reachable spot -> give up on this destination
					} else {
						method_5942().method_6337(standSpot.method_10263() + .5, standSpot.method_10264(),
								standSpot.method_10260() + .5, 1.0080000000000002);
					}
				}
			}
		}

        private void arrive() {
            // lastErrand lets the next search skip this errand on its first pass.
            lastErrand = errand;
            memory.recordEvent("errand_" + errand.name().toLowerCase(Locale.ROOT),
                    method_37908().method_8510());
            switch (errand) {
                case SHELTER:
                    // If the rain stopped before arrival, the shelter errand ends at once.
                    if (method_37908().method_8419()) {
                        faceOpenSpace();
                        stayTicks = 100 + method_59922().method_43048(80);
                    } else {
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
                    method_5783(class_3417.field_14725.comp_349(), 0.25f, 1.3f);
                    Anim.play(CitizenEntity.this, "polite");
                    stayTicks = 70 + method_59922().method_43048(60);
                    break;
                case READ:
                    field_6011.method_12778(MOOD, (byte) 6);
                    feel(Emotion.CURIOUS, 800, -250);
                    stayTicks = 180 + method_59922().method_43048(200);
                    break;
                case REST:
                    // REST hands over to sitting: leaveSeatTicks 280 to 699 and a cleared target,
                    // so the goal ends and tickCafeAndDrinks runs the seat timer.
                    if (targetSpot != null
                            && SeatEntity.sit(method_37908(), targetSpot, CitizenEntity.this)) {
                        leaveSeatTicks = 280 + method_59922().method_43048(420);
                        feel(Emotion.SERENE, 1200, -400);
                    }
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
            // Resets only moods this goal can set: reading, stretching, chatting from a shop
            // errand, and phone; a visit's chat or drinking is left alone. A 20 to 49 tick errand
            // cooldown follows.
            byte mood = field_6011.method_12789(MOOD);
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
            // Missing or unloaded spots just linger for 140 ticks.
            if (spot == null || !NpcPerception.isLoaded(method_37908(), spot)) {
                stayTicks = 140;
                return;
            }
            class_2680 state = method_37908().method_8320(spot);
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
                            stayTicks = 120 + method_59922().method_43048(100);
                        }
                        return;
                    default:
                        stayTicks = 90 + method_59922().method_43048(80);
                        return;
                }
            }
            if (state.method_26204() instanceof HomeDecorBlock hd) {
                // Home decor: sit on or beside it when possible, reading always at a bookshelf and
                // half the time elsewhere; a bookshelf without a free seat still reads for 200 to
                // 399 ticks.
                if (sitAtHomeSpot(spot)) {
                    if (hd.kind() == HomeDecorBlock.Kind.JP_BOOKSHELF
                            || method_59922().method_43056()) {
                        field_6011.method_12778(MOOD, (byte) 6);
                    }
                    return;
                }
                if (hd.kind() == HomeDecorBlock.Kind.JP_BOOKSHELF) {
                    field_6011.method_12778(MOOD, (byte) 6);
                    stayTicks = 200 + method_59922().method_43048(200);
                    return;
                }
            }
            // Fallback linger of 140 to 299 ticks.
            stayTicks = 140 + method_59922().method_43048(160);
        }
    }

    /** Sits on a free zabuton or low sofa at the spot or right beside it. */
    public boolean sitAtHomeSpot(@Nullable class_2338 targetSpot) {
        // Tries the spot and then its four horizontal neighbours; the first zabuton or low sofa
        // that is a seat, has no SeatEntity and accepts the sit wins, with a 500 to 999 tick seat
        // timer.
        if (targetSpot == null || !NpcPerception.isLoaded(method_37908(), targetSpot) || method_5765()) {
            return false;
        }
        List<class_2338> candidates = new ArrayList<>();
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
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Hosting runs while not disrupted, fleeing, riding or drinking, with the guest alive
            // and calm, the greeting timer positive, and the guest within 32 blocks of home (1024
            // squared).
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
            return method_6264();
        }

        @Override
        public void method_6269() {
            activeGoalName = "HostGuest";
            setBrainMode(NpcBrainMode.SOCIAL, true);
            greeted = false;
            warmedTea = false;
            // Walks home first if more than 4 blocks away.
            if (home != null && NpcPerception.isLoaded(method_37908(), home) && method_24515().method_10262(home) > 4 * 4) {
                method_5942().method_6337(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5, 1.035D);
            }
        }

        @Override
        public void method_6268() {
            // The greeting window counts down only while this goal runs.
            hostGreetTicks--;
            if (hostedGuest == null || home == null) {
                return;
            }
            double distGuest = method_5858(hostedGuest);
            // Greets once when the guest comes within 5 blocks: both remember each other (+2), the
            // host hears the guest's gossip, cheers up and shows the chatting mood.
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
                // Hospitality effects fire once per run of the goal.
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
            if (field_6011.method_12789(MOOD) == 5) {
                field_6011.method_12778(MOOD, (byte) 0);
            }
            // The visit link survives an interruption while time and guest remain, so hosting can
            // resume; otherwise both sides are unlinked.
            if (hostGreetTicks <= 0 || hostedGuest == null || !hostedGuest.method_5805()) {
                endVisit();
            }
            method_5942().method_6340();
            if ("HostGuest".equals(activeGoalName)) {
                activeGoalName = "idle";
            }
        }
    }

    // Finds the first kotatsu or tea set in an 11x5x11 box around home and puffs particles with a
    // sound from it; only the first match is used.
    private void warmHospitalityBlock(class_2338 around) {
        if (!NpcPerception.isLoaded(method_37908(), around) || !(method_37908() instanceof class_3218 sl)) {
            return;
        }
        for (class_2338 pos : class_2338.method_10097(around.method_10069(-5, -2, -5), around.method_10069(5, 2, 5))) {
            if (!NpcPerception.isLoaded(sl, pos)) {
                continue;
            }
            class_2680 state = sl.method_8320(pos);
            boolean isKotatsu = state.method_26204() instanceof HomeDecorBlock hd
                    && hd.kind() == HomeDecorBlock.Kind.KOTATSU;
            boolean isTea = state.method_26204() instanceof WardDecorBlock wd
                    && wd.kind() == WardDecorBlock.Kind.TEA_SET;
            if (isKotatsu || isTea) {
                sl.method_14199(class_2398.field_11204, pos.method_10263() + 0.5, pos.method_10264() + 0.65,
                        pos.method_10260() + 0.5, 3, 0.12, 0.06, 0.12, 0.005);
                method_5783(class_3417.field_20613, 0.25f, method_6017());
                return;
            }
        }
    }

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
            // pendingHost is cleared on every check, so a failed check never leaves a host behind
            // for method_6269.
            pendingHost = null;
            if (fright > 0 || method_5765() || isDrinkingCoffee() || isHostingGuest() || home == null) return false;
            if (brainMode.isDisrupted() || brainMode == NpcBrainMode.RETURN_HOME || brainMode == NpcBrainMode.WORK) {
                return false;
            }
            // An existing visit link, from startVisiting or an interrupted visit, resumes without
            // the chance roll while the host is alive with a home, calm, and has a reachable stand
            // spot.
            if (visitingHost != null && visitingHost.method_5805() && visitingHost.home != null
                    && !visitingHost.method_52546()) {
                targetStand = resolveVisitStand(visitingHost);
                if (targetStand == null) return false;
                pendingHost = visitingHost;
                return true;
            }
            if (far() || visitCooldown > 0 || method_37908().method_8419()) return false;
            long time = localDayTime();
            // New visits only between shifted times 1000 and 11200, in dry weather, and never by
            // clerks or lecturers.
            if (time < 1000L || time > 11200L) return false;
            if (ShopDialogue.isClerk(CitizenEntity.this) || Lecture.isLecturer(CitizenEntity.this)) return false;
            // Start odds through method_38848: 1 in 900 for SOCIABLE, 1400 OBSERVANT, 2000
            // CAUTIOUS, 3200 ALOOF.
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
            // Candidates within 44 blocks sideways and 10 vertically: alive, calm, not in a visit,
            // at their own home outside danger and not crowded, not marked failed, not the same
            // household, and not a clerk or lecturer.
            for (CitizenEntity candidate : method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(44.0, 10.0, 44.0),
                    c -> c != CitizenEntity.this && c.method_5805() && !c.method_52546()
                            && !c.isHostingGuest() && !c.isVisitingNeighbor()
                            && c.home != null && !isSameHousehold(c) && c.isAtHome()
                            && !isDangerZone(c.home)
                            && !c.homeCrowded()
                            && !memory.isFailedTarget(c.home, now)
                            && !ShopDialogue.isClerk(c) && !Lecture.isLecturer(c))) {
                // Score: 10, +55 for family or a shared family name, else +40 friend or +25
                // acquaintance; +20 for a SOCIABLE host; unknown ALOOF hosts are skipped; -0.4 per
                // block. Example: a sociable friend 20 blocks away scores 10 + 40 + 20 - 8 = 62.
                int score = 10;
                NpcMemory.RelationTier rel = relationWith(candidate);
                if (rel == NpcMemory.RelationTier.FAMILY
                        || (!familyName.isEmpty() && familyName.equals(candidate.familyName))) score += 55;
                else if (rel == NpcMemory.RelationTier.FRIEND) score += 40;
                else if (rel == NpcMemory.RelationTier.ACQUAINTANCE) score += 25;
                if (candidate.temperament == Temperament.SOCIABLE) score += 20;
                else if (candidate.temperament == Temperament.ALOOF && !remembers(candidate)) continue;
                double dist = Math.sqrt(method_5858(candidate));
                score -= (int) (dist * 0.4);
                // A stand spot is only resolved for a candidate that beats the current best, and
                // one without a reachable spot is passed over.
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
            // Prefers an approach spot beside the host's home, otherwise the home block itself if
            // a path reaches it.
            if (host.home == null || !NpcPerception.isLoaded(method_37908(), host.home)) return null;
            class_2338 stand = approach(host.home);
            if (stand != null) return stand;
            class_11 path = method_5942().method_6348(host.home, 1);
            return (path != null && path.method_21655()) ? host.home : null;
        }

        @Nullable
        private class_2338 findHostKotatsu(class_2338 around) {
            if (!NpcPerception.isLoaded(method_37908(), around)) return null;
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
            // From shifted time 12200 the visit ends once 40 or fewer stay ticks remain, or at
            // once while still walking.
            if (time >= 12200L && stayTicks <= 40) return false;   // evening: end the visit
            return walkTicks > 0 || stayTicks > 0;
        }

        @Override
        public void method_6269() {
            // The chosen host becomes visitingHost only now, when the goal actually starts.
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
            // The seat to take is chosen once, at start, around the host's home.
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
                // One tick before leaving the guest gets up and gives the polite gesture.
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
            // Knocks once within 4.5 blocks of the host's home (20.25 squared), which also
            // registers it as the host's guest.
            if (!knocked && dHome <= 20.25) {
                knocked = true;
                method_5783(class_3417.field_14808, 0.45F, 1.25F);
                Anim.play(CitizenEntity.this, "wave");
                visitingHost.receiveGuest(CitizenEntity.this);
                remember(visitingHost, 2);
                visitingHost.remember(CitizenEntity.this, 2);
            }
            double dStand = targetStand == null ? dHome
                    : method_5649(targetStand.method_10263() + 0.5, targetStand.method_10264(),
                            targetStand.method_10260() + 0.5);
            // Arrival: within 2 blocks of the stand spot or 2.5 blocks of the host; the stay lasts
            // 260 to 479 ticks.
            if (dStand <= 4.0 || method_5858(visitingHost) <= 6.25) {
                method_5942().method_6340();
                walkTicks = 0;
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
                    // A seated guest has its seat timer capped to the stay so it rises no later
                    // than the visit ends; an unseated one shows the chatting mood.
                    boolean seated = hospitalitySpot != null && sitAtHomeSpot(hospitalitySpot);
                    if (seated) {
                        leaveSeatTicks = Math.min(leaveSeatTicks, stayTicks);
                    } else {
                        field_6011.method_12778(MOOD, (byte) 5);
                    }
                }
            } else if (walkTicks % 35 == 0 && method_5942().method_6357()
                    || moveControlBlockedRecently(4)) {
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
            // Gets up only when the visit reached the socializing stage.
            if (method_5765() && socialized) method_5848();
            if (field_6011.method_12789(MOOD) == 5) field_6011.method_12778(MOOD, (byte) 0);
            endVisit();
            // A 2400 to 3999 tick cooldown delays the next visit.
            visitCooldown = 2400 + method_59922().method_43048(1600);
            pendingHost = null;
            targetStand = null;
            hospitalitySpot = null;
            walkTicks = 0;
            stayTicks = 0;
            retries = 0;
            method_5942().method_6340();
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
            // The hurry flag selects the jog animation; speed rises to 1.2 after the base start.
            setHurrying(jog);
            super.method_6269();
            if (jog) method_5942().method_6344(1.2);
            // Allows two to five extra legs.
            chain = 2 + method_59922().method_43048(4);
        }

        @Override
        public void method_6268() {
            super.method_6268();
            // Every 5 ticks (staggered), while still moving and within 2.5 blocks (6.25 squared)
            // of the stored target, the next target is fetched; only one more than 3 blocks away
            // replaces the path, so the walk continues without stopping. Each attempt uses up a
            // leg either way.
            if (chain <= 0 || (field_6012 + method_5628()) % 5 != 0) return;
            // Nearly at the current target while still moving: chain on to the next leg.
            if (!method_5942().method_6357() && !(method_5649(field_6563, method_23318(), field_6561) > 6.25)) {
                chain--;
                class_243 next = method_6302();
                if (next != null && next.method_1025(method_19538()) > 9.0) {
                    // A successful path also updates the base goal's stored target, so the next
                    // proximity test uses the new leg.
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
            // Four or more citizens within 3.5 blocks send the stroll away from their average
            // position.
            List<CitizenEntity> crowd = method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(3.5, 1.5, 3.5),
                    c -> c != CitizenEntity.this && c.method_5805());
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
            // On a ward beat, two times in three, the stroll heads toward the next beat point,
            // capped at 18 blocks per leg.
            if (!shouldReturnHome() && WardBeat.onBeat(method_37908(), method_24515()) && method_59922().method_43048(3) != 0) {
                class_2338 beat = WardBeat.next(method_37908(), method_24515(), lastBeatTarget, method_59922());
                if (beat != null && NpcPerception.isLoaded(method_37908(), beat) && !isDangerZone(beat)) {
                    double dx = beat.method_10263() + 0.5 - method_23317();
                    double dz = beat.method_10260() + 0.5 - method_23321();
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    // Example: a beat point 30 blocks off gives scale 0.6, so the leg ends 18
                    // blocks along the same direction.
                    double scale = dist > 18.0 ? 18.0 / dist : 1.0;
                    class_2338 step = class_2338.method_49637(method_23317() + dx * scale, beat.method_10264(), method_23321() + dz * scale);
                    // The leg end must have at most two blocked sides and a full path; the
                    // citizen's current block is then recorded as lastBeatTarget for
                    // WardBeat.next.
                    if (NpcPerception.isLoaded(method_37908(), step) && solidWallNeighbors(step) <= 2) {
                        class_11 path = method_5942().method_6348(step, 1);
                        if (path != null && path.method_21655()) {
                            lastBeatTarget = method_24515().method_10062();
                            return class_243.method_24955(step);
                        }
                    }
                }
            }
            // Otherwise up to six base targets, keeping the first open, reachable one; a null from
            // the base ends the search.
            for (int attempt = 0; attempt < 6; attempt++) {
                class_243 candidate = super.method_6302();
                if (candidate == null) return null;
                if (isOpenReachableTarget(candidate)) return candidate;
            }
            return null;
        }

        private boolean isOpenReachableTarget(class_243 pos) {
            class_2338 bp = class_2338.method_49638(pos);
            // Rejects unloaded targets, danger zones, spots walled on three or more sides and
            // unreachable ones.
            if (!NpcPerception.isLoaded(method_37908(), bp) || isDangerZone(bp)) return false;
            if (solidWallNeighbors(bp) >= 3) return false;
            class_11 path = method_5942().method_6348(bp, 1);
            return path != null && path.method_21655();
        }
    }

    private class SocialChatGoal extends class_1352 {
        @Nullable private CitizenEntity partner;

        SocialChatGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Start odds through method_38848: 1 in 210 for SOCIABLE, 760 for ALOOF, 340
            // otherwise.
            int oneInChance = temperament == Temperament.SOCIABLE ? 210 : temperament == Temperament.ALOOF ? 760 : 340;
            if (brainMode.isDisrupted() || brainMode == NpcBrainMode.RETURN_HOME
                    || fright > 0 || method_5765() || isDrinkingCoffee() || isOnPhone()
                    || isHostingGuest() || isVisitingNeighbor()
                    || method_59922().method_43048(method_38848(oneInChance)) != 0 || far()) return false;
            long time = method_37908().method_8510();
            boolean evening = method_37908().method_23886() || localDayTime() >= 11000L;
            List<CitizenEntity> allNear = method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(3.5D, 1.5D, 3.5D), candidate -> candidate != CitizenEntity.this && candidate.method_5805());
            // Five or more citizens within 3.5 blocks is too crowded to start a chat.
            if (allNear.size() >= 5) return false;
            List<CitizenEntity> near = new ArrayList<>();
            for (CitizenEntity candidate : allNear) {
                // Partners must be free, calm, visible and not chatted with in the last 600 ticks.
                if (candidate.method_52546() || candidate.brainMode.isDisrupted() || candidate.method_5765()
                        || candidate.isDrinkingCoffee() || candidate.isOnPhone()
                        || candidate.isChatting() || !method_6057(candidate)
                        || memory.chattedRecentlyWith(candidate.method_5667(), time, 600L)) continue;
                boolean acquainted = memory.knows(candidate.method_5667()) || candidate.remembers(CitizenEntity.this);
                // Strangers are skipped when either side is ALOOF, or in the evening when the
                // partner is CAUTIOUS; knowing each other counts in either direction.
                if ((temperament == Temperament.ALOOF && !acquainted) || (candidate.getTemperament() == Temperament.ALOOF && !acquainted)
                        || (evening && candidate.getTemperament() == Temperament.CAUTIOUS && !acquainted)) continue;
                near.add(candidate);
            }
            if (near.isEmpty()) return false;
            // Highest familiarity wins; ties keep the first candidate.
            CitizenEntity best = near.get(0);
            int bestScore = memory.getFamiliarity(best.method_5667());
            for (CitizenEntity candidate : near) {
                int score = memory.getFamiliarity(candidate.method_5667());
                if (score > bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
            partner = best;
            return true;
        }

        @Override
        public boolean method_6266() {
            // The chat runs while the timer lasts and the partner stays alive, calm and within 4
            // blocks (16 squared).
            return !brainMode.isDisrupted() && chatTicks > 0 && fright <= 0 && partner != null && partner.method_5805()
                    && !partner.method_52546() && method_5858(partner) <= 16.0D;
        }

        @Override
        public void method_6269() {
            activeGoalName = "SocialChat";
            int duration = 80 + method_59922().method_43048(70);
            long time = method_37908().method_8510();
            remember(partner, 1);
            overhear();
            if (partner != null) {
                // beginMutualChat sets an 80 to 149 tick timer and may pull in the partner; both
                // sides record the chat, gain +1 affinity and trade gossip.
                beginMutualChat(partner, duration);
                memory.recordChat(partner.method_5667(), time);
                memory.recordEvent("chatted_with:" + partner.method_5476().getString(), time);
                partner.memory.recordChat(method_5667(), time);
                partner.remember(CitizenEntity.this, 1);
                spreadRumorFrom(partner);
                partner.spreadRumorFrom(CitizenEntity.this);
            } else {
                chatTicks = duration;
                setBrainMode(NpcBrainMode.SOCIAL, false);
                method_5942().method_6340();
                field_6011.method_12778(MOOD, (byte) 5);
            }
        }

        @Override
        public void method_6268() {
            --chatTicks;
            if (partner != null) method_5988().method_6226(partner, 30.0F, 30.0F);
        }

        @Override
        public void method_6270() {
            CitizenEntity prev = partner;
            partner = null;
            chatPartner = null;
            chatTicks = 0;
            if (field_6011.method_12789(MOOD) == 5) field_6011.method_12778(MOOD, (byte) 0);
            // Frees the partner only if it is still linked back here.
            if (prev != null && prev.chatPartner == CitizenEntity.this) prev.releaseChatPartner();
            taskCooldown = 15 + method_59922().method_43048(25);
            if ("SocialChat".equals(activeGoalName)) activeGoalName = "idle";
            // An immediate brain update lets the mode leave SOCIAL without waiting out the lock.
            updateBrainMode(true);
        }
    }

    private class OpenSpaceLookGoal extends class_1352 {
        private double relX;
        private double relZ;
        private int lookTime;

        OpenSpaceLookGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // A 3 percent chance per check while calm and a player is near.
            return !far() && fright <= 0 && shockTicks <= 0 && !isDrinkingCoffee()
                    && method_59922().method_43057() < 0.03F;
        }

        @Override
        public boolean method_6266() {
            return lookTime > 0 && fright <= 0 && shockTicks <= 0;
        }

        // Samples a few directions and looks toward the one with the most free blocks ahead.
        @Override
        public void method_6269() {
            lookTime = 24 + method_59922().method_43048(24);
            double bestOpen = -1.0D;
            double chosenDx = 1.0D;
            double chosenDz = 0.0D;
            // Samples six random headings up to 3 blocks each and stops early at a fully open one;
            // the first sample always beats the starting -1.
            for (int attempt = 0; attempt < 6; attempt++) {
                double ang = Math.PI * 2.0D * method_59922().method_43058();
                double dx = Math.cos(ang);
                double dz = Math.sin(ang);
                int open = 0;
                for (int step = 1; step <= 3; step++) {
                    class_2338 feet = class_2338.method_49637(method_23317() + dx * step, method_23318() + 0.3D, method_23321() + dz * step);
                    class_2338 eye = feet.method_10084();
                    if (!NpcPerception.isLoaded(method_37908(), feet)
                            || !method_37908().method_8320(feet).method_26220(method_37908(), feet).method_1110()
                            || !method_37908().method_8320(eye).method_26220(method_37908(), eye).method_1110()) break;
                    open++;
                }
                if (open > bestOpen) {
                    bestOpen = open;
                    chosenDx = dx;
                    chosenDz = dz;
                    if (open >= 3) break;
                }
            }
            // The look offset is relative, so the gaze keeps its direction while the citizen
            // moves.
            relX = chosenDx * 4.0D;
            relZ = chosenDz * 4.0D;
        }

        @Override
        public void method_6268() {
            --lookTime;
            method_5988().method_20248(method_23317() + relX, method_23320(), method_23321() + relZ);
        }
    }

    private class GreetPasserGoal extends class_1352 {
        @Nullable private class_1309 target;
        private int ticks;

        GreetPasserGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // The greeting cooldown only counts down while this check is polled, and far citizens
            // count it down without greeting.
            if (greetCooldown > 0 || far()) {
                greetCooldown = Math.max(0, greetCooldown - 1);
                return false;
            }
            if (brainMode.isDisrupted() || fright > 0 || isDrinkingCoffee() || isOnPhone()
                    || method_59922().method_43048(method_38848(20)) != 0) return false;
            if (temperament == Temperament.ALOOF) return false;
            // First the nearest player within 4.5 blocks, then a known citizen or a manager
            // nearby; either must be noticed and in sight.
            class_1309 candidate = method_37908().method_18460(CitizenEntity.this, 4.5D);
            if (candidate == null || !shouldNoticeEntity(candidate) || !method_6057(candidate)) {
                candidate = findFriendlyLocalToGreet();
            }
            if (candidate == null || !shouldNoticeEntity(candidate) || !method_6057(candidate)) return false;
            boolean familiar = memory.knows(candidate.method_5667());
            // OBSERVANT citizens greet only those they know or a manager; CAUTIOUS ones skip
            // players at night, masked players, and unknown players for whom method_5624 holds.
            if (temperament == Temperament.OBSERVANT && !familiar && !(candidate instanceof YoshimuraEntity)) return false;
            if (candidate instanceof class_1657 p) {
                if (temperament == Temperament.CAUTIOUS
                        && (method_37908().method_23886() || Wanted.masked(p) || (!familiar && p.method_5624()))) return false;
            }
            target = candidate;
            return true;
        }

        @Nullable
        private class_1309 findFriendlyLocalToGreet() {
            for (CitizenEntity other : method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(4.5D, 1.5D, 4.5D), candidate -> candidate != CitizenEntity.this
                            && candidate.method_5805() && !candidate.method_52546()
                            && memory.knows(candidate.method_5667()))) {
                return other;
            }
            for (YoshimuraEntity manager : method_37908().method_18467(YoshimuraEntity.class,
                    method_5829().method_1009(4.5D, 1.5D, 4.5D))) {
                return manager;
            }
            return null;
        }

        @Override
        public boolean method_6266() {
            return !brainMode.isDisrupted() && ticks > 0 && target != null && target.method_5805() && fright <= 0;
        }

        @Override
        public void method_6269() {
            ticks = 30;
            // A greeting lasts 30 ticks and blocks the next for 1200 to 2399 polls.
            greetCooldown = 1200 + method_59922().method_43048(1200);
            if (target != null) memory.recordEvent("greeted:" + target.method_5476().getString(), method_37908().method_8510());
            // Managers and OBSERVANT greeters always get the polite gesture; others wave or use
            // the polite gesture at random.
            boolean diplomatic = target instanceof YoshimuraEntity || temperament == Temperament.OBSERVANT;
            Anim.play(CitizenEntity.this, diplomatic ? "polite" : (method_59922().method_43056() ? "wave" : "polite"));
        }

        @Override
        public void method_6268() {
            --ticks;
            if (target != null) method_5988().method_6226(target, 30.0F, 30.0F);
        }

        @Override
        public void method_6270() {
            target = null;
        }
    }

    private class SelectiveLookGoal extends class_1352 {
        @Nullable private class_1309 lookAt;
        private int lookTime;

        SelectiveLookGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // A 4 percent chance per check while calm and not busy.
            if (far() || fright > 0 || shockTicks > 0 || isOnPhone() || isDrinkingCoffee()) return false;
            if (method_59922().method_43057() >= 0.04F) return false;
            class_1309 best = null;
            int bestScore = Integer.MIN_VALUE;
            double bestDist = Double.MAX_VALUE;
            for (class_1309 candidate : method_37908().method_8390(class_1309.class,
                    method_5829().method_1009(7.0D, 3.0D, 7.0D),
                    e -> e != CitizenEntity.this && shouldNoticeEntity(e) && method_6057(e))) {
                int score = attentionPriority(candidate);
                double d2 = method_5858(candidate);
                // Highest attentionPriority wins; equal scores go to the nearer entity.
                if (score > bestScore || (score == bestScore && d2 < bestDist)) {
                    best = candidate;
                    bestScore = score;
                    bestDist = d2;
                }
            }
            lookAt = best;
            return lookAt != null;
        }

        // Higher values draw the citizen's gaze first.
        private int attentionPriority(class_1309 candidate) {
            // Frightening or panicking 100, masked player 80, known 60, investigator or other
            // player 40, chatting citizen 25, anything else 10.
            if (frightening(candidate) || (candidate instanceof CitizenEntity c && c.method_52546())) return 100;
            if (candidate instanceof class_1657 p && Wanted.masked(p)) return 80;
            if (memory.knows(candidate.method_5667())) return 60;
            if (candidate instanceof InvestigatorEntity || candidate instanceof class_1657) return 40;
            if (candidate instanceof CitizenEntity c && c.isChatting()) return 25;
            return 10;
        }

        @Override
        public boolean method_6266() {
            if (far() || fright > 0 || shockTicks > 0) return false;
            // Stops when the target leaves 7 blocks (49 squared) or is no longer noticed, for
            // instance through boredom.
            return lookTime > 0 && lookAt != null && lookAt.method_5805()
                    && method_5858(lookAt) <= 49.0D && shouldNoticeEntity(lookAt);
        }

        @Override
        public void method_6269() {
            lookTime = 40 + method_59922().method_43048(40);
            // A new target resets the notice count; looking back at the same one keeps counting
            // toward boredom.
            if (lookAt != null && !lookAt.method_5667().equals(lastNoticedEntity)) {
                lastNoticedEntity = lookAt.method_5667();
                noticeTicks = 0;
            }
        }

        @Override
        public void method_6268() {
            --lookTime;
            if (lookAt == null) return;
            method_5988().method_20248(lookAt.method_23317(), lookAt.method_23320(), lookAt.method_23321());
            ++noticeTicks;
            boolean urgent = frightening(lookAt)
                    || (lookAt instanceof class_1657 p && Wanted.masked(p))
                    || (lookAt instanceof CitizenEntity c && c.method_52546());
            // Urgent targets never bore; others bore after 30, 70, 130 or 90 ticks by temperament
            // and are then ignored for 480 ticks (ALOOF) or 280.
            if (!urgent) {
                int patience = switch (temperament) {
                    case ALOOF -> 30;
                    case OBSERVANT -> 70;
                    case SOCIABLE -> 130;
                    case CAUTIOUS -> 90;
                };
                if (noticeTicks >= patience) {
                    boredomTicks = temperament == Temperament.ALOOF ? 480 : 280;
                    noticeTicks = 0;
                    lookTime = 0;
                }
            }
        }

        @Override
        public void method_6270() {
            lookAt = null;
            lookTime = 0;
            noticeTicks = 0;
        }
    }

    // True when at least three living citizens are around this home.
    boolean homeCrowded() {
        // Counts every living citizen, residents included, within 6 blocks sideways and 3
        // vertically of the home.
        return home != null && method_37908()
                .method_8390(CitizenEntity.class, new class_238(home).method_1009(6.0D, 3.0D, 6.0D),
                        class_1309::method_5805).size() >= 3;
    }

    private class HomeChoreGoal extends class_1352 {
        @Nullable private class_2338 spot; @Nullable private class_2338 thing; private int ticks; private boolean working;

        HomeChoreGoal() { this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406)); }

        /**
         * Starts only for a calm, grounded citizen at its own home with the block above not open
         * to the sky, one time in 160 per check.
         */
        public boolean method_6264() {
            // Only calm citizens standing indoors at their own home.
            if (home == null || far() || fright > 0 || method_5765() || isDrinkingCoffee() || isWaitingForCoffee()
                    || isHostingGuest() || isVisitingNeighbor() || isChatting() || brainMode.isDisrupted() || !method_24828()
                    || !isAtHome()
                    || method_37908().method_8311(method_24515().method_10084())
                    || method_59922().method_43048(method_38848(160)) != 0) return false;
            return pick();
        }

        private List<class_2338[]> spots = List.of();
        private long spotsAt = -100000L;
        private class_2338 spotsHome;

        // Pick one of this home's decor blocks that has a free tile beside it. The scan
        // walks a 13x13x4 box, so it's cached and only redone every 2400 ticks unless
        // the home has changed. Per-pick work is then a few block reads.
        private boolean pick() {
            long now = method_37908().method_8510();
            if (now - spotsAt > 2400L || !home.equals(spotsHome)) { spots = scan(); spotsAt = now; spotsHome = home; }
            if (spots.isEmpty()) return false;
            // Up to three random tries; skips the decor just used, decor that is gone, and stand
            // spots now blocked or with another citizen within 0.4.
            for (int tries = 0; tries < 3; tries++) {
                class_2338[] c = spots.get(method_59922().method_43048(spots.size()));
                if (c[0].equals(thing)) continue;
                if (!(method_37908().method_8320(c[0]).method_26204() instanceof HomeDecorBlock)) continue;
                if (standable(c[1]) && method_37908().method_8390(CitizenEntity.class,
                                new class_238(c[1]).method_1014(0.4), e -> e != CitizenEntity.this).isEmpty()) {
                    thing = c[0];
                    spot = c[1];
                    return true;
                }
            }
            return false;
        }

        private List<class_2338[]> scan() {
            List<class_2338[]> found = new ArrayList<>();
            class_2338.class_2339 at = new class_2338.class_2339();
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    for (int y = -1; y <= 2; y++) {
                        at.method_10103(home.method_10263() + x, home.method_10264() + y, home.method_10260() + z);
                        if (!NpcPerception.isLoaded(method_37908(), at)) continue;
                        if (!(method_37908().method_8320(at).method_26204() instanceof HomeDecorBlock decor)) continue;
                        // Toilets and bathtubs are never chores; each decor keeps only its first
                        // standable side.
                        if (decor.kind() == HomeDecorBlock.Kind.TOILET || decor.kind() == HomeDecorBlock.Kind.OFURO_TUB) continue;
                        for (class_2350 d : class_2350.class_2353.field_11062) {
                            class_2338 stand = at.method_10093(d);
                            if (standable(stand)) {
                                found.add(new class_2338[]{ at.method_10062(), stand });
                                break;
                            }
                        }
                    }
                }
            }
            return found;
        }

        /**
         * Feet and head blocks without collision and a floor with collision.
         */
        private boolean standable(class_2338 p) {
            return method_37908().method_8320(p).method_26220(method_37908(), p).method_1110()
                    && method_37908().method_8320(p.method_10084()).method_26220(method_37908(), p.method_10084()).method_1110()
                    && !method_37908().method_8320(p.method_10074()).method_26220(method_37908(), p.method_10074()).method_1110();
        }

        public void method_6269() {
            activeGoalName = "HomeChore";
            working = false;
            ticks = 200;
            // If navigation cannot start, zero ticks ends the goal at the next check.
            if (!method_5942().method_6337(spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5, 0.765)) ticks = 0;
        }

        public boolean method_6266() { return ticks > 0 && spot != null && fright <= 0 && !brainMode.isDisrupted() && !method_5765() && !isHostingGuest() && !isVisitingNeighbor(); }

        public void method_6268() {
            ticks--;
            if (thing == null || spot == null) { ticks = 0; return; }
            method_5988().method_6230(thing.method_10263() + 0.5, thing.method_10264() + 0.6, thing.method_10260() + 0.5, 30.0F, 30.0F);
            if (!working) {
                double d = method_5649(spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5);
                // Work begins within about 0.77 blocks (0.6 squared), or once the path has ended
                // within about 1.7 blocks; a path ending farther away gives up.
                if (d < 0.6 || (method_5942().method_6357() && d < 3.0)) {
                    working = true;
                    method_5942().method_6340();
                    ticks = 60 + method_59922().method_43048(90);
                    // The chore animation plays for 60 to 149 ticks.
                    Anim.play(CitizenEntity.this, choreFor(thing));
                } else if (method_5942().method_6357()) {
                    ticks = 0;
                }
            }
        }

        private String choreFor(class_2338 p) {
            if (!(method_37908().method_8320(p).method_26204() instanceof HomeDecorBlock decor)) return "stretch";
            boolean coin = method_59922().method_43056();
            return switch (decor.kind()) {
                case KITCHEN_COUNTER, KITCHEN_STOVE, RICE_COOKER, STOCK_POT, RAMEN_BOWL, DINER_PLATE -> coin ? "pour" : "wipe";
                case FRIDGE, WARDROBE, GETABAKO, WASHING_MACHINE, DRYING_RACK -> coin ? "wipe" : "carry";
                case JP_BOOKSHELF, KAKEMONO, ANDON_LAMP -> "read";
                case LOW_TV, LOW_SOFA, KOTATSU, ZABUTON -> coin ? "laugh" : "arms_crossed";
                case FUTON -> "stretch";
                default -> coin ? "sweep" : "stretch";
            };
        }

        public void method_6270() {
            // thing is kept, so the next pick avoids the same decor.
            method_5942().method_6340();
            spot = null;
            if ("HomeChore".equals(activeGoalName)) activeGoalName = "idle";
        }
    }

    private class FidgetGoal extends class_1352 {
        private static final String[] MOVES = {"stretch", "arms_crossed", "read", "laugh"};
        private int ticks;
        FidgetGoal() { this.method_6265(EnumSet.of(class_1352.class_4134.field_18405)); }
        /**
         * One in 400 per check while grounded and calm; the goal claims only one control flag, so
         * the look goals keep running.
         */
        public boolean method_6264() {
            return !brainMode.isDisrupted() && fright <= 0 && !method_5765() && !isDrinkingCoffee()
                    && !isWaitingForCoffee() && !isHostingGuest() && !isVisitingNeighbor()
                    && method_24828()
                    && method_59922().method_43048(method_38848(400)) == 0
                    && !far();
        }
        public boolean method_6266() { return !brainMode.isDisrupted() && ticks > 0 && fright <= 0; }
        public void method_6269() {
            // PauseRest is one of the labels the stand watchdog treats as idle.
            activeGoalName = "PauseRest";
            ticks = 40 + method_59922().method_43048(40);
            method_5942().method_6340();
            Anim.play(CitizenEntity.this, MOVES[method_59922().method_43048(MOVES.length)]);
        }
        public void method_6268() { ticks--; }
        public void method_6270() {
            if ("PauseRest".equals(activeGoalName)) activeGoalName = "idle";
        }
    }

    // Only main-hand coffee, sandwiches and, for a secret ghoul, meat packages get a reaction;
    // anything else passes. The client answers success at once, and the server serves and replies
    // with a translated chat line.
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (hand != class_1268.field_5808) return class_1269.field_5811;
        class_1799 held = player.method_5998(hand);
        boolean handable = held.method_31574(ModItems.COFFEE)
                || held.method_31574(ModItems.SANDWICH)
                || (held.method_31574(ModItems.MEAT_PACKAGE) && secretGhoul);
        if (!handable) return class_1269.field_5811;
        if (this.method_37908().field_9236) return class_1269.field_5812;
        this.method_5988().method_35111(player);
        if (held.method_31574(ModItems.COFFEE)) {
            this.say(player, this.serve(player, held));
        } else if (held.method_31574(ModItems.SANDWICH)) {
            this.say(player, this.serveFood(player, held));
        } else if (held.method_31574(ModItems.MEAT_PACKAGE) && secretGhoul) {
            // The meat is used up unless the field_7477 abilities flag is set; the ghoul just
            // bows, with no drinking or cooldown.
            if (!player.method_31549().field_7477) held.method_7934(1);
            this.method_5783(class_3417.field_15197, 0.8f, 1.2f);
            Anim.play(this, "bow");
        }
        return class_1269.field_21466;
    }

    private void say(class_1657 player, String key) {
        // Sends the text as a chat-style line with the citizen's name as speaker.
        player.method_43496(class_2561.method_43469("chat.type.text", this.method_5476(), class_2561.method_43471(key)));
    }

    /* ── Hands the citizen a sandwich. Near Yoshimura (or while ordering) it counts
     * as a café visit and raises the player's affinity with the café staff. ───────── */
    private String serveFood(class_1657 player, class_1799 food) {
        long now = this.method_37908().method_8510();
        // Refuses, without taking the item, within COFFEE_INTERVAL of the last coffee unless an
        // order is pending.
        if (now - lastCoffee < COFFEE_INTERVAL && !isWaitingForCoffee()) return "entity.bratavo.citizen.food.full";
        if (!player.method_31549().field_7477) food.method_7934(1);

        boolean wasOrdering = isWaitingForCoffee();
        // A pending order, or a manager within 16 blocks sideways and 6 vertically, makes it a
        // café visit: three café staff affinities of the player rise by 1.
        boolean atAnteiku = wasOrdering || !this.method_37908()
                .method_18467(YoshimuraEntity.class, this.method_5829().method_1009(16.0, 6.0, 16.0))
                .isEmpty();
        if (atAnteiku) {
            GhoulData data = Kagune.data(player);
            data.addAffinity("yoshimura", 1);
            data.addAffinity("touka", 1);
            data.addAffinity("nishiki", 1);
        }
        this.method_5783(class_3417.field_20614, 0.9f, 1.0f);
        // Food also starts the drinking phase and resets lastCoffee through beginDrinkingCoffee.
        beginDrinkingCoffee(randomDrinkDuration());
        return atAnteiku ? "entity.bratavo.citizen.food.cafe" : "entity.bratavo.citizen.food.street";
    }

    /* ── Hands the citizen a coffee. Near Yoshimura (or while ordering) it counts
     * as a café visit and raises the player's affinity with the café staff. ───────── */
    private String serve(class_1657 player, class_1799 coffee) {
        long now = this.method_37908().method_8510();
        // Same cooldown and café rules as serveFood, without the eating sound.
        if (now - lastCoffee < COFFEE_INTERVAL && !isWaitingForCoffee()) return "entity.bratavo.citizen.coffee.no";
        if (!player.method_31549().field_7477) coffee.method_7934(1);

        boolean wasOrdering = isWaitingForCoffee();
        boolean atAnteiku = wasOrdering || !this.method_37908()
                .method_18467(YoshimuraEntity.class, this.method_5829().method_1009(16.0, 6.0, 16.0))
                .isEmpty();
        if (atAnteiku) {
            GhoulData data = Kagune.data(player);
            data.addAffinity("yoshimura", 1);
            data.addAffinity("touka", 1);
            data.addAffinity("nishiki", 1);
        }
        beginDrinkingCoffee(randomDrinkDuration());
        return atAnteiku ? "entity.bratavo.citizen.coffee.cafe" : "entity.bratavo.citizen.coffee.street";
    }

    @Override protected class_3414 method_6011(class_1282 source) { return class_3417.field_15115; }
    @Override protected class_3414 method_6002() { return class_3417.field_14904; }

    public float method_6017() {
        // Voice pitch: 1.25 for female looks, 0.95 otherwise, plus up to 0.075 either way; a
        // random 0.9 gives 1.25 + 0.06 = 1.31.
        return (isFemale() ? 1.25F : 0.95F) + (method_59922().method_43057() - 0.5F) * 0.15F;
    }

    // Citizens with a home never despawn.
    public boolean method_5974(double distance) {
        return home == null;
    }

    @Override
    public String loopAnimation(boolean moving) {
        // Priority: seated variants, then call steps 2 to 4, then run, jog or walk while moving,
        // then idle poses by mood.
        if (method_5765()) {
            if (isDrinkingCoffee()) return "sit_drink";
            if (isWaitingForCoffee()) return "sit_order";
            if (field_6011.method_12789(MOOD) == 6) return "sit_read";
            return "sit";
        }
        byte call = callStep();
        // Call step 1 falls through to the ordinary run and cower animations.
        if (call >= 2) {
            if (moving) return "call_run";
            return call == 2 ? "dial" : call == 3 ? "call_wait" : "call_talk";
        }
        if (moving) {
            if (method_52546()) return "run";
            return isHurrying() ? "jog" : "walk";
        }
        if (method_52546()) return "cower";
        if (isDrinkingCoffee()) return "drink";
        if (isOnPhone()) return "idle";
        if (isChatting()) return "chat";
        byte mood = field_6011.method_12789(MOOD);
        if (mood == 6) return "read";
        if (mood == 7) return "stretch";
        return "idle";
    }

    /* ── Persistence ───────────────────────────────────────────── */
    @Override
    public void method_5652(class_2487 tag) {
        // Mood is saved so a panicking citizen resumes its flight after loading.
        super.method_5652(tag);
        tag.method_10569("Look", this.getLook());
        tag.method_10556("Ghoul", this.secretGhoul);
        tag.method_10544("LastCoffee", this.lastCoffee);
        tag.method_10582("Temperament", this.temperament.name());
        tag.method_10582("Emotion", this.getEmotion().name());
        tag.method_10569("Nervous", this.nervousTicks);
        tag.method_10569("Drink", this.drinkTicks);
        tag.method_10567("Mood", this.field_6011.method_12789(MOOD));
        this.memory.save(tag);
        if (this.home != null) {
            tag.method_10566("Home", class_2512.method_10692(this.home));
            tag.method_10569("HomeRange", this.dayRange);
        }
        if (!this.homeAddress.isEmpty()) tag.method_10582("HomeAddress", this.homeAddress);
        if (!this.familyName.isEmpty()) tag.method_10582("FamilyName", this.familyName);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Missing keys read as 0, false or empty through the tag getters; setLook wraps any value
        // into range.
        this.setLook(tag.method_10550("Look"));
        this.secretGhoul = tag.method_10577("Ghoul");
        if (tag.method_10545("LastCoffee")) this.lastCoffee = tag.method_10537("LastCoffee");
        if (tag.method_10545("Temperament")) {
            // An unknown temperament name rolls a new one.
            try { this.temperament = Temperament.valueOf(tag.method_10558("Temperament")); }
            catch (IllegalArgumentException ignored) { this.temperament = pickTemperament(this.method_59922()); }
        }
        if (tag.method_10545("Emotion")) {
            // A restored emotion gets a fresh 1200-tick timer.
            try { this.setEmotion(Emotion.valueOf(tag.method_10558("Emotion"))); this.emotionTicks = 1200; }
            catch (IllegalArgumentException ignored) { this.setEmotion(Emotion.SERENE); }
        }
        // Nervousness is clamped to 0..7200.
        if (tag.method_10545("Nervous")) this.nervousTicks = Math.max(0, Math.min(7200, tag.method_10550("Nervous")));
        this.drinkTicks = tag.method_10550("Drink");
        // The home range defaults to DAY_RANGE; without a Home tag the citizen has no home and may
        // despawn.
        int range = tag.method_10545("HomeRange") ? tag.method_10550("HomeRange") : DAY_RANGE;
        class_2512.method_10691(tag, "Home").ifPresent(pos -> this.setHome(pos, range));
        this.homeAddress = tag.method_10558("HomeAddress");
        this.familyName = tag.method_10558("FamilyName");
        // No saved family name: recover it from the custom name.
        if (this.familyName.isEmpty() && this.method_16914()) {
            this.familyName = extractFamilyName(this.method_5797().getString());
        }
        this.memory.load(tag, 3600, this.method_59922());
        // Secret ghouls get their role back after memory loads.
        if (this.secretGhoul) this.memory.setRole(NpcMemory.CitizenRole.SECRET_GHOUL);
        if (tag.method_10545("Mood")) {
            byte mood = tag.method_10571("Mood");
            this.field_6011.method_12778(MOOD, mood);
            // A saved panic restarts a full fright with the threat at the citizen's own position.
            if (mood == 2) {
                this.fright = FRIGHT_TICKS;
                this.threat = this.method_19538();
                this.setBrainMode(NpcBrainMode.FLEE, true);
            }
        }
    }

    // ── NpcDebugInfo ────────────────────────────────────────────────────
    @Override
    public String npcArchetype() {
        String base = secretGhoul ? "Secret Ghoul" : "Citizen";
        return base + " [" + memory.getRole().name() + ", " + temperament.name() + "]";
    }

    @Override
    public NpcBrainMode npcBrainMode() {
        return brainMode;
    }

    @Override
    public String npcCurrentGoal() {
        // Priority: a running call, then corpse watching, drinking and waiting for coffee;
        // otherwise the current goal label. Times are whole seconds, ticks / 20.
        if (reportOn != null) return "CallingCCG(step=" + callStep() + ", " + callSecondsLeft() + "s)";
        if (staringAt != null) return "CorpseWatch(" + stareTicks / 20 + "s)";
        if (isDrinkingCoffee()) return "DrinkingCoffee(" + drinkTicks / 20 + "s)";
        if (isWaitingForCoffee()) return "WaitingCoffeeOrder";
        return activeGoalName;
    }

    @Override
    public String npcMoodSummary() {
        return getEmotion().name() + " | stress=" + nervousTicks
                + " | fright=" + fright + " | alert=" + alertTicks + " | recover=" + recoverTicks;
    }

    @Override
    public String npcHomeSummary() {
        String addr = homeAddress.isEmpty() ? "-" : homeAddress;
        String fam = familyName.isEmpty() ? "-" : familyName;
        return NpcDebugInfo.formatPos(home) + " [" + addr + ", family=" + fam
                + (isAtHome() ? ", atHome" : ", out") + "]";
    }

    @Override
    public String npcRouteSummary() {
        return NpcDebugInfo.describeNavigation(this, moveControlStuckCount());
    }

    @Override
    public String npcDangerSummary() {
        class_2338 dPos = memory.getDangerPos();
        if (dPos != null && memory.getDangerTicks() > 0) {
            return NpcDebugInfo.formatPos(dPos) + " [" + memory.getDangerSource().name() + ", "
                    + memory.getDangerTicks() / 20 + "s left]";
        }
        return "none";
    }

    @Override
    public String npcSocialSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("relatives=").append(memory.getRelatives().size())
                .append(", friends=").append(memory.countFriends())
                .append(", known=").append(memory.countAcquaintances());
        if (isHostingGuest() && hostedGuest != null) {
            sb.append(" | hosting ").append(hostedGuest.method_5476().getString());
        } else if (isVisitingNeighbor() && visitingHost != null) {
            sb.append(" | visiting ").append(visitingHost.method_5476().getString());
        }
        return sb.toString();
    }

    @Override
    public String npcLastEvent() {
        // The age is clamped at 0, so an event stamped after the current tick shows 0s.
        long ageSec = Math.max(0L, (method_37908().method_8510() - memory.getLastPerceivedTick()) / 20L);
        return memory.getLastPerceivedEvent() + " (" + ageSec + "s ago)";
    }
}
