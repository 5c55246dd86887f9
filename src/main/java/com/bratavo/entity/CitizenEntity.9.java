package com.bratavo.entity;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

import org.jetbrains.annotations.Nullable;

public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {
    private static final class_2940<Byte> MOOD =
            class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);

    @Nullable private class_2338 home;

    private final NpcMemory memory = new NpcMemory();
    private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
    private String activeGoalName = "idle";
    private int fright;
    private int shockTicks;
    private int greetCooldown;
    private int chatTicks;
    @Nullable private CitizenEntity chatPartner;
    private int taskCooldown;

    public enum Temperament { ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS }
    private Temperament temperament = pickTemperament(field_5974);
    @Nullable private UUID lastNoticedEntity;
    private int noticeTicks;
    private int boredomTicks;
    private boolean far;

    private class SocialChatGoal extends class_1352 {
        @Nullable private CitizenEntity partner;

        SocialChatGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // The roll passes only on 0, so sociable citizens try about one in 210 of these
            // checks, aloof ones one in 760 and the rest one in 340, each count first going
            // through method_38848.
            int oneInChance = temperament == Temperament.SOCIABLE ? 210 : temperament == Temperament.ALOOF ? 760 : 340;
            if (brainMode.isDisrupted() || brainMode == NpcBrainMode.RETURN_HOME
                    || fright > 0 || method_5765() || isDrinkingCoffee() || isOnPhone()
                    || isHostingGuest() || isVisitingNeighbor()
                    || method_59922().method_43048(method_38848(oneInChance)) != 0 || far()) return false;
            long time = method_37908().method_8510();
            boolean evening = method_37908().method_23886() || localDayTime() >= 11000L;
            List<CitizenEntity> allNear = method_37908().method_8390(CitizenEntity.class,
                    method_5829().method_1009(3.5D, 1.5D, 3.5D), candidate -> candidate != CitizenEntity.this && candidate.method_5805());
            // Five or more other living citizens in the box cancels the attempt outright, before
            // any candidate is filtered.
            if (allNear.size() >= 5) return false;
            List<CitizenEntity> near = new ArrayList<>();
            for (CitizenEntity candidate : allNear) {
                if (candidate.method_52546() || candidate.brainMode.isDisrupted() || candidate.method_5765()
                        || candidate.isDrinkingCoffee() || candidate.isOnPhone()
                        || candidate.isChatting() || !method_6057(candidate)
                        || memory.chattedRecentlyWith(candidate.method_5667(), time, 600L)) continue;
                // Acquaintance counts from either side, so one citizen remembering the other is
                // enough.
                boolean acquainted = memory.knows(candidate.method_5667()) || candidate.remembers(CitizenEntity.this);
                // Strangers are skipped if either citizen is aloof, or if it is evening and the
                // candidate is cautious.
                if ((temperament == Temperament.ALOOF && !acquainted) || (candidate.getTemperament() == Temperament.ALOOF && !acquainted)
                        || (evening && candidate.getTemperament() == Temperament.CAUTIOUS && !acquainted)) continue;
                near.add(candidate);
            }
            if (near.isEmpty()) return false;
            // The highest familiarity wins; because the comparison is strict, ties keep the
            // earliest citizen in the list.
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
            return !brainMode.isDisrupted() && chatTicks > 0 && fright <= 0 && partner != null && partner.method_5805()
                    && !partner.method_52546() && method_5858(partner) <= 16.0D;
        }

        @Override
        public void method_6269() {
            activeGoalName = "SocialChat";
            // The chat lasts 80 to 149 ticks.
            int duration = 80 + method_59922().method_43048(70);
            long time = method_37908().method_8510();
            // Both citizens record the chat and remember each other, so the 600-tick repeat check
            // and familiarity build up on both sides.
            remember(partner, 1);
            overhear();
            if (partner != null) {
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
            // Mood is cleared only if it is still the chat value 5, so a mood set by something
            // else stays.
            if (field_6011.method_12789(MOOD) == 5) field_6011.method_12778(MOOD, (byte) 0);
            // The partner is released only while it still points back here, so a chat it has
            // started with someone else is not cut off.
            if (prev != null && prev.chatPartner == CitizenEntity.this) prev.releaseChatPartner();
            // The task cooldown is 15 to 39 ticks.
            taskCooldown = 15 + method_59922().method_43048(25);
            // The label is reset only if no other goal has replaced it.
            if ("SocialChat".equals(activeGoalName)) activeGoalName = "idle";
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
            // This passes on about 3% of checks.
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
            // The look lasts 24 to 47 ticks.
            lookTime = 24 + method_59922().method_43048(24);
            // Starting at -1 means the first sampled direction is always taken, even with no free
            // step, so the default (1, 0) never survives.
            double bestOpen = -1.0D;
            double chosenDx = 1.0D;
            double chosenDz = 0.0D;
            // Up to six random directions are probed up to three blocks out, and a direction with
            // all three free ends the search early.
            for (int attempt = 0; attempt < 6; attempt++) {
                double ang = Math.PI * 2.0D * method_59922().method_43058();
                double dx = Math.cos(ang);
                double dz = Math.sin(ang);
                int open = 0;
                for (int step = 1; step <= 3; step++) {
                    class_2338 feet = class_2338.method_49637(method_23317() + dx * step, method_23318() + 0.3D, method_23321() + dz * step);
                    class_2338 eye = feet.method_10084();
                    // A probe stops at the first unloaded block or the first step whose feet or
                    // eye block has a non-empty shape.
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
            // The offset is kept relative and added to the current position every tick, so the
            // gaze follows the citizen as it moves.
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
            // The cooldown counts down only while this start check is polled, and it also counts
            // down while far() holds.
            if (greetCooldown > 0 || far()) {
                greetCooldown = Math.max(0, greetCooldown - 1);
                return false;
            }
            if (brainMode.isDisrupted() || fright > 0 || isDrinkingCoffee() || isOnPhone()
                    || method_59922().method_43048(method_38848(20)) != 0) return false;
            if (temperament == Temperament.ALOOF) return false;
            // Candidates come from method_18460 within 4.5 blocks first, and a known citizen or a
            // YoshimuraEntity is tried after that.
            class_1309 candidate = method_37908().method_18460(CitizenEntity.this, 4.5D);
            if (candidate == null || !shouldNoticeEntity(candidate) || !method_6057(candidate)) {
                candidate = findFriendlyLocalToGreet();
            }
            if (candidate == null || !shouldNoticeEntity(candidate) || !method_6057(candidate)) return false;
            boolean familiar = memory.knows(candidate.method_5667());
            // Observant citizens greet only those they know, plus any YoshimuraEntity.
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
            // The next greeting is held back for 1200 to 2399 ticks.
            greetCooldown = 1200 + method_59922().method_43048(1200);
            if (target != null) memory.recordEvent("greeted:" + target.method_5476().getString(), method_37908().method_8510());
            boolean diplomatic = target instanceof YoshimuraEntity || temperament == Temperament.OBSERVANT;
            // Diplomatic greetings are always "polite"; otherwise "wave" and "polite" are a coin
            // flip.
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
            if (far() || fright > 0 || shockTicks > 0 || isOnPhone() || isDrinkingCoffee()) return false;
            // This passes on about 4% of checks.
            if (method_59922().method_43057() >= 0.04F) return false;
            class_1309 best = null;
            int bestScore = Integer.MIN_VALUE;
            double bestDist = Double.MAX_VALUE;
            for (class_1309 candidate : method_37908().method_8390(class_1309.class,
                    method_5829().method_1009(7.0D, 3.0D, 7.0D),
                    e -> e != CitizenEntity.this && shouldNoticeEntity(e) && method_6057(e))) {
                int score = attentionPriority(candidate);
                double d2 = method_5858(candidate);
                // Higher priority wins, and equal priorities go to the nearer entity.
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
            // The checks run in order, so a masked player the citizen knows scores 80, not 60.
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
            return lookTime > 0 && lookAt != null && lookAt.method_5805()
                    && method_5858(lookAt) <= 49.0D && shouldNoticeEntity(lookAt);
        }

        @Override
        public void method_6269() {
            lookTime = 40 + method_59922().method_43048(40);
            // The notice counter resets only for a new entity, so looking at the same one again
            // keeps building toward boredom.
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
            // Urgent targets never bore the citizen, so it keeps watching them until lookTime runs
            // out.
            if (!urgent) {
                int patience = switch (temperament) {
                    case ALOOF -> 30;
                    case OBSERVANT -> 70;
                    case SOCIABLE -> 130;
                    case CAUTIOUS -> 90;
                };
                if (noticeTicks >= patience) {
                    // Once patience runs out, boredom is set to 480 for aloof citizens and 280 for
                    // the others, and lookTime 0 ends the goal on the next continue check.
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
        // The count includes this citizen when it stands inside the box, and it is false when
        // there is no home.
        return home != null && method_37908()
                .method_8390(CitizenEntity.class, new class_238(home).method_1009(6.0D, 3.0D, 6.0D),
                        class_1309::method_5805).size() >= 3;
    }

}
