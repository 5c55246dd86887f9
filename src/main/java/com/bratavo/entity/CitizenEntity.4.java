package com.bratavo.entity;

import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.ghoul.RizeMoves;

import net.minecraft.class_11;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1451;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5532;

/**
 * Ordinary townsfolk: they wait at red signals, gawk at corpses, sit in cafés and get to know their
 * household. Some of them are SECRET GHOULS ({@code secretGhoul}) who turn into a hostile ghoul when
 * a living attacker hurts them.
 */
public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

    /** What this citizen is briefly feeling — falls back once its timer runs out. */
    public enum Emotion { SERENE, CHEERFUL, UNSETTLED, GRIEVING, CURIOUS, WEARY }

    /**
     * This file writes 0, 1 and 6 to MOOD and also checks for 4. Each clearing step resets only
     * its own value.
     */
    private static final class_2940<Byte> MOOD = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);

    /** Secret ghoul identity flag. */
    private boolean secretGhoul;
    private int emotionTicks;
    /** Recent trouble; counts down every tick. */
    private int nervousTicks;
    /** How many ticks this citizen is holding at a crossing for a red signal. */
    private int waitSignalTicks;
    private int signalCooldownTicks;
    @org.jetbrains.annotations.Nullable private class_243 lastCorpseSeenAt;
    /** Home position; a player standing there may be greeted as a guest. */
    @org.jetbrains.annotations.Nullable private class_2338 home;
    /** Family name; housemates who share it become relatives. */
    private String familyName = "";
    /** What this citizen remembers: people and recent events. */
    private final NpcMemory memory = new NpcMemory();
    /** Cooldown before another visit. */
    private int visitCooldown;
    /** Ticks until this citizen reacts to a player at their home again. */
    private int playerGuestCooldown;
    /** Fear timer (ticks). */
    private int fright;
    /** Corpse this citizen is currently staring at. */
    @org.jetbrains.annotations.Nullable private CorpseEntity staringAt;
    private int stareTicks;
    /** True if THIS citizen is the one who found the body and is calling it in. */
    private boolean caller;
    /** Last corpse stared at, so they don't stare at the same one again. */
    @org.jetbrains.annotations.Nullable private java.util.UUID staredAt;
    /** Ticks of drinking left; {@code 0} = not drinking. */
    private int drinkTicks;
    /** Ticks between this citizen's sips (never less than 100 is used). */
    private int sipInterval = 160;
    /** Ticks left waiting for an ordered coffee. */
    private int orderWaitTicks;
    /** Ticks until a seated citizen gets up and walks off. Zero = not leaving. */
    private int leaveSeatTicks;
    /** Someone this citizen is reporting on; corpse-watching is skipped meanwhile. */
    @org.jetbrains.annotations.Nullable private class_1309 reportOn;

    public enum Temperament { ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS }

    /** This person's general attitude towards others, rolled once per citizen. */
    private Temperament temperament = pickTemperament(field_5974);
    private boolean far;

    private void tickMindAndTraffic() {
        if (this.nervousTicks > 0) this.nervousTicks--;
        this.memory.tickDecay();
        if (this.visitCooldown > 0) this.visitCooldown--;
        if (this.playerGuestCooldown > 0) this.playerGuestCooldown--;
        // This fires once, on the tick the timer reaches zero; a timer already at zero never
        // resets the emotion. It falls back to UNSETTLED while nervousTicks exceeds 400.
        if (this.emotionTicks > 0 && --this.emotionTicks == 0) {
            setEmotion(this.nervousTicks > 400 ? Emotion.UNSETTLED : Emotion.SERENE);
        }
        // This cooldown also counts down during the wait. After a 28-45 tick wait, only 45-62 of
        // its 90 ticks remain before the next crossing check.
        if (this.signalCooldownTicks > 0) this.signalCooldownTicks--;
        // While holding at a signal this returns early, so none of the later steps run: no ghoul
        // check, no emotion roll, no household or guest logic.
        if (this.waitSignalTicks > 0) {
            this.waitSignalTicks--;
            method_5942().method_6340();
            // A dragged citizen's velocity is left untouched.
            if (!RizeMoves.dragged(this)) method_18800(0.0D, method_18798().field_1351, 0.0D);
            if (this.field_6012 % 14 == 0) {
                method_5988().method_20248(method_23317() + (method_59922().method_43056() ? 4.0D : -4.0D),
                        method_23320(),
                        method_23321() + (method_59922().method_43056() ? 4.0D : -4.0D));
            }
            return;
        }
        if (this.fright <= 0 && !method_5765() && this.signalCooldownTicks == 0 && this.field_6012 % 8 == 0 && !method_5942().method_6357()) {
            class_243 vel = method_18798();
            // ALOOF citizens run the check on only half of the passes.
            if (vel.method_37268() > 0.002D && (this.temperament != Temperament.ALOOF || method_59922().method_43056())) {
                class_2338 feet = method_24515();
                // Looks five velocity-lengths ahead: at 0.1 blocks per tick that is half a block.
                class_2338 ahead = class_2338.method_49637(method_23317() + vel.field_1352 * 5.0D, method_23318(), method_23321() + vel.field_1350 * 5.0D);
                // Block states are read only when loaded, so this check never forces a chunk to
                // load.
                if (NpcPerception.isLoaded(method_37908(), feet.method_10074()) && NpcPerception.isLoaded(method_37908(), ahead.method_10074())) {
                    class_2680 here = method_37908().method_8320(feet.method_10074());
                    class_2680 crossing = method_37908().method_8320(ahead.method_10074());
                    // A crossing is where the ground ahead changes from curb to road.
                    boolean road = crossing.method_27852(net.minecraft.class_2246.field_10038);
                    // Only a step from a non-road block onto the road counts, so a citizen already
                    // on the road never stops mid-crossing.
                    boolean junction = !here.method_27852(net.minecraft.class_2246.field_10038) && road;
                    if (junction) {
                        // The larger horizontal velocity component picks the axis; when both are
                        // equal, the first axis is chosen.
                        net.minecraft.class_2350.class_2351 axis = Math.abs(vel.field_1352) >= Math.abs(vel.field_1350)
                                ? net.minecraft.class_2350.class_2351.field_11048
                                : net.minecraft.class_2350.class_2351.field_11051;
                        if (isRedSignalBlocking(feet, axis)) {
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
        if (isHurrying() && (method_52546() || method_5765() || method_5942().method_6357())) {
            setHurrying(false);
        }
        // Adding the entity id spreads this work across citizens. Everything below runs at most
        // once every 80 ticks per citizen.
        if (((this.field_6012 + method_5628()) % 80) != 0) return;
        if (far()) return;
        // This branch always returns, so secret ghouls never reach the emotion, household or guest
        // steps.
        if (this.secretGhoul && this.fright <= 0 && !method_5765()) {
            boolean scannerHeat = !method_37908().method_8390(InvestigatorEntity.class,
                    method_5829().method_1009(9.0D, 4.0D, 9.0D),
                    ccg -> ccg.method_5805() && NpcPerception.canSee(this, ccg, 9.0D, 0.25881905D)).isEmpty();
            if (!scannerHeat) {
                class_2338 around = method_24515();
                // This scans an 11 by 4 by 11 box, 484 positions, and only when no investigator
                // was seen. Each position is checked as loaded before its state is read.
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
            boolean tired = method_37908().method_8520(method_24515()) || time >= 13500L;
            // If the WEARY roll fails, the CURIOUS branch still gets its own 1-in-3 roll.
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
        for (CitizenEntity mate : method_37908().method_8390(CitizenEntity.class,
                method_5829().method_1009(8.0D, 4.0D, 8.0D),
                other -> other != this && other.method_5805() && isSameHousehold(other))) {
            // Memory is made mutual in one step, triggered only by a missing memory on this side.
            if (!remembers(mate)) {
                remember(mate, 2);
                mate.remember(this, 2);
            }
            // Empty family names are excluded, so citizens without one never become relatives.
            // Both sides are updated.
            if (!this.familyName.isEmpty() && this.familyName.equals(mate.familyName) && !isRelative(mate)) {
                addRelative(mate);
                mate.addRelative(this);
            }
        }
        if (this.playerGuestCooldown > 0 || !(method_37908() instanceof class_3218 serverLevel)) return;
        if (this.home == null || !NpcPerception.isLoaded(serverLevel, this.home)) return;
        class_1657 player = serverLevel.method_18459(this.home.method_10263() + 0.5D, this.home.method_10264(), this.home.method_10260() + 0.5D, 5.0D, false);
        // Any failing condition ends the pass without setting a cooldown, so the check repeats on
        // the next 80-tick pass.
        if (!(player instanceof class_3222 sp) || sp.method_7325() || sp.method_18276()
                || !NpcPerception.isLoaded(serverLevel, sp.method_24515().method_10084())
                || serverLevel.method_8311(sp.method_24515().method_10084())
                || !NpcPerception.canSee(this, sp, 7.0D, 0.25881905D)) return;
        // A masked player this citizen already remembers skips this branch and can still be
        // welcomed below.
        if (com.bratavo.ccg.Wanted.masked(sp) && !remembers(sp)) {
            this.playerGuestCooldown = 1200;
            feel(Emotion.UNSETTLED, 900, 350);
            this.memory.recordEvent("masked_visitor_at_home", serverLevel.method_8510());
            method_5988().method_6226(sp, 40.0F, 30.0F);
            return;
        }
        // A player who is neither remembered nor met by a SOCIABLE citizen sets no cooldown and is
        // checked again on the next pass.
        if (remembers(sp) || this.temperament == Temperament.SOCIABLE) {
            this.playerGuestCooldown = 2400;
            remember(sp, 2);
            feel(Emotion.CHEERFUL, 900, -300);
            this.memory.recordEvent("welcomed_player_guest", serverLevel.method_8510());
            Anim.play(this, "polite");
            method_5988().method_6226(sp, 35.0F, 30.0F);
        }
    }

    private void tickBody() {
        if (this.secretGhoul || method_5765() || this.reportOn != null) return;

        if (this.staringAt != null) {
            // Distance is compared squared: 24 * 24 = 576. A removed corpse is never called in.
            if (this.staringAt.method_31481() || --this.stareTicks <= 0 || method_5858(this.staringAt) > 24.0D * 24.0D) {
                if (this.caller && !this.staringAt.method_31481()) callInBody(this.staringAt);
                stopStaring();
            } else {
                method_5988().method_20248(this.staringAt.method_23317(), this.staringAt.method_23318() + 0.2D, this.staringAt.method_23321());
                // Close to the corpse they stand still and just watch.
                double gap = method_5858(this.staringAt);
                // Between 3.2 and 4.5 blocks nothing is done. This dead band keeps onlookers from
                // stepping back and forth at its edge.
                if (gap < 3.2D * 3.2D) {
                    method_5942().method_6340();
                } else if (method_5942().method_6357() && gap > 4.5D * 4.5D) {
                    // Walk up to a spot 3.6 blocks short of the body, on this citizen's side.
                    class_243 to = method_19538().method_1020(this.staringAt.method_19538()).method_1029().method_1021(3.6D).method_1019(this.staringAt.method_19538());
                    method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 0.9D);
                }
                // stopStaring clears the byte only while it is still 1, so a different mood set in
                // the meantime survives.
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
            // A body that already has five onlookers is skipped, and the next visible one is
            // tried.
            if (onSite >= 5) continue;
            this.staringAt = body;
            this.staredAt = body.method_5667();
            this.stareTicks = 160 + method_59922().method_43048(120); // gawk for 8-14s
            // The caller flag is read before markFound, so only the first citizen to see an
            // unfound body becomes its caller; every later onlooker sees it as already found.
            this.caller = !body.found(); // first pair of eyes calls it in
            if (this.caller) {
                body.markFound();
            }
            this.lastCorpseSeenAt = body.method_19538();
            recordDanger(body.method_19538());
            this.memory.recordEvent("found_corpse", method_37908().method_8510());
            setBrainMode(NpcBrainMode.ALERT, true);
            endVisit();
            feel(Emotion.GRIEVING, 3600, 1800);
            // Seeing a body cancels any pending coffee order.
            clearOrderTag();
            method_5942().method_6340();
            method_5783(net.minecraft.class_3417.field_15115, 0.8F, method_6017() * 1.3F);
            // At most one corpse is taken per scan.
            break;
        }
    }

    private void stopStaring() {
        this.staringAt = null;
        this.stareTicks = 0;
        this.caller = false;
        if (field_6011.method_12789(MOOD) == 1) field_6011.method_12778(MOOD, (byte) 0);
    }

    /** If the body's killer is an online ghoul player, raises their heat and tells them the body was found. */
    private void callInBody(CorpseEntity body) {
        if (body.killerId() == null || !(method_37908() instanceof class_3218 sl)) return;
        // The killer must be online; otherwise nothing happens, though the body stays marked
        // found.
        if (!(sl.method_8503().method_3760().method_14602(body.killerId()) instanceof class_3222 sp)) return;
        if (com.bratavo.ghoul.Kagune.data(sp).isGhoul()) {
            com.bratavo.ghoul.Kagune.data(sp).addHeat(true, 1);
            com.bratavo.ghoul.GhoulEvents.broadcastState(sp, com.bratavo.ghoul.Kagune.data(sp));
            sp.method_7353(net.minecraft.class_2561.method_43471("message.bratavo.body_found").method_27692(net.minecraft.class_124.field_1054), true);
        }
    }

    private void tickCafeAndDrinks() {
        if (this.drinkTicks > 0) {
            this.drinkTicks--;
            // A sip happens when the remaining ticks modulo the interval equal half of it.
            // Example: with interval 160, sips come at 80, 240 and 400 ticks left.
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
                if (method_5765()) {
                    // Stay seated a while before leaving; the length is rolled in three bands.
                    int roll = method_59922().method_43048(10);
                    this.leaveSeatTicks = roll < 3 ? 600 + method_59922().method_43048(400)
                            : roll < 7 ? 1200 + method_59922().method_43048(600)
                            : 1800 + method_59922().method_43048(1000);
                }
            }
            // Drinking blocks all later steps, including order waiting and leaving.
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
                class_243 away = class_5532.method_31510(this, 10, 4);
                if (away != null) method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 0.9D);
            }
            return;
        }
        // orderWaitTicks decreases only while waiting. At zero the mood becomes 6 and the citizen
        // leaves after 400 ticks.
        if (isWaitingForCoffee() && --this.orderWaitTicks <= 0) {
            // The order was never served: give up and leave shortly.
            clearOrderTag();
            field_6011.method_12778(MOOD, (byte) 6);
            this.leaveSeatTicks = 400;
        }
    }

    // --- Secret ghouls -------------------------------------------------------------------------------

    public boolean isSecretGhoul() { return this.secretGhoul; }
    public void setSecretGhoul(boolean v) {
        // Passing false leaves the memory role as it was.
        this.secretGhoul = v;
        if (v) this.memory.setRole(NpcMemory.CitizenRole.SECRET_GHOUL);
    }

    /** The mask slips: this citizen is replaced by a ghoul that turns on the attacker. */
    private void reveal(class_1297 attacker) {
        GhoulEntity g = (GhoulEntity) com.bratavo.registry.ModEntities.GHOUL.method_5883(method_37908());
        // On a null result nothing has changed yet, and the citizen stays as it is.
        if (g == null) return;
        method_5848();
        g.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        g.method_5847(method_5791());
        g.becomePatron(getLook(), 8 + method_59922().method_43048(16));
        if (method_16914()) g.method_5665(method_5797());
        // A player attacker becomes the target only when neither method_7337 nor method_7325
        // holds; other living attackers always do.
        if (attacker instanceof class_1309 l && !(l instanceof class_1657 pl && (pl.method_7337() || pl.method_7325()))) {
            g.method_5980(l);
        }
        // The ghoul is added before this citizen is removed.
        method_37908().method_8649(g);
        method_31472();
    }

    /**
     * A secret ghoul hurt by a living attacker reveals itself instead of taking the damage. Anyone
     * else who is hurt raises the alarm, and marks a kagune-bearing attacker as a culprit.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Only server-side, positive damage from a living source entity, taken while alive,
        // triggers the reveal; any other damage is handled normally. The reveal returns true
        // without calling super, so the citizen takes no damage.
        if (this.secretGhoul && !method_37908().field_9236 && method_5805() && amount > 0.0F
                && source.method_5529() instanceof class_1309) {
            reveal(source.method_5529());
            return true;
        }
        boolean hit = super.method_5643(source, amount);
        if (hit && !method_37908().field_9236 && method_5805()) {
            class_1297 from = source.method_5529();
            // With no source entity, the alarm is raised at the citizen's own position.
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
        super.method_6078(source);
        if (!method_37908().field_9236) {
            endVisit();
            // Drop any pending order and the cup left behind.
            clearOrderTag();
            removePlacedCup();
            class_243 spot = source.method_5529() != null ? source.method_5529().method_19538() : method_19538();
            for (CitizenEntity mate : method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(11, 4, 11), c -> c != this)) {
                mate.alarm(spot, false);
                // Every nearby citizen is alarmed, but only those for whom Wanted.sees holds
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
        class_2338 pick = null;
        double best = Double.MAX_VALUE;
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    // The centre column is skipped, which leaves 8 neighbours on each of three
                    // levels: 24 candidates.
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
                    // A spot within 0.3 of another citizen counts as taken.
                    if (!method_37908().method_8390(CitizenEntity.class,
                            (new net.minecraft.class_238(p)).method_1009(0.3D, 0.3D, 0.3D), c -> c != this).isEmpty()) continue;
                    double d = method_5649(p.method_10263() + 0.5D, p.method_10264(), p.method_10260() + 0.5D);
                    // Distance is checked before the path, so pathfinding runs only for spots
                    // nearer than the current best.
                    if (d >= best) continue;
                    class_11 path = method_5942().method_6348(p, 0);
                    if (path != null && path.method_21655()) {
                        best = d;
                        pick = p;
                    }
                }
        return pick;
    }

    private boolean hasLineOfSightToSpot(class_2338 pos) {
        class_3965 hit = method_37908().method_17742(new class_3959(method_33571(),
                class_243.method_24953(pos), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        // The spot counts as visible when the ray hits nothing or stops at the target block
        // itself.
        return hit.method_17783() == class_239.class_240.field_1333 || hit.method_17777().equals(pos);
    }
}
