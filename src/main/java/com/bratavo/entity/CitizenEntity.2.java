package com.bratavo.entity;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.ai.CitizenDoorGoal;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import java.util.UUID;
import net.minecraft.class_1266;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1347;
import net.minecraft.class_1451;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;

import org.jetbrains.annotations.Nullable;

public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

    /**
     * Stored in EMOTION as a byte ordinal, so reordering or inserting constants changes the
     * meaning of existing synced values.
     */
    public enum Emotion { SERENE, CHEERFUL, UNSETTLED, GRIEVING, CURIOUS, WEARY }

    /* synced tracked data */
    private static final class_2940<Integer> LOOK =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13327);
    /**
     * 1 phone, 3 waiting for coffee, 4 drinking coffee, 5 chatting, 6 reading.
     */
    private static final class_2940<Byte> MOOD =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    private static final class_2940<Byte> EMOTION =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    private static final class_2940<Byte> CALL =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
    private static final class_2940<Integer> CALL_LEFT =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> HURRYING =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13323);

    /** true if this citizen is secretly a ghoul */
    private boolean secretGhoul;
    /** home position; also the center of the roaming restriction */
    @Nullable private class_2338 home;
    /** address of the home; shared by one household */
    private String homeAddress = "";
    /** family surname */
    private String familyName = "";
    /** what this NPC remembers about others and about danger */
    private final NpcMemory memory = new NpcMemory();
    private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
    private String activeGoalName = "idle";
    /** neighbor visit links, kept on both sides */
    @Nullable private CitizenEntity visitingHost;
    @Nullable private CitizenEntity hostedGuest;
    private int hostGreetTicks;
    /** nervousness */
    private int fright;
    /** ticks of shock */
    private int shockTicks;
    /** corpse being stared at */
    @Nullable private CorpseEntity staringAt;
    /** cafe state: drink timer, sip spacing, order wait and seat timer */
    private int drinkTicks;
    private int sipInterval = 160;
    private int orderWaitTicks;
    private int leaveSeatTicks;
    /** cooldown between daily tasks */
    private int taskCooldown;
    @Nullable private class_1309 reportOn;
    private byte callStep;

    public enum Temperament { ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS }

    /** roaming range around home */
    private int dayRange = 56;
    /** world time of the last coffee; limits how often coffee is ordered */
    private long lastCoffee = -7200L;

    /**
     * Replaced with a fresh pick from method_59922() when method_5943 runs.
     */
    private Temperament temperament = pickTemperament(field_5974);

    /** id of the entity they last gave a notice */
    @Nullable private UUID lastNoticedEntity;
    /** while positive, the last noticed entity is ignored */
    private int boredomTicks;

    /** Nearest standable spot with cover overhead within the radius, or null if none */
    @Nullable
    public class_2338 findDryShelter(int radius) {
        class_2338 origin = this.method_24515();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        // Radii above 8 scan every second column to bound the cost. For example, radius 16 checks
        // 17x17 columns per layer instead of 33x33, over 4 layers (dy -1 to 2).
        int step = radius <= 8 ? 1 : 2;
        for (int dy = -1; dy <= 2; dy++) {
            for (int dx = -radius; dx <= radius; dx += step) {
                for (int dz = -radius; dz <= radius; dz += step) {
                    class_2338 pos = origin.method_10069(dx, dy, dz);
                    if (!NpcPerception.isLoaded(this.method_37908(), pos)) {
                        continue;
                    }
                    // A spot counts as covered if the check fails for the block above it, or if
                    // the column's top from the heightmap is more than one block above the feet.
                    boolean sheltered = !this.method_37908().method_8311(pos.method_10084())
                            || this.method_37908().method_8624(class_2902.class_2903.field_13197,
                                    pos.method_10263(), pos.method_10260()) > pos.method_10264() + 1;
                    if (!sheltered) {
                        continue;
                    }
                    class_2680 feet = this.method_37908().method_8320(pos);
                    class_2680 head = this.method_37908().method_8320(pos.method_10084());
                    class_2680 floor = this.method_37908().method_8320(pos.method_10074());
                    boolean standable = (feet.method_26215()
                            || feet.method_26220(this.method_37908(), pos).method_1110())
                            && head.method_26215() && !floor.method_26215()
                            && !floor.method_26220(this.method_37908(), pos.method_10074()).method_1110();
                    if (!standable) {
                        continue;
                    }
                    double dist = pos.method_10262(origin);
                    // Squared distance must exceed 2.0, which rules out the current block and its
                    // same-level neighbours, including diagonals (1,0,1 gives 2). One level up,
                    // (1,1,1) gives 3 and is allowed.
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
        if (e == null || e == this || !e.method_5805() || e.method_7325()) return false;
        if (this.method_5765() && e == this.method_5854()) return false;
        // frightening targets are always noticed
        if (frightening(e)) return true;
        if (fright > 0 || shockTicks > 0 || staringAt != null) return false;
        if (isDrinkingCoffee() || isWaitingForCoffee() || isOnPhone()) return false;
        if (e instanceof class_1657 p && p.method_18276()) return false;

        boolean mask = e instanceof class_1657 pm && Wanted.masked(pm);
        // All distance limits below are squared: 2.25 is 1.5 blocks, 9.0 is 3, 12.25 is 3.5, 16.0
        // is 4, 20.25 is 4.5, 25.0 is 5, 30.25 is 5.5 and 36.0 is 6.
        double d2 = this.method_5858(e);
        boolean adjacent = d2 <= 2.25;
        boolean sprintSafe = e.method_5624() && d2 <= 20.25;
        boolean front = inFront(e);
        boolean known = memory.knows(e.method_5667());
        // A masked player skips both the view gate and the boredom gate below; an adjacent entity
        // also skips boredom.
        if (!front && !sprintSafe && !adjacent && !mask) return false;
        if (lastNoticedEntity != null && lastNoticedEntity.equals(e.method_5667())
                && boredomTicks > 0 && !mask && !adjacent) return false;

        if (e instanceof class_1657) {
            return switch (temperament) {
                case ALOOF -> mask || adjacent || sprintSafe;
                case OBSERVANT -> mask || adjacent || sprintSafe || known || (d2 <= 20.25 && front);
                case SOCIABLE -> mask || adjacent || sprintSafe || known || front;
                case CAUTIOUS -> mask || adjacent || sprintSafe
                        || ((method_37908().method_23886() || d2 <= 12.25) && front);
            };
        }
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
            // A citizen in MOOD 2 or at callStep() 2 or above is noticed from the front or within
            // 4.5 blocks, whatever the temperament.
            if (other.method_52546() || other.callStep() >= 2) return front || d2 <= 20.25;
            boolean lively = other.isChatting() && d2 <= 20.25;
            // Counts as night either via method_23886() or when the time of day, taken modulo
            // 24000, is at or past 11000.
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
        // Writes only on an actual change.
        if (this.field_6011.method_12789(HURRYING) != hurrying) {
            this.field_6011.method_12778(HURRYING, hurrying);
        }
    }

    /** Self healing stand watchdog: nudges idle citizens that keep standing still under open sky */
    private double stillX, stillZ;
    private int stillSamples;

    private void tickStandWatchdog() {
        // Samples once every 200 ticks; adding method_5628() shifts the phase per entity, so
        // citizens do not all sample on the same tick.
        if (((this.field_6012 + this.method_5628()) % 200) != 0) {
            return;
        }
        double dx = this.method_23317() - stillX;
        double dz = this.method_23321() - stillZ;
        stillX = this.method_23317();
        stillZ = this.method_23321();
        String g = activeGoalName;
        // These strings must match the names the goals write into activeGoalName, or the watchdog
        // never fires.
        boolean idling = "idle".equals(g) || "PauseRest".equals(g) || "WardStroll".equals(g);
        if (dx * dx + dz * dz > 1.0 || !idling || fright > 0 || shockTicks > 0 || this.method_5765()
                || isChatting() || isDrinkingCoffee() || isWaitingForCoffee() || isHostingGuest()
                || isVisitingNeighbor() || reportOn != null || brainMode.isDisrupted()
                || !method_37908().method_8311(method_24515().method_10084())) {
            stillSamples = 0;
            return;
        }
        // Needs two quiet samples in a row, so a citizen must stay within 1 block (squared 1.0) of
        // its earlier sample for at least 400 ticks before being nudged. Any disqualifying sample
        // resets the count.
        if (++stillSamples >= 2) {
            stillSamples = 0;
            taskCooldown = 0;
            this.method_5942().method_6340();
            this.faceOpenSpace();
            // strollGoal stays null until method_5959 has registered the goals.
            if (strollGoal != null) {
                strollGoal.method_6304();
            }
        }
    }

    /** kept so the watchdog can reach the stroll goal */
    private SmartWardStrollGoal strollGoal;

    @Override
    protected void method_5959() {
        // Lower numbers take precedence. Goals sharing priority 9 or 10 compete at the same level.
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
        // floorMod keeps the index in [0, count()) even for negatives; with 8 looks, -1 becomes 7.
        // count() must be positive or this throws.
        this.field_6011.method_12778(LOOK, Math.floorMod(v, CitizenLooks.count()));
    }
    public boolean isFemale() {
        return CitizenLooks.female(this.getLook());
    }

    public void setHome(class_2338 pos) {
        setHome(pos, 56);
    }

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
        // An explicit family wins. Otherwise the custom name is used, but only if no family name
        // is set yet.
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
        // Splits on the first space only, e.g. "  Alpha Beta Gamma " gives "Alpha". Since the
        // string is trimmed, sp is never 0, and a single word is returned whole.
        int sp = trimmed.indexOf(' ');
        return sp > 0 ? trimmed.substring(0, sp) : trimmed;
    }

    @Override
    public void method_5665(@Nullable class_2561 name) {
        super.method_5665(name);
        // Never overwrites an existing family name, so clearing the name (as clearOrderTag does
        // with null) keeps the surname.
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
        // Squared distance 49.0 means within 7 blocks of home, counted in 3D.
        return home != null && this.method_24515().method_10262(home) <= 49.0;
    }

    /** Same address, or homes within 7 blocks of each other. */
    public boolean isSameHousehold(@Nullable CitizenEntity other) {
        if (other == null) {
            return false;
        }
        // Two empty addresses never match; only the home distance can link such citizens.
        if (!this.homeAddress.isEmpty() && this.homeAddress.equals(other.homeAddress)) {
            return true;
        }
        return this.home != null && other.home != null
                && this.home.method_10262(other.home) <= 49.0;
    }

    /* danger memory */
    public void recordDanger(class_243 at) {
        // Secret ghouls never store danger. A danger lasts 3600 ticks.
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
        return pos.method_10262(danger) <= r * r;
    }

    /* ---------------- visiting neighbors ---------------- */

    /** True while visiting a living host. */
    public boolean isVisitingNeighbor() {
        // A dead host still leaves the link set, but this reports false.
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
        if (host == null || host == this || !host.method_5805() || host.home == null) {
            return false;
        }
        if (this.fright > 0 || host.fright > 0) {
            return false;
        }
        // Clears any earlier visit or hosting on both sides first, so this citizen is never linked
        // to two partners at once.
        endVisit();
        this.visitingHost = host;
        remember(host);
        host.receiveGuest(this);
        return true;
    }

    /** Takes in a guest. */
    public void receiveGuest(@Nullable CitizenEntity guest) {
        if (guest == null || guest == this || !guest.method_5805() || this.fright > 0) {
            return;
        }
        this.hostedGuest = guest;
        // Greeting lasts 420 to 659 ticks.
        this.hostGreetTicks = 420 + this.method_59922().method_43048(240);
        remember(guest);
        feel(Emotion.CHEERFUL, 1800, -500);
    }

    /** Ends any visit on both sides and stops chatting. */
    public void endVisit() {
        if (visitingHost != null) {
            CitizenEntity host = visitingHost;
            // The field is cleared before the other side is touched. The other side is only
            // cleared while it still points back at this citizen, so a newer link it holds is left
            // alone.
            visitingHost = null;
            if (host.hostedGuest == this) {
                host.hostedGuest = null;
                host.hostGreetTicks = 0;
                // MOOD 5 is chatting. It is reset on every party the visit involved, while other
                // moods are kept.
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
        // Also clears this citizen's own chatting mood, even when no visit link existed.
        if (this.field_6011.method_12789(MOOD) == (byte) 5) {
            this.field_6011.method_12778(MOOD, (byte) 0);
        }
    }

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
        return fright <= 0 && !isDrinkingCoffee() && !isWaitingForCoffee()
                && leaveSeatTicks <= 0
                && this.method_37908().method_8510() - lastCoffee >= 7200L;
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
        if (!canOrderCoffee()) return;
        orderWaitTicks = 1600; // ~80s
        field_6011.method_12778(MOOD, (byte) 3);
    }

    /** Clears a visible custom name used as the order tag */
    private void clearOrderTag() {
        // Only removes a name that is currently shown, so a hidden custom name survives.
        if (this.method_16914() && this.method_5807()) {
            this.method_5665(null);
            this.method_5880(false);
        }
    }

    /** No-op */
    private void removePlacedCup() {}

    /** Starts this citizen already drinking coffee. */
    public void initDrinkingAtSpawn() {
        this.drinkTicks = this.randomDrinkDuration();
        this.orderWaitTicks = 0;
        this.field_6011.method_12778(MOOD, (byte) 4);
    }

    /** Starts this citizen reading at a cafe seat. */
    public void initReadingAtSpawn() {
        this.field_6011.method_12778(MOOD, (byte) 6);
        this.leaveSeatTicks = 1200 + this.method_59922().method_43048(800); // 60-100s
        this.orderWaitTicks = 0; this.drinkTicks = 0;
        // Blocks ordering for the next 7200 ticks.
        this.lastCoffee = this.method_37908().method_8510(); // no order right away
    }

    /** Starts drinking the served coffee */
    public void beginDrinkingCoffee(int ticks) {
        clearOrderTag();
        // A positive ticks value keeps the previous sipInterval. Only ticks of zero or below roll
        // a new duration and interval.
        this.drinkTicks = ticks > 0 ? ticks : randomDrinkDuration();
        // Guards against a non-positive interval left from earlier state; 160 matches the field
        // default.
        if (this.sipInterval <= 0) this.sipInterval = 160;
        this.orderWaitTicks = 0;
        this.field_6011.method_12778(MOOD, (byte) 4);
        this.feel(Emotion.CHEERFUL, 2400, -1200);
        // lastCoffee, the event, the animation and the sound only happen on a class_3218 at a
        // loaded position. Otherwise the 7200-tick coffee cooldown is not restarted.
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
}
