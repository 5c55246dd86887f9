package com.bratavo.entity;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModItems;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

import org.jetbrains.annotations.Nullable;

public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

    public enum Emotion { SERENE, CHEERFUL, UNSETTLED, GRIEVING, CURIOUS, WEARY }

    private static final class_2940<Byte> MOOD =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);

    private boolean secretGhoul;
    private int emotionTicks;
    private int nervousTicks;
    @Nullable private class_2338 home;
    private String homeAddress = "";
    private String familyName = "";
    private final NpcMemory memory = new NpcMemory();
    private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
    private int recoverTicks;
    private int alertTicks;
    private String activeGoalName = "idle";
    @Nullable private CitizenEntity visitingHost;
    @Nullable private CitizenEntity hostedGuest;
    private int fright;
    @Nullable private class_243 threat;
    @Nullable private CorpseEntity staringAt;
    private int stareTicks;
    private int drinkTicks;
    @Nullable private class_1309 reportOn;
    private byte callStep;

    public enum Temperament { ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS }

    private int dayRange = 56;
    /**
     * Starting at -7200 lets a new citizen accept a drink at world time 0, since 0 - (-7200) =
     * 7200, which is not below the 7200-tick cooldown.
     */
    private long lastCoffee = -7200L;
    /**
     * The temperament is rolled from the entity's own random source at construction. Loading may
     * replace it later.
     */
    private Temperament temperament = pickTemperament(this.field_5974);
    private boolean far;

    private class HomeChoreGoal extends class_1352 {
        @Nullable private class_2338 spot; @Nullable private class_2338 thing; private int ticks; private boolean working;

        /**
         * The goal claims two controls, so no other goal holding either control runs at the same
         * time.
         */
        HomeChoreGoal() { this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406)); }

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
            // The cache is rebuilt when it is older than 2400 ticks or when the home has moved.
            // With spotsAt starting at -100000, the first call always scans, because any
            // non-negative world time minus -100000 exceeds 2400.
            if (now - spotsAt > 2400L || !home.equals(spotsHome)) { spots = scan(); spotsAt = now; spotsHome = home; }
            if (spots.isEmpty()) return false;
            // There are at most three random draws, so a pick can fail even when a usable entry
            // exists. The goal is simply tried again later.
            for (int tries = 0; tries < 3; tries++) {
                class_2338[] c = spots.get(method_59922().method_43048(spots.size()));
                // This skips the decor used for the previous chore, so two chores in a row go to
                // different objects.
                if (c[0].equals(thing)) continue;
                // Cached entries can be stale, so the block is checked again in case the decor has
                // been removed since the last scan.
                if (!(method_37908().method_8320(c[0]).method_26204() instanceof HomeDecorBlock)) continue;
                // The tile must still be standable, and no other citizen may be within 0.4 blocks
                // of its box. This keeps two citizens from claiming the same tile.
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
            // The scan covers 13 x 13 columns and 4 layers (y from -1 to 2), which is 676
            // positions.
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    for (int y = -1; y <= 2; y++) {
                        at.method_10103(home.method_10263() + x, home.method_10264() + y, home.method_10260() + z);
                        // Positions that are not loaded are skipped instead of being read.
                        if (!NpcPerception.isLoaded(method_37908(), at)) continue;
                        if (!(method_37908().method_8320(at).method_26204() instanceof HomeDecorBlock decor)) continue;
                        // Toilets and ofuro tubs never become chore targets.
                        if (decor.kind() == HomeDecorBlock.Kind.TOILET || decor.kind() == HomeDecorBlock.Kind.OFURO_TUB) continue;
                        // Only horizontal neighbours are tried, and the first standable one wins.
                        // Each decor block therefore adds at most one entry.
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
         * A tile is standable when the feet and head blocks have empty collision shapes and the
         * block below does not.
         */
        private boolean standable(class_2338 p) {
            return method_37908().method_8320(p).method_26220(method_37908(), p).method_1110()
                    && method_37908().method_8320(p.method_10084()).method_26220(method_37908(), p.method_10084()).method_1110()
                    && !method_37908().method_8320(p.method_10074()).method_26220(method_37908(), p.method_10074()).method_1110();
        }

        public void method_6269() {
            activeGoalName = "HomeChore";
            working = false;
            // The citizen has 200 ticks to reach the spot before the goal times out.
            ticks = 200;
            // If no path can be started, ticks drops to 0 and method_6266 ends the goal right
            // away.
            if (!method_5942().method_6337(spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5, 0.765)) ticks = 0;
        }

        public boolean method_6266() { return ticks > 0 && spot != null && fright <= 0 && !brainMode.isDisrupted() && !method_5765() && !isHostingGuest() && !isVisitingNeighbor(); }

        public void method_6268() {
            ticks--;
            if (thing == null || spot == null) { ticks = 0; return; }
            method_5988().method_6230(thing.method_10263() + 0.5, thing.method_10264() + 0.6, thing.method_10260() + 0.5, 30.0F, 30.0F);
            if (!working) {
                double d = method_5649(spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5);
                // Arrival counts when the citizen is very close, or when navigation has already
                // stopped within 3.0 of the spot. Stopping any farther away ends the goal on the
                // next branch.
                if (d < 0.6 || (method_5942().method_6357() && d < 3.0)) {
                    working = true;
                    method_5942().method_6340();
                    // Once working, the chore lasts from 60 to 149 ticks.
                    ticks = 60 + method_59922().method_43048(90);
                    Anim.play(CitizenEntity.this, choreFor(thing));
                } else if (method_5942().method_6357()) {
                    ticks = 0;
                }
            }
        }

        private String choreFor(class_2338 p) {
            // If the decor has disappeared, the chore falls back to "stretch".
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
            method_5942().method_6340();
            spot = null;
            // The name is reset only if it still belongs to this goal, so a label set by another
            // goal is left alone.
            if ("HomeChore".equals(activeGoalName)) activeGoalName = "idle";
        }
    }

    private class FidgetGoal extends class_1352 {
        private static final String[] MOVES = {"stretch", "arms_crossed", "read", "laugh"};
        private int ticks;
        FidgetGoal() { this.method_6265(EnumSet.of(class_1352.class_4134.field_18405)); }
        public boolean method_6264() {
            return !brainMode.isDisrupted() && fright <= 0 && !method_5765() && !isDrinkingCoffee()
                    && !isWaitingForCoffee() && !isHostingGuest() && !isVisitingNeighbor()
                    && method_24828()
                    && method_59922().method_43048(method_38848(400)) == 0
                    && !far();
        }
        public boolean method_6266() { return !brainMode.isDisrupted() && ticks > 0 && fright <= 0; }
        public void method_6269() {
            activeGoalName = "PauseRest";
            ticks = 40 + method_59922().method_43048(40);
            method_5942().method_6340();
            Anim.play(CitizenEntity.this, MOVES[method_59922().method_43048(MOVES.length)]);
        }
        public void method_6268() { ticks--; }
        public void method_6270() {
            // The name is reset only if it is still this goal's own label.
            if ("PauseRest".equals(activeGoalName)) activeGoalName = "idle";
        }
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Only the main hand is handled, so an off-hand use passes.
        if (hand != class_1268.field_5808) return class_1269.field_5811;
        class_1799 held = player.method_5998(hand);
        boolean handable = held.method_31574(ModItems.COFFEE)
                || held.method_31574(ModItems.SANDWICH)
                || (held.method_31574(ModItems.MEAT_PACKAGE) && secretGhoul);
        if (!handable) return class_1269.field_5811;
        // The client stops here, and the item is only used up on the server.
        if (this.method_37908().field_9236) return class_1269.field_5812;
        this.method_5988().method_35111(player);
        if (held.method_31574(ModItems.COFFEE)) {
            this.serve(player, held);
        } else if (held.method_31574(ModItems.SANDWICH)) {
            this.serveFood(player, held);
        } else if (held.method_31574(ModItems.MEAT_PACKAGE) && secretGhoul) {
            // Players with creative-mode abilities keep the item.
            if (!player.method_31549().field_7477) held.method_7934(1);
            this.method_5783(class_3417.field_15197, 0.8f, 1.2f);
            Anim.play(this, "bow");
        }
        return class_1269.field_21466;
    }

    /* ── Hands the citizen a sandwich. Near Yoshimura (or while ordering) it counts
     * as a café visit and raises the player's affinity with the café staff. ───────── */
    private String serveFood(class_1657 player, class_1799 food) {
        long now = this.method_37908().method_8510();
        // Within 7200 ticks of lastCoffee the citizen refuses and nothing is consumed. A citizen
        // waiting on an order bypasses this cooldown.
        if (now - lastCoffee < 7200L && !isWaitingForCoffee()) return "entity.bratavo.citizen.food.full";
        if (!player.method_31549().field_7477) food.method_7934(1);

        boolean wasOrdering = isWaitingForCoffee();
        // The visit counts as a café visit if the citizen was ordering, or if a YoshimuraEntity is
        // inside the citizen's box grown by 16 blocks horizontally and 6 vertically.
        boolean atAnteiku = wasOrdering || !this.method_37908()
                .method_18467(YoshimuraEntity.class, this.method_5829().method_1009(16.0, 6.0, 16.0))
                .isEmpty();
        if (atAnteiku) {
            GhoulData data = Kagune.data(player);
            // Each café visit adds 1 affinity with each of the three staff members.
            data.addAffinity("yoshimura", 1);
            data.addAffinity("touka", 1);
            data.addAffinity("nishiki", 1);
        }
        this.method_5783(class_3417.field_20614, 0.9f, 1.0f);
        beginDrinkingCoffee(randomDrinkDuration());
        return atAnteiku ? "entity.bratavo.citizen.food.cafe" : "entity.bratavo.citizen.food.street";
    }

    /* ── Hands the citizen a coffee. Near Yoshimura (or while ordering) it counts
     * as a café visit and raises the player's affinity with the café staff. ───────── */
    private String serve(class_1657 player, class_1799 coffee) {
        long now = this.method_37908().method_8510();
        // This uses the same 7200-tick cooldown as serveFood, and a waiting order bypasses it here
        // too.
        if (now - lastCoffee < 7200L && !isWaitingForCoffee()) return "entity.bratavo.citizen.coffee.no";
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
        // The base pitch is 1.25 for female citizens and 0.95 otherwise, plus up to ±0.075 of
        // jitter. A female voice therefore ranges from 1.175 to 1.325.
        return (isFemale() ? 1.25F : 0.95F) + (method_59922().method_43057() - 0.5F) * 0.15F;
    }

    // Citizens with a home never despawn.
    public boolean method_5974(double distance) {
        return home == null;
    }

    @Override
    public String loopAnimation(boolean moving) {
        // Seated states are checked first, so a seated citizen never plays a walking or calling
        // loop.
        if (method_5765()) {
            if (isDrinkingCoffee()) return "sit_drink";
            if (isWaitingForCoffee()) return "sit_order";
            if (field_6011.method_12789(MOOD) == 6) return "sit_read";
            return "sit";
        }
        byte call = callStep();
        // From call step 2 onward the call overrides normal movement. Step 2 dials, step 3 waits,
        // and later steps talk.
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
        super.method_5652(tag);
        tag.method_10569("Look", this.getLook());
        tag.method_10556("Ghoul", this.secretGhoul);
        tag.method_10544("LastCoffee", this.lastCoffee);
        tag.method_10582("Temperament", this.temperament.name());
        tag.method_10582("Emotion", this.getEmotion().name());
        tag.method_10569("Nervous", this.nervousTicks);
        this.memory.save(tag);
        if (this.home != null) {
            tag.method_10566("Home", class_2512.method_10692(this.home));
            // HomeRange is written only together with Home, and reading falls back to 56 when it
            // is missing.
            tag.method_10569("HomeRange", this.dayRange);
        }
        // An empty address or family name is not written. On load a missing key reads back as
        // empty, which gives the same value.
        if (!this.homeAddress.isEmpty()) tag.method_10582("HomeAddress", this.homeAddress);
        if (!this.familyName.isEmpty()) tag.method_10582("FamilyName", this.familyName);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.setLook(tag.method_10550("Look"));
        this.secretGhoul = tag.method_10577("Ghoul");
        if (tag.method_10545("LastCoffee")) this.lastCoffee = tag.method_10537("LastCoffee");
        if (tag.method_10545("Temperament")) {
            // An unknown temperament name falls back to a freshly rolled temperament instead of
            // failing the load.
            try { this.temperament = Temperament.valueOf(tag.method_10558("Temperament")); }
            catch (IllegalArgumentException ignored) { this.temperament = pickTemperament(this.method_59922()); }
        }
        if (tag.method_10545("Emotion")) {
            // A restored emotion is held for 1200 ticks.
            try { this.setEmotion(Emotion.valueOf(tag.method_10558("Emotion"))); this.emotionTicks = 1200; }
            catch (IllegalArgumentException ignored) { this.setEmotion(Emotion.SERENE); }
        }
        // Nervous is clamped to the range 0 to 7200 ticks.
        if (tag.method_10545("Nervous")) this.nervousTicks = Math.max(0, Math.min(7200, tag.method_10550("Nervous")));
        int range = tag.method_10545("HomeRange") ? tag.method_10550("HomeRange") : 56;
        class_2512.method_10691(tag, "Home").ifPresent(pos -> this.setHome(pos, range));
        this.homeAddress = tag.method_10558("HomeAddress");
        this.familyName = tag.method_10558("FamilyName");
        // No saved family name: recover it from the custom name.
        if (this.familyName.isEmpty() && this.method_16914()) {
            this.familyName = extractFamilyName(this.method_5797().getString());
        }
        this.memory.load(tag, 3600, this.method_59922());
        // The role is set after memory.load, so the ghoul flag overrides any role stored in
        // memory.
        if (this.secretGhoul) this.memory.setRole(NpcMemory.CitizenRole.SECRET_GHOUL);
        if (tag.method_10545("Mood")) {
            byte mood = tag.method_10571("Mood");
            this.field_6011.method_12778(MOOD, mood);
            // A saved mood of 2 resumes fleeing, with 200 ticks of fright and the threat placed at
            // the citizen's own position.
            if (mood == 2) {
                this.fright = 200;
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
        // The age is clamped at 0 for when the last perceived tick lies after the current time. It
        // is divided by 20 ticks per second.
        long ageSec = Math.max(0L, (method_37908().method_8510() - memory.getLastPerceivedTick()) / 20L);
        return memory.getLastPerceivedEvent() + " (" + ageSec + "s ago)";
    }
}
